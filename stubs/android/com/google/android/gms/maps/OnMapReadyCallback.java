/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps): every served version is
 * built on androidx and draws through Google Play services, which cannot run here. A plain stand-in
 * written for this app, with only the members the app calls: the map keeps its markers and camera
 * and draws nothing.
 */
package com.google.android.gms.maps;

/** Told (on the main thread) when a map fragment's GoogleMap is ready. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
