/*
 * Relays every authorization event to a primary listener and then to each element of an extra
 * listener array, keeping the stored credentials for the platform in step along the way. A
 * completion saves the token pair and uid from the result bundle before anyone is notified. A
 * cancel or error removes the stored info first. Start events are only forwarded.
 */
package com.umeng.socialize.controller.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.storage.AuthInfoStore;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class AuthResultDispatcher implements SocializeListeners.UMAuthListener {
    final AuthController controller;
    /**
     * Elements are called without a null check, so every element must be non-null; the array
     * itself may be null.
     */
    private final SocializeListeners.UMAuthListener[] listeners;

    /**
     * Notified before any array element; may be null.
     */
    private final SocializeListeners.UMAuthListener listener;
    private final Context context;

    AuthResultDispatcher(final AuthController authController, final Context context,
                         final SocializeListeners.UMAuthListener listener, final SocializeListeners.UMAuthListener[] listeners) {
        this.controller = authController;
        this.context = context;
        this.listener = listener;
        this.listeners = listeners;
    }


    @Override
    public void onCancel(SHARE_MEDIA platform) {
        // The stored info is cleared before any listener runs, so a listener that reads the store
        // during onCancel finds nothing saved for this platform.
        AuthInfoStore.remove(context, platform);
        if (listener != null) {
            listener.onCancel(platform);
        }

        if (listeners != null) {
            for (SocializeListeners.UMAuthListener l : listeners) {
                l.onCancel(platform);
            }
        }
    }

    @Override
    public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
        if (bundle != null) {
            String uid = bundle.getString("uid");

            String accessKey = bundle.getString("access_key");
            String accessSecret = bundle.getString("access_secret");
            // The token is saved only when both parts are non-empty; for example, key "k" with an
            // empty secret stores nothing.
            if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(accessSecret)) {
                AuthInfoStore.saveToken(context, platform, accessKey, accessSecret);
            }

            // The uid is saved independently of the token, so a bundle that has a uid but no keys
            // still records the uid.
            if (!TextUtils.isEmpty(uid)) {
                AuthInfoStore.saveUid(context, platform, uid);
            }
        }

        // Listeners are notified even when the bundle is null, and they receive that null bundle.
        if (listener != null) {
            listener.onComplete(bundle, platform);
        }

        if (listeners != null) {
            for (SocializeListeners.UMAuthListener l : listeners) {
                l.onComplete(bundle, platform);
            }
        }
    }

    @Override
    public void onError(SocializeException exp, SHARE_MEDIA platform) {
        AuthInfoStore.remove(context, platform);
        if (listener != null) {
            listener.onError(exp, platform);
        }

        if (listeners != null) {
            for (SocializeListeners.UMAuthListener l : listeners) {
                l.onError(exp, platform);
            }
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onStart(platform);
        }

        if (listeners != null) {
            for (SocializeListeners.UMAuthListener l : listeners) {
                l.onStart(platform);
            }
        }
    }

}
