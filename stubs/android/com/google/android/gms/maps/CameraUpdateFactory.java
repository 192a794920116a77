/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps): every served version is
 * built on androidx and draws through Google Play services, which cannot run here. A plain stand-in
 * written for this app, with only the members the app calls: the map keeps its markers and camera
 * and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera changes: to a point and zoom, to a zoom, or around bounds. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, GoogleMap map) {
                return new CameraPosition(latLng, map.clampZoom(zoom));
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, GoogleMap map) {
                return new CameraPosition(from.target, map.clampZoom(zoom));
            }
        });
    }

    /** Centres the bounds and takes the largest zoom at which they fit the map's view (less padding). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition from, GoogleMap map) {
                float zoom = map.getMaxZoomLevel();
                while (zoom > map.getMinZoomLevel() && !map.fits(bounds, zoom, padding)) {
                    zoom--;
                }
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        });
    }
}
