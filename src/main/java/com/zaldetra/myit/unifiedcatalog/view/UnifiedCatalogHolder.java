/*
 * Base view holder for catalog cards: it looks up every subview of a card layout by id and keeps
 * them in public fields for callers to bind. Both constructors call initialize, which subclasses
 * override to show or hide containers by source type after calling super. Because initialize runs
 * from the constructor, an override executes before the subclass's own field initializers.
 */
package com.zaldetra.myit.unifiedcatalog.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;

/**
 * Base class for the unified catalog view holders.
 */
public abstract class UnifiedCatalogHolder extends RecyclerView.ViewHolder {

    // SBE views
    public LinearLayout mSBEContainer;
    /**
     * Each of these fields is null when the inflated card layout has no view with the matching id,
     * so code that binds a card has to check the fields its layout may lack.
     */
    public ImageView mSBEIconImageView;
    public TextView mSBEHeaderTextView;
    public TextView mSBETitleTextView;
    public TextView mSBEExternalLinkTextView;
    public TextView mSBEDescriptionTextView;
    public ViewGroup mSBERatingContainer;
    public RatingBar mSBERatingBar;
    public TextView mSBERatingTextView;
    public TextView mSBECostTextView;
    public TextView mSBERequestedTextVIew;
    public ImageView mSBERequestedImageView;
    public ImageView mSBEEntitledIcon;
    public View mBottomLineBreakView;
    public LinearLayout mRatingContainer;
    public View mRatingFillerView;
    public LinearLayout mRatingLargeContainer;

    /**
     * Container and fields for quick link and how-to cards; subclasses make this container visible
     * for QUICK_LINK and HOW_TO.
     */
    public LinearLayout mHowToQuickLinkContainer;
    public ImageView mHowToQuickLinkImageView;
    public TextView mHowToQuickLinkHeaderTextView;
    public TextView mHowToQuickLinkLinkTextView;
    public TextView mHowToQuickLinkTitleTextView;
    public TextView mHowToQuickDescriptoinTextView;

    // RMK views
    public ViewStub mRMKStubContainer;
    public RelativeLayout mRMKContainer;
    public TextView mRKMSource;
    public TextView mRKMTitle;
    public TextView mRKMRating;
    public View mRKMRatingDividerView;

    /**
     * Passes a null source type to initialize; the base initialize never reads the type.
     */
    public UnifiedCatalogHolder(View itemView) {
        super(itemView);
        initialize(itemView, null);
    }

    /**
     * Constructor used by the specific view holder subclasses.
     *
     * @param itemView   unified catalog view holder.
     * @param sourceType catalog source type of the object in recycler view.
     */
    public UnifiedCatalogHolder(View itemView, CatalogSourceType sourceType) {
        super(itemView);
        // Dispatches to the subclass override, so a subclass's visibility changes are applied
        // during construction.
        initialize(itemView, sourceType);
    }

    /**
     * initialize the views for a view holder instance.
     *
     * @param itemView   the view holder.
     * @param sourceType the catalog source type for the view holder.
     */
    protected void initialize(View itemView, CatalogSourceType sourceType) {
        // Each lookup casts the result of findViewById: a view under this id of another type
        // throws ClassCastException, while a missing id yields null rather than an error.
        mSBEContainer = (LinearLayout) itemView.findViewById(R.id.sbeContainer);
        mSBEIconImageView = (ImageView) itemView.findViewById(R.id.sbeIconImageView);
        mSBEHeaderTextView = (TextView) itemView.findViewById(R.id.sbeHeaderTextView);
        mSBETitleTextView = (TextView) itemView.findViewById(R.id.sbeTitleTextView);
        mSBEExternalLinkTextView = (TextView) itemView.findViewById(R.id.sbeExternalLink);
        mSBEDescriptionTextView = (TextView) itemView.findViewById(R.id.sbeDescriptionTextView);
        mSBERatingContainer = (ViewGroup) itemView.findViewById(R.id.sbe_rating_bar_container);
        mSBERatingBar = (RatingBar) itemView.findViewById(R.id.sbeRatingBar);
        mSBERatingTextView = (TextView) itemView.findViewById(R.id.sbeRatingTextView);
        mSBECostTextView = (TextView) itemView.findViewById(R.id.sbeCostTextView);
        mSBERequestedTextVIew = (TextView) itemView.findViewById(R.id.sbeRequestedDateTextView);
        mSBERequestedImageView = (ImageView) itemView.findViewById(R.id.sbeRequestedDateImageView);
        mSBEEntitledIcon = (ImageView) itemView.findViewById(R.id.entitledIcon);
        // Kept as a plain View with no cast, so any view type under this id is accepted.
        mBottomLineBreakView = itemView.findViewById(R.id.bottomLineBreak);
        mRatingContainer = (LinearLayout) itemView.findViewById(R.id.ratingContainer);
        mRatingLargeContainer = (LinearLayout) itemView.findViewById(R.id.ratingLargeContainer);
        mRatingFillerView = itemView.findViewById(R.id.ratingFiller);
        // For quicklink and how to.
        mHowToQuickLinkContainer = (LinearLayout) itemView.findViewById(R.id.howToQuickLinkContainer);
        mHowToQuickLinkImageView = (ImageView) itemView.findViewById(R.id.howToIconImageView);
        mHowToQuickLinkHeaderTextView = (TextView) itemView.findViewById(R.id.howToHeaderTextView);
        mHowToQuickLinkTitleTextView = (TextView) itemView.findViewById(R.id.howToTitleTextView);
        mHowToQuickLinkLinkTextView = (TextView) itemView.findViewById(R.id.howToLinkTextView);
        mHowToQuickDescriptoinTextView = (TextView) itemView.findViewById(R.id.howToDescriptionTextView);

        // For RKM
        mRMKStubContainer = (ViewStub) itemView.findViewById(R.id.unified_catalog_rkm_item_stub);
        // A ViewStub leaves the hierarchy once it is inflated. Before inflation the stub field is
        // set and the RKM item views are not yet present; after inflation the stub lookup returns
        // null.
        mRMKContainer = (RelativeLayout) itemView.findViewById(R.id.unified_catalog_rkm_item);
        mRKMSource = (TextView) itemView.findViewById(R.id.unified_catalog_rkm_source);
        mRKMTitle = (TextView) itemView.findViewById(R.id.unified_catalog_rkm_title);
        mRKMRating = (TextView) itemView.findViewById(R.id.unified_catalog_rkm_rating);
        // The divider id is generic, and findViewById takes the first match anywhere under the
        // item view.
        mRKMRatingDividerView = itemView.findViewById(R.id.divider_view);
    }
}
