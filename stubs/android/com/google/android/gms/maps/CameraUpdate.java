/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps): every served version is
 * built on androidx and draws through Google Play services, which cannot run here. A plain stand-in
 * written for this app, with only the members the app calls: the map keeps its markers and camera
 * and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera, made by CameraUpdateFactory and applied by GoogleMap. */
public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition from, GoogleMap map);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition from, GoogleMap map) {
        return change.apply(from, map);
    }
}
