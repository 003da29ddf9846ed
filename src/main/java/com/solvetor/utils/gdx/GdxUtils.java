/*
 * Static helpers that classify the running libGDX backend from Gdx.app's application type and
 * defer work until Gdx.app exists. Desktop checks treat a missing Gdx.app as desktop, while
 * front-end checks treat it as neither. postRunnable builds on waitForAppCreation, so runnables
 * can be posted before the application is created. The debug and release-builder flags are plain
 * static fields set by callers.
 */
package com.solvetor.utils.gdx;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.solvetor.utils.Callback;
import com.solvetor.utils.gwt.GwtHelper;

public class GdxUtils {
	public static boolean isDebug = false;
	private static boolean isReleaseBuilder = false;

    public static boolean isDebugOrDesktop() {
        return isDesktop() || isDebug;
    }

    public static boolean isPublicFrontEnd() {
        // With no application no backend is known, so this returns false. isPublicFrontEnd leaves
        // out Desktop, which isFrontEnd includes.
        if (Gdx.app == null) return false;
        return Gdx.app.getType() == Application.ApplicationType.WebGL || Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isFrontEnd() {
        if (Gdx.app == null) return false;
        return Gdx.app.getType() == Application.ApplicationType.WebGL || Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS || Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static void requestRendering() {
        if (Gdx.app != null) {
            Gdx.app.getGraphics().requestRendering();
        }
    }

    public static boolean isDesktop() {
        // A null Gdx.app counts as desktop, so isDebugOrDesktop is also true before an application
        // exists.
        return Gdx.app == null || Gdx.app.getType() == Application.ApplicationType.HeadlessDesktop || Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isWebGl() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.WebGL;
    }

    public static boolean isIos() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isAndroid() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isReleaseBuilder() {
        return isReleaseBuilder;
    }

    public static void setIsReleaseBuilder(boolean isReleaseBuilder) {
        GdxUtils.isReleaseBuilder = isReleaseBuilder;
    }

    public static void postRunnable(final Runnable runnable){
        waitForAppCreation(new Callback<Void>() {
            @Override
            public void callback(Void data) {
                Gdx.app.postRunnable(runnable);
            }
        });
    }

    public static void waitForAppCreation(final Callback<Void> appCreated){
        // On WebGL, or once Gdx.app is set, the callback runs at once on the caller's thread.
        // Otherwise a background thread polls every 10 ms and invokes the callback on that thread
        // once Gdx.app appears, so callers cannot assume which thread runs it.
        if (!GdxUtils.isWebGl() && Gdx.app == null){
            GwtHelper.get().runThreaded(new Runnable() {
                @Override
                public void run () {
                    while (Gdx.app == null){
                        GwtHelper.get().sleepWait(10);
                    }
                    appCreated.callback(null);
                }
            }, "wait-for-app-creation", true, true);
        } else {
            appCreated.callback(null);
        }
    }
}
