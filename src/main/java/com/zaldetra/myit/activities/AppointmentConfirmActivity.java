/*
 * Shows one booked appointment (date, status, location text, notes, and a street map or floor map)
 * and lets the user cancel it. getLocation runs on every onStart and fills the views from the
 * Appointment parcel plus schedule, floor-map asset, floor map and location rows read from the
 * content provider. When a feed item id is passed, a cursor loader reads that activity-stream row,
 * and parseCursorData refills the same views from its FEEDDATA JSON. Both paths pass the status
 * and time to updateUIForStatus, which decides whether the cancel button appears. The cancel
 * dialog destroys the loader and then calls cancelAppointment, which talks to the data provider
 * and sets the activity result.
 */
package com.zaldetra.myit.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.Appointment;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.state.DataProviderState;
import com.zaldetra.myit.dialogs.StyleUtils;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.fragments.LocationMapFragment;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.GooglePlayServicesHelper;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.LocationVO;
import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentConfirmActivity extends AppCompatActivity  implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Intent extra keys. APPOINTMENT must carry an Appointment parcel, because getLocation shows
	 * an open error and finishes when it is missing.
	 */
	public static final String APPOINTMENT = "appointment";
	public static final String FEED_ITEM_ID = "feed_item_id";
	public static final String SHOW_CANCEL_BUTTON = "show_cancel_button";

	/**
	 * Tags used to find the restored map fragments again after the activity is recreated.
	 */
	private static final String FLOORMAP_FRAGMENT_TAG = "floor_map_fragment_appoinment";
	private static final String LOCATION_MAP_FRAGMENT_TAG = "location_map_fragment_appoinment";

	/**
	 * Taken from the shared generator once, when the class is loaded, so every instance uses the
	 * same id.
	 */
	private static final int FEED_ITEM_LOADER_ID = LoaderIdGenerator.getSingleton().getNextLoaderId();

	/**
	 * Last location row read. The map-ready listeners read this field when the map becomes ready,
	 * so it must be set before zoomToLocation is called.
	 */
	private LocationVO location;
	private Appointment mAppointment;

	private TextView dateTimeTextView;
	private TextView statusTextView;
	private TextView title2TextView;
	
	private Button cancelButton;
	private Button doneButton;
	
	private String feedItemId;
	private TextView notesTextView;
	private TextView locationTextView;
	private boolean showCancelButton;

	private LocationMapFragment mapFragment;
	private FloormapFragment floormapFragment;
	private DataProvider mDataProvider;
	private ProgressDialog mProgress;


	@Override
	public void onCreate(Bundle savedInstanceState) {
        // theme needs to be set prior to onCreate()
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
		super.onCreate(savedInstanceState);
        RotationLocker.lock(this);

		mDataProvider = DataProviderFactory.create();

		feedItemId = getIntent().getStringExtra(FEED_ITEM_ID);
		mAppointment = getIntent().getParcelableExtra(APPOINTMENT);
		showCancelButton = getIntent().getBooleanExtra(SHOW_CANCEL_BUTTON, false);
		// Default result, so leaving by back or up reports that the appointment still stands. Only
		// a successful cancel changes it.
		setResult(RESULT_OK);

		setContentView(R.layout.activity_appointment_confirm);
        ToolbarHelper.setToolbarWithUpButton(this);

		
		dateTimeTextView = (TextView) findViewById(R.id.dateTimeTextView);
		locationTextView = (TextView) findViewById(R.id.locationTextView);
		notesTextView = (TextView) findViewById(R.id.notesTextView);
		statusTextView = (TextView) findViewById(R.id.statusTextView);
		title2TextView = (TextView) findViewById(R.id.txtTitle2);
		
		// After recreation the fragment manager restores the fragments and these lookups pick them
		// up again. On a first launch they return null and are replaced just below.
		mapFragment = (LocationMapFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_MAP_FRAGMENT_TAG);
		floormapFragment = (FloormapFragment) getSupportFragmentManager().findFragmentByTag(FLOORMAP_FRAGMENT_TAG);

		boolean isLocationEnabled = FeatureSettingsHelper.isFeatureEnabled("Location");
		
		// Fragments are created only on a first launch. Both instances exist even when the
		// Location feature is off, but they are added only when it is on, and the street map is
		// added only when Play services are available.
		if(savedInstanceState == null) {
			mapFragment = new LocationMapFragment();
			floormapFragment = new FloormapFragment();
			if(isLocationEnabled) {
				if (GooglePlayServicesHelper.checkPlayServices(this)){
					getSupportFragmentManager().beginTransaction().replace(R.id.google_map_fragment_container, mapFragment, LOCATION_MAP_FRAGMENT_TAG).commit();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.floor_map_fragment_container, floormapFragment, FLOORMAP_FRAGMENT_TAG).commit();
			}
		}

		// Runs for new and restored fragments alike, so the display mode is reapplied after every
		// recreation.
		if(mapFragment != null) {
			mapFragment.isLaunchedFromProfileScreen(true);
		}
		if(floormapFragment != null) {
			floormapFragment.setProfileMapMode();
		}
		
		doneButton = (Button) findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
		// With the Location feature off, the floor map is hidden so that only the text details
		// remain.
		if(! isLocationEnabled && floormapFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(floormapFragment).commit();
		}
		// The loader starts only when a feed item id was passed. When it finishes, the feed JSON
		// rewrites the views that getLocation filled from the parcel.
		if(feedItemId != null) {
			getSupportLoaderManager().initLoader(FEED_ITEM_LOADER_ID, null, this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen re-queries the provider and redraws
		// every section.
		getLocation(mAppointment);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CrashReporter.checkForCrashes(this);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Selects the single activity-stream row whose ID is the feed item id. The id is non-null
		// here, because the loader is only started when it is set.
		return new CursorLoader(this, MyitContentProvider.CONTENT_ACTIVITY_STREAM_URI, null, "ID = ?", new String[] { feedItemId }, null);
	}
	
	/**
	 * Shows the standard open error and closes the screen. The result stays RESULT_OK.
	 */
	private void handleError() {
		ErrorHandler.handleOpenError(this);
		finish();
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		parseCursorData(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Chain of lookups: appointment schedule row (location id, default location id, time zone),
	 * then the default location id as a floor-map asset id, then the floor map name, then the
	 * location row. The local state picks the view: 0 shows the street map zoomed to the location,
	 * 1 keeps the floor map and uses the location only for text.
	 */
	private void getLocation(Appointment appointment) {
		if(appointment == null) {
			handleError();
			return;
		}

		boolean isLocationEnabled = FeatureSettingsHelper.isFeatureEnabled("Location");
		
		// The appointment date is in seconds. For example, 1,500,000,000 becomes 1,500,000,000,000
		// ms.
		long time = appointment.getDate() * 1000L; //converting to millis
		updateUIForStatus(appointment.getStatus(), time);

		String notes = appointment.getNotes();
		String assetName = null;
		String floormapName = null;
		
		notesTextView.setText(notes);
		String calendarId = appointment.getAppointmentScheduleId();

		// Without a schedule id, only the status and notes are filled. The date and location keep
		// their layout defaults.
		if (calendarId != null) {
			Cursor cursor = getContentResolver().query(
				MyitContentProvider.CONTENT_APPOINTMENTSCHEDULE_URI,
				new String[]  { "LOCATIONID", "DEFAULTLOCATION", "TIMEZONE" },
				"ID = ?", 
				new String[] {calendarId},
				null
			);
			if (cursor.moveToFirst()) {
				// Falls back to the device zone when the TIMEZONE column is null.
				// TimeZone.getTimeZone returns GMT for an id it does not recognise.
				TimeZone timeZone = TimeZone.getDefault();
				String tmpTimeZone = cursor.getString(2);
				if(tmpTimeZone != null) {
					timeZone = TimeZone.getTimeZone(tmpTimeZone);
				}
				
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
				simpleDateFormat.setTimeZone(timeZone);
				simpleDateFormat.applyPattern(getResources().getString(R.string.timeline_appointment_confirm_date_format));
				
				String dateTimeStr = simpleDateFormat.format(time);

				dateTimeTextView.setText(dateTimeStr);

				String locationId = cursor.getString(0);
				String defaultLocationId = cursor.getString(1);
				String floormapId = null;
				
				// State stays 0 only when a default location id exists but matches no floor-map
				// asset.
				int state = 0;   // 0 - use maps, 1 - use floor map and dont touch maps
			
				// The default location id is looked up as a floor-map asset. If no asset matches,
				// the raw id is shown as location text, and the state-0 branch below may replace
				// that text.
				if(defaultLocationId != null) {
					Cursor assetCursor = getContentResolver().query(
						MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, 
						new String[] { "FLOORMAPID", "NAME" }, 
						"ID = ?", 
						new String[] {defaultLocationId}, 
						null
					);
	
					if(assetCursor.moveToFirst()) {
						floormapId = assetCursor.getString(0);
						assetName = assetCursor.getString(1);
						
						// State 1 is set even when the Location feature is off, so the street-map
						// branch below is skipped either way.
						state = 1;
						if(isLocationEnabled) {
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							if(GooglePlayServicesHelper.checkPlayServices(AppointmentConfirmActivity.this)) {
								// The street map is hidden only when Play services are available,
								// because that is the only case in which it was added.
								transaction.hide(mapFragment);
							}
							transaction
								.show(floormapFragment)
								.commitAllowingStateLoss();
							floormapFragment.setFloormap(floormapId, defaultLocationId);
						}
					} else {
						setLocation(defaultLocationId);
					}
					
					assetCursor.close();
	
					// The floor map name is fetched only to build the location text in the state-1
					// branch.
					if(floormapId != null) {
						Cursor floormapCursor = getContentResolver().query(
							MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, 
							new String[] {"NAME"}, 
							"ID = ?", 
							new String[] {floormapId}, 
							null
						);
						
						if (floormapCursor.moveToFirst()) {
							floormapName = floormapCursor.getString(0);
						}
						
						floormapCursor.close();
					}
				} else {
					// With no default location, the location row only supplies text and no map is
					// zoomed.
					state = 1;
				}

				if(locationId != null) {
					Cursor locationCursor = getContentResolver().query(
						MyitContentProvider.CONTENT_LOCATION_URI, 
						null,        	
						"ID = ?",
						new String[] { locationId }, 
						null
					);
					
					if(locationCursor != null && locationCursor.moveToFirst()) {
						location = new LocationVO(locationCursor);
						// State 0: hide the floor map, show the street map and zoom. If the map is
						// not ready yet, zoomToLocation returns false and the listener repeats the
						// zoom once it is.
						if(state == 0) {
							if(isLocationEnabled) {
								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.hide(floormapFragment);
								
								if(GooglePlayServicesHelper.checkPlayServices(AppointmentConfirmActivity.this)) {
									transaction
										.show(mapFragment)
										.commitAllowingStateLoss();
									
									boolean zoomed = mapFragment.zoomToLocation(location);
									
									if(!zoomed) {
										mapFragment.setMapReadyListener(new LocationMapFragment.MapReadyListener() {
											
											@Override
											public void mapIsReady(GoogleMap googleMap) {
												mapFragment.zoomToLocation(location);
											}
										});
									}
								} else {
									transaction.commitAllowingStateLoss();
								}
							} else {
								// With the Location feature off, the whole map area is removed
								// instead of switching fragments.
								findViewById(R.id.mapLayout).setVisibility(View.GONE);
							}
							
							// Gives "name, defaultLocationId". For example, "Building A" with id
							// "X9" becomes "Building A, X9".
							String tmpLocation = location.getName();
							if(defaultLocationId != null) {
								tmpLocation += (", " + defaultLocationId);
							}
							setLocation(tmpLocation);
						} else {
							// Joins the location, floor map and asset names, putting commas only
							// between non-blank parts. For example, a blank name, "Floor 2" and
							// "Desk 5" give "Floor 2, Desk 5".
							String tmpLocation = location.getName();
							if(floormapName != null && floormapName.trim().length() > 0) {
								if(tmpLocation.trim().length() > 0) {
									tmpLocation += (", " + floormapName);
								} else {
									tmpLocation += floormapName;
								}
							}
							if(assetName != null && assetName.trim().length() > 0) {
								if(tmpLocation.trim().length() > 0) {
									tmpLocation += (", " + assetName);
								} else {
									tmpLocation += assetName;
								}
							}
							
							setLocation(tmpLocation);
						}
					}
	
					locationCursor.close();
				} else {
					// No location row to show, so the street map is hidden. The map area is
					// removed too unless a floor map is in use with the feature on.
					if(isLocationEnabled && mapFragment != null) {
						getSupportFragmentManager().beginTransaction().hide(mapFragment).commitAllowingStateLoss();
					}
					if((state == 0) || (!isLocationEnabled)) {
						findViewById(R.id.mapLayout).setVisibility(View.GONE);
					}
				}
			}
			
			cursor.close();
		} else {
			Log.e("AppointmentConfirmActivity", "calendarId is null");
		}
	}
	
	/**
	 * Feed path: the FEEDDATA column holds JSON with time in seconds, status, and location, floor
	 * map and asset names and ids. optString returns "" for a missing key, so an empty floormapId
	 * or assetId means no floor map.
	 */
	private void parseCursorData(Loader<Cursor> loader, Cursor cursor) {
		boolean isLocationEnabled = FeatureSettingsHelper.isFeatureEnabled("Location");
		// A different loader or an empty cursor leaves the views as getLocation set them.
		if (loader.getId() == FEED_ITEM_LOADER_ID && cursor.moveToFirst()) {
			try {
				JSONObject feedJSON = new JSONObject(cursor.getString(cursor.getColumnIndex("FEEDDATA")));
				long time = feedJSON.getLong("time") * 1000L; //converting to millis
				updateUIForStatus(feedJSON.optString("status"), time);

				String location = "";
				String assetName = null;
				String floormapName = null;
				if(feedJSON.has("locationName")) {
					location = feedJSON.getString("locationName");
				}
				
				if(feedJSON.has("floormapName")) {
					floormapName = feedJSON.getString("floormapName");
				}
				
				if(feedJSON.has("assetName")) {
					assetName = feedJSON.getString("assetName");
				}
				
				String floormapId = feedJSON.optString("floormapId");
				String assetId = feedJSON.optString("assetId");
				

				// Same comma joining as in getLocation. For example, "HQ" with a blank floor map
				// and asset "Desk 5" gives "HQ, Desk 5".
				if(floormapName != null && floormapName.trim().length() > 0) {
					if(location.trim().length() > 0) {
						location += (", " + floormapName);
					} else {
						location += floormapName;
					}
				}
				
				if(assetName != null && assetName.trim().length() > 0) {
					if(location.trim().length() > 0) {
						location += (", " + assetName);
					} else {
						location += assetName;
					}
				}
				
				setLocation(location);

				String locationId = null;
				
				if(feedJSON.has("location")) {
					locationId = feedJSON.getString("location");
					// A blank location id counts as absent, so the map is hidden further down.
					if(locationId != null && locationId.trim().length() == 0) {
						locationId = null;
					}
				}

				// Both ids must be non-empty to show the floor map. Otherwise the street map path
				// is used.
				if(!assetId.equals("") && !floormapId.equals("")) {
					if(isLocationEnabled) {
						FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

						if(GooglePlayServicesHelper.checkPlayServices(AppointmentConfirmActivity.this)) {
							transaction .hide(mapFragment);
						}
							transaction .show(floormapFragment)
							.commitAllowingStateLoss();
						floormapFragment.setFloormap(floormapId, assetId);
					}
				} else {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					if(isLocationEnabled) {
						transaction.hide(floormapFragment);
					}
					
					// The location lookup and zoom happen only when Play services are available,
					// because the street map fragment is only added in that case.
					if(GooglePlayServicesHelper.checkPlayServices(AppointmentConfirmActivity.this)) {
						if(isLocationEnabled) {
							transaction .show(mapFragment)
							.commitAllowingStateLoss();
						}
						
						if(locationId != null) {
							Cursor locationCursor = getContentResolver().query(
									MyitContentProvider.CONTENT_LOCATION_URI,
									null,        	
									"ID = ?",
									new String[] {locationId}, 
									null
								);
							if(locationCursor != null && locationCursor.moveToFirst()) {
								this.location = new LocationVO(locationCursor);
								if(isLocationEnabled) {
									if(!mapFragment.zoomToLocation(this.location)) {
										mapFragment.setMapReadyListener(new LocationMapFragment.MapReadyListener() {
											@Override
											public void mapIsReady(GoogleMap googleMap) {
												mapFragment.zoomToLocation(AppointmentConfirmActivity.this.location);
											}
										});
									}
								} else {
									findViewById(R.id.mapLayout).setVisibility(View.GONE);
								}
					
							} else {
								// The location id matched no row, so the map area is removed.
								if(isLocationEnabled) {
									getSupportFragmentManager().beginTransaction().hide(mapFragment).commitAllowingStateLoss();
								}
								findViewById(R.id.mapLayout).setVisibility(View.GONE);
							}
						
							if(locationCursor != null) {
								locationCursor.close();
							}
						}
					}
				}

				// Applies after either branch. A missing location id always hides the street map
				// and the mapLayout view.
				if(locationId == null) {
					if(isLocationEnabled && mapFragment != null) {
						getSupportFragmentManager().beginTransaction().hide(mapFragment).commitAllowingStateLoss();
					}
					findViewById(R.id.mapLayout).setVisibility(View.GONE);
				}

				// Notes and the schedule id come from the parcel appointment, not from the feed
				// JSON.
				String notes = mAppointment.getNotes();
				notesTextView.setText(notes);
				
				String calendarId = mAppointment.getAppointmentScheduleId();
				
				Cursor calendarCursor = getContentResolver().query(
					MyitContentProvider.CONTENT_APPOINTMENTSCHEDULE_URI,
					new String[] { "TIMEZONE" },
					"ID = ?",
					new String[] {calendarId}, 
					null
				);
				
				// When no schedule row exists, the date text set earlier by getLocation stays.
				if(calendarCursor != null && calendarCursor.moveToFirst()) {
					String timeZone = calendarCursor.getString(0);
					TimeZone tz = TimeZone.getDefault();
					if (timeZone != null) {
					    tz = TimeZone.getTimeZone(timeZone);
					}
					SimpleDateFormat sdf = new SimpleDateFormat();
					sdf.setTimeZone(tz);
					sdf.applyPattern(getResources().getString(R.string.timeline_appointment_confirm_date_format));
					String dateTimeStr = sdf.format(time);
					dateTimeTextView.setText(dateTimeStr);
				}
				
				if (calendarCursor != null) {
					calendarCursor.close();
				}
			} catch (JSONException e) {
				Log.e("AppointmentConfirmActivity.onFinishLoad", "Unable to parse feed data", e);
			}
		}
	}
	
	private void updateUIForStatus(String statusStr) {
		updateUIForStatus(statusStr, -1);
	}
	
	/**
	 * Maps the numeric status to a name: 0 and 1 become NEW, 2 becomes CANCELLED, and anything
	 * else becomes "", which shows the unknown label.
	 */
	private void updateUIForStatus(int status, long time) {
		String statusStr = "";
		switch(status) {
			case 0:
				statusStr = "NEW";
				break;
			case 1:
				statusStr = "NEW";
				break;
			case 2:
				statusStr = "CANCELLED";
				break;
		}
		updateUIForStatus(statusStr, time);
	}
	
	/**
	 * A time that is already past takes precedence over the status. For example, a CONFIRMED
	 * appointment whose time has passed shows the past label and no cancel button. A time of 0 or
	 * below skips that check.
	 */
	private void updateUIForStatus(String statusStr, long time) {
		String statusLabel = getString(R.string.appointment_status_unknown);
		boolean inactiveStatus = false;
		
		if(time > 0 && System.currentTimeMillis() > time) {
			statusLabel = getString(R.string.appointment_status_past);
			inactiveStatus = true;
		} else if ("NEW".equalsIgnoreCase(statusStr)) {
			statusLabel = getString(R.string.appointment_status_new);
		} else if ("CONFIRMED".equalsIgnoreCase(statusStr)) {
			statusLabel = getString(R.string.appointment_status_confirmed);
		} else if ("CANCELED".equalsIgnoreCase(statusStr) || "CANCELLED".equalsIgnoreCase(statusStr)) {
			statusLabel = getString(R.string.appointment_status_cancelled);
			inactiveStatus = true;
			
			setTitle(getString(R.string.appointment_confirmation_title_1) + " " + getString(R.string.appointment_confirmation_title_3));
			title2TextView.setText(R.string.appointment_confirmation_title_3);
		}
        
        statusTextView.setText(String.format(getString(R.string.appointment_status), getString(R.string.status_colon), statusLabel));

        // Only show the cancel button if network is available and the appointment is still active
		if (!inactiveStatus && DetectNetworkConnection.isNetworkAvailable(this)){
			// The button is looked up on each call, so repeated calls from both data paths simply
			// toggle it again.
			cancelButton = (Button) findViewById(R.id.cancelButton);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showCancelServiceRequestDialog(AppointmentConfirmActivity.this);
				}
			});
		} else {
			cancelButton = (Button) findViewById(R.id.cancelButton);
			cancelButton.setVisibility(View.GONE);
			cancelButton.setOnClickListener(null);
		}
	}
	
	private void showCancelServiceRequestDialog(Activity context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setTitle(R.string.appointment_cancel_confirmation_title);

		alertDialog
				.setMessage(R.string.appointment_cancel_confirmation_message);

		// Not cancelable, so the user must pick Yes or No to close the dialog.
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Destroying the loader stops further onLoadFinished calls from redrawing
						// the views while the cancel request is pending.
						getSupportLoaderManager().destroyLoader(FEED_ITEM_LOADER_ID);
						cancelAppointment();
					}
				});

		alertDialog.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		final AlertDialog ad = alertDialog.create();

		ad.show();
		StyleUtils.applyBmcStyle(ad);
	}
	
	/**
	 * On success the feed and timeline are marked stale, and RESULT_CANCELED tells the caller the
	 * appointment was cancelled; Done returns RESULT_OK. On error the activity says the request
	 * failed and finishes with RESULT_OK, as the appointment still stands.
	 */
	private void cancelAppointment() {
		showProgress();
		mDataProvider.cancelAppointment(new DataListener<List<String>> () {
			@Override
			public void onSuccess(List<String> result) {
				hideProgress();
				DataProviderState.getInstance().activityFeedNeedUpdate(true);
				DataProviderState.getInstance().timelineNeedUpdate(true);
				setResult(RESULT_CANCELED);
				finish();
			}
			
			@Override
			public void onError(ErrorCode errorCode) {
				hideProgress();
				Toast.makeText(AppointmentConfirmActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}, mAppointment, feedItemId);
	}
	
	/**
	 * Each call creates a new dialog and replaces the stored reference.
	 */
	private void showProgress() {
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(getString(R.string.appointment_cancelling));
		mProgress.show();
	}

	/**
	 * Returns early when no dialog exists or it is not showing, so a second call does nothing. The
	 * reference is cleared after dismissing.
	 */
	private void hideProgress() {
		if(mProgress == null) {
			return;
		}
		if(!mProgress.isShowing()) {
			return;
		}
		mProgress.dismiss();
		mProgress = null;
	}

	/**
	 * A null or empty text hides the location line instead of showing a blank row.
	 */
	private void setLocation(String location) {
		if(TextUtils.isEmpty(location)) {
			locationTextView.setVisibility(View.GONE);
			return;
		}

		locationTextView.setVisibility(View.VISIBLE);
		locationTextView.setText(location);
	}
}
