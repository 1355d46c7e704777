/*
 * Identifies a user by platform and usid; SocializeClient sends the platform name lowercased and
 * the usid URL-encoded.
 */
package com.umeng.socialize.bean;

/**
 * A user on a platform: the platform and the user's id there (usid).
 */
public class SNSPair {
    public final SHARE_MEDIA platform;
    public final String usid;

    public SNSPair(SHARE_MEDIA platform, String usid) {
        this.platform = platform;
        this.usid = usid;
    }
}
