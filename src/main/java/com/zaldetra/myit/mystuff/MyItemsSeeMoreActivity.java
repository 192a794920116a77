/*
 * Screen that shows MyItemsSeeMoreFragment in its content frame under a toolbar with an Up button,
 * and sets up the impersonation bar through ToolbarHelper. Pressing Up hides the soft keyboard and
 * closes the screen.
 */
package com.zaldetra.myit.mystuff;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaldetra.myit.R;
import com.zaldetra.myit.mystuff.fragment.MyItemsSeeMoreFragment;
import com.zaldetra.myit.util.ToolbarHelper;

/**
 * Hosts the see-more fragment for my stuff content
 */

public class MyItemsSeeMoreActivity extends AppCompatActivity {

    public static final String MY_STUFF_EXTRA = "MY_STUFF_EXTRA";
    private MyItemsSeeMoreFragment mSeeMoreFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_stuff_see_more_container);

        ToolbarHelper.setToolbarWithUpButton(this);
        ToolbarHelper.setupImpersonationBar(this);

        mSeeMoreFragment = MyItemsSeeMoreFragment.newInstance();

        // replace runs on every onCreate, so after recreation a restored fragment in content_frame
        // is swapped for this new instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mSeeMoreFragment).commit();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The keyboard is hidden through the focused view's window token before finish, and with
        // no focused view there is nothing to hide. Other menu items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
