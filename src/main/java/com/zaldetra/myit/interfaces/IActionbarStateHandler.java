package com.zaldetra.myit.interfaces;

import android.support.v4.app.Fragment;

/**
 * Implemented by activities whose action bar subtitle follows the fragment on display.
 */
public interface IActionbarStateHandler {

    void onActionbarSubtitleChanged(String subtitle, Fragment fragment);
}
