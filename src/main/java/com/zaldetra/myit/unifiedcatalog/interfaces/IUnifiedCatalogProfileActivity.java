/*
 * Operations that a profile screen's host exposes to its fragments and controllers: the catalog
 * item, profile and views, request and cart controls, quantity and price updates, toolbar
 * visibility, and pausing carousel videos. The timeline tab controller calls onPauseCarouselVideos
 * before it switches tabs or handles a submit click.
 */
package com.zaldetra.myit.unifiedcatalog.interfaces;

import android.view.View;
import android.widget.FrameLayout;

import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.vo.OBOPerson;

import java.util.List;

public interface IUnifiedCatalogProfileActivity {
    CatalogSectionItem getCatalogSectionItem();
    FrameLayout getCustomBackgroundView();
    View getMainView();
    void onSubmitPressed(View view);
    void enableRequestAndAddToCart(boolean enable);
    void setOBOPerson(OBOPerson person);
    void refreshProfile();
    SbeProfile getSbeProfile();
    List<ShoppingCartItem> getMultiRequestItems();
    void updateQuantityOnServer(long quantity);
    void updatePrice();
    void incrementAnswerRequests(int position);
    void showToolBar(Boolean show);
    void onPauseCarouselVideos();
}
