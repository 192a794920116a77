/*
 * Shows locations on a Google map and centers the camera on the user and the nearest marker. The
 * constructor builds a Play Services client, which onStart connects and onStop disconnects.
 * onStart also (re)creates LocationMapFragment, which calls mapIsReady once its GoogleMap exists.
 * mapIsReady restores a saved map type and, while mResetMap is set, installs the info-window
 * adapter and positions the camera. Connecting starts fused location updates, and the first usable
 * fix positions the camera and stops them. setupView sets mResetMap and onPause clears it, so a
 * pause without a rebuilt view keeps the existing map fragment, camera and update state.
 */
package com.zaldetra.myit.fragments.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.LocationListActivity;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.LocationFragment;
import com.zaldetra.myit.fragments.LocationMapFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LocationSettingsHelper;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.MapWrapperLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.Date;

public class GoogleMapsSupportedStrategy extends BaseLocationFragmentStrategy implements LocationMapFragment.MapReadyListener, View.OnClickListener,
  GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener,
  LocationListener {
  /**
   * Built once per strategy instance. Location updates are requested only from onConnected, after
   * this client has connected.
   */
  private GoogleApiClient mGoogleApiClient;
  private LocationMapFragment mMapFragment;
  private AlertDialog mMapTypeDialog;
  private GoogleMap mMap;
  /**
   * The marker whose info window was last built. The direction and profile listeners resolve their
   * location from it.
   */
  private Marker mMarker;
  private MapWrapperLayout mapWrapperLayout;
  /**
   * Set by gotoLocation. When present, onLocationChanged positions the camera around it instead of
   * the device fix.
   */
  private Location mCurrentLocation;
  /**
   * A map type restored from the bundle and kept until mapIsReady can apply it.
   */
  private Integer mSavedMapType;
  /**
   * True after the view is (re)built. It gates recreating the map fragment, running setupMap and
   * requesting location updates.
   */
  private boolean mResetMap = true;

  private static final String TAG = GoogleMapsSupportedStrategy.class.getSimpleName();
  private static final String BUNDLE_MAP_TYPE = "mapType";
  private static final String MAP_FRAGMENT_TAG = "mapFragment";

  public GoogleMapsSupportedStrategy(LocationFragment locationFragment) {
    super(locationFragment);
    // init google api client
    mGoogleApiClient = buildGoogleApiClient(locationFragment.getActivity());
  }

  public void setupView(final View view, final Bundle savedInstanceState) {
    //set onclick listener and hide if needed
    ImageView ivFavorite = (ImageView) view.findViewById(R.id.ivFavorite);
    ivFavorite.setOnClickListener(this);
    // The favorite button keeps its listener but is hidden when the "Updates" feature is off.
    if (!FeatureSettingsHelper.isFeatureEnabled("Updates")) {
      ivFavorite.setVisibility(View.GONE);
    }

    ImageView ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
    ivSearch.setOnClickListener(this);

    ImageView ivMapType = (ImageView) view.findViewById(R.id.ivMapType);
    ivMapType.setOnClickListener(this);

    ImageView ivQR = (ImageView) view.findViewById(R.id.ivQR);
    ivQR.setOnClickListener(this);

    mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.map_relative_layout);

    // map has to be set up again
    mResetMap = true;
    // The containsKey check is needed because getInt returns 0 for a missing key, which would be
    // taken as a real map type.
    if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_MAP_TYPE)) {
      mSavedMapType = savedInstanceState.getInt(BUNDLE_MAP_TYPE);
    }
  }

  @Override
  public void saveState(final Bundle savedInstanceState) {
    // Before the map is ready nothing is saved, so the next setupView leaves mSavedMapType unset.
    if (mMap != null) {
      savedInstanceState.putInt(BUNDLE_MAP_TYPE, mMap.getMapType());
    }
  }

  /**
   * Marks the map fragment's initial location as fixed before zooming. It also keeps the location
   * so that later location updates center on it rather than on the device.
   */
  public void gotoLocation(final LocationVO location) {
    // custom zoom map to this location
    mCurrentLocation = location.getLocation();
    mMapFragment.initialLocationFixed = true;
    mMapFragment.zoomToLocation(location);
  }

  @Override
  public void onStart() {
    // A successful connection calls onConnected, which starts the location updates.
    mGoogleApiClient.connect();

    // re/create map fragment
    mMapFragment = (LocationMapFragment) mLocationFragment.getFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
    // An existing fragment is reused only when the view was not rebuilt. Otherwise a new one is
    // registered with this listener and replaces the contents of the mapWrapper container.
    if (mResetMap || mMapFragment == null) {
      mMapFragment = new LocationMapFragment();
      // use the listener to receive info about when map obj is ready
      mMapFragment.setMapReadyListener(this);
      // now put map fragment instance in container
      mLocationFragment.getFragmentManager().beginTransaction().replace(R.id.mapWrapper, mMapFragment, MAP_FRAGMENT_TAG).commit();
    }
  }

  @Override
  public void onPause() {
    // After a plain pause the next onStart reuses the map fragment, and startLocationUpdates
    // returns early.
    mResetMap = false;
  }

  @Override
  public void onStop() {
    // Updates are removed before disconnecting because stopLocationUpdates acts only while the
    // client is still connected.
    stopLocationUpdates();
    mGoogleApiClient.disconnect();
    Log.d(TAG, "Google Play Services disconnected: " + (new Date()));
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ivFavorite:
        showLocationsList(true);
        break;
      case R.id.ivSearch:
        showLocationsList(false);
        break;
      case R.id.ivQR:
        startQrCodeActivity();
        break;
      case R.id.ivMapType:
        showMapTypeChooserDialog();
        break;
    }
  }

  private void showLocationsList(boolean isFavorite) {
    //start the list fragment to select location ...
    Intent i = new Intent(mLocationFragment.getActivity(), LocationListActivity.class);
    // The flag travels as the "followingOnly" extra. The chosen result comes back to the fragment
    // under LOCATION_LIST_ACTIVITY_REQUEST_CODE.
    i.putExtra("followingOnly", isFavorite);
    mLocationFragment.startActivityForResult(i, LOCATION_LIST_ACTIVITY_REQUEST_CODE);
  }

  private void setupMap(final GoogleMap map) {
    // Setup is skipped when the map fragment is not added, since its activity is needed for the
    // pixel conversion and the settings check.
    if (map != null && mMapFragment.isAdded()) {
      mapWrapperLayout.init(map, ResourceHelper.getPixelsFromDp(mMapFragment.getActivity(), 59));
      mMapFragment.setMapInteractive(true);
      map.setInfoWindowAdapter(new MapInfoWindowAdapter());
      // The my-location layer and the initial camera move happen only when the map fragment
      // reports permissions.
      if (mMapFragment.getHasPermissions()) {
        setupMyLocation(map, LocationSettingsHelper.isLocationSettingsEnabled(mMapFragment.getActivity()));
      }
    }
  }

  /**
   * With location settings on, this shows the my-location layer and frames the last known fix.
   * With settings off, it zooms fully out. A SecurityException is only logged, and the camera
   * logic still runs.
   */
  private void setupMyLocation(final GoogleMap map, final boolean isSettingsOn) {
    try {
      map.setMyLocationEnabled(isSettingsOn);
    } catch (SecurityException e) {
      Log.e(TAG, "*** Permissions error on GoogleMapsSupportedStrategy.");
    }
    if (isSettingsOn) {
      applyMyLocation(getLastLocation(mGoogleApiClient));
    } else {
      map.animateCamera(CameraUpdateFactory.zoomTo(map.getMinZoomLevel()));
    }
  }

  private void applyMyLocation(final Location currentLocation) {
    // A null location or a map that is not ready does nothing, and updates keep running until a
    // usable fix arrives.
    if (currentLocation != null && mMap != null) {
      final Marker closest = mMapFragment.getNearestMarkerToLocation(currentLocation);
      if (closest != null) {
        // The bounds cover the user and the nearest marker. With zero padding they touch the
        // screen edges, so the zoom is then lowered one level (for example 15 to 14) to leave a
        // margin.
        final LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        bounds.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        bounds.include(closest.getPosition());
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom - 1));
        closest.showInfoWindow();
      } else {
        // With no markers, the camera zooms to the map's maximum zoom minus 4 on the user; for
        // example, a maximum of 21 gives 17.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), mMap.getMaxZoomLevel() - 4));
      }
      // Stopping here positions the camera only once per set of updates.
      stopLocationUpdates();
    }
  }

  /**
   * Show map type chooser dialog
   */
  private void showMapTypeChooserDialog() {
    // Generate the items from the array of strings
    final CharSequence[] mapTypes =
      new CharSequence[] { mLocationFragment.getString(R.string.normal_map), mLocationFragment.getString(R.string.satellite_map), mLocationFragment.getString(R.string.hybrid_map), mLocationFragment.getString(R.string.terrain_map) };

    // Create the map type dialog
    mMapTypeDialog = new AlertDialog.Builder(mLocationFragment.getActivity()).setItems(mapTypes, new MapTypeItemClickListener()).setNegativeButton(R.string.dialog_cancel, (dialog, id) -> {
      mMapTypeDialog.dismiss();
    }).setCancelable(true).create();
    mMapTypeDialog.show();

    // Apply BMC dialog style
    StyleUtils.applyBmcStyle(mMapTypeDialog);
    // When the dialog has no window, it keeps its default placement.
    if (mMapTypeDialog.getWindow() == null) {
      return;
    }

    final WindowManager.LayoutParams wmlp = mMapTypeDialog.getWindow().getAttributes();
    // The shown dialog is anchored to the bottom of the screen at a width of 300 dp.
    wmlp.gravity = Gravity.BOTTOM;
    wmlp.width = (int) ResourceHelper.dipToPixels(mLocationFragment.getActivity(), 300);
    mMapTypeDialog.getWindow().setAttributes(wmlp);
  }

  // implementation of com.zaldetra.myit.fragments.LocationMapFragment.MapReadyListener interface
  public void mapIsReady(GoogleMap map) {
    // The saved type is cleared after it is applied, so a later callback cannot override a type
    // the user has picked since.
    mMap = map;
    if (mSavedMapType != null && mMap != null) {
      mMap.setMapType(mSavedMapType);
      mSavedMapType = null;
    }
    // Map setup runs only for a rebuilt view. A map delivered after a plain pause keeps its
    // earlier setup.
    if (mResetMap) {
      setupMap(mMap);
    }
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    Log.d(TAG, "Google Play Services connected: " + (new Date()));
    // While mResetMap is false this request returns early, so no updates are registered.
    startLocationUpdates();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.d(TAG, "Google Play Services connection suspended");
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    Log.d(TAG, "Google Play Services connection failed");
  }

  @Override
  public void onLocationChanged(Location location) {
    Log.d(TAG, "Location changed: " + location + ", " + (new Date()));
    // A location chosen through gotoLocation takes precedence over the reported device fix.
    if (mCurrentLocation != null) {
      applyMyLocation(mCurrentLocation);
    } else {
      applyMyLocation(location);
    }
  }

  private void startLocationUpdates() {
    // Updates are only needed while the map is being set up, because the first applied fix stops
    // them again.
    if (!mResetMap) {
      return;
    }
    if (mMapFragment.getHasPermissions()) {
      try {
        final LocationRequest locationRequest = createLocationRequest();
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
      } catch (SecurityException e) {
        Log.e(TAG, "*** Permissions error on GoogleMapsSupportedStrategy.");
      }
    }
  }

  private void stopLocationUpdates() {
    // When the client is disconnected, no removal is attempted.
    if (mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }
  }

  private LocationRequest createLocationRequest() {
    final LocationRequest locationRequest = LocationRequest.create();
    // Set the update interval to 10 seconds
    locationRequest.setInterval(10 * 1000);
    // Set the fastest update interval to 5 second(s)
    locationRequest.setFastestInterval(5 * 1000);
    // Use high accuracy
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    return locationRequest;
  }

  private Location getLastLocation(final GoogleApiClient googleApiClient) {
    // The result stays null without permissions, when a SecurityException is caught, or when the
    // fused provider has no fix; applyMyLocation ignores a null location.
    Location lastLocation = null;
    if (mMapFragment.getHasPermissions()) {
      try {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
      } catch (SecurityException e) {
        Log.e(TAG, "*** Permissions error on GoogleMapsSupportedStrategy.");
      }
    }
    return lastLocation;
  }

  /**
   * Provide uri resource string for called external google map application to simulate directions functionality
   *
   * @param context application context whose Service manager gives access to current location
   * @return uri resource string
   */
  private String getCurrentLocationUrl(Context context) {
    // With no last-known fix, the method returns an empty string. Otherwise it joins the fix and
    // the coordinates of mMarker's location into a driving-directions query.
    String locationResourceUrl = "";
    final Location currentLocation = getCurrentLocation(context);
    if (currentLocation != null) {
      final LocationVO markerLocation = mMapFragment.getLocationForMarker(mMarker);
      locationResourceUrl = "http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "&daddr=" + markerLocation.getLatitude() + "," + markerLocation.getLongitude() + "&mode=driving";
    }
    return locationResourceUrl;
  }

  /**
   * Get best last known location.
   *
   * @param context application context whose Service manager gives access to current location
   * @return current location if there's a most recent fix, otherwise null
   */
  private Location getCurrentLocation(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Without a location service there is no fix, so null is returned.
    if (locationManager == null) {
      return null;
    }
    return LocationMapFragment.findBestLastKnownLocation(locationManager);
  }

  private void startExternalMapApplication(String googleMapQueryUrl) {
    // The intent names the target package and activity explicitly, so the query URL is handed to
    // that map activity.
    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(googleMapQueryUrl));
    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
    mLocationFragment.startActivity(intent);
  }

  private synchronized GoogleApiClient buildGoogleApiClient(Context context) {
    // This object receives both the connection and the failure callbacks, and only the location
    // services API is added.
    return new GoogleApiClient.Builder(context).addConnectionCallbacks(this).
      addOnConnectionFailedListener(this).
      addApi(LocationServices.API).
      build();
  }

  private void startProfileDetailsActivity(String profileId) {
    Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(mLocationFragment.getActivity());
    intent.putExtra("id_key", profileId);
    // The profile screen gets the location's id and the LOCATION item type encoded as an int.
    intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
    mLocationFragment.startActivity(intent);
  }

  private class ProfileIconClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The location is looked up from mMarker, the marker whose info window was last built.
      if (mMapFragment.getLocationForMarker(mMarker) != null) {
        startProfileDetailsActivity(GoogleMapsSupportedStrategy.this.mMapFragment.getLocationForMarker(mMarker).getId());
      }
    }
  }

  private class MapDirectionClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Builds the query from the last-known fix to the tapped marker and hands it to the external
      // map app.
      String googleMapQueryUrl = getCurrentLocationUrl(mLocationFragment.getActivity());
      startExternalMapApplication(googleMapQueryUrl);
    }
  }

  /**
   * getInfoWindow returns null, so the map keeps its default window frame and asks getInfoContents
   * for the body.
   */
  private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getInfoContents(Marker marker) {
      // The marker is recorded before the activity check so that the click listeners act on the
      // marker that was tapped.
      GoogleMapsSupportedStrategy.this.mMarker = marker;
      if (mLocationFragment.getActivity() == null) {
        return null;
      }
      //inflate layout
      final View v = mLocationFragment.getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, (ViewGroup) mLocationFragment.getView(), false);
      TextView txtLocationTitle = (TextView) v.findViewById(R.id.txtInfoWindowTitle);
      TextView txtLocationSubtitle = (TextView) v.findViewById(R.id.txtInfoWindowSnippet);

      // set text
      txtLocationTitle.setText(marker.getTitle());
      txtLocationSubtitle.setText(marker.getSnippet());

      ImageView infoWindowIcon = (ImageView) v.findViewById(R.id.ivInfoWindowIcon);
      infoWindowIcon.setOnClickListener(new MapDirectionClickListener());
      infoWindowIcon.setOnTouchListener((v1, event) -> { // perform click on touch up, consume other events
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
          return v1.performClick();
        }
        return true;
      });

      ImageView profileIcon = (ImageView) v.findViewById(R.id.ivProfileIcon);
      profileIcon.setOnClickListener(new ProfileIconClickListener());
      profileIcon.setOnTouchListener((v12, event) -> { // perform click on touch up, consume other events
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
          return v12.performClick();
        }
        return true;
      });

      // We must call this to set the current marker and infoWindow references
      // to the MapWrapperLayout
      mapWrapperLayout.setMarkerWithInfoWindow(marker, v);

      return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {
      return null;
    }
  }

  /**
   * Map type selection
   */
  private class MapTypeItemClickListener implements DialogInterface.OnClickListener {
    /**
     * which is the item's index, so these cases must follow the order of the mapTypes array:
     * normal, satellite, hybrid, terrain.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The dialog can be opened before the map is ready; a selection made then is ignored.
      if (mMap == null) {
        return;
      }
      switch (which) {
        case 0:
          mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
          break;
        case 1:
          mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
          break;
        case 2:
          mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
          break;
        case 3:
          mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
          break;
      }
    }
  }
}
