/*
 * Stand-in for the TileView library (com.qozix.tileview, not served from any repository): a small
 * working replacement written for this app, with only the members the app calls (see TileView).
 */
package com.qozix.tileview.hotspots;

import android.graphics.Rect;

/** A tappable area of the image, in image pixels (left, top, right, bottom inclusive). */
public class HotSpot {

    private final Rect bounds;

    public HotSpot(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    public boolean contains(double x, double y) {
        return x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom;
    }
}
