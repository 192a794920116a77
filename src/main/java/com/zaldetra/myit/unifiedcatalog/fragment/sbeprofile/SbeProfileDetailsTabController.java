/*
 * Fills the details tab of a service profile from an SbeProfile: an HTML description, titled
 * dynamic fields, bundled sub-services with on/off switches, and document rows that either
 * download an attachment or open a link. init must run before anything else, because it binds
 * every container field and stores the profile that all the initialize methods read. Flipping a
 * bundle switch writes the choice back into the shared profile through onBundleItemChosen, then
 * tells the activity callback to re-enable request actions and refresh the price. Attachment taps
 * go through the host fragment's permission check, then to the system DownloadManager with cookies
 * copied from the shared Apache HTTP context.
 */
package com.zaldetra.myit.unifiedcatalog.fragment.sbeprofile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ActivityLogAttachmentViewComponent;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Documents;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.DynamicField;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.SbeProfile;
import com.zaldetra.myit.spice.util.ApacheHttpClient;
import com.zaldetra.myit.unifiedcatalog.fragment.UnifiedCatalogProfileFragment;
import com.zaldetra.myit.unifiedcatalog.interfaces.IUnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.utils.UnifiedCatalogHelper;
import com.zaldetra.myit.util.ImageDownloader;
import com.zaldetra.myit.util.permissions.PermissionsHelper;
import com.zaldetra.myit.util.permissions.PermissionsListener;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;

public class SbeProfileDetailsTabController {

	/**
	 * Length of the image fade in milliseconds; SELECTED and UNSELECTED below are the alpha values
	 * the fade moves between.
	 */
	private static final int ANIMATION_DURATION = 250;
	private static final float SELECTED = 1.0f;
	private static final float UNSELECTED = 0.3f;

	public static final String TAG = "SbeProfileDetailsTabController";
	/**
	 * Supplies the activity, resources, context and permission check, so it must be attached
	 * whenever init or a click handler runs.
	 */
	private final Fragment mHostFragment;
	private SpiceManager mSpiceManager;
	private IUnifiedCatalogProfileActivity mActivityCallback;
	private ImageDownloader mImageDownloader;
	private TextView mDescriptionTextView;
	private SbeProfile mProfile;
	private TextView mDescriptionHeaderTextView;
	private LinearLayout mDynamicFieldContainer;
	private LinearLayout mBundleFieldContainer;
	private LinearLayout mDocumentsContainer;
	private TextView mBundleTextHeader;
	private TextView mBundleRemovedItemsText;

	/**
	 * Only stores collaborators; no view is touched until init.
	 */
	public SbeProfileDetailsTabController(final Fragment hostFragment, SpiceManager spiceManager,
	                                      IUnifiedCatalogProfileActivity activityCallback) {
		mHostFragment = hostFragment;
		mSpiceManager = spiceManager;
		mActivityCallback = activityCallback;
	}

	/**
	 * Views are bound and mProfile is set before the initialize calls, since each of them writes
	 * into these fields and reads the profile.
	 */
	public void init(View rootView, SbeProfile sbeProfile) {

		mImageDownloader = MyitApplication.getInstance().getImageDownloader();

		mDescriptionTextView = (TextView) rootView.findViewById(com.zaldetra.myit.R.id.descriptionWebView);
		mDescriptionHeaderTextView = (TextView) rootView.findViewById(com.zaldetra.myit.R.id.descriptionText);
		mDynamicFieldContainer = (LinearLayout) rootView.findViewById(R.id.dynamicFieldContainer);
		mBundleFieldContainer = (LinearLayout) rootView.findViewById(R.id.bundleContainerContainer);
		mDocumentsContainer = (LinearLayout) rootView.findViewById(R.id.documentsContainer);
		mBundleTextHeader = (TextView)rootView. findViewById(R.id.bundleTextHeader);
		mBundleRemovedItemsText = (TextView) rootView.findViewById(R.id.bundleRemovedItems);

		mProfile = sbeProfile;
		initializeDescription();
		initializeDynamicFields();
		initializeBundles();
		initializeDocuments();
	}

