/*
 * Static helpers shared by both knowledge views: copying the HTTP client's cookies into the
 * WebView cookie store, routing server links to the knowledge article screen, and reading viewer
 * pages from assets.
 */
package com.zaldetra.myit.knowledgearticle.component;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.spice.util.ApacheHttpClient;
import com.zaldetra.myit.util.LaunchHelper;
import com.zaldetra.myit.util.PreferencesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;

public class MyItWebViewUtils {
  private static final String LOG_TAG = MyItWebViewUtils.class.getSimpleName();
  private static final String KNOWLEDGE_TICKET_TYPE = "knowledge";


  public static void applyCookie() {
    CookieManager cookieManager = CookieManager.getInstance();
    final Object storeObj = ApacheHttpClient.httpBasicContext.getAttribute(ClientContext.COOKIE_STORE);
    final PreferencesManager pm = MyitApplication.getPreferencesManager();
    // A missing attribute, or one that is not a CookieStore, copies nothing.
    if (storeObj instanceof CookieStore) {
      CookieStore cookieStore = (CookieStore) storeObj;
      List<Cookie> cookies = cookieStore.getCookies();

      for (Cookie cookie : cookies) {
        // Only name and value are copied, each set against the REST URL.
        String theCookie = cookie.getName() + "=" + cookie.getValue();
        cookieManager.setCookie(pm.getRestUrl(), theCookie);
      }
    }
  }

  public static void openTicket(String query, Context context) {
    Log.d(LOG_TAG, "openTicket: " + query);

    // Example: "/knowledge/123/F" becomes "knowledge/123/F" and splits into type "knowledge", ID
    // "123" and form "F"; paths with fewer than three segments do nothing and extra segments are
    // dropped.
    String cleanUrl = query.startsWith("/") ? query.substring(1, query.length()) : query;
    String[] parts = cleanUrl.split("/");
    if (parts.length > 2) {
      String ticketType = parts[0];
      String ticketID = parts[1];
      String formName = parts[2];

      // The type match ignores case, so "Knowledge" also opens the article.
      if (ticketType.equalsIgnoreCase(KNOWLEDGE_TICKET_TYPE)) {
        LaunchHelper.showRkm(context, formName, ticketID);
      } else {
        Log.w(LOG_TAG, "Can't open resource: Unknown ticket type: " + ticketType);
      }
    }
  }

  public static String getKnowledgeViewerHtml(Context context, String pagePath) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(context.getAssets().open(pagePath), "UTF-8"));

      String line;
      StringBuilder builder = new StringBuilder();
      // readLine drops line terminators, so lines are joined with no separator between them.
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }

      return builder.toString();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ex) {
          Log.e(LOG_TAG, ex.toString());
        }
      }
    }

    // Reached only after an IOException; callers get null and must handle it.
    return null;
  }
}
