package com.elrevia.app.eraser_check_it_up;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
