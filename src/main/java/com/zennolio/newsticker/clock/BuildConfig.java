package com.zennolio.newsticker.clock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
