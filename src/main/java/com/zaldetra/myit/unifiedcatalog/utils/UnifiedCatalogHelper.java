/*
 * Static helpers that drive the unified catalog's RecyclerView cells: they create view holders for
 * the large, regular and list layouts, fill a holder from a catalog item according to its display
 * type and source type, and act on taps. bindCatalogItem is the entry point for binding and picks
 * a variant binder; the large and list variants first run a shared binder such as bindNormalItem,
 * bindQuickLinksItem or bindHowToItem and then override some of the views it set, so the order of
 * those calls matters. Tap handling sends each source type to a launch helper, fetches the SBE
 * profile asynchronously for quick requests, and then logs an analytics event. Several binders
 * read the isFullCatalogEnabled flag from the private UnifiedCatalog shared preferences to decide
 * whether to touch the entitled icon.
 */
package com.zaldetra.myit.unifiedcatalog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogDisplayType;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.ExternalWorkflow;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.HowToExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.QuickLinkExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.RkmExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SbeExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.extdata.SrmExtData;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.ProfilePrice;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.unifiedcatalog.view.LargeUnifiedCatalogHolder;
import com.zaldetra.myit.unifiedcatalog.view.ListUnifiedCatalogHolder;
import com.zaldetra.myit.unifiedcatalog.view.SmallUnifiedCatalogHolder;
import com.zaldetra.myit.unifiedcatalog.view.UnifiedCatalogHolder;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.RequestActionsUtils;
import com.zaldetra.myit.util.StringResourceUtils;
import com.zaldetra.myit.util.analaytics.MyITGroupAnalytics;
import com.zaldetra.myit.util.analaytics.eventhandler.CatalogEvent;

public class UnifiedCatalogHelper {

    private static final String TAG = UnifiedCatalogHelper.class.getSimpleName();

    /**
     * Each source type maps to one launch route, and an unknown type only shows a toast. Whichever
     * branch runs, sendOnClickEvent is called after it, so the tap is logged even when nothing
     * opens. The view must belong to an Activity context, because sendOnClickEvent casts it.
     */
    public static void onCatalogItemPressed(int position, CatalogSectionItem item, View view, CatalogSection section) {
        switch (item.getSourceType()) {
            case SRM:
            case HRCM_SRD:
                LaunchHelper.createServiceRequest(view.getContext(), item.getExternalId());
                break;
            case QUICK_LINK:
                // Assumes a QUICK_LINK item carries QuickLinkExtData; any other ext data type
                // fails this cast with ClassCastException.
                QuickLinkExtData quickLinkExtData = ((QuickLinkExtData) item.getExtData());
                LaunchHelper.showUrlInWebview(view.getContext(), quickLinkExtData.getUrl());
                break;
            case HOW_TO:
                LaunchHelper.openHowTo(view.getContext(), item.getExternalId());
                break;
            case SBE:
            case SBE_SRM:
                onSBItemPressed(item, view.getContext());
                break;
            case RKM:
            case HRCM_KA:
                LaunchHelper.showRkm(view.getContext(), item.getProviderSourceName(), item.getExternalId());
                break;
            default:
                Toast.makeText(view.getContext(), "Unknown source type: " + item.getSourceType(), Toast.LENGTH_LONG).show();
        }

        sendOnClickEvent(position, item, view, section);
    }

    public static void onCatalogItemLongPressed(CatalogSectionItem item, View view) {
    }

