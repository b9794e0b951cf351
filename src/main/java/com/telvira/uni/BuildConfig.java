package com.telvira.uni;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
