/*
 * Stand-in for the TileView library (com.qozix.tileview, not served from any repository): a small
 * working replacement written for this app, with only the members the app calls (see TileView).
 */
package com.qozix.tileview.hotspots;

/** Told of a tap inside a hot spot; x and y are scaled pixels (TileView.unscale() gives image pixels). */
public interface HotSpotEventListener {

    void onHotSpotTap(HotSpot hotSpot, int x, int y);
}
