package com.pribezo.icleaner.memory.booster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
