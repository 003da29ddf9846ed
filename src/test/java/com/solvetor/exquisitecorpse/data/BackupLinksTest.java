package com.solvetor.exquisitecorpse.data;

import com.solvetor.backendshared.games.ECConstants;
import com.solvetor.utils.string.StringUtils;
import com.solvetor.utils.url.UrlUtils;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A backup link's code restores the same user id; a code that is not one gives null, which
 * ExquisiteCorpseGame shows as an invalid restore link.
 */
public class BackupLinksTest
{
    @Test
    public void theLinksRestoreCodeGivesBackTheUserId()
    {
        String userId = StringUtils.getUniqueId();
        String path = BackupLinks.getRestorePath(userId);
        assertTrue(path, path.startsWith("ec?"));

        // AndroidLauncher reads the code from the link's query as the "rid" parameter.
        List<String> codes = UrlUtils.splitQuery(path).get(ECConstants.RESTORE_LINK_KEY);
        assertEquals(1, codes.size());

        assertEquals(userId, BackupLinks.getUserIdFromRestoreCode(codes.get(0)));
    }

    @Test
    public void aMadeUpCodeGivesNull()
    {
        assertNull(BackupLinks.getUserIdFromRestoreCode("0123456789ABCDEF0123456789ABCDEF"));
        assertNull(BackupLinks.getUserIdFromRestoreCode("not-a-restore-code"));
        assertNull(BackupLinks.getUserIdFromRestoreCode("ABC"));
        assertNull(BackupLinks.getUserIdFromRestoreCode(""));
        assertNull(BackupLinks.getUserIdFromRestoreCode(null));

        // A real code with one character changed.
        String path = BackupLinks.getRestorePath("user-1");
        String code = UrlUtils.splitQuery(path).get(ECConstants.RESTORE_LINK_KEY).get(0);
        char last = code.charAt(code.length() - 1);
        String altered = code.substring(0, code.length() - 1) + (last == '0' ? '1' : '0');
        assertNull(BackupLinks.getUserIdFromRestoreCode(altered));
    }
}
