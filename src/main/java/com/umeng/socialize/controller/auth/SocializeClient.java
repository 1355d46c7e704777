/*
 * Both queries share get, which sends one GET request and parses the whole reply as JSON,
 * returning null on any failure. requestData copies the top-level fields of data into a map, and
 * requestMultiStatus reads each target's status as an int. A missing st reads as 0 through optInt.
 */
package com.umeng.socialize.controller.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.net.DataResponse;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Asks the social server at serverUrl for a user's data and for the user's status towards
 * several targets. Its answers are JSON objects with the code in "st" and the result in "data".
 */
public class SocializeClient {
    /** The social server's address, ending in "/". */
    public static String serverUrl = "http://social.example/";

    /** The user's data, or null when there is no answer. */
    DataResponse requestData(Context context, SNSPair pair) {
        // An empty extra string adds nothing after the usid.
        JSONObject answer = get("user", pair, "");
        if (answer == null) {
            return null;
        }
        // data stays null when the reply has no data object, which differs from an empty map.
        Map<String, Object> data = null;
        JSONObject json = answer.optJSONObject("data");
        if (json != null) {
            data = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are kept as opt returns them, so nested objects stay JSON objects.
                data.put(key, json.opt(key));
            }
        }
        return new DataResponse(answer.optInt("st"), data);
    }

    /** Each target's status; code -103 when there is no answer. */
    MultiStatus requestMultiStatus(Context context, SNSPair pair, String[] targets) {
        // Target ids are joined with commas and not URL-encoded; for example 1002 and 1003 become
        // &targets=1002,1003.
        JSONObject answer = get("multistatus", pair, "&targets=" + TextUtils.join(",", targets));
        if (answer == null) {
            return new MultiStatus(-103);
        }
        MultiStatus status = new MultiStatus(answer.optInt("st"));
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A status that is not a number is stored as 0; for example
                // {"st":200,"data":{"1002":1,"1003":0}} gives stCode 200 with both entries.
                status.statuses.put(key, data.optInt(key));
            }
        }
        return status;
    }

    private static JSONObject get(String action, SNSPair pair, String params) {
        try {
            // For SINA, usid 1001 and action user, the text after serverUrl is
            // user?platform=sina&usid=1001.
            URL url = new URL(serverUrl + action + "?platform=" + pair.platform.name().toLowerCase()
                    + "&usid=" + URLEncoder.encode(pair.usid, "UTF-8") + params);
            InputStream in = url.openStream();
            try {
                // The \\A delimiter makes next return the whole stream as one token; an empty
                // reply throws and is reported as null like any other failure.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } finally {
                // The stream is closed whether parsing succeeds or not.
                in.close();
            }
        } catch (Exception e) {
            Log.e(AuthController.TAG, "request to " + action + " failed", e);
            return null;
        }
    }
}
