/*
 * Gives engine tests a repeatable libGDX environment without a window. start builds the
 * HeadlessApplication, a Files wrapper rooted in a temporary folder and a fixed-size MockGraphics
 * on its first call only. On every call it puts them back into Gdx's statics, installs a new
 * device and a settings object backed by SETTINGS, resets SETTINGS and builds a new game. setting
 * and Backend change SETTINGS and have CommonSettings reread it, while writeDictionary and
 * loadWordList work through the temporary local storage.
 */
package com.solvetor.gamebase;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.test.TestUser;
import com.solvetor.gamebase.achievements.AchievementManager;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.settings.GlobalSettings;
import com.solvetor.gamebase.users.UserManager;
import com.solvetor.gamebase.wordlist.WordList;
import com.solvetor.gamebase.wordlist.languages.Languages;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What a game on the engine sets up before its parts run, for tests: a headless libGDX app whose
 * local files live in a temporary folder, a 480x800 screen, the GwtHelper, a device, settings the
 * test can change, and a ScribbleGame with a fresh current user.
 */
public final class GameBaseTestSupport {
    /**
     * Every boolean and string setting read through the GlobalSettings made in start comes from
     * here, and a missing key gives the caller's default. start clears it, so anything put in
     * before start is lost.
     */
    public static final Map<String, String> SETTINGS = new HashMap<>();
    private static HeadlessApplication app;
    private static Files files;
    private static MockGraphics graphics;
    /**
     * Holds all local files for the run. Only data/users inside it is deleted per game, so
     * dictionaries stay between tests unless they are overwritten.
     */
    private static File localDir;

    private GameBaseTestSupport() {
    }

    /** Makes the headless app current (created once per run) with default settings. */
    public static synchronized void start() throws Exception {
        new GwtUnsafeHelper();
        if (app == null) {
            app = new HeadlessApplication(new ApplicationAdapter() {
            });
            localDir = java.nio.file.Files.createTempDirectory("gamebase-local").toFile();
            // Wraps Gdx.files as the HeadlessApplication constructor left it, before the
            // assignment below replaces Gdx.files, so the wrapper never wraps itself.
            files = new LocalFiles(Gdx.files, localDir);
            graphics = new MockGraphics() {
                @Override public int getWidth() { return 480; }
                @Override public int getHeight() { return 800; }
            };
        }
        // Reassigned on every call, not just the first, so each test runs against this app's
        // objects whatever an earlier test installed.
        Gdx.app = app;
        Gdx.files = files;
        Gdx.net = app.getNet();
        Gdx.graphics = graphics;
        new TestDevice();
        new GlobalSettings() {
            @Override protected boolean getBooleanInternal(String key, boolean defaultValue) {
                return SETTINGS.containsKey(key) ? Boolean.parseBoolean(SETTINGS.get(key)) : defaultValue;
            }

            @Override protected String getStringInternal(String key, String defaultValue) {
                return SETTINGS.getOrDefault(key, defaultValue);
            }
        };
        // Cleared after the settings object exists and before newGame, so the game is built with
        // only these two test defaults.
        SETTINGS.clear();
        SETTINGS.put(CommonSettings.IS_RELEASE, "false");
        SETTINGS.put(CommonSettings.USE_ENCRYPTION, "false");
        newGame();
        CommonSettings.setSettings();
    }

    /** Sets one setting and has CommonSettings read them again. */
    public static void setting(String key, Object value) {
        // Any value is stored as its String.valueOf text, so true or 3 become "true" or "3". For a
        // boolean key only "true", in any case, reads as true.
        SETTINGS.put(key, String.valueOf(value));
        CommonSettings.setSettings();
    }

    /** Constructs the game (which sets the engine's statics) and loads a new current user. */
    public static ScribbleGame newGame() {
        // Removing stored users first makes loadMeSync below create a new user instead of loading
        // one left by an earlier test.
        local("data/users").deleteDirectory();
        ScribbleGame game = new TestGame(new UserManager<TestUser>(TestUser.class));
        ScribbleGame.userManager.loadMeSync();
        return game;
    }

