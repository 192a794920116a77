/*
 * Shows a web page in a WebView that has JavaScript and the app cookie set up before anything is
 * loaded. onCreate picks one source from the intent extras in a fixed order: a how-to id wins over
 * an asset action, which wins over a plain url; with no extras the view stays empty. How-tos are
 * looked up in the local content provider. Content made by the server and action results arrive
 * through data provider listeners and are shown as HTML based at the server URL. Any failed
 * request reports an open error and closes the screen.
 */
package com.zaldetra.myit.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.response.HowToServerSideResponse;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.data.provider.action.ActionProvider;
import com.zaldetra.myit.error.ErrorHandler;
import com.zaldetra.myit.knowledgearticle.component.MyItWebViewUtils;
import com.zaldetra.myit.util.CrashReporter;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.ToolbarHelper;

import java.io.File;

/**
 * The app's web page screen. It shows one of: a page given as "url"; a how-to given as
 * "howto_item_id" (its source link, or the content the server makes for a server-side how-to);
 * or an asset or service action ("assetActionType" 0 opens "assetActionValue" as a link, 1 runs
 * the action "assetActionValue" on "selectedAssetId" and shows the server's answer). Links
 * followed inside the page stay in this screen.
 */
public class WebViewActivity extends AppCompatActivity {

	private WebView mWebView;
	private DataProvider mDataProvider;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ToolbarHelper.setToolbarWithUpButton(this);

		mDataProvider = DataProviderFactory.create();

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// This runs before any of the loads below, so whatever it sets is in place for the first
		// request.
		MyItWebViewUtils.applyCookie();

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}

		// The checks run in order, so an intent that carries both a how-to id and a url shows the
		// how-to.
		if (extras.containsKey("howto_item_id")) {
			showHowTo(extras.getString("howto_item_id"));
		} else if (extras.containsKey("assetActionValue")) {
			setTitle(extras.getString("assetActionName"));
			// A missing assetActionType reads as 0 from the Bundle, so the action value is then
			// opened as a link.
			showAction(extras.getInt("assetActionType"), extras.getString("assetActionValue"),
					extras.getString("selectedAssetId"), (ActionProvider.ActionType) extras.getSerializable("actionType"));
		} else if (extras.getString("url") != null) {
			mWebView.loadUrl(extras.getString("url"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the page history; only on the first page does it leave the
		// activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashReporter.checkForCrashes(this);
	}

	/**
	 * The how-to is read from the local HOWTO table. A server-side how-to is made by the server,
	 * any other is opened at its source link.
	 */
	private void showHowTo(final String id) {
		Cursor cursor = getContentResolver().query(MyitContentProvider.CONTENT_HOWTO_URI,
				new String[] { "NAME", "SOURCE", "ISSERVERURL" }, "ID = ?", new String[] { id }, null);
		// With no cursor or no matching row, nothing is loaded and the title is left unchanged.
		if (cursor == null) {
			return;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		setTitle(cursor.getString(cursor.getColumnIndex("NAME")));
		String source = cursor.getString(cursor.getColumnIndex("SOURCE"));
		// The flag is stored as an integer; any non-zero value counts as true.
		boolean isServerUrl = cursor.getInt(cursor.getColumnIndex("ISSERVERURL")) != 0;
		// The cursor is closed before the asynchronous request, so it is not held open while the
		// server answers.
		cursor.close();

		if (!isServerUrl) {
			mWebView.loadUrl(source);
			return;
		}

		mDataProvider.processHowToServerSide(new DataListener<HowToServerSideResponse>() {
			@Override
			public void onSuccess(HowToServerSideResponse response) {
				// A file result is handed to a viewer app and this screen closes, because it has
				// nothing to show itself.
				if (response.getType() == HowToServerSideResponse.TYPE_FILE) {
					LaunchHelper.launchFileViewerApp(WebViewActivity.this, new File(response.getFile()), response.getMimeType());
					finish();
				} else {
					showHtml(response.getHtml());
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
				showError();
			}
		}, id);
	}

	private void showAction(int actionType, String actionValue, String assetId, ActionProvider.ActionType type) {
		// Only 0 opens a link; any other value runs the action on the server.
		if (actionType == 0) {
			mWebView.loadUrl(actionValue);
			return;
		}

		DataListener<String> listener = new DataListener<String>() {
			@Override
			public void onSuccess(String status) {
				showHtml(status);
			}

			@Override
			public void onError(ErrorCode errorCode) {
				showError();
			}
		};
		// Only SERVICE goes to serviceAction; any other type, null included, goes to assetAction.
		if (type == ActionProvider.ActionType.SERVICE) {
			mDataProvider.serviceAction(listener, assetId, actionValue);
		} else {
			mDataProvider.assetAction(listener, assetId, actionValue);
		}
	}

	private void showHtml(String html) {
		// The server URL is the base URL, so relative links and resources in the returned HTML
		// resolve against the server.
		mWebView.loadDataWithBaseURL(MyitApplication.getPreferencesManager().getServerUrl(), html, "text/html", "utf-8", null);
	}

	private void showError() {
		// The error is reported before finish(), while the activity is still running.
		ErrorHandler.handleOpenError(this);
		finish();
	}
}
