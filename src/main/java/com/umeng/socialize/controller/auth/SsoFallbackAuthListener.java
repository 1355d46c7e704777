/*
 * Listens to an SSO authorization. It forwards cancel, completion and start to the optional
 * listener. On error it logs the failure and starts a non-SSO authorization for the same activity
 * and platform, wrapping the listener in ForwardingAuthListener. As a result, the listener never
 * receives the SSO error itself, only events from the fallback flow.
 */
package com.umeng.socialize.controller.auth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class SsoFallbackAuthListener implements SocializeListeners.UMAuthListener {

    /**
     * Kept so the fallback authorization can be started from the same activity.
     */
    private final Activity act;
    final AuthController controller;
    private final SocializeListeners.UMAuthListener listener;

    SsoFallbackAuthListener(final AuthController authController, final SocializeListeners.UMAuthListener listener, final Activity act) {
        this.controller = authController;
        this.listener = listener;
        this.act = act;
    }


    @Override
    public void onCancel(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onCancel(platform);
        }
    }

    @Override
    public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onComplete(bundle, platform);
        }
    }

    @Override
    public void onError(SocializeException exp, SHARE_MEDIA platform) {
        // exp.toString() is called directly, so the exception passed in must be non-null.
        Log.e("com.umeng.socialize", "do auth by sso failed." + exp.toString());
        Log.e(AuthController.TAG, "", exp);
        // SSO failed: fall back to the non-SSO authorization
        AuthController.authorizeWithoutSso(controller, act, platform, new ForwardingAuthListener(this, listener));
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onStart(platform);
        }
    }
}
