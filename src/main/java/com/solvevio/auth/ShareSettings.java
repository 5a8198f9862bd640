package com.solvevio.auth;

/**
 * Settings of the share SDKs.
 */
public class ShareSettings {
    /** Local path of the image a share sends. */
    public static String sharePath;
}
