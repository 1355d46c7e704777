/*
 * Passes cancel, complete and error events to an optional listener and drops start events.
 */
package com.umeng.socialize.controller.auth;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

class ForwardingAuthListener implements SocializeListeners.UMAuthListener {
    final SsoFallbackAuthListener parent;
    private final SocializeListeners.UMAuthListener listener;

    ForwardingAuthListener(SsoFallbackAuthListener parent, SocializeListeners.UMAuthListener listener) {
        this.parent = parent;
        this.listener = listener;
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
        if (listener != null) {
            listener.onError(exp, platform);
        }
    }

    /**
     * Start is not forwarded. When SsoFallbackAuthListener hands its listener to the non-SSO
     * authorization through this class, the start event of that second flow does not reach the
     * listener.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {

    }
}
