/*
 * Holds one multi-status answer: stCode is fixed at construction, while statuses is a public
 * mutable map filled afterwards, keyed by target id with the server's integer for each target.
 */
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer for several targets: its code and each target's status as the server gives it.
 */
public class MultiStatus {
    private final int stCode;
    public final Map<String, Integer> statuses = new HashMap<String, Integer>();

    public MultiStatus(int stCode) {
        this.stCode = stCode;
    }

    public int getStCode() {
        return stCode;
    }
}
