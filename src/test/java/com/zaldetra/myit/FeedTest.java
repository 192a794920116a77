/*
 * Robolectric tests of the feed screens, each run against a StubServer whose seeded JSON state can
 * be edited before login. setUp starts the server and logs in to get MainActivity; most tests open
 * the feed through the side menu, find a row by its visible text, click it, build the next
 * activity from the intent MainActivity started, and check both the views and the requests the
 * server recorded. Server work completes asynchronously, so checks are written as conditions
 * handed to waitFor, and row lookups scan the adapter again on every call instead of caching
 * positions. Each test leaves the server to AppTestHelper.finish in tearDown.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldetra.myit.activities.ActivityFeedPostDetailActivity;
import com.zaldetra.myit.activities.ApprovalDetailsActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.NotificationsListActivity;
import com.zaldetra.myit.activities.ShareFeedItemActivity;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.comments.CommentActivity;
import com.zaldetra.myit.comments.message.ReopenMessageActivity;
import com.zaldetra.myit.data.model.AttachmentInfo;
import com.zaldetra.myit.data.model.request.PostToFeedRequest;
import com.zaldetra.myit.fragments.ActivityFeedFragment;
import com.zaldetra.myit.vo.MenuObject;
import com.zaldetra.myit.stubserver.StubServer;
import com.zaldetra.myit.survey.SurveyActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The activity feed (menu item Updates): its items, a post's details with comments and likes,
 * sharing, notifications and surveys, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * TestName lets setUp know which test is about to run, so the extra seed data goes only to the
     * paging test.
     */
    @Rule
    public TestName test = new TestName();

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestHelper.startServer();
        // The state is edited before logIn, so the app meets the 40 extra posts from its first
        // fetch onward.
        if (test.getMethodName().equals("scrollingToTheEndLoadsOlderPosts")) {
            // 40 posts older than the seed's (copies of its own post): the feed has more pages
            JsonArray items = server.state("feed").getAsJsonArray("items");
            for (int i = 1; i <= 40; i++) {
                // Each copy is a deep copy of item 1, so the changed id, text and date do not
                // alter the seeded item. The date falls as i grows: i = 1 gives 1599999999999 and
                // i = 40 gives 1599999999960, so post 40 sorts last.
                JsonObject post = items.get(1).getAsJsonObject().deepCopy();
                post.addProperty("id", "OLD" + i);
                post.addProperty("feedText", "Older post " + i);
                post.addProperty("modifiedDate", 1600000000000L - i);
                items.add(post);
            }
        }
        main = AppTestHelper.logIn(server);
    }

    @After
    public void tearDown() {
        AppTestHelper.finish(server);
    }

    @Test
    public void feedListsItemsAndOpensPostWithComments() {
        ListView feed = openFeed();
        int post = rowWithText(feed, "@Ben Wilson");

        // performItemClick needs a row view, a position and an id; the row is built fresh from the
        // adapter because the list may not be laid out in a test.
        feed.performItemClick(feed.getAdapter().getView(post, null, feed), post, feed.getAdapter().getItemId(post));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFeedPostDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen is told which post to load through the stream_item_id extra, taken
        // from the clicked item.
        assertEquals("FEED0001", intent.getStringExtra("stream_item_id"));

        Activity details = Robolectric.buildActivity(ActivityFeedPostDetailActivity.class, intent).setup().get();
        ListView comments = (ListView) details.findViewById(R.id.lstComments);
        // Comments load after the screen opens, so the condition uses rowWithTextOrMinus, which
        // scans once, rather than rowWithText, which waits by itself.
        waitFor(() -> rowWithTextOrMinus(comments, "Happy to help!") >= 0);
        details.findViewById(R.id.ivLike).performClick();
        // received() returns the recorded requests for a method and path; once the list is
        // non-empty, the like has reached the server.
        waitFor(() -> !server.received("POST", "dwp/rest/v2/activity/FEED0001/like").isEmpty());

        // the likers list covers the post's header
        details.findViewById(R.id.containerLikes).performClick();
        idle();
        // An opaque background on the likers list's parent means the post header behind it cannot
        // show through; a null background fails the check.
        Drawable likers = ((View) details.findViewById(R.id.lstLikes).getParent()).getBackground();
        assertTrue(likers != null && likers.getOpacity() == PixelFormat.OPAQUE);

        // the user's own post names its author
        int own = rowWithText(feed, "spare monitor cable");
        feed.performItemClick(feed.getAdapter().getView(own, null, feed), own, feed.getAdapter().getItemId(own));
        Activity mine = Robolectric.buildActivity(ActivityFeedPostDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The author name appears only after the post loads, hence the wait.
        waitFor(() -> "Allen Avery".contentEquals(((TextView) mine.findViewById(R.id.labTitle)).getText()));
    }

    @Test
    public void scrollingToTheEndLoadsOlderPosts() {
        ListView feed = openFeed();
        // The selection is set inside the condition, so every retry scrolls to the current last
        // row again and can trigger the next page until post 40 is in the adapter.
        waitFor(() -> {
            feed.setSelection(feed.getAdapter().getCount() - 1);
            return rowWithTextOrMinus(feed, "Older post 40") >= 0;
        });
    }

    @Test
    public void shareAPostWithAMention() {
        ListView feed = openFeed();
        int post = rowWithText(feed, "@Ben Wilson");
        // The reply icon is clicked on a freshly built row; its listener still starts the share
        // screen from main.
        View row = feed.getAdapter().getView(post, null, feed);
        row.findViewById(R.id.ivReply).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareFeedItemActivity.class.getName(), intent.getComponent().getClassName());

        ShareFeedItemActivity share = Robolectric.buildActivity(ShareFeedItemActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.shareMessageEditText)).setText("Worth reading");
        // A RoboMenuItem carrying the send id runs the screen's menu handler as if the toolbar
        // action were tapped.
        share.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        waitFor(share::isFinishing);

        // get(0) throws if no PUT was recorded, so the message check also proves the share request
        // was sent.
        StubServer.Request sent = server.received("PUT", "dwp/rest/v2/activity/FEED0001/share").get(0);
        assertEquals("Worth reading", sent.jsonObject().get("text").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void notificationsShowAndOpenAnApproval() {
        ListView feed = openFeed();
        Spinner filter = (Spinner) main.findViewById(R.id.spinFilter);
        // Index 1 of the filter spinner is the choice that, per the assertions below, shows the
        // notification list and hides the feed; idle() lets the change apply first.
        filter.setSelection(1);
        idle();

        ListView notifications = (ListView) main.findViewById(R.id.notificationListView);
        assertEquals(View.VISIBLE, notifications.getVisibility());
        assertEquals(View.GONE, feed.getVisibility());
        int approval = rowWithText(notifications, "New laptop");
        notifications.performItemClick(notifications.getAdapter().getView(approval, null, notifications), approval,
                notifications.getAdapter().getItemId(approval));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ApprovalDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("APR0001", intent.getStringExtra("detail_id"));
    }

    @Test
    public void notificationHistoryOpensFromTheMainScreen() {
        // Menu item id 100 is the one that, as the next assertion checks, starts
        // NotificationsListActivity.
        main.onOptionsItemSelected(new RoboMenuItem(100));
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsListActivity.class.getName(), history.getComponent().getClassName());

        NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class, history).setup().get();
        ListView notifications = (ListView) list.findViewById(R.id.notificationListView);
        waitFor(() -> rowWithTextOrMinus(notifications, "New laptop") >= 0);
        int approval = rowWithText(notifications, "New laptop");
        notifications.performItemClick(notifications.getAdapter().getView(approval, null, notifications), approval,
                notifications.getAdapter().getItemId(approval));
        assertEquals("APR0001", shadowOf(list).getNextStartedActivity().getStringExtra("detail_id"));
    }

    @Test
    public void dismissingARequestThatNeedsAttentionRefreshesTheNotifications() {
        // a request that waits for the user's answer
        JsonArray stored = server.state("feed").getAsJsonArray("notifications");
        // A copy of the first stored notification gets a new id and type. Its feedData is JSON
        // kept as a string inside the JSON.
        JsonObject attention = stored.get(0).getAsJsonObject().deepCopy();
        attention.addProperty("id", "NTF0009");
        attention.addProperty("feedObjectType", "request_needs_attention");
        attention.addProperty("feedData", "{\"title\": \"Printer keeps jamming\", \"displayId\": \"REQ000000000777\"}");
        stored.add(attention);
        // The new entry is stored before the list opens, so the list's first fetch already
        // includes it.
        main.onOptionsItemSelected(new RoboMenuItem(100));
        NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView notifications = (ListView) list.findViewById(R.id.notificationListView);
        int row = rowWithText(notifications, "Printer keeps jamming");
        // The fetch count is taken before dismissing, so the later condition needs a new GET, not
        // the one that filled the list.
        int fetched = server.received("GET", "dwp/rest/v2/activity_stream/notifications").size();

        notifications.getAdapter().getView(row, null, notifications).findViewById(R.id.dismiss).performClick();

        // the list shows the dismissal at work, then is fetched again without it
        android.support.v4.widget.SwipeRefreshLayout refresh = (android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.swipeRefresh);
        // This is checked with no wait, so the refresh indicator must be switched on within the
        // click itself.
        assertTrue(refresh.isRefreshing());
        // Both a new fetch and a finished refresh are required, so the row check below runs
        // against the reloaded list.
        waitFor(() -> server.received("GET", "dwp/rest/v2/activity_stream/notifications").size() > fetched && !refresh.isRefreshing());
        assertEquals(-1, rowWithTextOrMinus(notifications, "Printer keeps jamming"));
    }

    @Test
    public void rateARequestFromItsSurveyItem() {
        ListView feed = openFeed();
        int item = rowWithText(feed, "Replace laptop battery");
        feed.performItemClick(feed.getAdapter().getView(item, null, feed), item, feed.getAdapter().getItemId(item));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        waitFor(() -> "Replace laptop battery".contentEquals(((TextView) survey.findViewById(R.id.survey_request_title)).getText()));
        // The rate button's id pairs with the rate4 string: the request body is expected to carry
        // that string's text as its rate.
        survey.findViewById(R.id.survey_rate_4).performClick();
        ((EditText) survey.findViewById(R.id.survey_comment)).setText("Fast");
        survey.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        waitFor(() -> survey.findViewById(R.id.survey_completed_container).getVisibility() == View.VISIBLE);

        // The completion path holds the provider source and the survey id, both taken from the
        // feed item.
        StubServer.Request sent = server.received("POST", "dwp/rest/survey/SRM/SURV0001/complete").get(0);
        assertEquals(main.getString(R.string.rate4), sent.jsonObject().get("rate").getAsString());
        assertEquals("Fast", sent.jsonObject().get("answer").getAsString());
    }

    @Test
    public void completedSurveyShowsItsRate() {
        // The survey screen is built directly, with no feed click, from the two extras it reads;
        // SURV0002 is expected to come back already completed.
        Intent intent = new Intent(main, SurveyActivity.class).putExtra("providerSourceName", "SRM")
                .putExtra(SurveyActivity.ITEM_ID_KEY, "SURV0002");
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();

        waitFor(() -> survey.findViewById(R.id.survey_completed_container).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.rate4), ((TextView) survey.findViewById(R.id.survey_completed_rate)).getText().toString());
        // A completed survey shows its stored rate and hides the form, so both containers are
        // checked.
        assertEquals(View.GONE, survey.findViewById(R.id.survey_container).getVisibility());
    }

    @Test
    public void sendingASurveyWithoutARateIsRefused() {
        Intent intent = new Intent(main, SurveyActivity.class).putExtra("providerSourceName", "SRM")
                .putExtra(SurveyActivity.ITEM_ID_KEY, "SURV0001");
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) survey.findViewById(R.id.survey_request_title)).getText().length() > 0);

        survey.onOptionsItemSelected(new RoboMenuItem(R.id.send));

        // Sending without a rate shows a toast and makes no request, which the empty list of
        // received POSTs confirms.
        assertEquals(main.getString(R.string.survey_empty_rate_error), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("POST", "dwp/rest/survey/SRM/SURV0001/complete").isEmpty());
    }

    @Test
    public void commentOnARequestFromItsFeedItem() {
        ListView feed = openFeed();
        int request = rowWithText(feed, "Report a broken laptop");
        feed.getAdapter().getView(request, null, feed).findViewById(R.id.add_comment_icon_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());

        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // The send form may not exist yet while the screen loads, so the null check comes before
        // the visibility check.
        waitFor(() -> comments.findViewById(R.id.comment_send_form) != null
                && comments.findViewById(R.id.comment_send_form).getVisibility() == View.VISIBLE);
        View send = comments.findViewById(R.id.comment_send_action);
        // Send stays disabled while the edit field is empty.
        assertFalse("nothing to send yet", send.isEnabled());
        ((EditText) comments.findViewById(R.id.commenct_edit_text)).setText("It does not start at all");
        send.performClick();
        waitFor(() -> !server.received("POST", "dwp/rest/ServiceRequestActivityLog/create").isEmpty());

        // The raw body is searched for the text, whatever JSON shape wraps it.
        assertTrue(server.received("POST", "dwp/rest/ServiceRequestActivityLog/create").get(0).body().contains("It does not start at all"));
    }

    @Test
    public void commentAfterTheCommentScreenIsRecreated() {
        ListView feed = openFeed();
        int request = rowWithText(feed, "Report a broken laptop");
        feed.getAdapter().getView(request, null, feed).findViewById(R.id.add_comment_icon_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        // the screen is turned while it is open
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().recreate().get();
        waitFor(() -> comments.findViewById(R.id.comment_send_form) != null
                && comments.findViewById(R.id.comment_send_form).getVisibility() == View.VISIBLE);
        ((EditText) comments.findViewById(R.id.commenct_edit_text)).setText("Still broken");
        comments.findViewById(R.id.comment_send_action).performClick();
        waitFor(() -> !server.received("POST", "dwp/rest/ServiceRequestActivityLog/create").isEmpty());

        JsonObject sent = server.received("POST", "dwp/rest/ServiceRequestActivityLog/create").get(0).jsonObject();
        // The providerSourceName from the original intent has to survive recreation and reach the
        // request, nested under ServiceRequestActivityLog.
        assertEquals(intent.getStringExtra("providerSourceName"),
                sent.getAsJsonObject("ServiceRequestActivityLog").get("providerSourceName").getAsString());
    }

    @Test
    public void postToTheFeedFromTheSuperbox() {
        ListView feed = openFeed();
        TextView labPost = (TextView) main.findViewById(R.id.labPost);
        assertEquals("Post an update, ask or search", labPost.getText().toString());
        labPost.performClick();
        Intent superbox = shadowOf(main).getNextStartedActivity();
        assertEquals(SuperboxActivity.class.getName(), superbox.getComponent().getClassName());
        SuperboxActivity box = Robolectric.buildActivity(SuperboxActivity.class, superbox).setup().get();
        assertEquals("What do you need?", ((EditText) box.findViewById(R.id.txtPost)).getHint().toString());

        // what the superbox hands back when the user posts a text
        shadowOf(main).receiveResult(superbox, Activity.RESULT_OK,
                new Intent().putExtra("request", new PostToFeedRequest("The printer on floor 2 works again")));
        waitFor(() -> !server.received("POST", "dwp/rest/v2/activity").isEmpty());
        waitFor(() -> rowWithTextOrMinus(feed, "The printer on floor 2 works again") >= 0);
    }

    @Test
    public void postWithAFileReloadsTheFeedOnceTheFileIsUp() throws Exception {
        ListView feed = openFeed();
        // The temp file is given content so that the upload has something to send.
        File file = File.createTempFile("printer", ".txt");
        Files.write(file.toPath(), "paper jam".getBytes(StandardCharsets.UTF_8));
        AttachmentInfo attachment = new AttachmentInfo();
        attachment.setAttachmentsUris(new ArrayList<>(Collections.singletonList(Uri.fromFile(file))));
        attachment.setMimeTypes(new ArrayList<>(Collections.singletonList("text/plain")));
        main.findViewById(R.id.labPost).performClick();
        Intent superbox = shadowOf(main).getNextStartedActivity();
        // clearLog drops the requests made during login and the first feed load, so the reload
        // count below covers only what follows the post.
        server.clearLog();

        shadowOf(main).receiveResult(superbox, Activity.RESULT_OK, new Intent()
                .putExtra("request", new PostToFeedRequest("The printer jams again"))
                .putExtra("attachment", attachment));
        waitFor(() -> rowWithTextOrMinus(feed, "The printer jams again") >= 0);
        // After the new row appears, the test waits two more seconds of wall-clock time, so a late
        // second reload would still be caught by the count of one.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled);

        List<StubServer.Request> sent = server.requests();
        List<StubServer.Request> reloads = server.received("GET", "dwp/rest/v2/activity_stream");
        assertEquals(1, reloads.size());
        StubServer.Request upload = server.received("PUT", "dwp/rest/v2/attachment/activity/{id}").get(0);
        // Order is taken from each request's index in the full log; the single reload must come
        // after the attachment upload.
        assertTrue("the feed is reloaded once the file is up", sent.indexOf(reloads.get(0)) > sent.indexOf(upload));
    }

    @Test
    public void broadcastWithoutDetailsSaysSo() {
        ListView feed = openFeed();
        int item = rowWithText(feed, "Email maintenance on Saturday");
        feed.performItemClick(feed.getAdapter().getView(item, null, feed), item, feed.getAdapter().getItemId(item));

        // A broadcast item without details opens nothing and shows this toast instead.
        assertEquals(main.getString(R.string.broadcast_no_details), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reopenACompletedRequestWithAComment() {
        ListView feed = openFeed();
        int request = rowWithText(feed, "Request a new monitor");
        View reopen = feed.getAdapter().getView(request, null, feed).findViewById(R.id.reopen_request_button);
        // The reopen button must be visible on this request's row before it can be clicked.
        assertEquals(View.VISIBLE, reopen.getVisibility());
        reopen.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReopenMessageActivity.class.getName(), intent.getComponent().getClassName());

        ReopenMessageActivity form = Robolectric.buildActivity(ReopenMessageActivity.class, intent).setup().get();
        // Confirm stays disabled until a reason is typed.
        assertFalse("a reason is needed", form.findViewById(R.id.reopen_confirm).isEnabled());
        ((EditText) form.findViewById(R.id.reason_message)).setText("The monitor flickers");
        form.findViewById(R.id.reopen_confirm).performClick();
        waitFor(form::isFinishing);

        // The reopen path holds the provider source and request id; the body must contain the
        // typed reason.
        assertTrue(server.received("POST", "dwp/rest/v2/service_request/SRM/SR0001/reopen").get(0).body().contains("The monitor flickers"));
    }

    @Test
    public void rateASurveyAfterTheSurveyScreenIsRecreated() {
        Intent intent = new Intent(main, SurveyActivity.class).putExtra("providerSourceName", "SRM")
                .putExtra(SurveyActivity.ITEM_ID_KEY, "SURV0001");
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
        waitFor(() -> ((TextView) controller.get().findViewById(R.id.survey_request_title)).getText().length() > 0);

        // the screen is rebuilt from its saved state, e.g. after the process was stopped
        SurveyActivity survey = controller.recreate().get();
        waitFor(() -> ((TextView) survey.findViewById(R.id.survey_request_title)).getText().length() > 0);
        survey.findViewById(R.id.survey_rate_4).performClick();
        survey.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        waitFor(() -> survey.findViewById(R.id.survey_completed_container).getVisibility() == View.VISIBLE);

        // Exactly one completion request means the recreated screen sends once, with no second
        // request left over from the first instance.
        assertEquals(1, server.received("POST", "dwp/rest/survey/SRM/SURV0001/complete").size());
    }

    // ---- helpers

    /** Opens Updates from the menu and waits for the feed's items. */
    private ListView openFeed() {
        // The menu is searched by the label the user sees, taken from the same resource the menu
        // uses.
        pickMenuItem(main.getString(R.string.menu_home));
        // The Updates item must put an ActivityFeedFragment under the main_fragment tag; the rows
        // are then read from the standard android.R.id.list.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof ActivityFeedFragment);
        ListView feed = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> rowWithTextOrMinus(feed, "@Ben Wilson") >= 0);
        return feed;
    }

    private void pickMenuItem(String name) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((MenuObject) menu.getAdapter().getItem(i)).name)) {
                // The position doubles as the item id in this click.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        // No menu row had a matching name, so the test fails here instead of acting on the wrong
        // screen.
        throw new AssertionError("no menu item " + name);
    }

    /** The position of the first row that shows the text, once the list has it. */
    static int rowWithText(ListView list, String text) {
        // After the wait, the scan runs once more to get the position; if the list changed between
        // the two scans, the result comes from the later one.
        waitFor(() -> rowWithTextOrMinus(list, text) >= 0);
        return rowWithTextOrMinus(list, text);
    }

    /** The position of the first row that shows the text, -1 if none. */
    static int rowWithTextOrMinus(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives -1 at once, so callers can poll a list whose adapter is not set
        // yet.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Negative view types belong to rows AdapterView ignores or to header and footer rows,
            // so those are skipped.
            if (adapter.getItemViewType(i) >= 0 && hasText(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    static boolean hasText(View view, String text) {
        // A match is a substring, so a partial text finds a longer label. The search is
        // depth-first and stops at the first TextView that matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
