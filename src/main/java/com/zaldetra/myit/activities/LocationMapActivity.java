/*
 * Shows locations on a Google map held by LocationMapFragment, with a custom info window whose two
 * icons open driving directions or the location's profile. onCreate builds the info window and its
 * listeners, then requests the map asynchronously. onMapReady stores the map, installs the info
 * window adapter and applies the map type restored from saved state. The adapter records the
 * marker whose window is showing, and both icon handlers read that marker to find its LocationVO.
 * Other buttons open the location list, a map-type picker or a QR scanner, and onActivityResult
 * zooms to a chosen location or opens a floor map.
 */
package com.zaldetra.myit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.fragments.LocationMapFragment;
import com.zaldetra.myit.qrcode.QRCodeActivity;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LaunchFloormapAssetHelper;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.util.permissions.PermissionsConstants;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.vo.LocationVO;
import com.zaldetra.myit.vo.MapWrapperLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

public class LocationMapActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Null until onMapReady runs; the map-type dialog and onSaveInstanceState both check for that.
	 */
	private GoogleMap map;
	private LocationMapFragment mapFragment;
	/**
	 * Initialised in onMapReady with the map and a 59 dp value, and given the current marker and
	 * info window each time a window is built.
	 */
	private MapWrapperLayout mapWrapperLayout;
	private ViewGroup infoWindow;
	private TextView txtTitle;
	private TextView txtSnippet;
	private ImageView iconDirection;
	private ImageView iconProfile;
	/**
	 * The marker whose info window was built last; set in getInfoContents and read by both icon
	 * click handlers.
	 */
	private Marker marker;
	/**
	 * Matched in onActivityResult to tell a location-list result from a QR scan result.
	 */
	private static final int LOCATION_LIST_ACTIVITY_REQUEST_CODE = 0;
	private static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;
	/**
	 * Map type to apply in onMapReady: MAP_TYPE_NORMAL by default, or the value saved under
	 * "maptype" by onSaveInstanceState.
	 */
	private int mMapType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RotationLocker.lock(this);

		setContentView(R.layout.activity_location_map);

		ToolbarHelper.setToolbarWithUpButton(this);

			mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
			mapFragment = (LocationMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.map);
			// getMapAsync returns at once; map stays null until onMapReady is called back.
			mapFragment.getMapAsync(this);

			// Setup the custom info window
			infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_info_window, null);
			txtTitle = (TextView) infoWindow.findViewById(R.id.txtInfoWindowTitle);
			txtSnippet = (TextView) infoWindow.findViewById(R.id.txtInfoWindowSnippet);
			iconDirection = (ImageView) infoWindow.findViewById(R.id.ivInfoWindowIcon);

			// This is necessary to handle complex touch interactions
			iconDirection.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View view, final MotionEvent motionEvent) {
					// Only ACTION_UP becomes a click; returning true for every other action
					// consumes the gesture so the up event still reaches this listener.
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						return view.performClick();
					} else {
						return true;
					}
				}
			});
			iconDirection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the best last known fix from the system LocationManager; without one, a
					// toast is shown instead of launching directions.
					Location currentLocation = LocationMapFragment
							.findBestLastKnownLocation((LocationManager) LocationMapActivity.this
									.getSystemService(LOCATION_SERVICE));

					if (currentLocation != null) {
						LocationVO dest = mapFragment.getLocationForMarker(marker);

						// saddr carries the current latitude and longitude and daddr the
						// destination's; a fix at 40.0,-74.0 and a location at 41.0,-73.0 give
						// saddr=40.0,-74.0&daddr=41.0,-73.0 with driving mode.
						String mapsUrl = "http://maps.google.com/maps?saddr="
								+ currentLocation.getLatitude() + "," + currentLocation.getLongitude()
								+ "&daddr=" + dest.getLatitude() + "," + dest.getLongitude()
								+ "&mode=driving";

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse(mapsUrl));
						// Setting the class name targets the Maps app's activity explicitly rather
						// than letting the system pick a handler.
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						startActivity(intent);
					} else {
						Toast.makeText(LocationMapActivity.this,
								getString(R.string.current_location_not_found), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			iconProfile = (ImageView) infoWindow.findViewById(R.id.ivProfileIcon);

			// This is necessary to handle complex touch interactions
			iconProfile.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View view, final MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						return view.performClick();
					} else {
						return true;
					}
				}
			});
			iconProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LocationVO locationVO = mapFragment.getLocationForMarker(marker);

					Intent intent = ProfileDetailBaseActivity
							.prepareProfileDetailsActivityIntent(LocationMapActivity.this);
					// The profile screen receives the location's id and its type, with the enum
					// encoded to an int.
					intent.putExtra("id_key", locationVO.getId());
					intent.putExtra("type_key",
							IOUtils.encodeEnumToInt(SocialItemType.LOCATION));
					startActivity(intent);
				}
			});

			//Set your default map type
			mMapType = GoogleMap.MAP_TYPE_NORMAL;
			// On recreation the saved map type overrides the default, falling back to normal when
			// the key is absent.
			if (savedInstanceState != null) {
				mMapType = savedInstanceState.getInt("maptype", GoogleMap.MAP_TYPE_NORMAL);
			}

	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved only once the map is ready; otherwise nothing is stored and the next onCreate
		// starts with the normal type.
		if (map != null) {
			outState.putInt("maptype", map.getMapType());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

			if (id == android.R.id.home) {
				finish();
			} else {
				return super.onOptionsItemSelected(menuItem);
			}

			return true;
	}

	/**
	 * Called when the 'favourite' button is pressed
	 */
	public void onFavoriteButtonClick(View view) {
		Intent intent = new Intent(this, LocationListActivity.class);
		// The favourite and search buttons open the same list activity and differ only in
		// ARG_FOLLOWING_ONLY: true here, false for search.
		intent.putExtra(LocationListActivity.ARG_FOLLOWING_ONLY, true);
		startActivityForResult(intent, LOCATION_LIST_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Called when the 'search' button is pressed
	 */
	public void onSearchButtonClick(View view) {
		Intent intent = new Intent(this, LocationListActivity.class);
		intent.putExtra(LocationListActivity.ARG_FOLLOWING_ONLY, false);
		startActivityForResult(intent, LOCATION_LIST_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Called when the 'map choice' button is pressed
	 */
	public void onShareButtonClick(View view) {

		// Label order must match the idx checks below: 0 normal, 1 satellite, 2 hybrid, 3 terrain.
		String[] mapTypeStrings = { getString(R.string.normal_map),
				getString(R.string.satellite_map), getString(R.string.hybrid_map),
				getString(R.string.terrain_map) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(mapTypeStrings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int idx) {
				// Picking a type before the map is ready does nothing.
				if (map != null) {
					if (idx == 0) {
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					} else if (idx == 1) {
						map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					} else if (idx == 2) {
						map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					} else if (idx == 3) {
						map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}
				}
			}
		});

		builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();
		dialog.show();

		StyleUtils.applyBmcStyle(dialog);

		// Posting defers the layout change until after the show call has been handled, then pins
		// the dialog to the bottom of the screen at 300 dp wide.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				layoutParams.gravity = Gravity.BOTTOM;

				layoutParams.width = (int) ResourceHelper.dipToPixels(LocationMapActivity.this, 300.0F);

				dialog.getWindow().setAttributes(layoutParams);

			}
		});
	}

	/**
	 * Called when the 'barcode scanner' button is pressed
	 */
	public void onQrButtonClick(View view) {
		Intent barcodeIntent = new Intent(this, QRCodeActivity.class);
		startActivityForResult(barcodeIntent, QRCODE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

		// The returned id is matched against the static list in LocationMapFragment; the first
		// match sets initialLocationFixed and zooms, and an id not in the list leaves the map
		// unchanged.
		if (requestCode == LOCATION_LIST_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			Bundle extras = returnedIntent.getExtras();
			String locationid = extras.getString("locationid");
			for (LocationVO vo : LocationMapFragment.locations) {
				if (vo.getId().equals(locationid)) {
					mapFragment.initialLocationFixed = true;
					mapFragment.zoomToLocation(vo);
					break;
				}
			}
		} else if (requestCode == QRCODE_ACTIVITY_REQUEST_CODE) {
			switch (resultCode) {
				case RESULT_OK:
					String barcodeResult = returnedIntent.getStringExtra("barcodeResult");

					if (barcodeResult != null) {
						LaunchFloormapAssetHelper.launchFloormapWithAsset(this, returnedIntent);
					}
					break;

				case RESULT_CANCELED:
					if (returnedIntent != null && returnedIntent.getIntExtra("permissionError", 0) == PermissionsConstants.PERMISSION_DENIED_INTENT_CODE) {
						PermissionsHelper.showAlert(this);
					}
					break;
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		map.getUiSettings().setZoomControlsEnabled(false);
			// The wrapper needs the ready map, so it is initialised here rather than in onCreate.
			mapWrapperLayout.init(map, ResourceHelper.getPixelsFromDp(this, 59.0F));

			// Setting a custom info window adapter for the google map
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				// Use default InfoWindow frame
				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the default frame, so the map calls getInfoContents for
					// the body.
					return null;
				}

				// Defines the contents of the InfoWindow
				@Override
				public View getInfoContents(Marker marker) {

					// Setting up the infoWindow with current's marker info
					LocationMapActivity.this.marker = marker;
					txtTitle.setText(marker.getTitle());
					txtSnippet.setText(marker.getSnippet());

					// We must call this to set the current marker and infoWindow references
					// to the MapWrapperLayout
					mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
					// One infoWindow view is reused for every marker; only its title and snippet
					// text change.
					return infoWindow;
				}
			});
			// Applies the default or restored type now that a map exists.
			map.setMapType(mMapType);

	}
}
