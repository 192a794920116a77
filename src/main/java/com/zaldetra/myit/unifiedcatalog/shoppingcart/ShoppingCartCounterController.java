/*
 * Shows the shopping cart icon with an item count badge and opens the cart when its container is
 * tapped. Owners call onResume and onPause to hold a ShoppingCartHolder subscription, and
 * checkForEnabling either sets the counter up or hides it. While disabled, updates still refresh
 * the container's accessibility description but leave the icon and badge as they are.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.StringResourceUtils;

import java.util.Collection;

public class ShoppingCartCounterController implements ShoppingCartHolder.ShoppingCartSubscriber {


    private ImageView mShoppingCartIcon;
    private TextView mShoppingCartCounter;
    private RelativeLayout mShoppingCartContainer;
    /**
     * Drawable ids are assigned in initCounter and are zero until then.
     */
    private int mEmptyCardResourceId;
    private int mFullCardResourceId;
    /**
     * When true, updateCounter stops after setting the content description.
     */
    private boolean mDisabled;

    public ShoppingCartCounterController(final ImageView shoppingCartIcon, final TextView shoppingCartCounter,
                                         final RelativeLayout shoppingCartContainer) {
        this.mShoppingCartIcon = shoppingCartIcon;
        this.mShoppingCartCounter = shoppingCartCounter;
        this.mShoppingCartContainer = shoppingCartContainer;
    }

    /**
     * Enabling wires the click listener and drawables through initCounter; disabling hides both
     * icon and badge.
     */
    public void checkForEnabling(final boolean isEnabled) {
        mDisabled = !isEnabled;
        if (isEnabled) {
            initCounter(mShoppingCartIcon, mShoppingCartCounter, mShoppingCartContainer);
        } else {
            hideCounter();
        }
    }

    public void onPause() {
        ShoppingCartHolder.getInstance().unsubscribe(this);
    }

    public void onResume() {
        ShoppingCartHolder.getInstance().subscribe(this);
        // Refreshes at once because updates made while paused were not delivered to this
        // subscriber.
        if (mShoppingCartCounter != null) {
            updateCounter(ShoppingCartHolder.getInstance().size());
        }
    }

    @Override
    public void onShoppingCartUpdated(Collection<ShoppingCartItem> shoppingCartItems) {
        if (mShoppingCartCounter != null) {
            updateCounter(shoppingCartItems.size());
        }
    }

    private void initCounter(final ImageView shoppingCartIcon, final TextView shoppingCartCounter,
                             final RelativeLayout shoppingCartLayout) {

        shoppingCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LaunchHelper.showShoppingCart(v.getContext());
            }
        });

        // Both are made visible first; the following updateCounter hides the badge again if the
        // cart is empty.
        mShoppingCartIcon.setVisibility(View.VISIBLE);
        mShoppingCartCounter.setVisibility(View.VISIBLE);

        mShoppingCartCounter = shoppingCartCounter;
        mShoppingCartIcon = shoppingCartIcon;
        mEmptyCardResourceId = R.drawable.shopping_cart_black_empty;
        mFullCardResourceId = R.drawable.shopping_cart_black_full;
        updateCounter(ShoppingCartHolder.getInstance().size());
    }


    private void hideCounter() {
        mShoppingCartIcon.setVisibility(View.GONE);
        mShoppingCartCounter.setVisibility(View.GONE);
    }

    private void updateCounter(final int size) {
        // The description is built even when disabled, e.g. for size 2 the plural cart title for 2
        // followed by the button word.
        String string = StringResourceUtils.getConcatWithSpace(StringResourceUtils.getPluralString(R.string.shopping_cart_title, size),
                StringResourceUtils.getResource(R.string.cd_button));
        mShoppingCartContainer.setContentDescription(string);
        if (mDisabled) {
            return;
        }
        // A positive size shows the number and the full icon, e.g. 5 shows "5"; zero hides the
        // badge and shows the empty icon.
        if (size > 0) {
            mShoppingCartCounter.setText(String.valueOf(size));
            mShoppingCartCounter.setVisibility(View.VISIBLE);
            mShoppingCartIcon.setImageResource(mFullCardResourceId);
        } else {
            mShoppingCartCounter.setVisibility(View.GONE);
            mShoppingCartIcon.setImageResource(mEmptyCardResourceId);
        }
    }
}
