/*
 * Reduces the DataResponse to a status code and data for the listener. A null response becomes
 * code -103 with null data.
 */
package com.umeng.socialize.controller.auth;

import android.content.Context;

import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.net.DataResponse;

/**
 * Fetches a DataResponse for pair through client and reports start and completion to the
 * optional listener.
 */
class SocializeDataTask extends SocializeAsyncTask<DataResponse> {
    final AuthController controller;
    private final SocializeListeners.UMDataListener listener;

    private final SocializeClient client;
    private final Context context;
    private final SNSPair pair;

    SocializeDataTask(AuthController authController, SocializeListeners.UMDataListener listener,
              SocializeClient client, Context context, SNSPair pair) {
        this.controller = authController;
        this.listener = listener;
        this.client = client;
        this.context = context;
        this.pair = pair;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onPostExecute(DataResponse entity) {
        super.onPostExecute(entity);
        // Without a listener the response is discarded. Unlike MulStatusTask, non-success codes
        // are not sent to AuthController.handleErrorCode.
        if (listener != null) {
            if (entity != null) {
                listener.onComplete(entity.stCode, entity.data);
            } else {
                // A null response is reported with this fixed code instead of being dereferenced.
                listener.onComplete(-103, null);
            }
        }
    }
    @Override
    protected DataResponse runTask() {
        return client.requestData(context, pair);
    }
}
