/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps): every served version is
 * built on androidx and draws through Google Play services, which cannot run here. A plain stand-in
 * written for this app, with only the members the app calls: the map keeps its markers and camera
 * and draws nothing.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** Map coordinates to view pixels (Mercator, 256 px tiles, camera target at the view's centre). */
public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng location) {
        double[] at = map.worldPixels(location, map.getCameraPosition().zoom);
        double[] centre = map.worldPixels(map.getCameraPosition().target, map.getCameraPosition().zoom);
        return new Point((int) Math.round(map.viewWidth() / 2.0 + at[0] - centre[0]),
                (int) Math.round(map.viewHeight() / 2.0 + at[1] - centre[1]));
    }
}