    /**
     * Chooses between three outcomes for a service-broker item. A quick request with a LINK
     * workflow opens its external URL directly. Any other quick request is submitted straight away
     * once its profile has been fetched. Everything else, including items whose ext data is not
     * SbeExtData, opens the item's profile screen. The quick-request path needs an
     * AppCompatActivity context, because both callbacks cast it.
     */
    public static void onSBItemPressed(final CatalogSectionItem item, final Context context) {
        if (item.getExtData() instanceof SbeExtData) {
            SbeExtData sbeExtData = (SbeExtData) item.getExtData();
            // A LINK workflow counts only for quick requests; a non-quick LINK item opens its
            // profile like any other.
            if (sbeExtData.getExternalWorkflow() == ExternalWorkflow.LINK
                    && sbeExtData.isQuickRequest()) {
                LaunchHelper.showUrlInWebview(context, ((SbeExtData) item.getExtData()).getExternalUrl());
            } else if (sbeExtData.isQuickRequest()) {
                // The profile is fetched asynchronously by external id, and the request is built
                // only when it arrives, so nothing is submitted if the fetch fails.
                DataProviderFactory.create().getSbeProfile(new DataListener<SbeProfile>() {
                    @Override
                    public void onSuccess(SbeProfile data) {
                        Request request = new Request();
                        // The request is made for the impersonated person when impersonation is
                        // on, and for the logged-in user otherwise.
                        request.setRequestedForLoginId(MyitApplication.getPreferencesManager().isImpersonationOn() ?
                                MyitApplication.getPreferencesManager().getImpersonationPerson().getUserId() : MyitApplication.getPreferencesManager().getUserLogin());
                        request.setServiceId(item.getExternalId());
                        // The request takes the profile's minimum quantity; without quantity data
                        // its quantity is left unset.
                        if (data.getQuantity() != null) {
                            request.setQuantity(data.getQuantity().getMin());
                        }
                        RequestActionsUtils.requestSbItem(request, (AppCompatActivity) context, false);
                    }

                    @Override
                    public void onError(ErrorCode code) {
                        // A failed profile fetch is logged, and the user is told the service is unavailable,
                        // as RequestActionsUtils does when the profile cannot be loaded.
                        Log.e(TAG, "failed to get sbe profile");
                        RequestActionsUtils.showServiceUnavailableError((AppCompatActivity) context);
                    }
                }, item.getExternalId());

            } else {
                LaunchHelper.launchCatalogItemProfile(context, item);
            }
        } else {
            LaunchHelper.launchCatalogItemProfile(context, item);
        }
    }

    /**
     * Banner display types log a banner click and all other types log a catalog item click, both
     * with the item, its section and its position. The view's context is cast to Activity to reach
     * the application that the analytics instance needs.
     */
    public static void sendOnClickEvent(int position, CatalogSectionItem item, View view, CatalogSection section) {
        Activity activity = (Activity) view.getContext();
        CatalogEvent catalogEvent;
        if (item.getDisplayType() == CatalogDisplayType.BANNER_FEATURE
                || item.getDisplayType() == CatalogDisplayType.BANNER_HERO) {
            catalogEvent = new CatalogEvent(CatalogEvent.EventTypeEnum.BANNER_ITEM_CLICK);
            catalogEvent.populateBannerItemClickProperties(item, section, position);
        } else {
            catalogEvent = new CatalogEvent(CatalogEvent.EventTypeEnum.CATALOG_ITEM_CLICK);
            catalogEvent.populateCatalogItemClickProperties(item, section, position);
        }
        MyITGroupAnalytics.getInstance(activity.getApplication(), activity).logEvent(catalogEvent.getEventName(), catalogEvent.getProperties());
    }

