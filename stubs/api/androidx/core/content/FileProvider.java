// Stand-in for androidx FileProvider: content://<authority>/<root name>/<path> URIs for files under
// the roots declared in the provider's "android.support.FILE_PROVIDER_PATHS" xml (cache-path and
// files-path), and read/write access to those files for whoever is given the URI.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike androidx, there is no attachInfo check that the provider is not exported and grants URI
 * permissions.
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonicalPath(file);
        String bestName = null;
        String bestRoot = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = canonicalPath(root.getValue());
            if (path.startsWith(rootPath + "/") && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                bestName = root.getKey();
                bestRoot = rootPath;
            }
        }
        if (bestRoot == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        String relative = path.substring(bestRoot.length() + 1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/" + Uri.encode(bestName) + "/" + Uri.encode(relative, "/")).build();
    }

    private static Map<String, File> roots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS))) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                // Only cache-path and files-path count; androidx also reads external-path,
                // root-path and the other external roots, which this stub skips.
                File base = switch (parser.getName()) {
                    case "cache-path" -> context.getCacheDir();
                    case "files-path" -> context.getFilesDir();
                    default -> null;
                };
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                // A root with no name is skipped here, where androidx throws
                // IllegalArgumentException.
                if (base != null && name != null) roots.put(name, path == null ? base : new File(base, path));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        return roots;
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
        if (root == null) throw new FileNotFoundException("Unable to find configured root for " + uri);
        File file = new File(root, String.join("/", segments.subList(1, segments.size())));
        if (!canonicalPath(file).startsWith(canonicalPath(root) + "/")) {
            throw new FileNotFoundException("Resolved path is outside the configured root: " + uri);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null, where androidx returns a cursor with the file's display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, where androidx deletes the file and returns 1 or 0.
        throw new UnsupportedOperationException("No external deletes");
    }
}
