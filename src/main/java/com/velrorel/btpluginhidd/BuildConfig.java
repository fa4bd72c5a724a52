package com.velrorel.btpluginhidd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
