/*
 * Constant names matter: SocializeClient lowercases them for requests and AuthInfoStore prefixes
 * its keys with them.
 */
package com.umeng.socialize.bean;

/**
 * The social platforms that a user can sign in with.
 */
public enum SHARE_MEDIA {
    SINA, QZONE, TENCENT, RENREN, DOUBAN
}
