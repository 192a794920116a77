/*
 * Exercises global search, the support screen, knowledge articles and the web page screen through
 * Robolectric, checking both what each screen shows and the requests the server recorded. Before
 * each test a server is started, and after each test it is finished. Each test then logs in to get
 * MainActivity and moves through the app with menu picks, typed queries and row clicks. Where a
 * screen starts another, the test takes the started Intent and builds the next activity from it.
 * Some tests add routes or edit the server's JSON state to steer error and update paths. The
 * helpers read the shared main field, so each test must log in before calling them.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldetra.myit.activities.ContactITActivity;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.activities.HowToQuickPickActivity;
import com.zaldetra.myit.activities.KnowledgeArticleFeedbackActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.RKMPreviewActivity;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.activities.WebViewActivity;
import com.zaldetra.myit.error.ErrorActivity;
import com.zaldetra.myit.knowledgearticle.KnowledgeArticleActivity;
import com.zaldetra.myit.knowledgearticle.fragments.KnowledgeArticleAttachmentsFragment;
import com.zaldetra.myit.knowledgearticle.fragments.KnowledgeRelatedArticlesFragment;
import com.zaldetra.myit.knowledgearticle.tabs.KnowledgeCommentsFragment;
import com.zaldetra.myit.knowledgearticle.tabs.KnowledgeResourcesFragment;
import com.zaldetra.myit.vo.MenuObject;
import com.zaldetra.myit.stubserver.StubServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Search, support and knowledge: the superbox's global search, the support screen (knowledge
 * search, how-tos, contact IT), a knowledge article (content, attachments, related and similar
 * articles, rating, comments, feedback, preview) and links opened in the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    /**
     * The knowledge article id that the "vpn" search row opens; the rating, comment, share and
     * feedback checks build their request paths from it.
     */
    private static final String ARTICLE = "KBA00000101";

    /**
     * Assigned anew before every test and handed back after it, so each test starts from a server
     * obtained in setUp.
     */
    private StubServer server;
    /**
     * Set by each test's logIn call; pickMenuItem, installApp, openSuperbox and the search helpers
     * all read it, so they fail if a test calls them before logging in.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Running before logIn lets a test register an error route before the app sends its first
        // request, as supportSearchServerErrorEndsTheSearch does.
        server = AppTestHelper.startServer();
    }

    @After
    public void tearDown() {
        AppTestHelper.finish(server);
    }

    @Test
    public void globalSearchFindsItemsAndArticlesAndOpensOne() {
        // Types "reset" into the superbox and waits for the article row. It then checks the item
        // row, which result categories are enabled, the term the server received, and that
        // clicking the article starts the article screen for KBA00000103.
        main = AppTestHelper.logIn(server);
        SuperboxActivity box = openSuperbox();
        ((EditText) box.findViewById(R.id.txtPost)).setText("reset");
        ListView results = (ListView) box.findViewById(R.id.lstSearch);
        // Only the article row is waited for; the password item row on the next line is asserted
        // after that wait.
        waitFor(() -> rowWithTextOrMinus(results, "Reset your password") >= 0);

        assertTrue(rowWithTextOrMinus(results, "Reset my password") >= 0);
        assertTrue(box.findViewById(R.id.search_results_items).isEnabled());
        assertTrue(box.findViewById(R.id.search_results_resources).isEnabled());
        assertFalse(box.findViewById(R.id.search_results_users).isEnabled());
        // received lists the recorded requests for a method and path; get(0) is the first of them,
        // and query reads one of its parameters.
        assertEquals("reset", server.received("GET", "dwp/rest/v2/global_search").get(0).query("term"));

        int article = rowWithTextOrMinus(results, "Reset your password");
        // The row view comes straight from the adapter, and the row index is passed as both
        // position and id, so no layout pass is needed before the click.
        results.performItemClick(results.getAdapter().getView(article, null, results), article, article);
        // getNextStartedActivity removes the recorded Intent without launching anything, so only
        // its target class and extras are checked here.
        Intent intent = shadowOf(box).getNextStartedActivity();
        assertEquals(KnowledgeArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("KBA00000103", intent.getStringExtra("id"));
    }

    @Test
    public void globalSearchWaitsForThreeCharacters() {
        // Enters "an" and then "ann". Exactly one global_search request must be recorded, which
        // shows that the two-letter text sent none.
        main = AppTestHelper.logIn(server);
        SuperboxActivity box = openSuperbox();
        ((EditText) box.findViewById(R.id.txtPost)).setText("an");
        // idle() runs between the two edits, so the two-letter text is not simply replaced within
        // the same step before anything can react to it.
        idle();
        ((EditText) box.findViewById(R.id.txtPost)).setText("ann");
        ListView results = (ListView) box.findViewById(R.id.lstSearch);
        waitFor(() -> rowWithTextOrMinus(results, "Ann Hill") >= 0);

        // A count of 1 means only the three-letter query reached the server.
        assertEquals(1, server.received("GET", "dwp/rest/v2/global_search").size());
        assertTrue(box.findViewById(R.id.search_results_users).isEnabled());
    }

    @Test
    public void supportKnowledgeSearchOpensArticleAndRequest() {
        // Opens the VPN article from the support search and checks its title, body and rating. It
        // then runs a second search on the same main screen and opens a service request from the
        // results.
        main = AppTestHelper.logIn(server);
        KnowledgeArticleActivity article = openArticleFromSupportSearch("vpn");

        waitFor(() -> "Connect to the VPN from home".equals(text(article, R.id.knowledgeTitleResizable)));
        // The article body is read from the data of the last loadDataWithBaseURL call, not from a
        // loaded URL.
        String page = shadowOf((WebView) article.findViewById(R.id.knowledgeContentView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Start the VPN client"));
        // waitForText waits only until the text contains "of", then returns the whole text, so the
        // full rating line can be compared.
        assertEquals("4 of 5 found this helpful", waitForText(article, R.id.usefulCount, "of"));

        ListView results = supportSearch("laptop");
        waitFor(() -> rowWithTextOrMinus(results, "Report a broken laptop") >= 0);
        int howTo = rowWithTextOrMinus(results, "Print from your laptop");
        assertTrue(howTo >= 0);
        // Equal indexes for the title and the URL show that both appear in one row, because
        // rowWithTextOrMinus returns the first row containing the text.
        assertEquals(howTo, rowWithTextOrMinus(results, "https://help.example.com/howto/print"));
        int srd = rowWithTextOrMinus(results, "Report a broken laptop");
        // The service request row also shows its category, so the title and "Hardware" resolve to
        // the same index.
        assertEquals(srd, rowWithTextOrMinus(results, "Hardware"));
        results.performItemClick(results.getAdapter().getView(srd, null, results), srd, srd);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateServiceRequestActivity.class.getName(), create.getComponent().getClassName());
        // The create screen receives the service request's id under the "srd_id" extra.
        assertEquals("SRD001", create.getStringExtra("srd_id"));
    }

    @Test
    public void supportSearchServerErrorEndsTheSearch() {
        // The route is set before logIn so the app's very first knowledge search already gets the
        // 500 reply.
        server.route("POST", "dwp/rest/knowledgesearch/full",
                request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        main = AppTestHelper.logIn(server);
        pickMenuItem("Support");
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("vpn", false);
        // Waiting until the request is recorded makes sure the progress check below comes after
        // the search started, not before it.
        waitFor(() -> !server.received("POST", "dwp/rest/knowledgesearch/full").isEmpty());

        waitFor(() -> main.findViewById(R.id.search_progress).getVisibility() == View.GONE);
        // The assertion is only "not VISIBLE", so a results list that is INVISIBLE or GONE both
        // pass.
        assertFalse(main.findViewById(R.id.search_results_list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void supportHowToOpensServerMadePage() {
        main = AppTestHelper.logIn(server);
        pickMenuItem("Support");
        View assistance = main.findViewById(R.id.assistance_listview);
        // The assistance list is filled only once refreshing stops; searching for "How to" before
        // then could return -1.
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) main
                .findViewById(R.id.assistance_swiperefreshlayout)).isRefreshing());
        ListView list = (ListView) assistance;
        int howTo = rowWithTextOrMinus(list, "How to");
        list.performItemClick(list.getAdapter().getView(howTo, null, list), howTo, howTo);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HowToQuickPickActivity.class.getName(), intent.getComponent().getClassName());
        HowToQuickPickActivity quickPick = Robolectric.buildActivity(HowToQuickPickActivity.class, intent).setup().get();
        ListView howTos = (ListView) quickPick.findViewById(android.R.id.list);
        waitFor(() -> rowWithTextOrMinus(howTos, "Set up email on your phone") >= 0);
        // The quick pick lists only some how-tos, and this title must be missing from it.
        assertEquals(-1, rowWithTextOrMinus(howTos, "Book a meeting room"));

        int row = rowWithTextOrMinus(howTos, "Set up email on your phone");
        howTos.performItemClick(howTos.getAdapter().getView(row, null, howTos), row, row);
        Intent page = shadowOf(quickPick).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webView);
        // The web page screen loads the how-to as HTML data, so the test waits for a
        // loadDataWithBaseURL call and not for a URL load.
        waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);

        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Open the mail app"));
        // The page is fetched by howToId; the clicked row "Set up email on your phone" must send
        // HT002.
        assertEquals("HT002", server.received("GET", "dwp/rest/HowToServerUrl").get(0).query("howToId"));
    }

    @Test
    public void howToQuickPickFollowsNewDataAfterTheUserComesBack() {
        main = AppTestHelper.logIn(server);
        pickMenuItem("Support");
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) main
                .findViewById(R.id.assistance_swiperefreshlayout)).isRefreshing());
        ListView list = (ListView) main.findViewById(R.id.assistance_listview);
        int howTo = rowWithTextOrMinus(list, "How to");
        list.performItemClick(list.getAdapter().getView(howTo, null, list), howTo, howTo);
        ActivityController<HowToQuickPickActivity> quickPick = Robolectric.buildActivity(HowToQuickPickActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView howTos = (ListView) quickPick.get().findViewById(android.R.id.list);
        waitFor(() -> rowWithTextOrMinus(howTos, "Set up email on your phone") >= 0);

        // the user goes to another screen and comes back; meanwhile a how-to leaves the quick pick
        quickPick.pause().stop().restart().start().resume();
        // Edits the server's knowledge state in place, so later responses carry includeInPickList
        // 0 for that one how-to.
        for (JsonElement item : server.state("knowledge").getAsJsonArray("howtos")) {
            if ("Set up email on your phone".equals(item.getAsJsonObject().get("name").getAsString())) {
                item.getAsJsonObject().addProperty("includeInPickList", 0);
            }
        }
        // Going to Home and back to Support makes the support data be requested again while the
        // quick pick stays open.
        pickMenuItem(main.getString(R.string.menu_home));
        pickMenuItem("Support");

        // the sync empties the table before it fills it again, so both hold only once it is filled
        waitFor(() -> rowWithTextOrMinus(howTos, "Set up email on your phone") < 0
                && rowWithTextOrMinus(howTos, "Print from your laptop") >= 0);
    }

    @Test
    public void supportContactIT() {
        main = AppTestHelper.logIn(server);
        pickMenuItem("Support");
        // The contact info is waited for by its form name, and the refresh end is waited for as
        // well, so the button's screen has its data when it opens.
        waitFor(() -> !server.searches("MYIT_CONTACT_INFO").isEmpty());
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) main
                .findViewById(R.id.assistance_swiperefreshlayout)).isRefreshing());
        main.findViewById(R.id.contactIT).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactITActivity.class.getName(), intent.getComponent().getClassName());
        ContactITActivity contact = Robolectric.buildActivity(ContactITActivity.class, intent).setup().get();
        waitFor(() -> "The service desk answers from 8:00 to 18:00.".equals(text(contact, R.id.messageTextView)));
        assertEquals("https://help.example.com", text(contact, R.id.urlButton));
        ListView phones = (ListView) contact.findViewById(android.R.id.list);
        // drawn down to the last row, as on a device
        waitFor(() -> rowWithTextOrMinus(phones, "+1 555 0100") == 0 && rowWithTextOrMinus(phones, "+1 555 0142") == 1);

        // A dial handler for tel: URIs and the CALL_PHONE grant are both set up before the click,
        // so the dial Intent can be started and recorded.
        IntentFilter dialer = new IntentFilter(Intent.ACTION_DIAL);
        dialer.addDataScheme("tel");
        installApp(dialer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Unlike the other clicks, this uses the laid-out child at position 0, which the wait
        // above made sure is drawn.
        phones.performItemClick(phones.getChildAt(0), 0, 0);
        // The number is passed as it is shown, spaces included, after the "tel:" scheme.
        assertEquals("tel:+1 555 0100", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void articleResourcesRatingAndComment() throws Exception {
        main = AppTestHelper.logIn(server);
        KnowledgeArticleActivity article = openArticleFromSupportSearch("vpn");
        // fragment() returns only fragments that already have a view, so this waits until both
        // panes have been drawn.
        waitFor(() -> fragment(article, KnowledgeArticleAttachmentsFragment.class) != null
                && fragment(article, KnowledgeRelatedArticlesFragment.class) != null);

        ListView attachments = (ListView) fragment(article, KnowledgeArticleAttachmentsFragment.class).getView()
                .findViewById(R.id.attachments);
        waitFor(() -> rowWithTextOrMinus(attachments, "vpn-setup.txt") >= 0);
        // Without a handler for text/plain and mounted, writable storage, there is nothing for the
        // downloaded attachment to be opened with.
        installTextViewer();
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        // The viewer starts only after the download, so the test peeks until an Intent appears
        // before taking it.
        waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        assertEquals("RKM", server.received("GET", "dwp/rest/myit/attachment/file/knowledge").get(0).query("dataSourceId"));
        ListView related = (ListView) fragment(article, KnowledgeRelatedArticlesFragment.class).getView()
                .findViewById(R.id.relatedArticlesList);
        waitFor(() -> rowWithTextOrMinus(related, "VPN gateways and their regions") >= 0);

        View resources = fragment(article, KnowledgeResourcesFragment.class).getView();
        resources.findViewById(R.id.yes).performClick();
        // One "yes" raises both numbers by one: 4 of 5 becomes 5 of 6.
        waitFor(() -> "5 of 6 found this helpful".equals(text(article, R.id.usefulCount)));
        assertEquals(1, server.received("PUT", "dwp/rest/myit/knowledge/useCount/RKM/" + ARTICLE).size());

        View comments = fragment(article, KnowledgeCommentsFragment.class).getView();
        ((EditText) comments.findViewById(R.id.commentText)).setText("Worked for me");
        comments.findViewById(R.id.postComment).performClick();
        // The comment counts as added only once the app shows its success toast.
        waitFor(() -> main.getString(R.string.comment_was_added).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Worked for me",
                server.received("PUT", "dwp/rest/myit/knowledge/worknote/" + ARTICLE).get(0).jsonObject().get("worknote").getAsString());

        // The preview button sits inside the first related row; the row is built by the adapter,
        // and its button is clicked directly.
        View preview = related.getAdapter().getView(0, null, related).findViewById(R.id.preview_button);
        preview.performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(RKMPreviewActivity.class.getName(), intent.getComponent().getClassName());
        RKMPreviewActivity previewScreen = Robolectric.buildActivity(RKMPreviewActivity.class, intent).setup().get();
        waitFor(() -> "VPN gateways and their regions".equals(text(previewScreen, R.id.knowledgeTitleFull)));
        // The preview fetches the related article KBA00000102 with preventIncrement set to "true".
        assertEquals("true", server.received("GET", "dwp/rest/myit/knowledge/RKM/KBA00000102").get(0).query("preventIncrement"));
    }

    @Test
    public void articleWithoutAttachmentListStillShowsRatingAndResources() {
        // Only the attachment info request fails; every other article request is answered
        // normally.
        server.route("GET", "dwp/rest/myit/attachment/info/knowledge/{providerSourceName}/{id}",
                request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        main = AppTestHelper.logIn(server);
        KnowledgeArticleActivity article = openArticleFromSupportSearch("vpn");

        // Rating and related articles must still appear when the attachment list cannot be loaded.
        assertEquals("4 of 5 found this helpful", waitForText(article, R.id.usefulCount, "of"));
        waitFor(() -> fragment(article, KnowledgeRelatedArticlesFragment.class) != null);
        // This is checked after the related pane exists, so the attachments fragment has had its
        // chance to be shown and is still absent.
        assertEquals(null, fragment(article, KnowledgeArticleAttachmentsFragment.class));
    }

    @Test
    public void articleShareCopiesTheLink() {
        main = AppTestHelper.logIn(server);
        KnowledgeArticleActivity article = openArticleFromSupportSearch("vpn");
        waitFor(() -> "Connect to the VPN from home".equals(text(article, R.id.knowledgeTitleResizable)));
        shadowOf(article).clickMenuItem(R.id.share_link);
        waitFor(() -> main.getString(R.string.deep_link_url_was_copied).equals(ShadowToast.getTextOfLatestToast()));

        ClipboardManager clipboard = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.baseUrl() + "share/RKM/" + ARTICLE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ARTICLE, server.received("POST", "dwp/rest/sharehyperlink").get(0).jsonObject().get("resourceId").getAsString());
    }

    @Test
    public void articleShareRefusedByTheServerSaysSo() {
        server.route("POST", "dwp/rest/sharehyperlink", request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        main = AppTestHelper.logIn(server);
        KnowledgeArticleActivity article = openArticleFromSupportSearch("vpn");
        waitFor(() -> "Connect to the VPN from home".equals(text(article, R.id.knowledgeTitleResizable)));
        // Counting toasts before the click keeps an earlier toast from satisfying the wait below.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(article).clickMenuItem(R.id.share_link);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);

        // A failed share gives the generic network error toast and leaves the clipboard empty.
        assertEquals(main.getString(R.string.error_network_unknown), ShadowToast.getTextOfLatestToast());
        assertFalse(((ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void articleFeedbackNeedsAReason() {
        main = AppTestHelper.logIn(server);
        KnowledgeArticleActivity article = openArticleFromSupportSearch("vpn");
        Toolbar toolbar = (Toolbar) article.findViewById(R.id.toolbar);
        // The feedback menu item becomes visible only after the article has loaded, so it is
        // waited for before clicking.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_article_feedback).isVisible());
        shadowOf(article).clickMenuItem(R.id.action_article_feedback);
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(KnowledgeArticleFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        KnowledgeArticleFeedbackActivity feedback = Robolectric.buildActivity(KnowledgeArticleFeedbackActivity.class, intent)
                .setup().get();
        // idle() lets the work queued by setup finish before the Send item's state is read.
        idle();

        // Send stays disabled until a reason is chosen.
        assertFalse(shadowOf(feedback).getOptionsMenu().findItem(R.id.action_send).isEnabled());
        RadioGroup reasons = (RadioGroup) feedback.findViewById(R.id.answers_radio_group);
        // There are three reasons; the second one (index 1) is sent as rank code 2.
        assertEquals(3, reasons.getChildCount());
        ((RadioButton) reasons.getChildAt(1)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.text_answer_edit_text)).setText("Step 2 differs");
        assertTrue(shadowOf(feedback).getOptionsMenu().findItem(R.id.action_send).isEnabled());
        shadowOf(feedback).clickMenuItem(R.id.action_send);
        waitFor(() -> !server.received("POST", "dwp/rest/myit/knowledge/feedback/RKM/" + ARTICLE).isEmpty());

        JsonObject sent = server.received("POST", "dwp/rest/myit/knowledge/feedback/RKM/" + ARTICLE).get(0).jsonObject();
        assertEquals(2, sent.getAsJsonObject("rank").get("code").getAsInt());
        assertEquals("Step 2 differs", sent.get("details").getAsString());
        // The success message may be in any text view under content_view, so hasText searches the
        // whole subtree.
        waitFor(() -> hasText(feedback.findViewById(R.id.content_view),
                feedback.getString(R.string.knowledge_article_feedback_success_message)));
    }

    @Test
    public void linkInArticleOpensInWebPageScreen() {
        main = AppTestHelper.logIn(server);
        KnowledgeArticleActivity article = openArticleFromSupportSearch("vpn");
        WebView content = (WebView) article.findViewById(R.id.knowledgeContentView);
        waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);

        // The article page's own WebViewClient is asked about the link, as if the user had tapped
        // it in the content.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://help.example.com/vpn");
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The web page screen loads the link as a URL, not as HTML data.
        assertEquals("https://help.example.com/vpn", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void articleGoneFromServerShowsError() {
        main = AppTestHelper.logIn(server);
        pickMenuItem("Support");
        ListView results = supportSearch("password");
        // Removes the third article from the server's data after the results are listed. The test
        // relies on it being the one that row 0 opens, so that article is requested only after it
        // is gone.
        server.state("knowledge").getAsJsonArray("articles").remove(2);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        KnowledgeArticleActivity article = Robolectric.buildActivity(KnowledgeArticleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The article screen finishes itself and starts ErrorActivity instead of showing content.
        waitFor(article::isFinishing);
        assertEquals(ErrorActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveHelpOpensTheChatPage() {
        // The chat feature is added to the core features before logIn, so the menu built after
        // login contains "Live Help".
        JsonObject chat = new JsonObject();
        chat.addProperty("id", "FS-CHAT");
        chat.addProperty("name", "VAChat");
        chat.addProperty("enabled", true);
        chat.addProperty("landingPage", false);
        chat.addProperty("hasUi", true);
        // metaData is a JSON string nested inside the feature object and carries the chat start
        // URL.
        chat.addProperty("metaData", "{\"vaChatUrl\": \"https://chat.example.com/eschat/start\"}");
        server.state("core").getAsJsonArray("features").add(chat);
        main = AppTestHelper.logIn(server);

        pickMenuItem("Live Help");
        WebView page = (WebView) main.findViewById(R.id.webView);
        // The loaded URL is the metaData URL with its last segment "start" replaced by "login",
        // plus the query m=uid, redirectOnSuccess=true and uid set to the logged-in user.
        assertEquals("https://chat.example.com/eschat/login?m=uid&redirectOnSuccess=true&uid=" + AppTestHelper.USER,
                shadowOf(page).getLastLoadedUrl());
    }

    // ---- helpers

    /** Mounted external storage and an app that views text files, as a device would have. */
    private void installTextViewer() throws Exception {
        // Registers a text/plain viewer, mounts external storage with a public directory, and
        // grants both storage permissions.
        installApp(new IntentFilter(Intent.ACTION_VIEW, "text/plain"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** An app that takes the filter's intents, as a device would have. */
    private void installApp(IntentFilter filter) {
        // addActivityIfNotPresent keeps a second call from adding the component twice; each call
        // only adds another filter to it.
        ComponentName app = new ComponentName("org.example.app", "org.example.app.MainActivity");
        ShadowPackageManager packageManager = shadowOf(main.getPackageManager());
        packageManager.addActivityIfNotPresent(app);
        // Implicit Intents resolve only to filters in CATEGORY_DEFAULT, so the category is added
        // here and callers need not add it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(app, filter);
    }

    /** Opens the superbox from the feed's "post" field (Updates). */
    private SuperboxActivity openSuperbox() {
        // The post field is on the Home feed, so Home is picked first.
        pickMenuItem(main.getString(R.string.menu_home));
        main.findViewById(R.id.labPost).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SuperboxActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SuperboxActivity.class, intent).setup().get();
    }

    /** Types the query into the support screen's search field and waits for the results list. */
    private ListView supportSearch(String query) {
        ((SearchView) main.findViewById(R.id.search_view)).setQuery(query, false);
        // findViewById can return null before the search results view exists, so null is checked
        // first to keep the condition from throwing.
        waitFor(() -> main.findViewById(R.id.search_results_list) != null
                && main.findViewById(R.id.search_results_list).getVisibility() == View.VISIBLE);
        return (ListView) main.findViewById(R.id.search_results_list);
    }

    private KnowledgeArticleActivity openArticleFromSupportSearch(String query) {
        pickMenuItem("Support");
        ListView results = supportSearch(query);
        // Always clicks the "Connect to the VPN from home" row, whatever the query, so callers
        // pass a query that lists it.
        int row = rowWithTextOrMinus(results, "Connect to the VPN from home");
        results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ARTICLE, intent.getStringExtra("id"));
        // Checks that the click targets the article screen with ARTICLE before building that
        // screen.
        return Robolectric.buildActivity(KnowledgeArticleActivity.class, intent).setup().get();
    }

    private void pickMenuItem(String name) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matches MenuObject.name exactly, not the row's displayed text.
            if (name.equals(((MenuObject) menu.getAdapter().getItem(i)).name)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // idle() after the click lets the chosen screen be set up before the caller looks
                // up its views.
                idle();
                return;
            }
        }
        // A missing entry fails the test with its name, rather than returning without a click.
        throw new AssertionError("no menu item " + name);
    }

    private static <T extends Fragment> T fragment(KnowledgeArticleActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    /** The shown fragment of the type, looked for in the manager and in its fragments' own (child) managers. */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Depth first: a fragment is checked before its children, and the first match with a view
        // wins.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            // The search goes into a child manager only for fragments that are added.
            T child = fragment.isAdded() ? fragment(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String waitForText(Activity activity, int id, String part) {
        // Waits for the part, then reads the text again, so the caller gets the full text, not
        // just the part.
        waitFor(() -> text(activity, id).contains(part));
        return text(activity, id);
    }

    /** The position of the first row that shows the text, -1 if none. */
    private static int rowWithTextOrMinus(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter ends the loop at once, and the method returns -1.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, so rows that are not on screen are
            // found too, and no layout is needed.
            if (hasText(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasText(View view, String text) {
        // Matches substrings case-sensitively. EditText and Button extend TextView, so their text
        // counts too.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child, so text nested at any depth in a row is found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
