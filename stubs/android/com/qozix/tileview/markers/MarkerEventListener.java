/*
 * Stand-in for the TileView library (com.qozix.tileview, not served from any repository): a small
 * working replacement written for this app, with only the members the app calls (see TileView).
 */
package com.qozix.tileview.markers;

import android.view.View;

/** Told of a tap on a marker view; x and y are scaled pixels. */
public interface MarkerEventListener {

    void onMarkerTap(View view, int x, int y);
}
