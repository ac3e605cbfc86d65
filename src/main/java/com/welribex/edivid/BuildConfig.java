package com.welribex.edivid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
