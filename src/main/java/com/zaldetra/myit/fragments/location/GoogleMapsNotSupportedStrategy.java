/*
 * Provides the fallback location screen for devices without map support. It hides the bottom
 * container and puts a LocationSearchFragment in the map container. It also adds a QR action to
 * the options menu and opens FloormapActivity for a chosen location. QR_ACTION_ITEM_ID ties the
 * item added in setupOptionsMenu to the one matched in handleSelectedMenuItem.
 */
package com.zaldetra.myit.fragments.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.FloormapActivity;
import com.zaldetra.myit.fragments.LocationFragment;
import com.zaldetra.myit.fragments.LocationSearchFragment;
import com.zaldetra.myit.vo.LocationVO;

public class GoogleMapsNotSupportedStrategy extends BaseLocationFragmentStrategy {
  private static final String LOCATION_SEARCH_FRAGMENT_TAG = "location_search_fragment_tag";
  private static final int QR_ACTION_ITEM_ID = 1;

  public GoogleMapsNotSupportedStrategy(LocationFragment locationFragment) {
    super(locationFragment);
  }

  public void setupView(final View view, final Bundle savedInstanceState) {
    //hide bottom container
    view.findViewById(R.id.bottomContainer).setVisibility(View.GONE);

    //add location search fragment
    LocationSearchFragment locationSearchFragment =
      (LocationSearchFragment) mLocationFragment.getFragmentManager().findFragmentByTag(LOCATION_SEARCH_FRAGMENT_TAG);

    // The tag lookup reuses a search fragment the fragment manager has already restored, so a
    // rebuilt view does not add a second copy.
    if (locationSearchFragment == null) {
      //create fragment
      locationSearchFragment = new LocationSearchFragment();
      //add it to container
      mLocationFragment.getFragmentManager().beginTransaction().replace(R.id.mapWrapper, locationSearchFragment, LOCATION_SEARCH_FRAGMENT_TAG).commit();
    }
  }

  public void gotoLocation(final LocationVO location) {
    final Intent intent = new Intent(mLocationFragment.getActivity(), FloormapActivity.class);
    // Only the location's id is passed, so the receiving activity must read it under this exact
    // key.
    intent.putExtra("locationId", location.getId());
    mLocationFragment.startActivity(intent);
  }

  public void setupOptionsMenu(final Menu menu, final MenuInflater inflater)
  {
    super.setupOptionsMenu(menu, inflater);
    // The item gets QR_ACTION_ITEM_ID so that handleSelectedMenuItem can recognise it; no other
    // item in this menu may use that id.
    MenuItem miSearch = menu.add(Menu.NONE, QR_ACTION_ITEM_ID, Menu.NONE, R.string.qr_code_button_title);
    miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    miSearch.setIcon(R.drawable.map_qr_light);
  }

  public boolean handleSelectedMenuItem(final MenuItem item) {
    if (item.getItemId() == QR_ACTION_ITEM_ID) {
      startQrCodeActivity();
      return true;
    }
    // Other items go to the base class, which reports them as unhandled.
    return super.handleSelectedMenuItem(item);
  }
}
