/*
 * Requests a MultiStatus for pair and targets in runTask. onPreExecute signals the start.
 * onPostExecute first sends any status code other than 200 to AuthController.handleErrorCode for
 * media, then passes the result, its code and the controller's entity to the listener. Each
 * listener call is skipped when the listener is null.
 */
package com.umeng.socialize.controller.auth;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Fetches a MultiStatus for pair and targets through client and reports start and completion
 * to the optional listener.
 */
class MulStatusTask extends SocializeAsyncTask<MultiStatus> {
    final AuthController controller;

    //输出监听
    private final SocializeListeners.MulStatusListener listener;

    private final SocializeClient client;
    private final Context context;
    private final SNSPair pair;
    private final String[] targets;
    /**
     * Not part of the request; it is used only to route error codes.
     */
    private final SHARE_MEDIA media;

    MulStatusTask(AuthController authController, SocializeListeners.MulStatusListener listener,
                         SocializeClient client, Context context, SNSPair pair,
                         String[] targets, SHARE_MEDIA media) {
        this.controller = authController;
        this.listener = listener;
        this.client = client;
        this.context = context;
        this.pair = pair;
        this.targets = targets;
        this.media = media;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onPostExecute(MultiStatus result) {
        super.onPostExecute(result);
        // The result is read without a null check, so requestMultiStatus must return non-null. A
        // code of 200 skips error handling; any other code, such as 404, is handled before the
        // listener hears of it.
        if (200 != result.getStCode()) {
            AuthController.handleErrorCode(controller, media, result.getStCode());
        }

        if (listener != null) {
            // The entity is read from the controller at completion time, not when the task was
            // built.
            listener.onComplete(result, result.getStCode(), controller.entity);
        }
    }

    @Override
    protected MultiStatus runTask() {
       return  client.requestMultiStatus(context, pair, targets);
    }

}
