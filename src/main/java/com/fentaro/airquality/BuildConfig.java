package com.fentaro.airquality;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