    /**
     * Maps the three holder-backed display types to their layouts and holder classes. Each view is
     * inflated without attaching it to parent, as RecyclerView expects. Any other display type,
     * such as a banner type, throws IllegalArgumentException, and a null displayType fails in the
     * switch itself with NullPointerException.
     */
    public static RecyclerView.ViewHolder getUnifiedCatalogViewHolder(ViewGroup parent, CatalogDisplayType displayType, CatalogSourceType sourceType) {
        UnifiedCatalogHolder viewHolder;
        switch (displayType) {
            case LARGE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unified_catalog_sbe_large, parent, false);
                viewHolder = new LargeUnifiedCatalogHolder(view, sourceType);
                break;
            }
            case REGULAR: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unified_catalog_sbe_small, parent, false);
                viewHolder = new SmallUnifiedCatalogHolder(view, sourceType);
                break;
            }
            case LIST: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unified_catalog_sbe_list, parent, false);
                viewHolder = new ListUnifiedCatalogHolder(view, sourceType);
                break;
            }
            default:
                throw new IllegalArgumentException("Tombstone size not supported");
        }
        return viewHolder;
    }

    /**
     * Dispatches first on display type and then on source type.
     */
    public static void bindCatalogItem(final CatalogSectionItem item, final UnifiedCatalogHolder holder, ImageDownloader imageDownloader) {
        // A null display type is replaced by REGULAR on the item itself, so later reads of this
        // item also see REGULAR.
        if (item.getDisplayType() == null) {
            item.setDisplayType(CatalogDisplayType.REGULAR);
        }
        // Display types other than these three, such as the banner types, leave the holder
        // untouched.
        switch (item.getDisplayType()) {
            case LARGE: {
                // The LARGE branch has no default case, so an unlisted source type binds nothing
                // here, while REGULAR and LIST throw IllegalArgumentException for the same input.
                switch (item.getSourceType()) {
                    case SRM:
                    case HRCM_SRD:
                    case SBE_SRM:
                        bindSrmItem(imageDownloader, holder, item);
                        break;
                    case QUICK_LINK:
                        bindLargeQuickLinks(imageDownloader, holder, item);
                        break;
                    case HOW_TO:
                        bindLargeHowTo(imageDownloader, holder, item);
                        break;
                    case SBE:
                    case CLM:
                    case COMBO:
                        bindLargeNormalItem(imageDownloader, holder, item);
                        break;
                    case RKM:
                    case HRCM_KA:
                        bindRKMItem(holder, item);
                        break;
                }
                break;
            }
            case REGULAR: {
                switch (item.getSourceType()) {
                    case SRM:
                    case HRCM_SRD:
                    case SBE_SRM:
                        bindSrmItem(imageDownloader, holder, item);
                        break;
                    case QUICK_LINK:
                        bindQuickLinksItem(imageDownloader, holder, item);
                        break;
                    case HOW_TO:
                        bindHowToItem(imageDownloader, holder, item);
                        break;
                    case SBE:
                    case CLM:
                    case COMBO:
                        bindNormalItem(imageDownloader, holder, item);
                        break;
                    case RKM:
                    case HRCM_KA:
                        bindRKMItem(holder, item);
                        break;
                    default:
                        throw new IllegalArgumentException("Source type not supported in Catalog Adapter");
                }
                break;
            }
            case LIST: {
                switch (item.getSourceType()) {
                    case SRM:
                    case HRCM_SRD:
                    case SBE_SRM:
                        bindSrmListItem(imageDownloader, holder, item);
                        break;
                    case QUICK_LINK:
                        bindListQuickLinks(imageDownloader, holder, item);
                        break;
                    case HOW_TO:
                        bindListHowTo(imageDownloader, holder, item);
                        break;
                    case SBE:
                    case CLM:
                    case COMBO:
                        bindListNormalItem(imageDownloader, holder, item);
                        break;
                    case RKM:
                    case HRCM_KA:
                        bindRKMItem(holder, item);
                        break;
                    default:
                        throw new IllegalArgumentException("Source type not supported in Catalog Adapter");
                }
                break;
            }
        }
    }

    /**
     * Binds SRM-style items into the SBE container and hides the bottom divider. Title and
     * description go through setText, so a null value only makes the view invisible. The icon is
     * loaded with a gray placeholder color and the ic_srd drawable.
     */
    public static void bindSrmItem(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        if (holder.mBottomLineBreakView != null) {
            holder.mBottomLineBreakView.setVisibility(View.GONE);
        }
        holder.mSBEContainer.setVisibility(View.VISIBLE);
        setText(holder.mSBETitleTextView, item.getLabel());
        setText(holder.mSBEDescriptionTextView, item.getDescription());
        if (item.getImageUrl() != null && holder != null && holder.mSBEIconImageView != null)
            imageDownloader.load(item.getImageUrl(),
                    holder.mSBEIconImageView,
                    R.color.unified_catalog_placeholder_gray,
                    R.drawable.ic_srd);
        else {
            // Without an image URL the icon is cleared, so a reused holder does not show the
            // previous item's image.
            holder.mSBEIconImageView.setImageDrawable(null);
        }

        // A missing isFullCatalogEnabled flag counts as enabled. The entitled icon follows the
        // item's entitlement flag.
        SharedPreferences preferences = holder.mSBEEntitledIcon.getContext().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
        if (preferences.getBoolean("isFullCatalogEnabled", true) && holder.mSBEEntitledIcon != null) {
            holder.mSBEEntitledIcon.setVisibility(item.getExtData().isEntitled() ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * List variant of bindSrmItem. It hands the URL to ImageDownloader even when it is null, and
     * it leaves the bottom divider as it is.
     */
    public static void bindSrmListItem(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        holder.mSBEContainer.setVisibility(View.VISIBLE);
        imageDownloader.load(item.getImageUrl(),
                holder.mSBEIconImageView,
                R.color.unified_catalog_placeholder_gray,
                R.drawable.ic_srd);
        setText(holder.mSBETitleTextView, item.getLabel());
        setText(holder.mSBEDescriptionTextView, item.getDescription());

        SharedPreferences preferences = holder.mSBEEntitledIcon.getContext().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
        // Like bindSrmItem, the list variant follows the item's entitlement flag.
        if (preferences.getBoolean("isFullCatalogEnabled", true) && holder.mSBEEntitledIcon != null) {
            holder.mSBEEntitledIcon.setVisibility(item.getExtData().isEntitled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shared binder for service-broker cards, which the list and large variants also run first.
     * For SBE and COMBO it fills the SLA, price, rating, bundle header, entitlement and
     * external-link views from SbeExtData. CLM, SRM, HRCM_SRD, RKM and HRCM_KA get only the common
     * part at the end, and any other source type throws.
     */
    public static void bindNormalItem(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        SbeExtData sbeExtData;
        SrmExtData srmExtData;
        Context context = holder.mSBEContainer.getContext();
        switch (item.getSourceType()) {
            case CLM:
                break;
            case SBE:
            case COMBO:
                sbeExtData = (SbeExtData) item.getExtData();
                // An SBE or COMBO item without ext data returns here, before the container is made
                // visible and before the title and icon are set.
                if (sbeExtData == null) {
                    return;
                }
                // The short SLA text uses the requested image view; the list and large binders
                // later hide that image and switch to the long form.
                SbeUtils.displaySLAShortText(sbeExtData.getProvisioningTime(), holder.mSBERequestedTextVIew, holder.mSBERequestedImageView);
                // Items fulfilled through an SRM workflow show no cost and no rating.
                if (sbeExtData.getExternalWorkflow() != null && sbeExtData.getExternalWorkflow() == ExternalWorkflow.SRM) {
                    holder.mSBECostTextView.setVisibility(View.GONE);
                    holder.mSBERatingTextView.setVisibility(View.GONE);
                    holder.mSBERatingBar.setVisibility(View.GONE);
                } else {
                    displayItemPayment(holder, sbeExtData, context);
                    displayItemRating(holder.mSBERatingBar, holder.mSBERatingTextView, sbeExtData, holder.mRatingLargeContainer);
                }
                // For non-large cards the bundle header hides the rating, so this call must stay
                // after displayItemRating or the rating would reappear.
                displayItemBundle(holder, sbeExtData, context, CatalogDisplayType.LARGE.equals(item.getDisplayType()));
                SharedPreferences preferences = holder.mSBEEntitledIcon.getContext().getSharedPreferences("UnifiedCatalog", Context.MODE_PRIVATE);
                // Unlike the SRM binders, only SBE items update the entitled icon here; a COMBO
                // item leaves it as it was.
                if (preferences.getBoolean("isFullCatalogEnabled", true) && item.getSourceType() == CatalogSourceType.SBE && holder.mSBEEntitledIcon != null) {
                    holder.mSBEEntitledIcon.setVisibility(sbeExtData.isEntitled() ? View.VISIBLE : View.GONE);
                }

                if (sbeExtData.isExternalLink()) {
                    if (holder.mSBEExternalLinkTextView != null) {
                        holder.mSBEExternalLinkTextView.setVisibility(View.VISIBLE);
                        holder.mSBEExternalLinkTextView.setText(sbeExtData.getExternalUrl());
                        // On regular cards the link gets one line when both price and provisioning
                        // time are present, and two lines when either is missing.
                        if (item.getDisplayType() == CatalogDisplayType.REGULAR) {
                            if (sbeExtData.getPrice() != null && sbeExtData.getProvisioningTime() != null) {
                                holder.mSBEExternalLinkTextView.setMaxLines(1);
                            } else {
                                holder.mSBEExternalLinkTextView.setMaxLines(2);
                            }
                        }
                    } else {
                        // Layouts without a link view show the URL in the description view
                        // instead.
                        holder.mSBEDescriptionTextView.setVisibility(View.VISIBLE);
                        holder.mSBEDescriptionTextView.setText(sbeExtData.getExternalUrl());
                    }

                } else {
                    // Without an external link the description is hidden; the large variant may
                    // fill it again afterwards from the excerpt or the description.
                    holder.mSBEDescriptionTextView.setVisibility(View.GONE);
                }
                break;
            case SRM:
            case HRCM_SRD:
                srmExtData = (SrmExtData) item.getExtData();
                break;
            case RKM:
            case HRCM_KA:
                break;
            default:
                throw new IllegalArgumentException("Unsupported section: " + item.getSourceType());
        }


        holder.mSBEContainer.setVisibility(View.VISIBLE);
        // A null label falls back to a fixed placeholder title instead of leaving the view blank.
        holder.mSBETitleTextView.setText(item.getLabel() == null ? "Dummy SBE title" : item.getLabel());
        if (item.getImageUrl() != null && holder != null && holder.mSBEIconImageView != null)
            imageDownloader.load(item.getImageUrl(),
                    holder.mSBEIconImageView,
                    R.color.unified_catalog_placeholder_gray,
                    R.drawable.ic_srd);
        else {
            holder.mSBEIconImageView.setImageDrawable(null);
        }
    }

    /**
     * For BUNDLE templates the header shows a pluralised count of bundled services; for example,
     * three services select the plural form for 3 and pass 3 as its argument. On non-large cards a
     * bundle also hides the rating bar and its counter. Any other template hides the header.
     */
    private static void displayItemBundle(UnifiedCatalogHolder holder, SbeExtData sbeExtData, Context context, boolean isLargeItem) {

        if (sbeExtData.getTemplateType() != null && sbeExtData.getTemplateType() == SbeExtData.TemplateType.BUNDLE) {
            String bundleText = context.getResources().getQuantityString(R.plurals.sbe_bundle_items,
                    sbeExtData.getBundledServices().size(),
                    sbeExtData.getBundledServices().size());

            setText(holder.mSBEHeaderTextView, bundleText);
            if (!isLargeItem) {
                holder.mSBERatingBar.setVisibility(View.GONE);
                holder.mSBERatingTextView.setVisibility(View.GONE);
            }

        } else {
            holder.mSBEHeaderTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Copies the price fields from the ext data into a ProfilePrice, because SbeUtils.displayPrice
     * takes a ProfilePrice.
     */
    private static void displayItemPayment(UnifiedCatalogHolder holder, SbeExtData sbeExtData, Context context) {
        holder.mSBECostTextView.setVisibility(View.VISIBLE);

        // create a ProfilePrice to display a generic string
        ProfilePrice profilePrice = new ProfilePrice();
        profilePrice.setCurrency(sbeExtData.getCurrency());
        profilePrice.setPaymentSchedule(sbeExtData.getPaymentSchedule());
        profilePrice.setPaymentType(sbeExtData.getPaymentType());
        profilePrice.setFreeLabelText(sbeExtData.getFreeLabelText());
        profilePrice.setPrice(sbeExtData.getPrice());
        SbeUtils.displayPrice(holder.mSBECostTextView, profilePrice);
    }

    /**
     * The rating is hidden for quick requests and for a negative rating count; a count of zero
     * still shows the bar and the counter.
     */
    public static void displayItemRating(RatingBar mSBERatingBar, TextView mSBERatingTextView, SbeExtData sbeExtData, LinearLayout ratingContainer) {
        if (sbeExtData.isQuickRequest() || sbeExtData.getRatingCount() < 0) {
            mSBERatingTextView.setVisibility(View.GONE);
            mSBERatingBar.setVisibility(View.GONE);
        } else {
            mSBERatingTextView.setVisibility(View.VISIBLE);
            mSBERatingBar.setVisibility(View.VISIBLE);

            mSBERatingTextView.setText(mSBERatingTextView.getContext().getResources()
                    .getString(R.string.unified_catalog_rating_counter, sbeExtData.getRatingCount()));
            // set the rating
            // input format [0,1]
            // output format [0,maxStars]
            mSBERatingBar.setMax(5);
            mSBERatingBar.setStepSize(0.01f);
            // For example, a rating of 0.84 becomes 4.2 stars. The 0.01 step size keeps that
            // fractional value, since RatingBar rounds the rating to its step size.
            mSBERatingBar.setRating(sbeExtData.getRating() * 5);

            // The accessibility text is built from the scaled rating, the bar's number of stars
            // and the count. When a rating container is passed, only the container gets this text;
            // otherwise both the bar and the counter do.
            String contentDescription = StringResourceUtils.getFormattedRating(mSBERatingBar.getRating(),
                    mSBERatingBar.getNumStars(), sbeExtData.getRatingCount());
            if(ratingContainer != null) {
                ratingContainer.setContentDescription(contentDescription);
            } else {
                mSBERatingBar.setContentDescription(contentDescription);
                mSBERatingTextView.setContentDescription(contentDescription);
            }

            mSBERatingBar.invalidate();
        }
    }

    /**
     * Runs the shared binder first. For SBE items it then swaps the short SLA text for the long
     * form and hides the image that the short form showed. Calling bindNormalItem after these
     * lines would undo that override.
     */
    public static void bindListNormalItem(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        bindNormalItem(imageDownloader, holder, item);
        if (item.getSourceType() == CatalogSourceType.SBE) {
            // COMBO items keep the short SLA text that bindNormalItem set.
            SbeExtData sbeExtData = (SbeExtData) item.getExtData();
            holder.mSBERequestedImageView.setVisibility(View.GONE);
            SbeUtils.displaySLALongText(sbeExtData.getProvisioningTime(), holder.mSBERequestedTextVIew);
        }
    }

    /**
     * Large card: runs bindNormalItem first, then overrides the SLA text, divider, filler and
     * description that it set. The overrides apply only when the ext data is SbeExtData.
     */
    public static void bindLargeNormalItem(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        SbeExtData sbeExtData;
        Context context = holder.mSBEContainer.getContext();
        bindNormalItem(imageDownloader, holder, item);
        if (item.getExtData() instanceof SbeExtData) {
            sbeExtData = (SbeExtData) item.getExtData();
            SbeUtils.displaySLALongText(sbeExtData.getProvisioningTime(), holder.mSBERequestedTextVIew);
            holder.mSBERequestedImageView.setVisibility(View.GONE);
            if (holder.mRatingLargeContainer != null) {
                holder.mRatingLargeContainer.setVisibility(View.VISIBLE);
            }
            if (holder.mRatingFillerView != null) {
                // The filler and the bottom divider start out visible only for bundles; the
                // non-bundle branch below may turn them on again.
                holder.mRatingFillerView.setVisibility(sbeExtData.getTemplateType() == SbeExtData.TemplateType.BUNDLE ? View.VISIBLE : View.GONE);
            }
            if (holder.mBottomLineBreakView != null) {
                holder.mBottomLineBreakView.setVisibility(sbeExtData.getTemplateType() == SbeExtData.TemplateType.BUNDLE ? View.VISIBLE : View.GONE);
            }
            if (sbeExtData.getTemplateType() != null && sbeExtData.getTemplateType() == SbeExtData.TemplateType.BUNDLE) {
                // Builds a header with the bundled-service count, followed by the service names
                // joined by commas. For example, services A, B and C give the header, a space, a
                // newline and then "A, B, C". The last name gets no trailing comma.
                String bundleHeaderText = String.format(context.getResources().getString(R.string.unified_catalog_bundle_contains_text), sbeExtData.getBundledServices().size());
                StringBuilder bundleContentText = new StringBuilder();
                for (int i = 0; i < sbeExtData.getBundledServices().size(); i++) {
                    String delimiter = "%s, ";
                    if (i == sbeExtData.getBundledServices().size() - 1) {
                        delimiter = "%s";
                    }
                    bundleContentText.append(String.format(delimiter, sbeExtData.getBundledServices().get(i).getName()));
                }
                setText(holder.mSBEDescriptionTextView, String.format("%s \n%s", bundleHeaderText, bundleContentText.toString()));
            } else {
                // The rating row and the divider, which was set GONE above for non-bundles, are
                // shown unless the item is Free and has a rating count of zero.
                if (sbeExtData.getRatingCount() != 0 || sbeExtData.getPaymentType() != SbeExtData.PaymentType.Free) {
                    if (holder.mRatingContainer != null) {
                        holder.mRatingContainer.setVisibility(View.VISIBLE);
                    }
                    if (holder.mBottomLineBreakView != null) {
                        holder.mBottomLineBreakView.setVisibility(View.VISIBLE);
                    }
                }
                if (holder.mRatingLargeContainer != null) {
                    holder.mRatingLargeContainer.setVisibility(View.VISIBLE);
                }

                if (holder.mRatingFillerView != null) {
                    // The excerpt takes priority over the item description. The HTML is parsed and
                    // then turned back into a plain String, so tags are dropped and no styling
                    // reaches setText.
                    String excerpt = sbeExtData != null ? sbeExtData.getExcerpt() : null;
                    String description = excerpt != null ? excerpt : (item.getDescription() != null ? item.getDescription() : null);
                    // When neither an excerpt nor a description exists, the description view keeps
                    // the state bindNormalItem left it in.
                    if (description != null) {
                        holder.mRatingFillerView.setVisibility(View.VISIBLE);
                        setText(holder.mSBEDescriptionTextView, String.valueOf(Html.fromHtml(description)));
                    }
                }
            }

            if (holder.mSBERequestedImageView != null) {
                holder.mSBERequestedImageView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Switches the cell from the SBE layout to the shared how-to/quick-link container and fills in
     * the label and the link URL.
     */
    public static void bindQuickLinksItem(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        holder.mSBEContainer.setVisibility(View.GONE);
        holder.mHowToQuickLinkContainer.setVisibility(View.VISIBLE);
        QuickLinkExtData quickLinkExtData = (QuickLinkExtData) item.getExtData();
        setText(holder.mHowToQuickLinkTitleTextView, item.getLabel());
        setText(holder.mHowToQuickLinkLinkTextView, quickLinkExtData.getUrl());
    }

    public static void bindListQuickLinks(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        bindQuickLinksItem(imageDownloader, holder, item);

    }

    /**
     * The large variant also fills the description; a null description hides that view but keeps
     * its space, as setText does.
     */
    public static void bindLargeQuickLinks(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        bindQuickLinksItem(imageDownloader, holder, item);
        setText(holder.mHowToQuickDescriptoinTextView, item.getDescription());
    }

    public static void bindHowToItem(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        holder.mHowToQuickLinkContainer.setVisibility(View.VISIBLE);
        holder.mSBEContainer.setVisibility(View.GONE);
        // Assumes HOW_TO items carry HowToExtData. The header always shows the same how-to string,
        // and the image is always hidden.
        HowToExtData howToExtData = (HowToExtData) item.getExtData();
        setText(holder.mHowToQuickLinkHeaderTextView, holder.mHowToQuickLinkHeaderTextView.getContext().getString(R.string.unified_catalog_how_to_text));
        setText(holder.mHowToQuickLinkTitleTextView, item.getLabel());
        holder.mHowToQuickLinkImageView.setVisibility(View.GONE);
        setText(holder.mHowToQuickLinkLinkTextView, howToExtData.getUrl());
    }

    public static void bindListHowTo(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        bindHowToItem(imageDownloader, holder, item);
    }

    public static void bindLargeHowTo(ImageDownloader imageDownloader, UnifiedCatalogHolder holder, CatalogSectionItem item) {
        bindHowToItem(imageDownloader, holder, item);
        setText(holder.mHowToQuickDescriptoinTextView, item.getDescription());
    }

    /**
     * Null views are skipped, so layouts that lack a view can share these binders. A null value
     * makes the view INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private static void setText(TextView textView, String value) {
        if (textView != null) {
            if (value != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(value);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Knowledge articles use their own container, which is inflated from the stub the first time
     * this holder binds one. The views found inside it are cached on the holder, so later binds
     * reuse them without inflating again.
     */
    public static void bindRKMItem(UnifiedCatalogHolder holder, CatalogSectionItem item) {
        holder.mHowToQuickLinkContainer.setVisibility(View.GONE);
        holder.mSBEContainer.setVisibility(View.GONE);

        if (holder.mRMKContainer == null) {
            holder.mRMKContainer = (RelativeLayout) holder.mRMKStubContainer.inflate();
            holder.mRKMSource = (TextView) holder.mRMKContainer.findViewById(R.id.unified_catalog_rkm_source);
            holder.mRKMTitle = (TextView) holder.mRMKContainer.findViewById(R.id.unified_catalog_rkm_title);
            holder.mRKMRating = (TextView) holder.mRMKContainer.findViewById(R.id.unified_catalog_rkm_rating);
            holder.mRKMRatingDividerView = holder.mRMKContainer.findViewById(R.id.divider_view);
        }

        RkmExtData extData = (RkmExtData) item.getExtData();
        // The helpful line needs ext data and both counts. Its format string gets the use count,
        // and the use count plus the not-useful count. If the ext data or either count is missing,
        // the line and its divider are hidden.
        if (extData != null && extData.getUseCount() != null && extData.getNotUsefulCount() != null) {
            String helpfulText = holder.mRKMRating.getContext().
                    getString(R.string.knowledge_article_found_helpful3, extData.getUseCount(),
                            extData.getUseCount() + extData.getNotUsefulCount());
            holder.mRKMRating.setText(helpfulText);
            holder.mRKMRating.setVisibility(View.VISIBLE);
            holder.mRKMRatingDividerView.setVisibility(View.VISIBLE);
        } else {
            holder.mRKMRating.setVisibility(View.GONE);
            holder.mRKMRatingDividerView.setVisibility(View.GONE);
        }


        // With a null label only an error is logged, and the title view keeps whatever text it
        // already had.
        if (item.getLabel() != null) {
            // the label may contain html formatting tags
            holder.mRKMTitle.setText(Html.fromHtml(item.getLabel()));
        } else {
            Log.e(TAG, "item label = " + item.getLabel());
        }
    }

    /**
     * Tolerates a null holder and views not yet inflated from the stub; in those cases it does
     * nothing.
     */
    public static void hideRatingForRKMItem(UnifiedCatalogHolder holder) {
        if (holder != null && holder.mRKMRating != null) {
            holder.mRKMRating.setVisibility(View.GONE);
        }

        if (holder != null && holder.mRKMRatingDividerView != null) {
            holder.mRKMRatingDividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks only at the first item: the method returns true when that item is RKM or HRCM_KA. A
     * null or empty item list returns false.
     */
    public static boolean hideRatingForSectionItems(CatalogSection catalogSection) {
        boolean canHideRating = false;
        if (catalogSection.getItems() != null && !catalogSection.getItems().isEmpty()) {
            CatalogSourceType type = catalogSection.getItems().get(0).getSourceType();
            if (CatalogSourceType.HRCM_KA.equals(type) || CatalogSourceType.RKM.equals(type)) {
                canHideRating = true;
            } else {
                canHideRating = false;
            }
        }

        return canHideRating;
    }

}
