/*
 * Coordinates platform sign-in and the two server queries for the host. doOauthVerify wraps the
 * host's listeners in layers: a dispatcher that passes each callback to every listener, a toast
 * listener, and an SSO-fallback listener handed to the SSO sign-in. getPlatformInfo and
 * getMultiStatus each start a background task with the shared SocializeClient. handleErrorCode
 * logs an error code and, for 401, drops the platform's stored token and uid.
 */
package com.umeng.socialize.controller.auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.storage.AuthInfoStore;

import stub.PlatformSignIn;

/**
 * The host's entry: platform sign-in, a user's platform data and multi status.
 */
public class AuthController {
    /**
     * Shared log tag, also used by SocializeClient.
     */
    static final String TAG = "AuthController";
    /** The server's code for a platform authorization that has expired. */
    public static final int AUTH_EXPIRED = 401;

    private final Context context;
    SocializeEntity entity;
    /**
     * One client serves every task this controller starts.
     */
    private final SocializeClient client = new SocializeClient();

    public AuthController(Context context, SocializeEntity entity) {
        this.context = context;
        this.entity = entity;
    }

    /**
     * Tries SSO first; when it fails, the web authorization runs. The outcome is stored, then
     * handed to listener and to each of listeners.
     */
    public void doOauthVerify(Activity act, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener,
                              SocializeListeners.UMAuthListener... listeners) {
        // The host's listeners are reached only through this dispatcher, which sits innermost in
        // the wrapping below.
        SocializeListeners.UMAuthListener dispatcher = new AuthResultDispatcher(this, act, listener, listeners);
        PlatformSignIn.authorizeBySso(platform,
                new SsoFallbackAuthListener(this, new AuthToastListener(this, dispatcher, act), act));
    }

    static void authorizeWithoutSso(AuthController controller, Activity act, SHARE_MEDIA platform,
                                    SocializeListeners.UMAuthListener listener) {
        // The web sign-in gets only the platform and the listener to report to.
        PlatformSignIn.authorizeOnWeb(platform, listener);
    }

    static void handleErrorCode(AuthController controller, SHARE_MEDIA media, int code) {
        Log.w(TAG, "error code " + code + " for " + media);
        // Only 401 changes stored state; every other code is just logged.
        if (code == AUTH_EXPIRED) {
            AuthInfoStore.remove(controller.context, media);
        }
    }

    public void getPlatformInfo(Context context, SNSPair pair, SocializeListeners.UMDataListener listener) {
        new SocializeDataTask(this, listener, client, context, pair).execute();
    }

    public void getMultiStatus(Context context, SNSPair pair, String[] targets,
                               SocializeListeners.MulStatusListener listener) {
        new MulStatusTask(this, listener, client, context, pair, targets, pair.platform).execute();
    }
}
