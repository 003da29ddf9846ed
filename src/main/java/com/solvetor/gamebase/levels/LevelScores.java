/*
 * Builds a leaderboard for one level from the current user and their friends, then ranks the user
 * within it. Only players whose progress on the level is completed, with a high score above zero,
 * get an entry. The list is ordered by HighScoreEntry's own comparison.
 */
package com.solvetor.gamebase.levels;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.objects.users.HighScoreEntry;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.objects.users.UserLevel;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.string.StringUtils;

public class LevelScores {

    /** Get the users position in the high score list - -1 if not present. */
    public static int getPosition(String levelName) {
        Array<HighScoreEntry> scores = loadHighScores(levelName);

        for (int i=0;i<scores.size;i++) {
            // Entries are matched by Facebook id, and the first match gives the 1-based rank; the
            // whole list is rebuilt on every call.
            if (StringUtils.stringsEqual(scores.get(i).facebookID, ScribbleGame.userManager.getMe().getFacebookId()))
                return i+1;
        }

        return -1;
    }

    /** Load the high scores */
    public static Array<HighScoreEntry> loadHighScores(String levelName) {
        Array<HighScoreEntry> scores = new Array<HighScoreEntry>(true, 16);
        UserLevel ul = ScribbleGame.userManager.getMe().getLevelProgress(levelName);

        // Add me
        addHighScoreEntry(ScribbleGame.userManager.getMe().getFacebookId(), ScribbleGame.userManager.getMe().getFirstName(), ScribbleGame.settings.getLanguageCode(), ul, scores);

        // Add users friends
        for (String id : ScribbleGame.userManager.getMe().getFriendIds()) {
            User user = ScribbleGame.userManager.getUser(id);
            // Friends unknown to the user manager, or with no progress on this level, are skipped.
            if (user == null)
                continue;
            UserLevel friendLevel = user.getLevelProgress(levelName);
            if (friendLevel == null) {
                Logger.log("FriendLevel", "null");
                continue;
            }

            addHighScoreEntry(user.getFacebookId(), user.getFirstName(), ScribbleGame.settings.getLanguageCode(), friendLevel, scores);
        }

        // Sort it...
        scores.sort();

        return scores;
    }
    private static void addHighScoreEntry(String facebookId, String firstName, String languageCode, UserLevel ul, Array<HighScoreEntry> scores) {
        // An entry with a zero high score or an uncompleted level is left out, so the current user
        // may be absent and getPosition then returns -1.
        if (ul != null && ul.getHighScore() > 0 && ul.isCompleted()) {
            scores.add(new HighScoreEntry(firstName, languageCode, facebookId, ul.getHighScore()));
        }
    }
}