	/**
	 * Picks an icon from the attachment's MIME type and extension, inflates a tile carrying the
	 * attachment as its tag and the given listener, and appends it to view; returns silently if
	 * the attachment or any of its id, name or type is null.
	 */
	private void addThumbnail(ActivityLogAttachmentViewComponent.Attachment attachment, View.OnClickListener listener, ViewGroup view) {
		if(attachment == null || attachment.id == null || attachment.name== null || attachment.type == null)
			return;

		String fileExt = "";
		// A generic binary type is refined from the name: for "Report.pdf" fileExt becomes
		// "Report.pdf" after the last dot, i.e. "pdf", and type is replaced by the mapped MIME
		// type, which may be null; with no dot, fileExt stays "" and type is unchanged.
		if(attachment.type.equals("application/octet-stream")) {
			int extSeparatorIndex = attachment.name.lastIndexOf('.');
			if(extSeparatorIndex > -1) {
				fileExt = attachment.name.substring(extSeparatorIndex + 1);
				attachment.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
			}
		} else
			fileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(attachment.type);

		// Generic icon is the fallback when fileExt is null or no rule matches; the type may have
		// become null above, hence the null checks before the prefix tests.
		int resId = R.drawable.attachment_generic;
		if (fileExt != null) {
			String fileExtLC = fileExt.toLowerCase();
			if (attachment.type != null && attachment.type.startsWith("video/"))
				resId = R.drawable.movie_attachment;
			else if (attachment.type != null && attachment.type.startsWith("image/"))
				resId = R.drawable.attachment_image;
			else if (fileExtLC.equals("pdf"))
				resId = R.drawable.attachment_pdf;
			else if (fileExtLC.equals("doc") || fileExtLC.equals("docx"))
				resId = R.drawable.attachment_doc;
			else if (fileExtLC.equals("xls") || fileExtLC.equals("xlsx"))
				resId = R.drawable.attachment_xls;
			else if (fileExtLC.equals("ppt") || fileExtLC.equals("pptx"))
				resId = R.drawable.attachment_ppt;
			else if (fileExtLC.equals("txt"))
				resId = R.drawable.attachment_text;
			else if (
					fileExtLC.equalsIgnoreCase("avi") || fileExtLC.equalsIgnoreCase("wmv") || fileExtLC.equalsIgnoreCase("mp4")) {
				resId = R.drawable.attachment_video;
			}
			else if (fileExtLC.equalsIgnoreCase("vsd") || fileExtLC.equalsIgnoreCase("ai") || fileExtLC.equalsIgnoreCase("psd")) {
				resId = R.drawable.attachment_generic;
			}
		}
		LayoutInflater inflater = (LayoutInflater)
				mHostFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup singleAttachment = (ViewGroup)inflater.inflate(R.layout.component_activity_log_single_attachment, null);

		singleAttachment.setTag(attachment);
		singleAttachment.setOnClickListener(listener);

		ImageView image = (ImageView)singleAttachment.findViewById(R.id.attachment);
		image.setImageResource(resId);

		TextView filenameTextView = (TextView) singleAttachment.findViewById(R.id.filenameTextView);
		filenameTextView.setText(attachment.name);
		// The file name is stored but hidden; the surrounding document row shows the visible
		// names.
		filenameTextView.setVisibility(View.GONE);
		view.addView(singleAttachment);
	}

