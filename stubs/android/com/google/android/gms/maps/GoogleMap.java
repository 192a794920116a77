/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps): every served version is
 * built on androidx and draws through Google Play services, which cannot run here. A plain stand-in
 * written for this app, with only the members the app calls: the map keeps its markers and camera
 * and draws nothing but the shown info window's view.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one map fragment: its markers, camera, map type, UI settings and listeners. Showing a
 * marker's info window asks the InfoWindowAdapter for its view, as a real map does, and shows that
 * view in the map's view; a click on it is a click on the info window, and a click on the map's
 * view a click on the map (at the camera's target).
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private View view;

    GoogleMap(View view) {
        setView(view);
    }

    void setView(View view) {
        this.view = view;
        if (view != null) {
            view.setOnClickListener(v -> {
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(cameraPosition.target);
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, this);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    // ---- used by Marker, CameraUpdateFactory and Projection

    /** Shows this marker's info window (the only one shown): the adapter builds its view. */
    public void showInfoWindow(Marker marker) {
        for (Marker other : markers) {
            if (other != marker) {
                other.setInfoWindowShown(false);
            }
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
            if (window != null) {
                if (window.getParent() != null) {
                    ((ViewGroup) window.getParent()).removeView(window);
                }
                FrameLayout frame = new FrameLayout(view.getContext());
                frame.addView(window);
                frame.setOnClickListener(v -> {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                });
                ((ViewGroup) view).addView(frame);
            }
        }
        marker.setInfoWindowShown(true);
    }

    public void removeMarker(Marker marker) {
        if (marker.isInfoWindowShown() && view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
        markers.remove(marker);
    }

    float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    int viewWidth() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 256;
    }

    int viewHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 256;
    }

    double[] worldPixels(LatLng at, float zoom) {
        double scale = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, at.latitude))));
        double x = (at.longitude + 180) / 360 * scale;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[]{x, y};
    }

    boolean fits(LatLngBounds bounds, float zoom, int padding) {
        double[] southwest = worldPixels(bounds.southwest, zoom);
        double[] northeast = worldPixels(bounds.northeast, zoom);
        return Math.abs(northeast[0] - southwest[0]) <= viewWidth() - 2 * padding
                && Math.abs(southwest[1] - northeast[1]) <= viewHeight() - 2 * padding;
    }
}
