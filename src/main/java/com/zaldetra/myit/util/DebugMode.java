package com.zaldetra.myit.util;

/**
 * Contains debug mode constants
 */
public class DebugMode {

    /**
     * Not final, so the flag can be changed at runtime and is read on each use.
     */
    public static boolean ENABLED = true;

}
