/*
 * Asks the server for a shareable link to a DeepLink and puts the returned link on the clipboard.
 * The request runs through a RoboSpice SpiceManager. When the caller passes none, one bound to
 * MyitSpiceService is created and started here, and it is stopped again on each way out: a base
 * URL that will not parse, a failed request or a successful one. The base address comes from the
 * application's preferences and is parsed as a URI before it is handed to the request together
 * with the link.
 */
package com.zaldetra.myit.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.spice.request.share.ShareItemRequest;
import com.zaldetra.myit.spice.request.share.ShareRequest;
import com.zaldetra.myit.spice.request.share.ShareResponse;
import com.zaldetra.myit.spice.service.MyitSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.URI;
import java.net.URISyntaxException;

public class ShareDeepLinkWrapper {

	public static final String TAG = ShareDeepLinkWrapper.class.getSimpleName();
	private final static String LOG_TAG = ShareDeepLinkWrapper.class.getSimpleName();
	private static final String MY_IT_BUFFER_LABEL = "MyItLink";

	/**
	 * Requests a share link for the item and copies it to the clipboard
	 *
	 * @param mDeepLink
	 * @param spiceManager
	 * @param context
	 */
	public static void shareContentItem(DeepLink mDeepLink, SpiceManager spiceManager, final Context context) {
		// Records whether the manager belongs to this call, so only a manager started here is
		// stopped and a caller's manager is left running.
		final boolean startedHere = spiceManager == null;
		if (startedHere) {
			spiceManager = new SpiceManager(MyitSpiceService.class);
			spiceManager.start(context);
		}
		final SpiceManager finalSpiceManager = spiceManager;
		String baseUrl = MyitApplication.getPreferencesManager().getRestUrl();

		URI uri;
		try {
			uri = new URI(baseUrl);
		} catch (URISyntaxException e) {
			Log.e(LOG_TAG, "Can't parse uri from baseUrl = " + baseUrl);
			if (startedHere) {
				finalSpiceManager.shouldStop();
			}
			return;
		}

		ShareRequest mShareRequest = new ShareRequest(uri.toString(), mDeepLink);
		final ShareItemRequest request = new ShareItemRequest(mShareRequest);
		// The request is run with no cache key and a -1L duration. A failure shows the generic
		// network error toast, and a success confirms with a toast before copying the link.
		finalSpiceManager.execute(request, null, -1L, new RequestListener<ShareResponse>() {
			@Override
			public void onRequestFailure(SpiceException e) {
				if (startedHere) {
					finalSpiceManager.shouldStop();
				}
				Toast.makeText(context, context.getResources().getString(R.string.error_network_unknown), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onRequestSuccess(ShareResponse result) {
				if (startedHere) {
					finalSpiceManager.shouldStop();
				}
				Toast.makeText(context, R.string.deep_link_url_was_copied, Toast.LENGTH_LONG).show();
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText(MY_IT_BUFFER_LABEL, result.getShareLink());
				clipboard.setPrimaryClip(clipData);
			}
		});
	}
}
