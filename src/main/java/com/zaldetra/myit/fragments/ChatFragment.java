/*
 * Shows a chat page in a WebView, with the address taken from the metadata of the enabled 'VAChat'
 * feature setting. Before any load, applyLoginToChatUrl keeps the part of the address before
 * '/eschat' and appends a login path carrying the user's login as uid. A ServerResultReceiver
 * callback can also load a 'vaChatUrl' from a server JSON result, through the same rewrite. When a
 * social profile is stored for the current user, an impersonation bar shows that profile's display
 * name.
 */
package com.zaldetra.myit.fragments;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.data.model.settings.FeatureSettings;
import com.zaldetra.myit.featuresetting.FeatureSettingsHelper;
import com.zaldetra.myit.util.PreferencesManager;
import com.zaldetra.myit.util.ServerResultReceiver;
import com.zaldetra.myit.util.ToolbarHelper;
import com.zaldetra.myit.vo.socialprofile.SocialProfileVO;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends MyitBaseFragment {

	public static int TITLE_ID = R.string.title_activity_live_help;

	private ServerResultReceiver mReceiver;

	private ServerResultReceiver.Receiver mReceiverL = new ServerResultReceiver.Receiver() {
		@Override
		public void onReceiveResult(int resultCode, Bundle data) {
			// A malformed 'json' string or a missing 'vaChatUrl' key throws JSONException, which
			// is only logged, so the page stays as it was.
			try {
				JSONObject result = new JSONObject(data.getString("json"));
				String url = result.getString("vaChatUrl");

				url = applyLoginToChatUrl(url);

				if(url != null) {
					webview.loadUrl(url);
				}

			} catch (JSONException e) {
				Log.e("ChatFragment", "Invalid JSON result from server.", e);
			}
		}
	};

	@Override
	public int getTitleResource() {
		return TITLE_ID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		webview = (WebView) rootView.findViewById(R.id.webView);
		webview.setKeepScreenOn(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new WebViewClient());
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the web contents follows the app's debuggable flag, and is set
			// only on KitKat and later, where this call exists.
			WebView.setWebContentsDebuggingEnabled((inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}


		return rootView;
	}

	private WebView webview;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// webview is assigned in onCreateView, which runs before onActivityCreated, so it is ready
		// for the load.
		loadLinkFromFeatureSettings();

		SocialProfileVO currentSocialProfile = MyitApplication.getPreferencesManager().getCurrentUserSocialProfile();
		if (currentSocialProfile != null) {
			ToolbarHelper.setupImpersonationBar((AppCompatActivity) getActivity(), currentSocialProfile.getDisplayName());
		}

	}

	private void loadLinkFromFeatureSettings() {
		FeatureSettings chatSettings = FeatureSettingsHelper.getFeatureSettingIfEnabled("VAChat");
		if (chatSettings != null) {
			String url = (String) FeatureSettingsHelper.getValueFormMetadataObjectForKey("vaChatUrl", chatSettings.getMetaData());
			url = applyLoginToChatUrl(url);
			if(url != null) {
				webview.loadUrl(url);
			}
		}
	}

	private String applyLoginToChatUrl(String url) {
		if (url == null) {
			Log.e("ChatFragment", "Chat URL is null from server.");
			return url;
		} else {
			PreferencesManager preferencesManager = MyitApplication.getPreferencesManager();
			// If the address contains no '/eschat', substringBefore returns it whole, and the
			// login path is appended to the full address.
			String base = StringUtils.substringBefore(url, "/eschat");
			// Uri.encode escapes the login, so characters such as '&' or spaces cannot break the
			// query string.
			url = base + "/eschat/login?m=uid&redirectOnSuccess=true&uid=" + Uri.encode(preferencesManager.getUserLogin());
			return url;
		}
	}

}
