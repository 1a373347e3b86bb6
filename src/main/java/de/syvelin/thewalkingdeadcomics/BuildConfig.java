package de.syvelin.thewalkingdeadcomics;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
