/*
 * Before forwarding to the wrapped listener, it treats a completion without a non-empty uid as a
 * failure, just like onError, and shows the toast.
 */
package com.umeng.socialize.controller.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * Wraps a listener and shows a long toast when authorization fails, then forwards every event
 * unchanged.
 */
class AuthToastListener implements SocializeListeners.UMAuthListener {
    final AuthController controller;
    /**
     * Used only to show toasts.
     */
    private final Context context;
    private final SocializeListeners.UMAuthListener listener;

    AuthToastListener(final AuthController authController, final SocializeListeners.UMAuthListener listener, final Context context) {

        this.controller = authController;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onCancel(platform);
        }
    }

    @Override
    public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
        // The bundle is read without a null check, so callers must pass a non-null bundle here.
        String uid = bundle.getString("uid");
        // A bundle without a "uid" key gives null, which counts as empty, so the toast shows; the
        // event is still forwarded as a completion.
        if (TextUtils.isEmpty(uid)) {
            Toast.makeText(context, "\u6388\u6743\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_LONG).show();
        }

        if (listener != null) {
            listener.onComplete(bundle, platform);
        }
    }

    @Override
    public void onError(SocializeException exp, SHARE_MEDIA platform) {
        // The toast is shown on every error, even when no wrapped listener exists.
        Toast.makeText(context, "\u6388\u6743\u5931\u8d25,\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_LONG).show();

        if (listener != null) {
            listener.onError(exp, platform);
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onStart(platform);
        }
    }
}
