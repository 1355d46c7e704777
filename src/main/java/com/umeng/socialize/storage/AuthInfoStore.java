/*
 * Keys are the platform name followed by _access_key, _access_secret or _uid, for example
 * SINA_uid. Each method commits synchronously, and remove deletes all three keys of one platform
 * so a later read sees no partial sign-in.
 */
package com.umeng.socialize.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Each platform's stored auth info (token and uid), in the "umeng_socialize" shared preferences.
 */
public class AuthInfoStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public static void saveToken(Context context, SHARE_MEDIA platform, String key, String secret) {
        // Key and secret go into one edit, so they are stored together.
        prefs(context).edit().putString(platform + "_access_key", key)
                .putString(platform + "_access_secret", secret).commit();
    }

    public static void saveUid(Context context, SHARE_MEDIA platform, String uid) {
        prefs(context).edit().putString(platform + "_uid", uid).commit();
    }

    public static void remove(Context context, SHARE_MEDIA platform) {
        prefs(context).edit().remove(platform + "_access_key").remove(platform + "_access_secret")
                .remove(platform + "_uid").commit();
    }
}
