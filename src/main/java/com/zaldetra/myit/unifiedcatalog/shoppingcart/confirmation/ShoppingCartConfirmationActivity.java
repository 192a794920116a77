/*
 * Hosts the shopping-cart confirmation screen. On first creation it builds the confirmation
 * fragment from the intent's items, order id and request errors, plus the cart title held by the
 * ShoppingCartHolder singleton, and places it in the fragment container. The Up button just closes
 * the activity.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldetra.myit.R;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.util.DialogThemeHelper;
import com.zaldetra.myit.util.RotationLocker;
import com.zaldetra.myit.util.ToolbarHelper;

public class ShoppingCartConfirmationActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate. ORDER_ID, REQUEST_ERRORS and CART_DESCRIPTION also serve
     * as the fragment's argument keys, so changing one changes both.
     */
    public static final String BUNDLE_ITEMS = "BUNDLE_ITEMS";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String REQUEST_ERRORS = "REQUEST_ERRORS";
    public static final String CART_DESCRIPTION = "CART_DESCRIPTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView to affect the inflated views;
        // other devices keep the theme declared for the activity.
        if (DialogThemeHelper.isPhone(this)) {
            setTheme(R.style.MaterialTheme);
        }
        super.onCreate(savedInstanceState);
        RotationLocker.lock(this);
        setContentView(R.layout.activity_shopping_cart_confirmation);
        ToolbarHelper.setToolbarWithUpButton(this);

        ToolbarHelper.setupImpersonationBar(this);

        // After recreation the fragment manager restores the fragment with its arguments, so
        // replacing it again would throw away that restored instance.
        if (savedInstanceState == null) {
            ShoppingCartConfirmationFragment fragment = ShoppingCartConfirmationFragment.newInstance(getIntent()
                    .getParcelableArrayListExtra(BUNDLE_ITEMS), getIntent().getStringExtra(ORDER_ID), getIntent().getParcelableArrayListExtra(REQUEST_ERRORS), ShoppingCartHolder.getInstance().getTitle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes without setting a result; only the fragment's Done button returns RESULT_OK
            // with a status.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
