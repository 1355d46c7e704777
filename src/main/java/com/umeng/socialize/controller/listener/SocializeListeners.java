/*
 * Declares the callbacks the host implements: UMAuthListener follows one sign-in from start to
 * complete, error or cancel. UMDataListener receives a status code and the user's data map, and
 * MulStatusListener receives the multi-status answer with its code and the controller's entity.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * The listeners that the host hands to AuthController.
 */
public class SocializeListeners {

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        /**
         * The bundle carries the signed-in user's id under uid.
         */
        void onComplete(Bundle bundle, SHARE_MEDIA platform);

        void onError(SocializeException exp, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        /**
         * data can be null, as when no reply arrived and status is -103.
         */
        void onComplete(int status, Map<String, Object> data);
    }

    public interface MulStatusListener {
        void onStart();

        void onComplete(MultiStatus status, int stCode, SocializeEntity entity);
    }
}
