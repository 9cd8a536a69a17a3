package com.drameno.sistemamp3;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
