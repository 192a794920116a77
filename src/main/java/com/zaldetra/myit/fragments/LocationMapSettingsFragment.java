/*
 * Shows a Google map with one home marker, drawn from the signed-in user's profile thumbnail and
 * centred on either a device location fix or a LocationVO supplied by callers. The map is fetched
 * asynchronously when the view is created. onMapReady keeps it, checks location permission, then
 * replays any location stored earlier through updateMap. On resume, until a first fix has arrived,
 * the fragment asks the LocationManager for updates and stops them after the first non-null fix,
 * which flows into applyAndroidNativeLocation. Both apply methods record the location in
 * mHomeWrappedLocation first, so a location applied before the map exists is drawn once onMapReady
 * runs.
 */
package com.zaldetra.myit.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.FloormapActivity;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.permission.PermissionResolver;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class LocationMapSettingsFragment extends MapFragment implements LocationListener, OnMapReadyCallback
{
    public static final String HOME_LOCATION_ARG = "homeLocation";

    public static final String KEY_INIT_LOC_FIXED = "initLocFixed";

    /**
     * Becomes true as soon as any location callback arrives. While it is false, onResume keeps
     * requesting updates. It is saved and restored through the instance state bundle, so a
     * recreated fragment does not ask for a fix again.
     */
    public Boolean initialLocationFixed = false;
    /**
     * Assigned in onCreateView, so onPause and onResume rely on the view having been created
     * before they touch it.
     */
    public LocationManager mlocManager;

    private static final String TAG = "LocationMapSettingsFragment";
    /**
     * Looked up by value identity in getMarkerForLocation to find which marker belongs to a given
     * LocationVO.
     */
    private HashMap<Marker, LocationVO> locationMarkerMap = new HashMap<>();
    private MapReadyListener mMapReadyListener;
    /**
     * Null until onMapReady runs; the public methods check it and silently do nothing while it is
     * null.
     */
    private GoogleMap mGooglMap;

    /**
     * Set after the user denies the permission request, so later resumes return without prompting
     * again.
     */
    private boolean mWasPermissionAsked;

    /**
     * The single home marker on the map. It is removed and rebuilt each time a location is
     * applied, so it always shows the current avatar.
     */
    private Marker mHomeMarker = null;
    /**
     * Holds both the latest device Location and the latest LocationVO. This lets updateMap draw
     * whichever arrived before the map was ready.
     */
    private LocationWrapper mHomeWrappedLocation = new LocationWrapper();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restores the fix flag written by onSaveInstanceState, defaulting to false when the
            // key is absent.
            initialLocationFixed = savedInstanceState.getBoolean(KEY_INIT_LOC_FIXED, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The map arrives later through onMapReady, so mGooglMap stays null for a while after this
        // returns.
        getMapAsync(this);
        mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return mapView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INIT_LOC_FIXED, initialLocationFixed);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops location callbacks while the fragment is not visible; onResume requests them again
        // if no fix has arrived yet.
        mlocManager.removeUpdates(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Without Play Services the map cannot work, so the fragment removes itself instead of
        // requesting locations.
        if (!GooglePlayServicesHelper.checkPlayServices(getActivity()))
        {
            // hiding a fragment when google play services are not available
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        else
        {
            if (!initialLocationFixed)
            {
                Criteria criteria = new Criteria();
                // Asks for the provider best matching fine accuracy; getBestProvider with
                // enabledOnly false may also pick a provider that is currently disabled.
                criteria.setAccuracy(Criteria.ACCURACY_FINE);

                // Updates are only requested when at least one of fine or coarse permission is
                // held; otherwise the asynchronous permission flow below takes over.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                                                                                                                                                                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    if (!mWasPermissionAsked)
                    {
                        PermissionResolver.newInstance().createPermissionRequest(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                                ).setPermissionCallback(response ->
                                                        {
                                                            if (response.isGranted())
                                                            {
                                                                String bestProvider = mlocManager.getBestProvider(criteria, false);
                                                                // Minimum time 0 ms and minimum distance 1 m, so any
                                                                // movement triggers a callback; onLocationChanged
                                                                // removes the listener after the first usable fix
                                                                // anyway.
                                                                mlocManager.requestLocationUpdates(bestProvider, 0, 1, this);
                                                            }
                                                            else
                                                            {
                                                                LaunchHelper.permissionRequestDenied(getActivity());
                                                                // Remembers the denial so the next onResume skips
                                                                // the prompt and simply returns.
                                                                mWasPermissionAsked = true;
                                                            }
                                                        }).enqueue(getContext());
                    }
                    // Returns in both cases: when a request was enqueued, its callback starts
                    // updates once permission is granted.
                    return;
                }

                String bestProvider = mlocManager.getBestProvider(criteria, false);
                mlocManager.requestLocationUpdates(bestProvider, 0, 1, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // The flag is set before the null check, so even a null callback stops onResume from
        // requesting updates again.
        initialLocationFixed = true;
        if (location == null)
        {
            return;
        }
        // A single fix is enough; updates stop here and are not requested again on later resumes
        // because the flag is now true.
        mlocManager.removeUpdates(this);

        applyAndroidNativeLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    public void setMapInteractive(boolean interactive)
    {
        // Before onMapReady this does nothing, and the setting is not remembered for later.
        if (mGooglMap != null)
        {
            UiSettings mapUiSettings = mGooglMap.getUiSettings();
            mapUiSettings.setZoomGesturesEnabled(interactive);
            mapUiSettings.setZoomControlsEnabled(interactive);
            mapUiSettings.setScrollGesturesEnabled(interactive);
        }
    }

    public void removeHomeMarker()
    {
        if (mHomeMarker != null)
        {
            mHomeMarker.remove();
            mHomeMarker = null;
        }
    }

    private void createMarker(LatLng position)
    {
        PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();

        Cursor cursor = null;
        Bitmap avatar = null;

        // Reads the profile row whose ELEMENTID equals the stored user login; only the first
        // matching row is used.
        cursor = getActivity().getContentResolver()
                .query(MyitContentProvider.CONTENT_PROFILE_URI, null, "ELEMENTID = ?", new String[]{preferencesManager.getUserLogin()}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            final SocialProfileVO vo = new SocialProfileVO(cursor);
            final String res = vo.getThumbnail();
            // Only a non-empty thumbnail string is decoded; otherwise the avatar stays null and
            // the placeholder drawable is used.
            if (res != null && res.length() > 0)
            {
                avatar = ProfileImageIcon.decodeImageFromBase64(vo.getThumbnail());
            }
        }
        // Closed whether or not a row was found, because the query result is not needed after the
        // thumbnail is read.
        if (cursor != null)
        {
            cursor.close();
        }
        Bitmap freeOnAllPlatform = null;
        if (avatar == null)
        {
            freeOnAllPlatform = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_profile_90);
        }
        else
        {
            freeOnAllPlatform = avatar;
        }

        // The avatar is drawn inside a freshly decoded background bitmap, which overlay recycles
        // after drawing.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(overlay(BitmapFactory.decodeResource(getResources(), R.drawable.profile_bkg), freeOnAllPlatform));

        // Dereferences mGooglMap directly, so callers must make sure the map is ready; all shown
        // callers check it first.
        mHomeMarker = mGooglMap.addMarker(new MarkerOptions().position(position).icon(icon));
    }

    private void zoomToLocation(final LatLng position)
    {
        if (mGooglMap != null)
        {
            // Zoom 12 matches animateAndZoomToLocation, so both the instant and the animated path
            // frame the same area.
            float zoom = 12.0f;
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, zoom);
            mGooglMap.moveCamera(cameraUpdate);
        }
    }

    private Bitmap overlay(Bitmap bkg, Bitmap overlayingImg)
    {
        // Insets in dp from each edge of the background bitmap that frame the avatar; converted to
        // pixels below.
        final float avatarLeft = 6.8f;
        final float avatarRight = 7.2f;
        final float avatarTop = 4.4f;
        final float avatarBottom = 9.8f;

        // Adding 0.5 before the int cast rounds a non-negative value to the nearest whole pixel,
        // for example 13.6 becomes 14 and 13.4 becomes 13.
        final int bitmapLeft = (int) (ResourceHelper.dipToPixels(getActivity(), avatarLeft) + 0.5);
        final int bitmapTop = (int) (ResourceHelper.dipToPixels(getActivity(), avatarTop) + 0.5);
        final int bitmapRight = (int) (ResourceHelper.dipToPixels(getActivity(), avatarRight) + 0.5);
        final int bitmapBottom = (int) (ResourceHelper.dipToPixels(getActivity(), avatarBottom) + 0.5);

        Bitmap bmOverlay = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(), bkg.getConfig());
        // The right and bottom insets are subtracted from the background size. For a 100 by 120
        // background with insets 14, 9, 14 and 20, the avatar fills the rectangle from (14, 9) to
        // (86, 100).
        final RectF rectF = new RectF(bitmapLeft, bitmapTop, bkg.getWidth() - bitmapRight, bkg.getHeight() - bitmapBottom);

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bkg, new Matrix(), null);
        // Passing a null source rectangle scales the whole avatar into rectF, and the filter flag
        // smooths that scaling.
        canvas.drawBitmap(overlayingImg, null, rectF, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Frees the background's pixels, so the bitmap passed in must not be used again by the
        // caller.
        bkg.recycle();

        return bmOverlay;
    }

    private Marker getMarkerForLocation(LocationVO location)
    {
        for (Marker m : locationMarkerMap.keySet())
        {
            // Compares references, not contents, so only the very same LocationVO instance stored
            // in the map matches; the result is null when nothing matches.
            if (locationMarkerMap.get(m) == location)
            {
                return m;
            }
        }
        return null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mGooglMap = googleMap;
        // The map toolbar and the my-location button are turned off regardless of permission.
        mGooglMap.getUiSettings().setMapToolbarEnabled(false);
        mGooglMap.getUiSettings().setMyLocationButtonEnabled(false);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            PermissionResolver.newInstance().createPermissionRequest(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}).setPermissionCallback(response ->
                                                                                                                                                                                  {

                                                                                                                                                                                      if (response.isGranted())
                                                                                                                                                                                      {
                                                                                                                                                                                          // After permission is granted, the map is set up as
                                                                                                                                                                                          // in the direct path below. If permission is denied,
                                                                                                                                                                                          // the listener is never notified and no stored
                                                                                                                                                                                          // location is drawn.
                                                                                                                                                                                          mGooglMap.setMyLocationEnabled(false);
                                                                                                                                                                                          mGooglMap.setOnInfoWindowClickListener(marker -> {
                                                                                                                                                                                              startActivity(new Intent(getActivity(), FloormapActivity.class));
                                                                                                                                                                                          });

                                                                                                                                                                                          // Draws any location that was applied before the map
                                                                                                                                                                                          // became ready.
                                                                                                                                                                                          updateMap();
                                                                                                                                                                                          if (mMapReadyListener != null)
                                                                                                                                                                                          {
                                                                                                                                                                                              mMapReadyListener.mapIsReady(mGooglMap);
                                                                                                                                                                                          }
                                                                                                                                                                                      }
                                                                                                                                                                                      else
                                                                                                                                                                                      {
                                                                                                                                                                                          LaunchHelper.permissionRequestDenied(getActivity());
                                                                                                                                                                                          mWasPermissionAsked = true;
                                                                                                                                                                                      }
                                                                                                                                                                                  }).enqueue(getContext());
            return;
        }

        // permission already granted: set up the map right away
        mGooglMap.setMyLocationEnabled(false);
        mGooglMap.setOnInfoWindowClickListener(marker -> {
            startActivity(new Intent(getActivity(), FloormapActivity.class));
        });

        // Replays the location stored in mHomeWrappedLocation, since the apply methods could only
        // store it while the map was null.
        updateMap();
        // The listener is told only after the stored location has been drawn, so it sees the map
        // with its marker already in place.
        if (mMapReadyListener != null)
        {
            mMapReadyListener.mapIsReady(mGooglMap);
        }
    }

    public void setMapReadyListener(MapReadyListener mListener)
    {
        mMapReadyListener = mListener;
    }

    public void zoomOutMax()
    {
        if (mGooglMap != null)
        {
            // The minimum zoom level shows the widest view the map allows, animated from the
            // current camera.
            mGooglMap.animateCamera(CameraUpdateFactory.zoomTo(mGooglMap.getMinZoomLevel()));
        }
    }

    public interface MapReadyListener
    {
        void mapIsReady(GoogleMap map);
    }

    /**
     * Builds the home marker from the stored location when none exists. If both a device location
     * and a LocationVO are stored, the marker is placed at the device location, because that
     * branch runs first, and the second branch finds it already present.
     */
    private void updateMap()
    {
        if (mGooglMap != null)
        {
            Location homeNativeLocation = mHomeWrappedLocation.getAndroidNativeLocation();
            LocationVO homeLocation = mHomeWrappedLocation.getServerNativeLocation();

            if (homeNativeLocation != null)
            {
                if (mHomeMarker == null)
                {
                    createMarker(new LatLng(homeNativeLocation.getLatitude(), homeNativeLocation.getLongitude()));
                }
                // Only the device location moves the camera here; a stored LocationVO just opens
                // the info window of its matching marker, if any.
                animateAndZoomToLocation(homeNativeLocation);
            }

            if (homeLocation != null)
            {
                if (mHomeMarker == null)
                {
                    createMarker(new LatLng(homeLocation.getLatitude(), homeLocation.getLongitude()));
                }
                showInfoForClosestMarkers(homeLocation);
            }
        }
    }

    private void animateAndZoomToLocation(Location location)
    {
        // The camera target is 0.01 degrees north of the location, so the marker sits below the
        // centre. For example, latitude 50.00 puts the camera at 50.01.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude() + 0.01, location.getLongitude()), 12.0f);
        mGooglMap.animateCamera(update);
    }

    private void showInfoForClosestMarkers(LocationVO location)
    {
        final Marker closestMarker = getMarkerForLocation(location);
        if (closestMarker != null)
        {
            // Does nothing when no marker in locationMarkerMap holds this exact LocationVO
            // instance.
            closestMarker.showInfoWindow();
        }
    }

    /**
     * Shows location stored as a server native LocationVO model object. There is a separate function to put native android location on map.
     */
    public void applyServerNativeLocation(LocationVO location)
    {
        // Stored before the null check, so passing null also clears the LocationVO that updateMap
        // would later replay.
        mHomeWrappedLocation.setServerNativeLocation(location);
        // The old marker is dropped first, so the marker is rebuilt at the new position with a
        // freshly loaded avatar.
        removeHomeMarker();

        if (location == null)
        {
            return;
        }

        // Camera target only, shifted 0.01 degrees north as in animateAndZoomToLocation. The
        // marker itself is placed at the exact coordinates.
        LatLng position = new LatLng(location.getLatitude() + 0.01, location.getLongitude());

        if (mHomeMarker == null)
        {
            // Without a map the location stays stored in the wrapper, and onMapReady later draws
            // it through updateMap.
            if (mGooglMap != null)
            {
                createMarker(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
        else
        {
            mHomeMarker.setPosition(position);
        }

        showInfoForClosestMarkers(mHomeWrappedLocation.getServerNativeLocation());
        // Does nothing while the map is null; the camera then moves only when updateMap runs.
        zoomToLocation(position);
    }

    /**
     * Shows location stored as a android native Location model object. There is a separate function to put LocationVO on map.
     */
    public void applyAndroidNativeLocation(Location location)
    {
        // Stored first, so onMapReady can replay it through updateMap if the map is not ready yet.
        // Passing null clears the stored device location.
        mHomeWrappedLocation.setAndroidNativeLocation(location);
        removeHomeMarker();

        if (location == null)
        {
            return;
        }

        // Camera target offset 0.01 degrees north, while the marker below uses the exact
        // coordinates.
        LatLng position = new LatLng(location.getLatitude() + 0.01, location.getLongitude());

        if (mGooglMap != null)
        {
            mHomeWrappedLocation.setAndroidNativeLocation(location);
            LatLng mLocation = new LatLng(location.getLatitude(), location.getLongitude());

            if (mHomeMarker == null)
            {
                createMarker(mLocation);
            }
            else
            {
                mHomeMarker.setPosition(mLocation);
            }
        }
        // Uses moveCamera without animation, unlike updateMap, which animates to the same offset
        // target.
        zoomToLocation(position);
    }

    public boolean isMapCreated()
    {
        // True once onMapReady has delivered the map, which is when the setters on this fragment
        // start taking effect.
        return mGooglMap != null;
    }
}
