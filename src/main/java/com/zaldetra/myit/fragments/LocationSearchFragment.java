/*
 * Lets the user pick a location for the calling activity. The user either picks from an embedded
 * list, filtered by a search term and a Following/All toggle, or types a custom address into a
 * form. onCreate reads mode flags from the intent or from saved state, and onCreateView attaches
 * the list fragment. The rest of the layout is wired only after that list reports its view
 * created. A pick ends by setting an OK result intent and finishing the activity; in home-location
 * mode it first goes through an asset-selection activity.
 */
package com.zaldetra.myit.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.SelectHomeAssetActivity;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.vo.LocationVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class LocationSearchFragment extends Fragment implements LocationListFragment.Callbacks
{
	/**
	 * Tag under which the list fragment is added, so after recreation the restored instance is
	 * found instead of a second one being added.
	 */
	private static final String LOCATION_LIST_FRAGMENT = "fragment_locations";

	/**
	 * Built once when the class loads and shared by every instance; it is also the spinner's data,
	 * so an index into it is a spinner position.
	 */
	private static ArrayList<String> countries = getCountries();

	private LocationListFragment mLocationListFragment;

	private MenuItem searchMenuItem;
	private SearchView searchViewPopup;
	private ToggleButton togFollowing;
	private ToggleButton togAll;
	private ViewGroup otherLayout;
	private TextView txtAddress;
	private EditText txtCity;
	private EditText txtState;
	private EditText txtZip;
	private Spinner spnrCountry;
	private Button btnDone, btnCustomLocation;

	/**
	 * Mirrors the Following toggle; it is pushed to the list through setFollowingMode and kept
	 * across recreation by onSaveInstanceState.
	 */
	private boolean following = true;
	private boolean modeSelectHomeLoc = false;
	/**
	 * Location picked in home-selection mode, held while SelectHomeAssetActivity runs so
	 * onActivityResult can compare the returned id with it.
	 */
	private LocationVO savedLoc = null;
	private boolean enableCustomLocation = false;
	/**
	 * When true the custom address form replaces the list; set by the custom-location button or
	 * when the Location feature is off, and saved across recreation.
	 */
	private boolean onlyShowCustomLocation = false;
	private boolean isUpdatesEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//On phones action bar SearchView in options menu, on tablets search pop-up
		setHasOptionsMenu(!getResources().getBoolean(R.bool.isTablet));

		// Read on each creation; when false, initListenersForLayout hides the Following/All
		// toggles and forces following off.
		isUpdatesEnabled = FeatureSettingsHelper.isFeatureEnabled("Updates");

		// On a fresh start the intent decides the following mode, defaulting to false when the
		// extra is missing, unlike the field's default of true. On recreation following comes from
		// saved state, so a toggle change survives rotation, while modeSelectHomeLoc is re-read
		// from the intent because it is never saved.
		if(savedInstanceState == null)
		{
			Intent intent = getActivity().getIntent();
			if(intent != null)
			{
				following = intent.getBooleanExtra("followingOnly", false);
				modeSelectHomeLoc = intent.getBooleanExtra("selectHomeLoc", false);
			}
		}
		else
		{
			Intent intent = getActivity().getIntent();
			if(intent != null)
			{
				modeSelectHomeLoc = intent.getBooleanExtra("selectHomeLoc", false);
			}
			
			// Falls back to true if the key is absent.
			following = savedInstanceState.getBoolean("followingOnly", true);
			savedLoc = savedInstanceState.getParcelable("savedLoc");
		}

		// Only a recreated fragment restores form-only mode; a fresh one starts with the list and
		// may still be switched to the form in initListenersForLayout.
		if(savedInstanceState != null)
		{
			onlyShowCustomLocation = savedInstanceState.getBoolean("onlyShowCustomLocation");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View layout = inflater.inflate(R.layout.location_list_layout_fragment, container, false);

		 // On recreation the fragment manager has already restored the list fragment, so it is
		 // looked up by tag; on a fresh start a new one replaces the container content.
		 mLocationListFragment = (LocationListFragment) getFragmentManager().findFragmentByTag(LOCATION_LIST_FRAGMENT);
		
		if (savedInstanceState == null)
		{
			mLocationListFragment = new LocationListFragment();

			getFragmentManager().beginTransaction()
					.replace(R.id.location_list_fragment_container, mLocationListFragment, LOCATION_LIST_FRAGMENT)
					.commit();
		}

		// The rest of the layout is wired only once the list fragment reports its view created,
		// and that wiring calls into the list (setFollowingMode, setFilter). The layout is
		// captured as final for use in this callback.
		mLocationListFragment.setOnCreateViewListener(new OnCreateViewListener()
		{
			@Override
			public void onViewCreated(View view)
			{
				initListenersForLayout(layout);
			}
		});
		
		return layout;
	}

	/**
	 * Collects the non-blank display country names of all available locales, skipping repeats, and
	 * sorts them. For example, en_US and es_US both yield the same country name once, and a
	 * language-only locale such as "en" yields an empty name and is skipped. Names are in the
	 * default locale's language at class-load time.
	 */
	private static ArrayList<String> getCountries()
	{
		Locale[] loc = Locale.getAvailableLocales();
		ArrayList<String> country = new ArrayList<String>();
		for (Locale locale: loc)
		{
			String displayCountry = locale.getDisplayCountry();
			if(displayCountry.trim().length() > 0 && !country.contains(displayCountry))
				country.add(displayCountry);
		}
		Collections.sort(country);
		return country;
	}

	/**
	 * Initializes the Toggle Button when Following
	 */
	private void initializeToggleFollowing(final View layout)
	{
		togFollowing = (ToggleButton) layout.findViewById(R.id.togFollowing);
		togFollowing.setChecked(following);

		togFollowing.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Together with togAll this acts like a radio pair. Checking Following clears All;
				// a tap that would uncheck Following re-checks it, so one of the two always stays
				// on.
				if(togFollowing.isChecked())
					togAll.setChecked(false);
				else
					togFollowing.setChecked(true);
			}

		});
		// Fires on programmatic changes too, such as togAll's click clearing this toggle, so
		// following tracks the pair in every case. Only the checked state switches the list here;
		// the unchecked side is handled by togAll.
		togFollowing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					mLocationListFragment.setFollowingMode(true);

				following = isChecked;
			}

		});
	}

	/**
	 * Initializes the ToggleButton of Others
	 */
	private void initializeToggleAll(final View layout)
	{
		togAll = (ToggleButton) layout.findViewById(R.id.togAll);
		togAll.setChecked(!following);

		togAll.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Mirror of the Following logic: checking All clears Following, whose change
				// listener then sets following to false.
				if(togAll.isChecked())
					togFollowing.setChecked(false);
				else
				{
					togAll.setChecked(true);
					mLocationListFragment.setFollowingMode(false);
				}
			}

		});

		togAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					mLocationListFragment.setFollowingMode(false);
			}

		});
	}

	/**
	 * Checks the fields in order and stops at the first empty one, showing its toast. State is
	 * skipped when isStateRequiredForLocale says so, and the country check reads the spinner's
	 * selected name.
	 */
	protected boolean isOtherLocationValid()
	{
		if(txtAddress.getText().toString().trim().isEmpty())
		{
			showToast(R.string.pref_address_required);
			return false;
		}

		if(txtCity.getText().toString().trim().isEmpty())
		{
			showToast(R.string.pref_city_required);
			return false;
		}
		
		if(isStateRequiredForLocale() && txtState.getText().toString().trim().isEmpty())
		{
			showToast(R.string.pref_state_required);
			return false;
		}
		
		if(txtZip.getText().toString().trim().isEmpty())
		{
			showToast(R.string.pref_zip_required);
			return false;
		}

		if(spnrCountry.getSelectedItem().toString().isEmpty())
		{
			showToast(R.string.pref_country_required);
			return false;
		}

		return true;
	}
	
	/**
	 * Keyed on the default locale string. For example, "fi_FI" starts with "fi" and gives false,
	 * so state may be empty; "en_US" gives true.
	 */
	private boolean isStateRequiredForLocale()
	{
		String localeName = Locale.getDefault().toString();
		
		if (localeName == null || !localeName.startsWith("fi"))
		{
			return true;
		}
		
		return false;
	}
	
	private void showToast(int idResourceStringMessage)
	{
		Toast toast = Toast.makeText(getActivity(), idResourceStringMessage, Toast.LENGTH_LONG);
		// Shown at the top of the screen, offset 100 pixels down.
		toast.setGravity(Gravity.TOP, 0, 100);
		toast.show();
	}
	

	/**
	 * Returns to list mode: the search popup reappears only on tablets, the toggles come back and
	 * the list fragment is shown.
	 */
	private void hideOtherLayout()
	{
		searchViewPopup.setVisibility(getActivity().getResources().getBoolean(R.bool.isTablet) ? View.VISIBLE : View.GONE);
		otherLayout.setVisibility(View.GONE);
		togAll.setVisibility(View.VISIBLE);
		togFollowing.setVisibility(View.VISIBLE);

		showListFragment();
	}

	/**
	 * Switches to form mode by hiding the search popup, the list, the custom-location button and
	 * the toggles.
	 */
	private void showOtherLayout()
	{
		searchViewPopup.setVisibility(View.GONE);
		hideListFragment();
		togAll.setVisibility(View.GONE);
		togFollowing.setVisibility(View.GONE);
		otherLayout.setVisibility(View.VISIBLE);
	}

	private void showListFragment()
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.show(mLocationListFragment);
		transaction.commit();
		// searchMenuItem stays null on tablets, because the options menu is never requested there.
		if(searchMenuItem != null)
			searchMenuItem.setVisible(true);
		// The custom-location button returns only when custom entry is enabled; hideListFragment
		// hides it unconditionally.
		if(enableCustomLocation)
			btnCustomLocation.setVisibility(View.VISIBLE);
	}

	private void hideListFragment()
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.hide(mLocationListFragment);
		transaction.commit();
		if(searchMenuItem != null)
			searchMenuItem.setVisible(false);
		btnCustomLocation.setVisibility(View.GONE);
	}

	/**
	 * Turns a search term into a filter string for the list. Quotes and backslashes become spaces,
	 * and the term is trimmed and lowercased. For example, "  Main St " becomes (LOWER (NAME LIKE
	 * "%main st%") OR (ADDRESS LIKE "%main st%")). A null or empty term clears the filter.
	 */
	private void handleSearchForTerm(String term)
	{
		if(term != null && term.length() > 0)
		{
			// Quotes and backslashes are removed so the term cannot leave the LIKE literal
			if(term.contains("\""))
				term = term.replaceAll("\"", " ");
			if(term.contains("\\"))
				term = term.replaceAll("\\\\", " ");

			StringBuilder select = new StringBuilder("(");
			term = term.trim().toLowerCase();
			if(term != null && term.length() > 0)
			{
				select.append("LOWER (").append("NAME").append(" LIKE ").append("\"%")
						.append(term).append("%\"").append(')');
				select.append(" OR ").append('(').append("ADDRESS").append(" LIKE ")
						.append("\"%").append(term).append("%\"").append(')');
			}

			String filter = select.append(")").toString();
			// Input that is empty after cleaning clears the filter instead of setting "()". For
			// example, a term of a single quote becomes " " and then "".
			if(term.length() > 0)
			{
				mLocationListFragment.setFilter(filter);
			}
			else
			{
				mLocationListFragment.setFilter(null);
			}
		}
		else
		{
			mLocationListFragment.setFilter(null);
		}
	}

	@Override
	public void onItemSelected(final LocationVO selectedLoc)
	{
		// In home-location mode the pick leads to an asset-selection step with request code 0,
		// handled in onActivityResult. Otherwise the location is returned at once, with isOther
		// set to false.
		if(modeSelectHomeLoc)
		{
			this.savedLoc = selectedLoc;

			Intent intent = new Intent(getActivity(), SelectHomeAssetActivity.class);
			intent.putExtra("locationId", selectedLoc.getId());
			startActivityForResult(intent, 0);
		}
		else
		{
			Intent intent = new Intent();

			intent.putExtra("isOther", false);
			intent.putExtra("locationid", selectedLoc.getId());
			intent.putExtra("locationvo", selectedLoc);

			getActivity().setResult(Activity.RESULT_OK, intent);
			// Hides the keyboard before finishing so it does not linger over the previous screen.
			closeKeyboard();
			getActivity().finish();

		}
	}

	/**
	 * Used to close keyboard
	 */
	public void closeKeyboard()
	{
		// Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hide the keyboard
		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}

		/**
		 * Called only on phones, since onCreate requests an options menu only when not a tablet.
		 * The action-bar SearchView refilters on each keystroke, and a submit also closes the
		 * keyboard.
		 */
		@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.activity_location_list, menu);
		searchMenuItem = menu.findItem(R.id.menu_search);

		//Show SearchView in actionBar only for phones
		searchMenuItem.setVisible(!getResources().getBoolean(R.bool.isTablet));

		android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setQueryHint(getResources().getString(R.string.reserve_asset_find));
		searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener()
		{

			@Override
			public boolean onQueryTextSubmit(String name)
			{
				handleSearchForTerm(name);
				closeKeyboard();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String name)
			{
				handleSearchForTerm(name);
				return true;
			}
		});
	}



	/**
	 * Passed to LocationListFragment.setOnCreateViewListener so this fragment learns when the
	 * list's view exists.
	 */
	interface OnCreateViewListener
	{
		public void onViewCreated(View view);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		//Save state 'Following'
		outState.putBoolean("followingOnly", following);
		// Keys match the reads in onCreate; modeSelectHomeLoc is not saved because it is re-read
		// from the intent.
		outState.putParcelable("savedLoc", savedLoc);

		outState.putBoolean("onlyShowCustomLocation", onlyShowCustomLocation);

		super.onSaveInstanceState(outState);
	}
	
	private void initListenersForLayout(View layout)
	{
		// The list may report its view after this fragment has been detached; returning early
		// avoids using the activity or resources then.
		if (!isAdded())
		{
			return;
		}
		// Init Following/ All listeners of toggle button
		initializeToggleFollowing(layout);
		initializeToggleAll(layout);

		//Hide Following/All toggle buttons if feature is disabled on the server
		if (!isUpdatesEnabled)
		{
			ViewGroup toggleViewGroup = (ViewGroup) layout.findViewById(R.id.layoutToggles);
			toggleViewGroup.setVisibility(View.GONE);

			// This runs after the toggles have been set up, so they keep their checked state but
			// are hidden; the forced false reaches the list at the setFollowingMode call below.
			following = false;
		}

		otherLayout = (ViewGroup) layout.findViewById(R.id.otherLayout);

		txtAddress = (TextView) layout.findViewById(R.id.txtAddress);
		txtCity = (EditText) layout.findViewById(R.id.txtCity);
		txtState = (EditText) layout.findViewById(R.id.txtState);
		txtZip = (EditText) layout.findViewById(R.id.txtZip);

		btnDone = (Button) layout.findViewById(R.id.btnDone);
		btnCustomLocation = (Button) layout.findViewById(R.id.btnCustomLocation);

		// Pushes the mode decided in onCreate, or forced off above, to the list.
		mLocationListFragment.setFollowingMode(following);

		// Extras may be null. Then an empty bundle stands in, so the bundle reads below are safe.
		Bundle bundle = this.getActivity().getIntent().getExtras();
		if(bundle != null)
		{
			enableCustomLocation = bundle.getBoolean("showCustomLocation");
		}
		else
		{
			bundle = new Bundle();
		}
		
		// With the Location feature off, the form is forced as the only mode and custom entry is
		// enabled, overriding the showCustomLocation extra.
		if(FeatureSettingsHelper.isFeatureEnabled("Location") == false)
		{
			onlyShowCustomLocation = true;
			enableCustomLocation = true;
		}
		
		// The spinner, its adapter and the Done and custom-location handlers are set up only when
		// custom entry is enabled; otherwise the custom-location button is hidden.
		if(enableCustomLocation)
		{
			spnrCountry = (Spinner) layout.findViewById(R.id.spnrCountry);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countries);
			spnrCountry.setAdapter(adapter);

			// Prefills the form from the intent extras; missing keys give null text.
			txtAddress.setText(bundle.getString("address"));
			txtCity.setText(bundle.getString("city"));
			txtState.setText(bundle.getString("state"));
			txtZip.setText(bundle.getString("zip"));
			
			String country = bundle.getString("country");
			if(country != null && !country.isEmpty())
			{
				// Selects the passed country by its index in the shared list. A name not in the
				// list leaves the spinner on its first entry.
				int pos = countries.indexOf(country);
				if(pos >= 0)
					spnrCountry.setSelection(pos);
			}
			
			// After validation, returns the typed address with isOther set to true; state is sent
			// as "" when its text is null.
			btnDone.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(isOtherLocationValid())
					{
						Intent intent = new Intent();
	
						intent.putExtra("isOther", true);
						intent.putExtra("address", txtAddress.getText().toString());
						intent.putExtra("city", txtCity.getText().toString());
						if(txtState.getText() != null)
							intent.putExtra("state", txtState.getText().toString());
						else
							intent.putExtra("state", "");
						intent.putExtra("zip", txtZip.getText().toString());
	
						intent.putExtra("country", spnrCountry.getSelectedItem().toString());
	
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
	
				}
			});
			
			btnCustomLocation.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Set before switching so form mode is saved in onSaveInstanceState and
					// restored on recreation.
					onlyShowCustomLocation = true;
					showOtherLayout();
				}
			});
		}
		else
		{
			btnCustomLocation.setVisibility( View.GONE);
		}

		//On tablet showing custom popup view
		searchViewPopup = (SearchView) layout.findViewById(R.id.searchFilter);
		searchViewPopup.setVisibility(getResources().getBoolean(R.bool.isTablet) ? View.VISIBLE : View.GONE);
		searchViewPopup.setQueryHint(getResources().getString(R.string.reserve_asset_find));
		searchViewPopup.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{

			@Override
			public boolean onQueryTextSubmit(String name)
			{
				handleSearchForTerm(name);
				closeKeyboard();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String name)
			{
				handleSearchForTerm(name);
				return true;
			}
		});
		
		// Must come last: showOtherLayout and hideOtherLayout use searchViewPopup and
		// btnCustomLocation, which are assigned above.
		if(onlyShowCustomLocation)
			showOtherLayout();
		else
			hideOtherLayout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles only the request code 0 started by onItemSelected with an OK result; any other
		// request code or result goes to super.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			String locationId = data.getStringExtra("locationId");
			String floormapId = data.getStringExtra("floormapId");
			String selectedAssetId = data.getStringExtra("selectedAssetId");

			// The activity finishes only when the returned location id matches savedLoc; otherwise
			// it stays open on the list.
			if(savedLoc != null && savedLoc.getId().equals(locationId))
			{
				Intent intent = new Intent();

				intent.putExtra("isOther", false);
				intent.putExtra("locationid", locationId);
				intent.putExtra("locationvo", savedLoc);

				// Passes the floor map and asset chosen in the child activity back to this
				// activity's caller.
				intent.putExtra("floormapId", floormapId);
				intent.putExtra("selectedAssetId", selectedAssetId);

				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
