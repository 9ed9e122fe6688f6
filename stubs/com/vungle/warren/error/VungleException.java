/*
 * Defines only the four codes that Vungle uses.
 */
package com.vungle.warren.error;

/**
 * Stand-in for the Vungle SDK's error, with the stand-in's codes.
 */
public class VungleException extends Exception {
    public static final int PLACEMENT_NOT_FOUND = 1;
    public static final int AD_NOT_LOADED = 2;
    public static final int NO_APP_ID = 3;
    public static final int VUNGLE_NOT_INITIALIZED = 9;

    private final int code;

    public VungleException(int code) {
        super("Vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
