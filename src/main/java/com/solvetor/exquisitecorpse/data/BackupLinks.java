package com.solvetor.exquisitecorpse.data;

import com.solvetor.backendshared.games.ECConstants;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

/**
 * Account backup links. A link opens the game the way its share links do
 * (&lt;app-engine-url&gt;ec?parent=ID), with a restore code as its "rid" parameter instead. The code
 * is the user id encrypted to hex by SecurityUtils, which carries its own check, so a code that was
 * not made here gives back no user id.
 */
public class BackupLinks
{
    public static String createBackupLink(String userId)
    {
        return CommonSettings.getAppEngineURL() + getRestorePath(userId);
    }

    /**
     * The part of the link after the app-engine URL: "ec?rid=CODE".
     */
    static String getRestorePath(String userId)
    {
        return "ec?" + ECConstants.RESTORE_LINK_KEY + "=" + SecurityUtils.encryptValueToHex(userId);
    }

    /**
     * @return The user id the code was made from, or null when it is not a restore code.
     */
    public static String getUserIdFromRestoreCode(String restoreCode)
    {
        if (StringUtils.isNullOrEmpty(restoreCode)) return null;

        String userId = SecurityUtils.decryptValueFromHex(restoreCode.trim());
        return StringUtils.isNullOrEmpty(userId) ? null : userId;
    }
}