    /** Writes the words as LANGUAGE's dictionary and loads it into a new WordList. */
    public static WordList loadWordList(String language, String... words) throws Exception {
        writeDictionary(language, words);
        WordList wordList = new WordList();
        wordList.loadDictionary(language);
        // Loading is not assumed to be done when loadDictionary returns, so the list is polled for
        // about five seconds. A list that never loads fails the test rather than being returned
        // half-built.
        if (!waitUntil(wordList::isLoaded)) throw new AssertionError("dictionary did not load");
        return wordList;
    }

    public static FileHandle local(String path) {
        return Gdx.files.local(path);
    }

    /** Returns once the app thread has run every runnable posted before this call. */
    public static void drainAppThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Runnables posted to the app run in posting order, so by the time this one counts the
        // latch down, every earlier one has run.
        Gdx.app.postRunnable(latch::countDown);
        if (!latch.await(5, TimeUnit.SECONDS)) throw new AssertionError("app thread did not run");
    }

    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks at most 500 times, 10 ms apart, about five seconds in all. It stops at the first
        // true, and the check below still counts one that turns true during the last sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        return condition.getAsBoolean();
    }

    /**
     * Writes wordlist/LANGUAGE.zip to local storage: one entry holding the words as a ByteTrie
     * (node = child count, then per child its letter index, high bit when a word ends there, and
     * the 3-byte index of its own node or 0xFFFFFF).
     */
    public static void writeDictionary(String language, String... words) throws Exception {
        // Each letter is stored as its position in this language's alphabet.
        char[] alphabet = Languages.setUpLanguages().get(language).alphabet;
        Node root = new Node();
        for (String word : words) {
            Node node = root;
            for (char c : word.toCharArray()) {
                // Shared prefixes reuse the same nodes, and a word given twice ends at the same
                // node again.
                node = node.kids.computeIfAbsent(new String(alphabet).indexOf(c), k -> new Node());
            }
            // Stored as the high bit on the parent's entry for this node. An empty word therefore
            // marks the root, which no entry points at, and leaves no trace in the data.
            node.end = true;
        }
        List<Node> nodes = new ArrayList<>();
        // Pre-order from the root, which puts the root at offset 0. Nodes without children are
        // skipped, since they get no record of their own.
        root.collect(nodes);
        int size = 0;
        for (Node n : nodes) {
            n.offset = size;
            // One count byte plus four bytes per child. For the single word "ab", the root takes
            // bytes 0..4, node "a" takes 5..9 and "b" has no record, so the data is 10 bytes.
            size += 1 + 4 * n.kids.size();
        }
        byte[] data = new byte[size];
        for (Node n : nodes) {
            int p = n.offset;
            data[p++] = (byte) n.kids.size();
            for (Map.Entry<Integer, Node> e : n.kids.entrySet()) {
                // Nodes without children have no record, so their entry carries 0xFFFFFF instead
                // of an offset. In the "ab" example the root's entry holds 5, and the entry for b
                // holds 0xFFFFFF with the word-end bit set.
                int child = e.getValue().kids.isEmpty() ? 0xFFFFFF : e.getValue().offset;
                // The letter index takes the low seven bits, so it has to stay under 128 for the
                // word-end bit to read back.
                data[p++] = (byte) (e.getKey() | (e.getValue().end ? 0x80 : 0));
                // The offset is written big-endian in three bytes, and each cast keeps the low
                // eight bits.
                data[p++] = (byte) (child >> 16);
                data[p++] = (byte) (child >> 8);
                data[p++] = (byte) child;
            }
        }
        // write(false) replaces any earlier dictionary for the language, and closing the stream at
        // the end of the try finishes the zip.
        try (ZipOutputStream zip = new ZipOutputStream(local("wordlist/" + language + ".zip").write(false))) {
            zip.putNextEntry(new ZipEntry(language + ".dat"));
            zip.write(data);
        }
    }

    /**
     * The game's server on 127.0.0.1, set as the app-engine-url: answers each path with its reply
     * ("{}" by default) and queues every request as {path, game-id header, body}.
     */
    public static final class Backend implements AutoCloseable {
        public final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
        /**
         * Keyed by the request path without its query string. A path absent from the map is
         * answered with "{}".
         */
        public final Map<String, String> replies = new HashMap<>();
        private final HttpServer server;

        public Backend() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(new String[]{path, exchange.getRequestHeaders().getFirst("game-id"), body});
                byte[] reply = replies.getOrDefault(path, "{}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            server.start();
            // Goes through setting, so CommonSettings picks up this server's URL at once.
            setting(CommonSettings.APP_ENGINE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }

        public String[] next() throws InterruptedException {
            // Returns null when no request arrives within five seconds, so a missing call shows up
            // as null instead of a hang.
            return requests.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /**
     * One trie node for writeDictionary. kids is keyed by letter index, end marks that a word
     * stops here, and offset is where the node's record starts in the output.
     */
    private static final class Node {
        /**
         * A TreeMap, so children are written in ascending letter order and the same words always
         * give the same bytes.
         */
        final TreeMap<Integer, Node> kids = new TreeMap<>();
        boolean end;
        int offset;

        void collect(List<Node> nodes) {
            nodes.add(this);
            for (Node kid : kids.values()) {
                if (!kid.kids.isEmpty()) kid.collect(nodes);
            }
        }
    }

    /** The headless files, with local storage in a temporary folder instead of the working directory. */
    private static final class LocalFiles implements Files {
        private final Files files;
        private final File dir;

        LocalFiles(Files files, File dir) {
            this.files = files;
            this.dir = dir;
        }

        /**
         * Local requests through either entry point go to the temporary folder, and other file
         * types go to the wrapped Files.
         */
        @Override public FileHandle getFileHandle(String path, FileType type) {
            return type == FileType.Local ? local(path) : files.getFileHandle(path, type);
        }
        @Override public FileHandle classpath(String path) { return files.classpath(path); }
        @Override public FileHandle internal(String path) { return files.internal(path); }
        @Override public FileHandle external(String path) { return files.external(path); }
        @Override public FileHandle absolute(String path) { return files.absolute(path); }
        /**
         * Built as an absolute handle under dir, so relative local paths never touch the working
         * directory.
         */
        @Override public FileHandle local(String path) { return files.absolute(new File(dir, path).getPath()); }
        @Override public String getExternalStoragePath() { return files.getExternalStoragePath(); }
        @Override public boolean isExternalStorageAvailable() { return files.isExternalStorageAvailable(); }
        @Override public String getLocalStoragePath() { return dir.getPath() + File.separator; }
        @Override public boolean isLocalStorageAvailable() { return true; }
    }

    /**
     * Gives fixed answers to the device queries, and its quit and share calls do nothing, so code
     * that uses them runs without effect.
     */
    private static final class TestDevice extends DeviceSpecific {
        @Override public String getDeviceType() { return "test"; }
        @Override public String getVersionId() { return "1"; }
        @Override public boolean isNetworkAvailable() { return true; }
        @Override public String getDeviceId() { return "test-device"; }
        @Override public String getStore() { return "test"; }
        @Override public void quitApp() { }
        @Override public void shareImage(Pixmap image, String title, String description) { }
        @Override public void shareText(String title, String description) { }
        @Override public void loadingComplete() { }
    }

    private static final class TestGame extends ScribbleGame {
        TestGame(UserManager<TestUser> userManager) {
            super(GameId.TEST_GAME, userManager, null, null, null, null, null, null, new AchievementManager());
        }

        @Override public void loadingComplete() { }
        @Override public void loadingStarted() { }
        @Override public CharSequence getDynamicLink() { return null; }
        @Override public boolean usesNotifications() { return false; }
        @Override public String getDisplayName() { return "Test"; }
        @Override protected BaseAssets getAssets() { return null; }
    }
}
