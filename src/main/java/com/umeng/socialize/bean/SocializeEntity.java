/*
 * Wraps a descriptor string that AuthController keeps and that multi-status results hand back.
 */
package com.umeng.socialize.bean;

/**
 * Describes what is shared; the controller holds one.
 */
public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
