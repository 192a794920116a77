/*
 * Hands out increasing loader ids from one shared instance: the first call returns 1000, then
 * 1001, and so on.
 */
package com.zaldetra.myit.util;

public class LoaderIdGenerator {

    private static LoaderIdGenerator SINGLETON = new LoaderIdGenerator();
    private int loaderId = 999;

    public static LoaderIdGenerator getSingleton() {
        return SINGLETON;
    }

    public int getNextLoaderId() {
        return ++loaderId;
    }
}