	/**
	 * Within each dynamic field, attachments are listed before links, keeping their relative
	 * order: [linkA, fileB, linkC] becomes fileB, linkA, linkC. Fields are walked here even when
	 * initializeDynamicFields skipped them.
	 */
	private void initializeDocuments() {
		if (mProfile.getDynamicFields() != null && mProfile.getDynamicFields().size() > 0) {
			for (DynamicField dynamicField : mProfile.getDynamicFields()) {
				List<Documents> documents = dynamicField.getDocuments();
				if (documents != null) {
					for(Documents document : documents)
						if(document.getAttachmentUrl() != null)
							addDocumentView(document);
					for(Documents document : documents)
						if(document.getAttachmentUrl() == null)
							addDocumentView(document);
				}
			}
		}
	}

	/**
	 * A non-null attachment URL makes the row a downloadable file with type and size; otherwise it
	 * is a link row showing the URL in grey.
	 */
	private void addDocumentView(final Documents document) {

		LayoutInflater inflater = (LayoutInflater)
				mHostFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View documentView = inflater.inflate(R.layout.view_sbe_profile_document_row, null);

		TextView documentPresentation = (TextView)documentView.findViewById(R.id.documentName);
		TextView documentName = (TextView)documentView.findViewById(R.id.documentDescription);
		TextView documentType = (TextView)documentView.findViewById(R.id.documentType);
		TextView documentSize = (TextView)documentView.findViewById(R.id.documentSize);

		documentView.setTag(document);
		if (document.getAttachmentUrl() != null) {
			// Attachment
			documentPresentation.setText(document.getName());
			documentName.setText(document.getDocumentType());
			documentType.setText(Documents.getFileExt(document.getAttachmentName()).toUpperCase());
			// The size string is parsed with Long.parseLong, so a non-numeric value throws
			// NumberFormatException; decimal units are used, e.g. "1536000" shows as "1.5 MB".
			documentSize.setText(humanReadableByteCount(Long.parseLong(document.getSize()), true));
			documentName.setTextColor(mDocumentsContainer.getContext().getResources().getColor(R.color.black));
			documentType.setVisibility(View.VISIBLE);
			documentSize.setVisibility(View.VISIBLE);

		} else {
			// Link
			documentPresentation.setText(document.getName());
			documentName.setTextColor(mDocumentsContainer.getContext().getResources().getColor(R.color.grey));
			documentName.setText(document.getUrl());
			documentType.setVisibility(View.GONE);
			documentSize.setVisibility(View.GONE);
		}
		// The container becomes visible only once a row is added; with no documents its visibility
		// is left as laid out.
		mDocumentsContainer.setVisibility(View.VISIBLE);
		mDocumentsContainer.addView(documentView);

		// Pauses carousel videos first; attachments then go through the permission check, links
		// open with ACTION_VIEW.
		final View.OnClickListener onclickListener = view -> {
			mActivityCallback.onPauseCarouselVideos();
			if (document.getAttachmentUrl() != null ) {
				checkPermissions(document);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(document.getUrl()));
				mHostFragment.getActivity().startActivity(intent);
			}
		};

		// The thumbnail gets the same listener as the row, so both taps act alike; the fixed "log"
		// and "id" values pass addThumbnail's non-null checks.
		if (document.getAttachmentName() != null) {
			LinearLayout thumbnailsContainer = (LinearLayout)documentView.findViewById(R.id.attachmentContainer);
			ActivityLogAttachmentViewComponent.Attachment attachment = new ActivityLogAttachmentViewComponent.Attachment("log", "id", document.getAttachmentName(), document.getMineType());
			addThumbnail(attachment, onclickListener, thumbnailsContainer);
		}

