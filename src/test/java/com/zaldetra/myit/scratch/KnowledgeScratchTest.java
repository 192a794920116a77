package com.zaldetra.myit.scratch;

import static com.zaldetra.myit.AppTestHelper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldetra.myit.MyitApplication;
import com.zaldetra.myit.R;
import com.zaldetra.myit.AppTestHelper;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleActivity;
import com.zaldetra.myit.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Temporary (knowledge helper): screens without the login, while the login is being built. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeScratchTest {
    @Test
    public void article() throws Exception {
        StubServer server = AppTestHelper.startServer();
        MyitApplication.getPreferencesManager().setServer(server.getHost());
        MyitApplication.getPreferencesManager().setPort(String.valueOf(server.getPort()));
        MyitApplication.getPreferencesManager().setUrlHttp();
        MyitApplication.getPreferencesManager().setUserLogin("allen");
        Intent intent = new Intent().setClassName("com.zaldetra.myit", KnowledgeArticleActivity.class.getName())
                .putExtra("providerSourceName", "RKM").putExtra("id", "KBA00000101");
        KnowledgeArticleActivity a = Robolectric.buildActivity(KnowledgeArticleActivity.class, intent).setup().get();
        try {
            waitFor(() -> ((TextView) a.findViewById(R.id.usefulCount)).getText().length() > 0);
            System.out.println("TITLE " + ((TextView) a.findViewById(R.id.knowledgeTitleResizable)).getText());
            System.out.println("PAGE " + shadowOf((WebView) a.findViewById(R.id.knowledgeContentView)).getLastLoadDataWithBaseURL().data);
            Thread.sleep(1000);
            AppTestHelper.idle();
            for (Object f : a.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
            com.zaldetra.myit.knowledgearticle.tabs.KnowledgeCommentsFragment c = null;
            for (Object f : a.getSupportFragmentManager().getFragments()) if (f instanceof com.zaldetra.myit.knowledgearticle.tabs.KnowledgeCommentsFragment) c = (com.zaldetra.myit.knowledgearticle.tabs.KnowledgeCommentsFragment) f;
            android.view.View cv = c.getView();
            ((android.widget.EditText) cv.findViewById(R.id.commentText)).setText("Worked for me");
            cv.findViewById(R.id.postComment).performClick();
            Thread.sleep(1500); AppTestHelper.idle();
            System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            com.zaldetra.myit.knowledgearticle.tabs.KnowledgeResourcesFragment r = null;
            for (Object f : a.getSupportFragmentManager().getFragments()) if (f instanceof com.zaldetra.myit.knowledgearticle.tabs.KnowledgeResourcesFragment) r = (com.zaldetra.myit.knowledgearticle.tabs.KnowledgeResourcesFragment) f;
            r.getView().findViewById(R.id.yes).performClick();
            Thread.sleep(1500); AppTestHelper.idle();
            System.out.println("USEFUL " + ((TextView) a.findViewById(R.id.usefulCount)).getText());
            System.out.println("MENU " + shadowOf(a).getOptionsMenu());
            shadowOf(a).clickMenuItem(R.id.action_article_feedback);
            Intent fi = shadowOf(a).getNextStartedActivity();
            System.out.println("FEEDBACK INTENT " + fi);
            com.zaldetra.myit.activities.KnowledgeArticleFeedbackActivity fb = Robolectric.buildActivity(com.zaldetra.myit.activities.KnowledgeArticleFeedbackActivity.class, fi).setup().get();
            AppTestHelper.idle();
            System.out.println("SEND ENABLED " + shadowOf(fb).getOptionsMenu().findItem(R.id.action_send).isEnabled());
            android.widget.RadioGroup rg = (android.widget.RadioGroup) fb.findViewById(R.id.answers_radio_group);
            ((android.widget.RadioButton) rg.getChildAt(1)).setChecked(true);
            fb.invalidateOptionsMenu(); AppTestHelper.idle();
            System.out.println("SEND ENABLED " + shadowOf(fb).getOptionsMenu().findItem(R.id.action_send).isEnabled());
            shadowOf(fb).clickMenuItem(R.id.action_send);
            Thread.sleep(1500); AppTestHelper.idle();
        } finally {
            for (StubServer.Request r : server.requests()) System.out.println("REQ " + r);
            server.stop();
        }
    }

    @Test
    public void howToAndContacts() throws Exception {
        StubServer server = AppTestHelper.startServer();
        MyitApplication.getPreferencesManager().setServer(server.getHost());
        MyitApplication.getPreferencesManager().setPort(String.valueOf(server.getPort()));
        MyitApplication.getPreferencesManager().setUrlHttp();
        MyitApplication.getPreferencesManager().setUserLogin("allen");
        try {
            com.zaldetra.myit.data.network.RestApiServiceManager.createRestApiService(server.baseUrl());
            final boolean[] done = new boolean[2];
            com.zaldetra.myit.data.provider.DataProvider dp = com.zaldetra.myit.data.provider.DataProviderFactory.create();
            dp.howTo(new com.zaldetra.myit.data.DataListener<java.util.List<com.zaldetra.myit.data.model.HowTo>>() {
                public void onSuccess(java.util.List<com.zaldetra.myit.data.model.HowTo> l) { done[0] = true; }
                public void onError(com.zaldetra.myit.data.ErrorCode e) { System.out.println("ERR " + e); done[0] = true; }
            });
            dp.contactInfo(new com.zaldetra.myit.data.DataListener<java.util.List<com.zaldetra.myit.data.model.ContactInfo>>() {
                public void onSuccess(java.util.List<com.zaldetra.myit.data.model.ContactInfo> l) { done[1] = true; }
                public void onError(com.zaldetra.myit.data.ErrorCode e) { System.out.println("ERR " + e); done[1] = true; }
            });
            waitFor(() -> done[0] && done[1]);
            Intent qi = new Intent().setClassName("com.zaldetra.myit", com.zaldetra.myit.activities.HowToQuickPickActivity.class.getName())
                    .putExtra("selection", "INCLUDEINPICKLIST = 1").putExtra("sort_order", "QUICKPICKORDER");
            com.zaldetra.myit.activities.HowToQuickPickActivity q = Robolectric.buildActivity(com.zaldetra.myit.activities.HowToQuickPickActivity.class, qi).setup().get();
            android.widget.ListView lv = (android.widget.ListView) q.findViewById(android.R.id.list);
            waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
            for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println("ROW " + ((com.zaldetra.myit.fragments.HowToListFragment.DataItem) lv.getAdapter().getItem(i)).getName());
            lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
            Intent wi = shadowOf(q).getNextStartedActivity();
            System.out.println("WEB INTENT " + wi + " " + wi.getExtras());
            com.zaldetra.myit.activities.WebViewActivity w = Robolectric.buildActivity(com.zaldetra.myit.activities.WebViewActivity.class, wi).setup().get();
            WebView wv = (WebView) w.findViewById(R.id.webView);
            waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
            System.out.println("WEB " + shadowOf(wv).getLastLoadDataWithBaseURL().data + " title " + w.getTitle());
            q.findViewById(R.id.viewAll).performClick();
            Intent all = shadowOf(q).getNextStartedActivity();
            com.zaldetra.myit.activities.HowToActivity h = Robolectric.buildActivity(com.zaldetra.myit.activities.HowToActivity.class, all).setup().get();
            android.widget.ListView hl = (android.widget.ListView) h.findViewById(android.R.id.list);
            waitFor(() -> hl.getAdapter() != null && hl.getAdapter().getCount() > 3);
            for (int i = 0; i < hl.getAdapter().getCount(); i++) System.out.println("ALL " + ((com.zaldetra.myit.fragments.HowToListFragment.DataItem) hl.getAdapter().getItem(i)).getName());
            Intent ci = new Intent().setClassName("com.zaldetra.myit", com.zaldetra.myit.activities.ContactITActivity.class.getName()).putExtra("contacts_type_key", 1);
            com.zaldetra.myit.activities.ContactITActivity c = Robolectric.buildActivity(com.zaldetra.myit.activities.ContactITActivity.class, ci).setup().get();
            waitFor(() -> ((TextView) c.findViewById(R.id.messageTextView)).getText().length() > 0);
            System.out.println("CONTACT " + ((TextView) c.findViewById(R.id.messageTextView)).getText() + " / " + ((TextView) c.findViewById(R.id.urlButton)).getText() + " title " + c.getTitle());
            android.widget.ListView pl = (android.widget.ListView) c.findViewById(android.R.id.list);
            waitFor(() -> pl.getAdapter() != null && pl.getAdapter().getCount() > 0);
            System.out.println("PHONE " + ((TextView) pl.getAdapter().getView(0, null, pl).findViewById(R.id.phoneTextView)).getText());
            Intent pi = new Intent().setClassName("com.zaldetra.myit", com.zaldetra.myit.activities.RKMPreviewActivity.class.getName()).putExtra("providerSourceName", "RKM").putExtra("id", "KBA00000102");
            com.zaldetra.myit.activities.RKMPreviewActivity p = Robolectric.buildActivity(com.zaldetra.myit.activities.RKMPreviewActivity.class, pi).setup().get();
            waitFor(() -> ((TextView) p.findViewById(R.id.knowledgeTitleFull)).getText().length() > 0);
            System.out.println("PREVIEW " + ((TextView) p.findViewById(R.id.knowledgeTitleFull)).getText() + " url " + shadowOf((WebView) p.findViewById(R.id.knowledgeContentView)).getLastLoadedUrl());
        } finally {
            for (StubServer.Request r : server.requests()) System.out.println("REQ " + r);
            server.stop();
        }
    }
}
