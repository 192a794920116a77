/*
 * Static methods that each build an Intent for one screen of this app or for an outside app, then
 * start it from the caller's Context. Most put their arguments into named extras that the target
 * activity reads back. The extra keys and request codes here must therefore match what those
 * activities, and the callers' onActivityResult, expect. Several methods cast the Context to
 * Activity or AppCompatActivity to start for a result or to show an error, so they need an
 * activity context. The file viewer, dialer and navigation launches first check hasLauncherApp and
 * show a Toast when nothing can handle the Intent.
 */
package com.zaldetra.myit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.ApprovalChangeCommentActivity;
import com.zaldetra.myit.activities.CategoryServiceRequestDefinitionActivity;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.activities.FloormapActivity;
import com.zaldetra.myit.activities.RKMPreviewActivity;
import com.zaldetra.myit.activities.ServiceRequestDetailsActivity;
import com.zaldetra.myit.activities.WebViewActivity;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.datamodels.ServiceRequestInfo;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleActivity;
import com.zaldetra.myit.knowledgearticle.utils.ContentHelper;
import com.zaldetra.myit.qrcode.QRCodeActivity;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.socialprofiles.UserProfileListActivity;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSourceType;
import com.zaldetra.myit.spice.model.unifiedcatalog.browsecategories.CatalogCategory;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.conditionalquestions.QuestionnaireRequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.RequestDetails;
import com.zaldetra.myit.survey.SurveyActivity;
import com.zaldetra.myit.unifiedcatalog.activity.FavoritesLearnMoreActivity;
import com.zaldetra.myit.unifiedcatalog.activity.UnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.drilldown.CategoryViewAllActivity;
import com.zaldetra.myit.unifiedcatalog.drilldown.UnifiedCatalogViewAllActivity;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartActivity;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.ApprovalApplication;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LaunchHelper {
    private static final String TAG = LaunchHelper.class.getSimpleName();

    /**
     * Only static methods are offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private LaunchHelper() {
    }

    public static void createServiceRequest(Context context, String srdId) {

        Intent intent = new Intent(context, CreateServiceRequestActivity.class);
        // The target reads the id back under the "srd_id" key, so the key must stay in step with
        // CreateServiceRequestActivity.
        intent.putExtra("srd_id", srdId);
        context.startActivity(intent);
    }

    /**
     * The mode int and the parent id are passed through unchanged; only the target activity gives
     * them meaning.
     */
    public static void showSupportCatalogSection(Context context, String providerSourceName, String id, int mode) {
        Intent intent = new Intent(context, CategoryServiceRequestDefinitionActivity.class);
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("mode", mode);
        intent.putExtra("parent_id", id);
        context.startActivity(intent);
    }

    /**
     * Started for a result with request code 9002, which the other showAllSectionItems overload,
     * launchCatalogItemProfile and launchCatalogItemProfileRequestAgain also use, so the calling
     * activity's onActivityResult cannot tell these four launches apart by the code alone.
     */
    public static void showAllSectionItems(Activity activity, CatalogSection section, boolean hideRatingForItems) {
        Intent intent = new Intent(activity, UnifiedCatalogViewAllActivity.class);
        intent.putExtra("sectionId", section.getId());
        intent.putExtra("sectionTitle", section.getTitle());
        intent.putExtra("hideRatingForItems", hideRatingForItems);
        activity.startActivityForResult(intent, 9002);
    }

    public static void showAllSectionItems(Context context, String providerSourceName, String sectionId) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException before anything is launched.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, UnifiedCatalogViewAllActivity.class);
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("sectionId", sectionId);
        // Only a section id is known here, so an empty title is sent instead of leaving the extra
        // out.
        intent.putExtra("sectionTitle", "");
        activity.startActivityForResult(intent, 9002);
    }

    public static void browseUnifiedCatalogCategory(Context context, String providerSourceName, String catalogSourceType, String categoryId) {
        Intent intent = new Intent(context, CategoryViewAllActivity.class);
        CatalogCategory catalogCategory = new CatalogCategory();
        catalogCategory.setId(categoryId);
        // Enum valueOf throws IllegalArgumentException when catalogSourceType is not the exact
        // name of a CatalogSourceType constant, and NullPointerException when it is null.
        catalogCategory.setSourceType(CatalogSourceType.valueOf(catalogSourceType));
        catalogCategory.setProviderSourceName(providerSourceName);
        intent.putExtra("category", catalogCategory);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument form with isDeepLink set to false.
     */
    public static void showSBProfile(Context context, String externalId) {
        showSBProfile(context, externalId, false);
    }

    public static void showSBProfile(Context context, String externalId, boolean isDeepLink) {
        // Needs an Activity context for the cast, even though only a plain startActivity follows.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, UnifiedCatalogProfileActivity.class);
        // A CatalogSectionItem carrying nothing but the external id is sent, so the profile screen
        // has only that id to go on.
        CatalogSectionItem offeringAndRequests = new CatalogSectionItem();
        offeringAndRequests.setExternalId(externalId);
        intent.putExtra(UnifiedCatalogProfileActivity.CATALOG_ITEM_EXTRA, offeringAndRequests);
        intent.putExtra("is_deep_link", isDeepLink);
        activity.startActivity(intent);
    }

    public static void showUrlInWebview(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openUrlInBrowser(Context context, String url) {
        // No hasLauncherApp check here, so startActivity throws ActivityNotFoundException when no
        // installed app handles the parsed URI.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Opens the same WebViewActivity as showUrlInWebview, but sends an item id under
     * "howto_item_id" instead of a URL under "url".
     */
    public static void openHowTo(Context context, String id) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("howto_item_id", id);
        context.startActivity(intent);
    }

    public static void showRkm(Context context, String providerSourceName, String id) {
        // Both public showRkm variants pass through the private helper and differ only in the
        // activity class they open.
        showRkm(context, providerSourceName, id, KnowledgeArticleActivity.class);
    }

    public static void showRkmPreview(Context context, String providerSourceName, String id) {
        showRkm(context, providerSourceName, id, RKMPreviewActivity.class);
    }

    /**
     * The raw Class parameter accepts any class, so callers must pass an Activity subclass
     * declared in the manifest.
     */
    private static void showRkm(Context context, String providerSourceName, String id, Class activityClass) {
        // When ContentHelper reports the id as complex, the id it extracts replaces the one passed
        // in, and only that id reaches the "id" extra.
        if (ContentHelper.isRkmIdComplex(id)) {
            id = ContentHelper.extractRkmIdFromComplexId(id);
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void launchFileViewerApp(Context context, File file, String mimeType) {
        // A null file or MIME type returns without any launch or message.
        if (file == null || mimeType == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // normalizeMimeType lowercases the type and drops parameters, so "Application/PDF;
        // charset=utf-8" becomes "application/pdf" before the check below.
        String normalizedMimeType = Intent.normalizeMimeType(mimeType);
        if (normalizedMimeType!=null && normalizedMimeType.startsWith("application/octet-stream")) {
            normalizedMimeType = "image/";
        }
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for this app; getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, normalizedMimeType);
        // The receiving app gets a content URI rather than a file path, and it can read it only
        // through this temporary read grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Checking first avoids ActivityNotFoundException when no app handles this data and type
        // pair.
        if (hasLauncherApp(context, intent)) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "No app available for this media type", Toast.LENGTH_LONG).show();
        }
    }

    public static void showProfileDetails(Context context, String profileType, String id) {
        // Profile type strings that SocialProfileVO cannot parse give null, and are only logged
        // with no screen opened.
        SocialItemType socialItemType = SocialProfileVO.getProfileTypeParsed(profileType);
        if (socialItemType != null) {
            showProfileDetails(context, socialItemType, id);
        } else {
            Log.e(TAG, "Invalid profile launch type: " + profileType);
        }
    }

    public static void showProfileDetails(Context context, SocialItemType type, String id) {
        ProfileDetailBaseActivity.startProfileDetailActivity(context, id, type);
    }

    public static void showProfile(Context context, String id) {
        // When offline, the context is cast to AppCompatActivity to show the error, so callers
        // must pass one.
        if (DetectNetworkConnection.isNetworkAvailable(context)) {
            ProfileDetailBaseActivity.startProfileDetailActivity(context, id, SocialItemType.PEOPLE, null);
        } else {
            NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) context);
        }
    }

    public static void startQrCodeActivityForResult(Activity activity) {
        // Request code 1 is what the caller's onActivityResult must match to receive the scanned
        // result.
        activity.startActivityForResult(new Intent(activity, QRCodeActivity.class), 1);
    }

    public static void startExternalGoogleMapApplication(Context context, String uriLocation) {
        Uri gmmIntentUri = Uri.parse(uriLocation);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // The Intent is pinned to one package and class, so it resolves only when that maps app is
        // installed; without a resolve check, startActivity throws ActivityNotFoundException
        // otherwise.
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        context.startActivity(mapIntent);
    }

    public static void startFloormapActivity(Context context, String locationId) {
        Intent intent = new Intent(context, FloormapActivity.class);
        intent.putExtra("locationId", locationId);
        context.startActivity(intent);
    }

    public static void showShoppingCart(Context context) {
        context.startActivity(new Intent(context, ShoppingCartActivity.class));
    }

    public static void launchCatalogItemProfile(Context context, CatalogSectionItem catalogSectionItem) {
        // Needs an Activity context, since the result comes back to it under request code 9002.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, UnifiedCatalogProfileActivity.class);
        intent.putExtra(UnifiedCatalogProfileActivity.CATALOG_ITEM_EXTRA, catalogSectionItem);
        activity.startActivityForResult(intent, 9002);
    }

    /**
     * Opens the same profile screen as launchCatalogItemProfile, adding the previous request
     * details, the quick request response and the fromMyStuff flag so the item can be requested
     * again.
     */
    public static void launchCatalogItemProfileRequestAgain(Context context, CatalogSectionItem catalogSectionItem, RequestDetails requestDetails, boolean fromMyStuff, String imgURL, RequestResponse quickRequestResponse) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, UnifiedCatalogProfileActivity.class);

        intent.putExtra(UnifiedCatalogProfileActivity.CATALOG_ITEM_EXTRA, catalogSectionItem);

        intent.putExtra("REQUEST_AGAIN__FROM_MY_STUFF", fromMyStuff);
        intent.putExtra(UnifiedCatalogProfileActivity.REQUEST_DETAILS_AGAIN_EXTRA, requestDetails);
        intent.putExtra("QUICK_REQUEST_RESPONSE", quickRequestResponse);
        // With a null URL the "IMG_URL_EXTRA" key is left out entirely, so the target sees an
        // absent extra rather than a null value.
        if (imgURL != null) {
            intent.putExtra("IMG_URL_EXTRA", imgURL);
        }


        activity.startActivityForResult(intent, 9002);
    }

    /**
     * Copies the responses into a new list typed as Parcelable, as putParcelableArrayListExtra
     * requires; an empty input gives an empty list, and a null one makes addAll throw
     * NullPointerException.
     */
    public static ArrayList<Parcelable> asParcelableArrayList(List<QuestionnaireRequestResponse> questionnaireRequestResponses) {
        ArrayList<Parcelable> parcelableArrayList = new ArrayList<>();
        parcelableArrayList.addAll(questionnaireRequestResponses);
        return parcelableArrayList;
    }

    public static void launchActivityFeedPostDetails(Context context, String providerSourceName, String id) {
        Intent serviceRequestIntent = new Intent(context, ActivityFeedPostDetailActivity.class);
        serviceRequestIntent.putExtra("providerSourceName", providerSourceName);
        serviceRequestIntent.putExtra("stream_item_id", id);
        context.startActivity(serviceRequestIntent);
    }

    public static void launchCommentDetails(Context context, String providerSourceName, String id) {
            // Same extras as launchServiceRequest, plus NEED_OPEN_COMMENT set to true for the
            // details screen.
            Intent serviceRequestIntent = new Intent(context, ServiceRequestDetailsActivity.class);
            serviceRequestIntent.putExtra("ID", id);
            serviceRequestIntent.putExtra("providerSourceName", providerSourceName);
            serviceRequestIntent.putExtra("NEED_OPEN_COMMENT", true);
            context.startActivity(serviceRequestIntent);
    }

    public static void launchProfileDetailBaseActivity(Context context, String id) {
        // Uses the same profile launcher as showProfile, but with the SERVICE type instead of
        // PEOPLE and with no network check.
        ProfileDetailBaseActivity.startProfileDetailActivity(context, id, SocialItemType.SERVICE, null);
    }

    public static void launchServiceRequest(Context context, String providerSourceName, String id) {
        Intent serviceRequestIntent = new Intent(context, ServiceRequestDetailsActivity.class);
        serviceRequestIntent.putExtra("ID", id);
        serviceRequestIntent.putExtra("providerSourceName", providerSourceName);
        context.startActivity(serviceRequestIntent);
    }

    public static void startUserProfileListActivity(Context context, String listTypeName, ArrayList<SocialProfileVO> listData) {
        Intent intent = new Intent(context, UserProfileListActivity.class);
        intent.putExtra("list_type_name_key", listTypeName);
        // The list is attached as a parcelable ArrayList, so every SocialProfileVO in it is
        // written into the Intent.
        intent.putParcelableArrayListExtra("list_data_key", listData);
        context.startActivity(intent);
    }

    public static void showSurvey(Context context, String providerSourceName, String itemId, int launchedFrom) {
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("itemid@333", itemId);
        intent.putExtra("launchedFrom@333", launchedFrom);
        context.startActivity(intent);
    }

    /**
     * Identical to the four-argument overload except for the extra "launchedItem@333" value.
     */
    public static void showSurvey(Context context, String providerSourceName, String itemId, int launchedFrom, String launchedItem) {
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("providerSourceName", providerSourceName);
        intent.putExtra("itemid@333", itemId);
        intent.putExtra("launchedFrom@333", launchedFrom);
        intent.putExtra("launchedItem@333", launchedItem);
        context.startActivity(intent);
    }

    public static void startCommentActivity(Activity activity, ServiceRequestInfo info) {
        // APPROVAL items of the change application open ApprovalChangeCommentActivity with the
        // request id; other APPROVAL items open CommentActivity with request and approval ids;
        // every other type opens CommentActivity with only the id and type.
        ServiceRequestInfo.DetailsType detailsType = info.getDetailsType();
        if (detailsType == ServiceRequestInfo.DetailsType.APPROVAL) {
            if (ApprovalApplication.valueOfSafe(info.getApplication()) == ApprovalApplication.change) {
                Intent intent = new Intent(activity, ApprovalChangeCommentActivity.class);
                intent.putExtra("REQUEST_ID_CHANGE_COMMENTS_KEY", info.getRequestID());
                intent.putExtra("providerSourceName", info.getProviderSourceName());
                // All three branches use request code 20, so the caller's onActivityResult
                // receives comment results under that one code whichever screen was opened.
                activity.startActivityForResult(intent, 20);
            } else {
                Intent intent = new Intent(activity, CommentActivity.class);
                intent.putExtra("ID", info.getId());
                intent.putExtra("itemType", detailsType);
                intent.putExtra("REQUEST_ID", info.getRequestID());
                intent.putExtra("approval_id", info.getApprovalId());
                intent.putExtra("providerSourceName", info.getProviderSourceName());
                activity.startActivityForResult(intent, 20);
            }
        } else {
            Intent intent = new Intent(activity, CommentActivity.class);
            intent.putExtra("ID", info.getId());
            intent.putExtra("itemType", detailsType);
            intent.putExtra("providerSourceName", info.getProviderSourceName());
            activity.startActivityForResult(intent, 20);
        }
    }

    public static void showFavoritesLearMore(Activity activity) {
        Intent intent = new Intent(activity, FavoritesLearnMoreActivity.class);
        activity.startActivity(intent);
    }

    public static void doPhoneCall(Context context, String phoneNumber) {
        // A null or empty number does nothing, with no Toast.
        if (!TextUtils.isEmpty(phoneNumber)) {
            // ACTION_DIAL only fills in the dialer and does not place the call, so no call
            // permission is needed; the number is appended to "tel:" as given.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            if (hasLauncherApp(context, intent)) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.no_available_apps_for_calling, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void performSendMailAction(Context context, String email) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes a String array of recipients, so the single address is wrapped in a
        // one-element array.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{email});
        // createChooser shows the app picker on every send.
        context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    public static void performNavigateToAction(Context context, String coordinates) {
        // A non-Activity context and a failed Play Services check both end in the same unavailable
        // Toast.
        if (context instanceof Activity && GooglePlayServicesHelper.checkPlayServices((Activity) context)) {
            // The coordinates are appended without encoding, so "12.5,-3.25" gives the URI
            // "google.navigation:q=12.5,-3.25".
            Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coordinates));
            if (hasLauncherApp(context, navigationIntent)) {
                context.startActivity(navigationIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.google_navigation_unavailable), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.google_navigation_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    public static void permissionRequestDenied(Context context) {
        Toast.makeText(context, R.string.permission_request_denied, Toast.LENGTH_SHORT).show();
    }

    private static boolean hasLauncherApp(Context context, Intent intent) {
        // resolveActivity returns null when no activity can handle the Intent, which the launch
        // methods use to pick a Toast over startActivity.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
