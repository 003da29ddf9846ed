/*
 * Carries difficulty tweaks keyed by string and stamps each instance at construction with the
 * current time in milliseconds.
 */
package com.solvetor.backendshared.responses;

import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.objects.DifficultyTweak;

import java.io.Serializable;
import java.util.HashMap;

public class GetLevelTweaksResponse extends BaseResponse implements Serializable
{
    public HashMap<String, DifficultyTweak> difficultyTweaks;
    private String updateTime;

    /* ----------------------------------------- Constructors ------------------------------------------ */

    public GetLevelTweaksResponse()
    {
        updateTime = Long.toString(TimeUtils.millis());
    }

    public GetLevelTweaksResponse(HashMap<String, DifficultyTweak> difficultyTweaks)
    {
        this();
        this.difficultyTweaks = difficultyTweaks;
    }

    public long getUpdateTime()
    {
        // The stamp is stored as decimal text; Long.parseLong turns it back into a long and throws
        // NumberFormatException if the text is not a number.
        return Long.parseLong(updateTime);
    }
}
