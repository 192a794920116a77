/*
 * Defines the hooks through which LocationFragment hands off view setup, options-menu handling,
 * lifecycle events, state saving and navigation to a location. Subclasses override only the no-op
 * hooks they need, and they must implement setupView and gotoLocation.
 */
package com.zaldetra.myit.fragments.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zaldetra.myit.fragments.LocationFragment;
import com.zaldetra.myit.qrcode.QRCodeActivity;
import com.zaldetra.myit.vo.LocationVO;

public abstract class BaseLocationFragmentStrategy {
   /**
    * Activities started with these request codes report back to mLocationFragment, so the two
    * values must stay distinct.
    */
   public static final int QRCODE_ACTIVITY_REQUEST_CODE = 1;
   public static final int LOCATION_LIST_ACTIVITY_REQUEST_CODE = 0;

   /**
    * Subclasses use this fragment to reach its activity and fragment manager and to start
    * activities.
    */
   final LocationFragment mLocationFragment;

   BaseLocationFragmentStrategy(final LocationFragment locationFragment) {
      mLocationFragment = locationFragment;
   }

   void startQrCodeActivity() {
      final Intent intent = new Intent(mLocationFragment.getActivity(), QRCodeActivity.class);
      // Starting through the fragment, not its activity, routes the result back to the fragment
      // under QRCODE_ACTIVITY_REQUEST_CODE.
      mLocationFragment.startActivityForResult(intent, QRCODE_ACTIVITY_REQUEST_CODE);
   }

   public void setupOptionsMenu(final Menu menu, final MenuInflater inflater) {
   }

   public boolean handleSelectedMenuItem(final MenuItem item) {
      // False means the item was not consumed, so callers can pass it on.
      return false;
   }

   public void onStart() {
   }

   public void onStop() {
   }

   public void onPause() {
   }

   public abstract void setupView(final View view, final Bundle bundle);

   public abstract void gotoLocation(final LocationVO location);


   public void saveState(final Bundle savedInstanceState) {
   }
}
