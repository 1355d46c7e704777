/*
 * Pairs the reply's st code with its data map; data is null when the reply had no data object.
 */
package com.umeng.socialize.net;

import java.util.Map;

/**
 * The server's answer for a user's data: its code and the data.
 */
public class DataResponse {
    public final int stCode;
    public final Map<String, Object> data;

    public DataResponse(int stCode, Map<String, Object> data) {
        this.stCode = stCode;
        this.data = data;
    }
}
