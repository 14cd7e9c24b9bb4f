package com.ixvilia.dsjy;

/**
 * Build settings.
 */
public final class BuildConfig {
    /** Turns the app's MyLog output on. */
    public static final boolean FLAG_DEBUG = true;
}
