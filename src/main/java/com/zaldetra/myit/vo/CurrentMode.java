/*
 * Declares two constants, FULL and BASE, with no fields or methods of their own.
 */
package com.zaldetra.myit.vo;

public enum CurrentMode {
    FULL,
    BASE
}
