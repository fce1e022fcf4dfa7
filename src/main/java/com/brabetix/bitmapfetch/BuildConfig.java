package com.brabetix.bitmapfetch;

public class BuildConfig {
    public final static boolean DEBUG = true;
}
