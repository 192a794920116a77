/*
 * Shows the stored locations as pins on a Google map, with the user's profile portrait as a
 * separate home pin. Location rows come from a content provider loader into the shared static
 * list, and updateMap turns each row into a marker, linking markers to rows so that a tapped info
 * window can open the floor map for that location. The map arrives asynchronously through
 * onMapReady, so loader results and camera moves do nothing until it is set. Once the map exists,
 * updateMap chooses the first camera target: a restored location, a last known device fix, or the
 * home location stored in user preferences. Location permission is requested through a child
 * PermissionsFragment, and the MapReadyListener is notified after each permission outcome.
 */
package com.zaldetra.myit.fragments;

import android.content.Context;
import android.content.Intent;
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.FloormapActivity;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsFragment;
import com.zaldetra.myit.util.permissions.PermissionsListener;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationMapFragment extends SupportMapFragment implements LoaderManager.LoaderCallbacks<Cursor>, LocationListener, OnMapReadyCallback {

	public final static String KEY_INIT_LOC_FIXED = "initLocFixed";
	public final static String KEY_CURRENT_LOC_ID = "currentLocId";

	/**
	 * Static, so the rows outlive this fragment and are shared by every instance; the loader
	 * callback refills it in place.
	 */
	public static List<LocationVO> locations = new ArrayList<>();

	// This map makes it possible to trigger events on a click event
	private HashMap<Marker, LocationVO> locationMarkerMap = new HashMap<>(); 

	private GoogleMap map;
	private LocationVO closestLocation;
	private LocationVO currentLocation;

	/**
	 * Each loader id is drawn once per class load, so the two ids differ from each other and from
	 * other loaders using the same generator.
	 */
	private static int LOCATIONS_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();
	private static int HOME_LOCATION_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();
	
	public LocationManager mlocManager;
	
	public Boolean initialLocationFixed = false;
	
	private Boolean isLaunchedFromProfileScreen = false;
	
	/**
	 * These best-fix values are static and are not reset between calls, so a later search replaces
	 * the stored result only with a strictly more accurate fix than any seen before.
	 */
	private static float bestAccuracy = Float.MAX_VALUE; 
	private static Location bestResult; 
	private static long bestTime = 0; 
	
	/**
	 * Scans every provider, not only enabled ones, and keeps the fix with the smallest accuracy
	 * radius among those with a positive timestamp. A provider the app may not read throws
	 * SecurityException, which is logged so the scan goes on. With no fix found it returns
	 * whatever an earlier call stored, or null.
	 */
	public static Location findBestLastKnownLocation(LocationManager pLocationManager)
	{
	    List<String> providers = pLocationManager.getAllProviders();
	    for (String provider : providers) 
	    {
	    	try{
		        Location loc = pLocationManager.getLastKnownLocation(provider);
		        if (loc != null) 
		        { 
		            float accuracy = loc.getAccuracy(); 
		            long time = loc.getTime(); 
		            if((time>0) && (accuracy < bestAccuracy))
		            { 
		                bestResult = loc; 
		                bestAccuracy = accuracy; 
		                bestTime = time; 
		            }  
		            else if((time < 0) && (bestAccuracy == Float.MAX_VALUE) && (time > bestTime))
		            { 
		                bestResult = loc; 
		                bestTime = time; 
		            } 
		        } 
	    	}
	    	catch (SecurityException ex){
	    		ex.printStackTrace();
	    	}
	    }
	    return bestResult;
	}
	
	private String savedLocationId = null;
	private Marker homeMarker = null;
	private Location homeLocation = null;

    private boolean mHasLocationPermission = false;

    public interface MapReadyListener {
        void mapIsReady(GoogleMap map);
    }

    private PermissionsFragment mPermissionsFragment;
    private MapReadyListener mMapReadyListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get previously saved bundle values 
		if (savedInstanceState != null) {
			// The saved location id is only matched against rows later, in updateMap, because the
			// rows are not loaded yet at this point.
			initialLocationFixed = savedInstanceState.getBoolean(KEY_INIT_LOC_FIXED, false);
			savedLocationId = savedInstanceState.getString(KEY_CURRENT_LOC_ID, null);
		}


		getLoaderManager().initLoader(LOCATIONS_LOADER_ID, null, this);
		
		// Looking the child fragment up by tag first keeps a single PermissionsFragment across
		// recreation; adding one blindly would stack a new copy each time.
		mPermissionsFragment = (PermissionsFragment) getChildFragmentManager().findFragmentByTag("PermissionsFragment");

		if (mPermissionsFragment == null) {
		    mPermissionsFragment = new PermissionsFragment();
			getChildFragmentManager().beginTransaction().add(mPermissionsFragment, "PermissionsFragment").commit();
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// The map is not ready when this returns; all map work waits for onMapReady.
		getMapAsync(this);
		
		if (savedInstanceState != null) {			
			// Restored here and only used once permission is granted or a reload redraws the home
			// pin.
			homeLocation = (Location) savedInstanceState.getParcelable("homeLocation");			
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys are read back in onCreate; the home location uses the separate "homeLocation"
		// key read in onCreateView.
		outState.putBoolean(KEY_INIT_LOC_FIXED, initialLocationFixed);
		
		if (null != currentLocation) {
			outState.putString(KEY_CURRENT_LOC_ID, currentLocation.getId());
			
		}
		
		if (homeLocation != null) {
			outState.putParcelable("homeLocation", homeLocation);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mlocManager != null){
			// Stops the updates registered when permission is granted in onMapReady.
			mlocManager.removeUpdates(this);
		}
	}
	
	// Make sure the fragment is removed when Play Services are not available.
	@Override
	public void onResume() {
		super.onResume();
		if (!GooglePlayServicesHelper.checkPlayServices(getActivity())) {
			// Removing itself from its own FragmentManager takes the map off screen when the Play
			// Services check fails.
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The locations loader reads the whole location table; the home loader reads every user
		// preferences row, of which only the first is used.
		if (LOCATIONS_LOADER_ID == id) {
			CursorLoader cursorLoader = new CursorLoader(getActivity());
			cursorLoader.setUri(MyitContentProvider.CONTENT_LOCATION_URI);
			return cursorLoader;
		}
		
		else if (HOME_LOCATION_LOADER_ID == id) {
			return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_USERPREFERENCES_URI,
					null, null, null, null);
		}
 
		else {
			return null;
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOCATIONS_LOADER_ID) {

			// Old markers and rows are cleared only when the cursor holds at least one row, so an
			// empty result leaves the previous list in place.
			boolean firstProcessed = true;
			while (data.moveToNext()) {
				if (firstProcessed) {
					// Clear previous content, if any
					if (map != null) {
						// map.clear also removes the home pin, so the reference is dropped and
						// setHomeMarker builds a fresh marker at the stored home location.
						map.clear();
						locationMarkerMap.clear();
						if (homeMarker != null) {
							homeMarker = null;
							setHomeMarker(homeLocation);
						}
					}
					locations.clear();
					firstProcessed  = false;
				}
				LocationVO item = new LocationVO(data);
				locations.add(item);

			}

			updateMap(locations);
		} else if (loader.getId() == HOME_LOCATION_LOADER_ID) {
			if (data.moveToFirst()) {
				// Looks for the row whose id equals the preferred home location id; if none
				// matches, the camera does not move.
				String _id = data.getString(data.getColumnIndexOrThrow("HOMELOCATIONID"));
				for (LocationVO location : locations) {
					if (location.getId().equals(_id)) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The camera centre is shifted 0.01 degrees north of the pin, so
								// the pin shows below centre; at latitude 48.00 the camera centres
								// on 48.01 at zoom level 12.
								map.animateCamera(
								        CameraUpdateFactory.newLatLngZoom(
								                new LatLng(location.getLatitude() + 0.01 ,
								                		location.getLongitude()),
								                12));

								// Setting currentLocation here lets a later onSaveInstanceState
								// store this location's id.
								currentLocation = location;
								
								Marker marker = getMarkerForLocation(location);
								if (marker != null) {
									marker.showInfoWindow();
								}
							}
						});
						break;
					}
				}
				
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// The flag is set even for a null fix, so updateMap will no longer try a last known fix or
		// the home location loader.
		initialLocationFixed = true;
		
		if (location == null)
			return;
		
		if (mlocManager != null)
			mlocManager.removeUpdates((LocationListener) this);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void isLaunchedFromProfileScreen(Boolean entryFromProfileScreen) {
		isLaunchedFromProfileScreen = entryFromProfileScreen;
		
		// Besides disabling gestures, the flag makes updateMap skip choosing an initial camera
		// target.
		if (isLaunchedFromProfileScreen){
			setMapInteractive(false);
		}
	}
	
	public void setMapInteractive(boolean interactive){
		// Has no effect before onMapReady has stored the map.
		if (map != null) {
			UiSettings uiSetting = map.getUiSettings();

			uiSetting.setZoomGesturesEnabled(interactive);
			uiSetting.setZoomControlsEnabled(interactive);
			uiSetting.setScrollGesturesEnabled(interactive);
		}
	}
	
	public void zoomToLocation(Location currentLocation) {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory
					.newLatLngZoom(
							new LatLng(currentLocation.getLatitude() + 0.01,
									currentLocation.getLongitude()), 12));
			// Unlike the LocationVO overload, this also moves the home pin to the given point.
			setHomeMarker(currentLocation);
		}
	}
	
	private void setHomeMarker(Location homeLocation) {
		
		if (map == null) {
			return;
		}
		
		// Storing the point first lets onLoadFinished redraw the pin after map.clear.
		this.homeLocation = homeLocation;
		
		final LatLng homeLatLng = new LatLng(homeLocation.getLatitude(),
				homeLocation.getLongitude());
		
		// The portrait pin is built only once; afterwards only its position changes, so a later
		// change of the profile photo is not shown.
		if (homeMarker == null) {
			Bitmap pinBitmap;

			Bitmap thumbnailBitmap = null;

			// get the login name
			PreferencesManager userPreferences = MyitApplication
					.getPreferencesManager();
			String login = userPreferences.getUserLogin();

			SocialProfileVO profile;
			// Reads the signed-in user's profile row by login to get the base64 thumbnail; without
			// one the placeholder portrait is used.
			Cursor profileCursor = getActivity()
					.getContentResolver()
					.query(MyitContentProvider.CONTENT_PROFILE_URI, null,
							"ELEMENTID = ?",
							new String[] { login }, null);

			if (profileCursor != null && profileCursor.moveToFirst()) {
				profile = new SocialProfileVO(profileCursor);
				if (profile.getThumbnail() != null
						&& profile.getThumbnail().length() > 0) {
					thumbnailBitmap = ProfileImageIcon
							.decodeImageFromBase64(profile.getThumbnail());
				}
			}
			if (profileCursor != null) {
				profileCursor.close();
			}

			if (thumbnailBitmap != null) {
				pinBitmap = thumbnailBitmap;
			} else {
				pinBitmap = BitmapFactory
						.decodeResource(getResources(),
								R.drawable.placeholder_profile_90);
			}

			Bitmap pinFrameBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.profile_bkg);

			Bitmap pinWithPortrait = overlay(pinFrameBitmap, pinBitmap);

			BitmapDescriptor pinBitmapDescriptor = BitmapDescriptorFactory
					.fromBitmap(pinWithPortrait);
			homeMarker = map.addMarker(new MarkerOptions().position(homeLatLng)
					.icon(pinBitmapDescriptor));
		}
		else {
			homeMarker.setPosition(homeLatLng);
		}
	}
	
	public boolean zoomToLocation(LocationVO currentLocation) {
		if (map != null) {
			// With no earlier location the camera jumps instantly; both other cases animate to the
			// same target.
			if (this.currentLocation == null) {
				// no previous location, so move quickly to the new location
				map.moveCamera(CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(currentLocation.getLatitude() + 0.01,
										currentLocation.getLongitude()), 12));
			} else if (this.currentLocation.getLatitude() == currentLocation.getLatitude()
					&& this.currentLocation.getLongitude() == currentLocation.getLongitude()) {
				// the same location
				map.animateCamera(CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(currentLocation.getLatitude() + 0.01,
										currentLocation.getLongitude()), 12));
			} else {
				// different location, so do an animated move
				map.animateCamera(CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(currentLocation.getLatitude() + 0.01,
										currentLocation.getLongitude()), 12));
			}


			this.currentLocation = currentLocation;
			
			Marker marker = getMarkerForLocation(currentLocation);
			if (marker != null) {
				marker.showInfoWindow();
			}


			// False tells the caller the map is not ready yet and nothing moved.
			return true;
		} else {
			return false;
		}
	}


	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {

		// Each inset is converted from dp to pixels and rounded by adding 0.5 before truncating,
		// so a value of 19.6 pixels becomes 20.
		int insetBottom = (int) (ResourceHelper.dipToPixels(getActivity(), 9.8f) + 0.5);
		int insetLeft = (int) (ResourceHelper.dipToPixels(getActivity(), 6.8f) + 0.5);
		int insetTop = (int) (ResourceHelper.dipToPixels(getActivity(), 4.4f) + 0.5);
		int insetRight = (int) (ResourceHelper.dipToPixels(getActivity(), 7.2f) + 0.5);

		// The result takes the frame's size and pixel config; the portrait is scaled with
		// filtering into the frame minus the insets.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		RectF dst1 = new RectF(insetLeft, insetTop, bmp1.getWidth() - insetRight, bmp1.getHeight() - insetBottom);

		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, null, dst1, new Paint(Paint.FILTER_BITMAP_FLAG));
		// The frame bitmap is recycled here, so callers must not reuse it; the portrait bitmap is
		// left alone.
		bmp1.recycle();
		return bmOverlay;
	}
	
	// A map click event cannot be fired without knowing the corresponding value
	public LocationVO getLocationForMarker(Marker marker) {
		// Returns null for a marker not created by updateMap, such as the home pin.
		return locationMarkerMap.get(marker);
	}

	private Marker getMarkerForLocation(LocationVO location) {
		for (Marker marker : locationMarkerMap.keySet()) {
			// Compares by identity, so only the exact LocationVO instance stored by updateMap
			// matches; an equal copy from another load returns null.
			if (locationMarkerMap.get(marker) == location) {
				return marker;
			}
		}
		return null;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		// The map type is set to normal only when none is set.
		if (map.getMapType() == GoogleMap.MAP_TYPE_NONE) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

		map.getUiSettings().setMapToolbarEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
        if (mHasLocationPermission) {
            try {
                map.setMyLocationEnabled(false);
            } catch (SecurityException e) {
                mHasLocationPermission = false;
            }
        }

		// Marker taps are resolved through the marker-to-row map and open the floor map with that
		// location's id.
		map.setOnInfoWindowClickListener(marker -> {
			Intent intent = new Intent(getActivity(), FloormapActivity.class);

			currentLocation = locationMarkerMap.get(marker);

			intent.putExtra("locationId", currentLocation.getId());
			startActivity(intent);
		});

		// Draws rows that finished loading before the map existed; onLoadFinished skipped drawing
		// then because map was null.
		updateMap(locations);

		mPermissionsFragment.checkPermissions(PermissionsConstants.PERMISSIONS_LOCATION_FINE, new PermissionsListener() {
            @Override
            public void onPermissionGranted() {
                if ((homeLocation != null)){
                    setHomeMarker(homeLocation);
                }
                mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Even without a location service the permission counts as granted and the
                // listener is told the map is ready.
                if (mlocManager == null) {
                    mHasLocationPermission = true;
                    if (mMapReadyListener != null) {
                        mMapReadyListener.mapIsReady(map);
                    }
                    return;
                }

                Criteria crit = new Criteria();
                crit.setAccuracy(Criteria.ACCURACY_FINE);
                try {
                    map.setMyLocationEnabled(false);
                    // Passing false to getBestProvider lets it pick a disabled provider; updates
                    // come with no minimum interval and a minimum move of one metre.
                    mlocManager.requestLocationUpdates(mlocManager.getBestProvider(crit, false), 0, 1, LocationMapFragment.this);
                    mHasLocationPermission = true;
                    if (mMapReadyListener != null) {
                        mMapReadyListener.mapIsReady(map);
                    }
                } catch (SecurityException e) {
                    mHasLocationPermission = false;
                    if (mMapReadyListener != null) {
                        mMapReadyListener.mapIsReady(map);
                    }
                }
            }

            @Override
            public void onPermissionsDenied() {
                mHasLocationPermission = false;
                if (mMapReadyListener != null) {
                    mMapReadyListener.mapIsReady(map);
                }
            }
        });

	}

    public void setMapReadyListener(MapReadyListener listener) {
        mMapReadyListener = listener;
    }

	private void updateMap(List<LocationVO> locations) {
		if (map != null) {

			LocationVO savedLocation = null;
			for (LocationVO location : locations) {
				// Finds the row restored from saved state, so the camera can return to it when the
				// initial fix was already made.
				if (savedLocationId != null && location.getId().equals(savedLocationId)) {
					savedLocation = location;
				}

				LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
				// Type 0 gets the corporate pin, every other type the generic location pin
				BitmapDescriptor markerIcon = location.getType() == 0
						? BitmapDescriptorFactory.fromResource(R.drawable.location_pin_othercorporate)
						: BitmapDescriptorFactory.fromResource(R.drawable.location_pin_otherlocation);

				Marker marker = map.addMarker(new MarkerOptions()
						.position(latlng)
						.title(location.getName())
						.snippet(location.getAddress())
						.icon(markerIcon));


				// In order to fire events we link markers to locations
				locationMarkerMap.put(marker, location);

			}

			if (!isLaunchedFromProfileScreen) {

				if (!initialLocationFixed) {
					// Calls the search twice; because its best values are static, the second call
					// returns the same or a better fix.
					if ((mlocManager != null) && (findBestLastKnownLocation(mlocManager) != null)){
						onLocationChanged(findBestLastKnownLocation(mlocManager));
					}
					else {
						if (getActivity() != null) {
							// Only when no last known fix exists does the map fall back to the
							// preferred home location, and only while attached to an activity.
							getLoaderManager().initLoader(HOME_LOCATION_LOADER_ID, null, this);
						}
					}

					} else if (savedLocation != null) {
						map.animateCamera(
								CameraUpdateFactory.newLatLngZoom(
										new LatLng(savedLocation.getLatitude() + 0.01 ,
												savedLocation.getLongitude()),
										12));

						currentLocation = savedLocation;

						Marker savedLocationMarker = getMarkerForLocation(savedLocation);
						if (savedLocationMarker != null) {
							savedLocationMarker.showInfoWindow();
						}
					}
			}
		}
	}

	public Marker getNearestMarkerToLocation(Location location){
		// Reset first, so a null argument or an empty list leaves no stale nearest location.
		closestLocation = null;

		if (location == null){
			return null;
		}

		float minDistance = Float.MAX_VALUE;
		for (LocationVO loc : locations) {
		    Location target = new Location("");
		    target.setLatitude(loc.getLatitude());
		    target.setLongitude(loc.getLongitude());

	        // Strict less-than keeps the first of several equally near rows; the result is the
	        // marker of the nearest row, or null when no marker matches.
	        if (location.distanceTo(target)<minDistance){
	            minDistance = location.distanceTo(target);
				closestLocation = loc;
	        }
	    }
		return getMarkerForLocation(closestLocation);
	}

    public boolean getHasPermissions() {
        return mHasLocationPermission;
    }
}
