// Stand-in for the Facebook SDK's GameRequestDialog: every request answers onCancel on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public final class GameRequestDialog {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * No dialog is shown, unlike the SDK; the content is ignored and the registered callback, if
     * any, gets onCancel, so Result is never built.
     */
    public void show(GameRequestContent content) {
        FacebookCallback<Result> registered = callback;
        if (registered != null) main.post(registered::onCancel);
    }

    public static final class Result {
        private final List<String> requestRecipients;

        private Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
