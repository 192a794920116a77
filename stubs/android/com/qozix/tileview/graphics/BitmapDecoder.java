/*
 * Stand-in for the TileView library (com.qozix.tileview, not served from any repository): a small
 * working replacement written for this app, with only the members the app calls (see TileView).
 */
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

/** Turns a tile's file name (a detail level's pattern with row and column filled in) into a bitmap. */
public interface BitmapDecoder {

    Bitmap decode(String fileName, Context context);
}