		documentView.setOnClickListener(onclickListener);
	}

	/**
	 * Only a UnifiedCatalogProfileFragment host can grant the permission; with any other host an
	 * attachment tap does nothing beyond pausing videos.
	 */
	private void checkPermissions(Documents document) {
		if (mHostFragment instanceof UnifiedCatalogProfileFragment) {
			((UnifiedCatalogProfileFragment) mHostFragment).checkPermissions(new PermissionsListener() {
				@Override
				public void onPermissionGranted() {
					downloadAttachment(document);
				}

				@Override
				public void onPermissionsDenied() {
					// After the fragment is detached its activity can be null, so the alert is
					// shown only while it is added.
					if (mHostFragment.isAdded()) {
						PermissionsHelper.showAlert(mHostFragment.getActivity());
					}
				}
			});
		}
	}

	/**
	 * Builds an absolute URL with only spaces encoded as %20, sends every cookie in the shared
	 * store as one header such as "a=1; b=2", and saves the file under its attachment name in the
	 * public Downloads folder with a completion notification.
	 */
	private void downloadAttachment(Documents document) {
		Uri source = Uri.parse(buildUriString(document.getAttachmentUrl()).replaceAll(" ", "%20"));
		CookieStore cookieStore = null;
		Object o = ApacheHttpClient.httpBasicContext.getAttribute(ClientContext.COOKIE_STORE);
		if (o != null) {
			cookieStore = (CookieStore) o;
		}

		List<String> cookies = new ArrayList<String>();
		if (cookieStore != null) {
			for (Cookie cookie : cookieStore.getCookies()) {
				cookies.add(buildCookieString(cookie));
			}
		}

		DownloadManager.Request request = new DownloadManager.Request(source);
		request.addRequestHeader("Cookie", TextUtils.join("; ", cookies));
		request.setTitle(document.getAttachmentName());
		request.allowScanningByMediaScanner();
		request.setMimeType(document.getMineType());
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, document.getAttachmentName());
		DownloadManager downloadManager = (DownloadManager) mDocumentsContainer.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManager.enqueue(request);
	}

	/**
	 * exp is the floor of log base unit of bytes, which picks the prefix and divisor: 1536000 with
	 * si gives exp 2, "M", 1.536 → "1.5 MB"; 2048 without si gives exp 1, "Ki" → "2.0 KiB". Values
	 * below the unit, including negatives, print as plain bytes. String.format uses the default
	 * locale, so the decimal mark may be a comma.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		// exp-1 indexes the prefix letters; Long.MAX_VALUE gives exp 6, index 5, "E", so the index
		// never runs past the string.
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}


	/**
	 * Name and value are joined as is, with no quoting or escaping.
	 */
	private String buildCookieString(Cookie cookie) {
		return String.format("%s=%s", cookie.getName(), cookie.getValue());
	}

	protected String buildUriString(String path) {
		// Every "/dwp" in the REST URL's path is removed. A path starting with "/" is appended as is;
		// otherwise one "/" is inserted between the two parts.
		String restUrl = MyitApplication.getPreferencesManager().getRestUrl().replaceAll("(?<!/)/dwp", "");
		// The lookbehind keeps a "/dwp" that directly follows another slash; for example
		// "X/dwp/api" with path "doc.pdf" gives "X/api/doc.pdf".
		return String.format(path.startsWith("/") ? "%s%s" : "%s/%s",
				restUrl,
				path);
	}

	/**
	 * The description is rendered from HTML; when empty only the header is hidden and the
	 * description view's visibility is left unchanged.
	 */
	private void initializeDescription() {
		String sbeDescription = mProfile.getDescription();
		if (!TextUtils.isEmpty(sbeDescription)) {
			mDescriptionTextView.setVisibility(View.VISIBLE);
			mDescriptionHeaderTextView.setVisibility(View.VISIBLE);
			mDescriptionTextView.setText(Html.fromHtml(sbeDescription));
		} else {
			mDescriptionHeaderTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fields with a null or empty title or content are skipped; the container is shown once the
	 * first field is added.
	 */
	private void initializeDynamicFields() {
		if (mProfile.getDynamicFields() != null) {
			for (DynamicField dynamicField : mProfile.getDynamicFields()) {
				if (dynamicField.getTitle() == null ||  dynamicField.getTitle().length() < 1
						|| dynamicField.getContent() == null || dynamicField.getContent().length() < 1 ){
					continue;
				}
				LayoutInflater inflater = (LayoutInflater)
						mHostFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View view = inflater.inflate(R.layout.view_sbe_profile_dynamic_field, null);

				TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
				TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);

				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(dynamicField.getTitle());
				contentTextView.setVisibility(View.VISIBLE);
				contentTextView.setText(Html.fromHtml(dynamicField.getContent()));

				mDynamicFieldContainer.addView(view);
				mDynamicFieldContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateBundleRemovedItems() {
		List<String> bundledItems =  mProfile.getRemovedBundleItemList();
		if (bundledItems != null && bundledItems.size() > 0) {
			// The count both selects the plural form and fills its placeholder. This runs at init
			// and again after every switch change.
			String itemsText = mHostFragment.getResources().getQuantityString(R.plurals.profile_bundle_removed_items,
							bundledItems.size(),
							bundledItems.size());
			mBundleRemovedItemsText.setText(itemsText);
			mBundleRemovedItemsText.setVisibility(View.VISIBLE);
		} else {
			mBundleRemovedItemsText.setVisibility(View.GONE);
		}

	}

	/**
	 * The header is formatted with the number of bundled services; nothing is shown when the list
	 * is null or empty.
	 */
	private void initializeBundles() {
		if (mProfile.getBundledServices() != null && mProfile.getBundledServices().size() > 0) {
			String bundleHeaderTextFormat = mHostFragment.getResources().getString(R.string.profile_bundle_text);
			mBundleTextHeader.setVisibility(View.VISIBLE);
			mBundleTextHeader.setText(String.format(bundleHeaderTextFormat, mProfile.getBundledServices().size()));
			updateBundleRemovedItems();
			for (final SbeProfile profile : mProfile.getBundledServices()) {
				LayoutInflater inflater = (LayoutInflater)
						mHostFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Inflated against the container so its layout params apply, but not attached
				// until addView below.
				View view = inflater.inflate(R.layout.view_sbe_profile_bundle, mBundleFieldContainer, false);

				final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
				TextView titleText = (TextView) view.findViewById(R.id.titleTextView);
				RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
				TextView ratingTextView = (TextView) view.findViewById(R.id.ratingsCountTextView);
				TextView priceTextView = (TextView) view.findViewById(R.id.priceTextView);
				TextView quantityTextView = (TextView) view.findViewById(R.id.quantityTextView);
				SwitchCompat bundleSwitch = (SwitchCompat) view.findViewById(R.id.item_switch);
				// The listener reads the sub-profile back from this tag.
				bundleSwitch.setTag(profile);
				View unavailableView = view.findViewById(R.id.unavailableContainer);

				if (profile.getQuantity() != null) {
					Context context = quantityTextView.getContext();
					// Only the minimum of the quantity is shown.
					quantityTextView.setText(String.format("%s: %s",context.getString(R.string.quantity), String.valueOf(profile.getQuantity().getMin())));
					quantityTextView.setVisibility(View.VISIBLE);
				} else {
					quantityTextView.setVisibility(View.GONE);
				}

				SharedPreferences prefs = view.getContext().getSharedPreferences("UnifiedCatalog",
						Context.MODE_PRIVATE);

				// The flag defaults to true when unset. With it on, a row is clickable unless it
				// is restricted under full-catalog view and not entitled; with it off, only
				// entitled rows are clickable. Non-clickable rows get a black title.
				boolean isFullCatalogEnabled = prefs.getBoolean("isFullCatalogEnabled", true);
				if (isFullCatalogEnabled) {
					if (profile.isRestrictedFullCatalogView() && !profile.isEntitled()) {
						titleText.setTextColor(titleText.getResources().getColor(R.color.black));
					} else {
						initBundleListener(view, profile);
					}
				} else {
					if (profile.isEntitled()) {
						initBundleListener(view, profile);
					} else {
						titleText.setTextColor(titleText.getResources().getColor(R.color.black));
					}
				}


				// Checked unless the parent profile records this item as removed; set before the
				// listener is attached, so this initial state does not call onBundleItemChosen.
				bundleSwitch.setChecked(!mProfile.isBundleItemRemoved(profile));

				setOptionServiceImageState(imageView, bundleSwitch.isChecked());

				if(profile.isBundleOptional()) {
					bundleSwitch.setVisibility(View.VISIBLE);
				}
				else {
					// INVISIBLE keeps the switch's space in the row, unlike the GONE used for
					// unavailable items below.
					bundleSwitch.setVisibility(View.INVISIBLE);
				}

				bundleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
						final SbeProfile sbeProfile = (SbeProfile) compoundButton.getTag();
						// Records the choice in the parent profile, then refreshes the image, the
						// removed-items text, the request/cart enablement (off when no bundled
						// services remain) and the price.
						mProfile.onBundleItemChosen(sbeProfile,isChecked);

						setOptionServiceImageState(imageView, isChecked);
						updateBundleRemovedItems();

						mActivityCallback.enableRequestAndAddToCart(!mProfile.isBundleServicesEmpty());
						mActivityCallback.updatePrice();
					}
				});
				// Price is always hidden for bundle rows.
				priceTextView.setVisibility(View.GONE);

				mImageDownloader.load(
						profile.getIconUrl(),
						imageView,
						com.zaldetra.myit.R.color.unified_catalog_placeholder_gray,
						com.zaldetra.myit.R.drawable.ic_srd);

				titleText.setText(profile.getName());
				ratingBar.setMax(5);
				ratingBar.setStepSize(0.01f);
				// The rating is scaled by 5 onto a five-star bar with 0.01 steps, so 0.8 shows as
				// 4.0 stars.
				ratingBar.setRating(profile.getRating()*5);
				ratingBar.invalidate();
				ratingTextView.setText(String.format("(%d)", profile.getRatingCount()));

				mBundleFieldContainer.addView(view);

				mBundleFieldContainer.setVisibility(View.VISIBLE);

				boolean isAvailable = mProfile.isAvailable();
				boolean isSubItemAvailable = profile.isAvailable();
				boolean isSubItemOptional = profile.isBundleOptional();
				// When the parent is available but an optional sub-item is not, the switch is
				// removed, the unavailable marker shown and the image dimmed; the switch's checked
				// state is left as set.
				if (isAvailable && isSubItemOptional && !isSubItemAvailable) {
					bundleSwitch.setVisibility(View.GONE);
					unavailableView.setVisibility(View.VISIBLE);
					setOptionServiceImageState(imageView, false);
				}
			}
		}
	}

	/**
	 * true fades from 0.3 to 1.0 and false from 1.0 to 0.3; fillAfter keeps the end alpha. Because
	 * the fade always starts from the opposite value, rows also animate when first built.
	 */
	private void setOptionServiceImageState(ImageView imageView, boolean state) {
		float showImageFromAlpha = state ? UNSELECTED : SELECTED;
		float showImageToAlpha = state ? SELECTED : UNSELECTED;

		AlphaAnimation anim = new AlphaAnimation(showImageFromAlpha, showImageToAlpha);
		anim.setDuration(ANIMATION_DURATION);
		anim.setFillAfter(true);
		imageView.startAnimation(anim);
	}

	/**
	 * A tap pauses carousel videos and opens the sub-item through the helper, passing the profile
	 * id as external id and its request id as id.
	 */
	private void initBundleListener(View bundleItem, final SbeProfile sbeProfile) {
		bundleItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivityCallback.onPauseCarouselVideos();
				CatalogSectionItem item = new CatalogSectionItem();
				item.setExternalId(sbeProfile.getId());
				item.setId(sbeProfile.getRequestId());
				UnifiedCatalogHelper.onSBItemPressed(item, mHostFragment.getContext());
			}
		});
	}
}
