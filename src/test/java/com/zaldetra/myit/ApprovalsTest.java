/*
 * Drives the approval screens end to end under Robolectric against the server replacement, logging
 * in the seed user before each test and stopping everything after it. Each step builds the next
 * activity from the intent the previous activity recorded, then clicks its views. waitFor runs the
 * main looper until the server's answers, which arrive on other threads, have reached the screen.
 * Results are checked on screen, in the server's JSON state (server.state) and in the requests it
 * recorded (server.received). Several tests edit that state before opening a screen, because
 * openDetails reads the approval from the state at the moment it is called.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static com.zaldetra.myit.FeedTest.hasText;
import static com.zaldetra.myit.FeedTest.rowWithTextOrMinus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldetra.myit.activities.ApprovalChangeCommentActivity;
import com.zaldetra.myit.activities.ApprovalDelegationActivity;
import com.zaldetra.myit.activities.ApprovalDetailsActivity;
import com.zaldetra.myit.activities.ApprovalHoldApproveWithPasswordActivity;
import com.zaldetra.myit.activities.ApprovalRejectNotificationActionActivity;
import com.zaldetra.myit.activities.ApprovalRejectWithPasswordActivity;
import com.zaldetra.myit.activities.ApproverActivity;
import com.zaldetra.myit.activities.DelegationDatePickActivity;
import com.zaldetra.myit.activities.ImpersonationOBOSearchActivity;
import com.zaldetra.myit.fragments.ImpersonationOBOSearchFragment;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.NotificationsListActivity;
import com.zaldetra.myit.activities.SSOApprovalVerificationActivity;
import com.zaldetra.myit.data.model.request.login.LoginType;
import com.zaldetra.myit.approvalfilter.ApprovalFilterActivity;
import com.zaldetra.myit.comments.message.RejectMessageActivity;
import com.zaldetra.myit.data.network.CookieManagerProxy;
import com.zaldetra.myit.vo.MenuObject;
import com.zaldetra.myit.stubserver.StubServer;
import com.zaldetra.myit.vo.ApprovalStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Approvals (menu item Approvals): the list, an approval's details, approve, reject and hold (also
 * with the password), the approvers, and delegating approvals from Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    /**
     * A new server per test, so state edited by one test never reaches another.
     */
    private StubServer server;
    private MainActivity main;

    /**
     * logIn returns only once the main fragment exists, so the menu and Settings can be used at
     * once.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestHelper.startServer();
        main = AppTestHelper.logIn(server);
    }

    /**
     * JUnit runs this even after a failed assertion, so activities are destroyed and the server
     * stops in every case.
     */
    @After
    public void tearDown() {
        AppTestHelper.finish(server);
    }

    @Test
    public void approveFromTheListThenFilterShowsItApproved() {
        Activity list = openApprovals();
        // the row shows the date the approval is due by
        assertEquals("12/10/25", ((TextView) rowOf(list, "New laptop").findViewById(R.id.past_due)).getText().toString());
        rowOf(list, "New laptop").performClick();
        // Robolectric records the started intent instead of starting it; the test builds the
        // details activity from it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ApprovalDetailsActivity.class.getName(), intent.getComponent().getClassName());

        ApprovalDetailsActivity details = Robolectric.buildActivity(ApprovalDetailsActivity.class, intent).setup().get();
        // The buttons show only after the details arrive from the server, so a single idle would
        // not be enough.
        waitFor(() -> details.findViewById(R.id.approve_button).isShown());
        details.findViewById(R.id.approve_button).performClick();
        waitFor(details::isFinishing);
        // approvalStatus reads the server's state, so this proves the approve request reached the
        // server, not just the screen.
        assertEquals("approved", approvalStatus("APR0001"));
        // Hands the details screen's result back to the list, as Android does when the details
        // screen closes.
        shadowOf(list).receiveResult(intent, shadowOf(details).getResultCode(), null);

        // the default filter shows what needs attention: add "Approved" to it
        list.findViewById(R.id.ivAdd).performClick();
        Intent filterIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ApprovalFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        ApprovalFilterActivity filter = Robolectric.buildActivity(ApprovalFilterActivity.class, filterIntent).setup().get();
        ExpandableListView statuses = (ExpandableListView) filter.findViewById(R.id.items_expandable_list_view);
        ExpandableListAdapter adapter = statuses.getExpandableListAdapter();
        // Walks the adapter's children of group 1 rather than the drawn rows. Only the child equal
        // to ApprovalStatus.approved is clicked, on a row freshly built by getChildView.
        for (int i = 0; i < adapter.getChildrenCount(1); i++) {
            if (adapter.getChild(1, i) == ApprovalStatus.approved) {
                adapter.getChildView(1, i, false, null, statuses).findViewById(android.R.id.text1).performClick();
            }
        }
        // Selecting Done makes the filter set its result code and an intent carrying the chosen
        // statuses.
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // Both conditions are checked, because the row may exist before the reloaded list shows it
        // as approved.
        waitFor(() -> rowOrNull(list, "New laptop") != null && hasText(rowOrNull(list, "New laptop"), "Approved"));
    }

    @Test
    public void filterInLandscapeKeepsTheCompletedStatusesBelowTheScreen() {
        Activity list = openApprovals();
        list.findViewById(R.id.ivAdd).performClick();
        Intent filterIntent = shadowOf(list).getNextStartedActivity();
        ApprovalFilterActivity filter = Robolectric.buildActivity(ApprovalFilterActivity.class, filterIntent).setup().get();
        ExpandableListView statuses = (ExpandableListView) filter.findViewById(R.id.items_expandable_list_view);
        // Unlike the previous test, only rows the expandable list has already drawn are searched;
        // in portrait "Approved" is among them.
        for (int i = 0; i < statuses.getChildCount(); i++) {
            if (hasText(statuses.getChildAt(i), "Approved")) {
                statuses.getChildAt(i).findViewById(android.R.id.text1).performClick();
            }
        }
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Waits until the list has applied the first filter before switching to landscape.
        waitFor(() -> rowOrNull(list, "Second monitor") != null);

        // in landscape the completed statuses' rows are not drawn: Done keeps "Approved" checked
        RuntimeEnvironment.setQualifiers("+land");
        list.findViewById(R.id.ivAdd).performClick();
        filterIntent = shadowOf(list).getNextStartedActivity();
        filter = Robolectric.buildActivity(ApprovalFilterActivity.class, filterIntent).setup().get();
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // The approved status must still be in the result although its row was never drawn. So the
        // checked state has to come from the filter's data, not from row views.
        assertTrue(shadowOf(filter).getResultIntent().<ApprovalStatus>getParcelableArrayListExtra(ApprovalFilterActivity.FILTER_EXTRA)
                .contains(ApprovalStatus.approved));
    }

    @Test
    public void changeApprovalShowsTheChangeAndItsWorkNotes() {
        // its notification (the history, from the main screen) shows when the change was made
        main.onOptionsItemSelected(new RoboMenuItem(100));
        // The history screen is built from the intent the main screen recorded for that menu item.
        Activity history = Robolectric.buildActivity(NotificationsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView notifications = (ListView) history.findViewById(R.id.notificationListView);
        waitFor(() -> rowWithTextOrMinus(notifications, "CRQ000000000301") >= 0);
        // getView with a null convertView binds a new row, so its formatted date text can be
        // searched for the year suffix.
        assertTrue(hasText(notifications.getAdapter().getView(rowWithTextOrMinus(notifications, "CRQ000000000301"), null, notifications), ", 2025"));

        ApprovalDetailsActivity details = openDetails("APR0002");

        // The id view is absent until the change's layout has been filled in, hence the null
        // check.
        waitFor(() -> details.findViewById(R.id.idTextView) != null
                && "CRQ000000000301".contentEquals(((TextView) details.findViewById(R.id.idTextView)).getText()));
        details.findViewById(R.id.workInfoButton).performClick();
        // Lets the switch to the work notes list run before the list is read.
        idle();
        ListView notes = (ListView) details.findViewById(R.id.commentListView);
        assertTrue(rowWithTextOrMinus(notes, "maintenance window") >= 0);

        // the comments of a change open the change's work notes screen
        waitFor(() -> details.findViewById(R.id.comments_section_container).hasOnClickListeners());
        details.findViewById(R.id.comments_section_container).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ApprovalChangeCommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity comments = Robolectric.buildActivity(ApprovalChangeCommentActivity.class, intent).setup().get();
        waitFor(() -> comments.findViewById(R.id.commentListView) != null
                && rowWithTextOrMinus((ListView) comments.findViewById(R.id.commentListView), "maintenance window") >= 0);
    }

    @Test
    public void workNoteRowReusedForASubmitterWithoutPictureDropsThePreviousPicture() {
        // Edits the server's copy of the approval before openDetails serializes that same copy
        // into feed_data.
        for (com.google.gson.JsonElement entry : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject approval = entry.getAsJsonObject().getAsJsonObject("approval");
            if ("APR0002".equals(approval.get("id").getAsString())) {
                com.google.gson.JsonArray logs = approval.getAsJsonObject("changeDetails").getAsJsonArray("activityLogs");
                // The first work note gets a thumbnail; the note added below has no
                // createdByThumbnail property at all.
                logs.get(0).getAsJsonObject().addProperty("createdByThumbnail",
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
                logs.add(new com.google.gson.JsonParser().parse("{\"id\": \"WL0002\", \"type\": 0, \"submitDate\": 1765000000000,"
                        + " \"notes\": \"Backup taken.\", \"submitter\": \"kchen\", \"createdByFirstName\": \"Kim\", \"createdByLastName\": \"Chen\", \"attachments\": []}"));
            }
        }
        ApprovalDetailsActivity details = openDetails("APR0002");
        waitFor(() -> details.findViewById(R.id.workInfoButton) != null);
        details.findViewById(R.id.workInfoButton).performClick();
        idle();
        ListView notes = (ListView) details.findViewById(R.id.commentListView);

        // the list rebinds the first note's row to the second note, as it does when scrolling
        View row = notes.getAdapter().getView(0, null, notes);
        android.widget.ImageView icon = (android.widget.ImageView) row.findViewById(R.id.submitterIcon);
        android.graphics.drawable.Drawable annsPicture = icon.getDrawable();
        // Makes sure the first row really showed a bitmap, so the last check cannot pass by
        // default.
        assertTrue(annsPicture instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(hasText(notes.getAdapter().getView(1, row, notes), "Kim Chen"));
        // Compares identity: any drawable other than the earlier bitmap passes, including none.
        assertTrue(icon.getDrawable() != annsPicture);
    }

    @Test
    public void rejectWithCommentIsRecorded() {
        ApprovalDetailsActivity details = openDetails("APR0001");
        waitFor(() -> details.findViewById(R.id.reject_button).isShown());
        details.findViewById(R.id.reject_button).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(RejectMessageActivity.class.getName(), intent.getComponent().getClassName());

        RejectMessageActivity reject = Robolectric.buildActivity(RejectMessageActivity.class, intent).setup().get();
        View send = reject.findViewById(R.id.reopen_confirm);
        // Send stays disabled while the justification is empty.
        assertTrue("a justification is required", !send.isEnabled());
        ((EditText) reject.findViewById(R.id.reason_message)).setText("Not in the budget");
        send.performClick();
        waitFor(reject::isFinishing);

        assertEquals("rejected", approvalStatus("APR0001"));
        // The last update POST is the reject, so its payload holds the justification that was
        // typed.
        java.util.List<StubServer.Request> updates = server.received("POST", "dwp/rest/update");
        // The justification travels inside Approval.changes.
        JsonObject sent = updates.get(updates.size() - 1).jsonObject().getAsJsonObject("Approval");
        assertEquals("Not in the budget", sent.getAsJsonObject("changes").get("justification").getAsString());
    }

    @Test
    public void rejectWithPasswordNeedsAReason() {
        // Rejecting this approval opens the password form, as the class check below asserts.
        ApprovalDetailsActivity details = openDetails("APR0004");
        waitFor(() -> details.findViewById(R.id.reject_button).isShown());
        details.findViewById(R.id.reject_button).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ApprovalRejectWithPasswordActivity.class.getName(), intent.getComponent().getClassName());

        Activity reject = Robolectric.buildActivity(ApprovalRejectWithPasswordActivity.class, intent).setup().get();
        ((EditText) reject.findViewById(R.id.password_edit_text)).setText(AppTestHelper.PASSWORD);
        // The password is filled but the reason is left empty, so the form must refuse before
        // sending anything.
        reject.findViewById(R.id.reject_button).performClick();
        idle();

        assertEquals(main.getString(R.string.approval_reject_with_password_error_reason_empty),
                String.valueOf(((TextInputLayout) reject.findViewById(R.id.reason_text_input_layout)).getError()));
        // An unchanged status shows that no reject reached the server.
        assertEquals("pending", approvalStatus("APR0004"));
    }

    @Test
    public void holdWithPassword() {
        ApprovalDetailsActivity details = openDetails("APR0004");
        waitFor(() -> details.findViewById(R.id.hold_button).isShown());
        details.findViewById(R.id.hold_button).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ApprovalHoldApproveWithPasswordActivity.class.getName(), intent.getComponent().getClassName());

        Activity hold = Robolectric.buildActivity(ApprovalHoldApproveWithPasswordActivity.class, intent).setup().get();
        TextInputLayout password = (TextInputLayout) hold.findViewById(R.id.password_text_input_layout);
        // With an empty password the error appears at once, without any server call.
        hold.findViewById(R.id.action_button).performClick();
        assertEquals(main.getString(R.string.approval_password_error_password_empty), String.valueOf(password.getError()));
        ((EditText) hold.findViewById(R.id.password_edit_text)).setText("not-my-password");
        hold.findViewById(R.id.action_button).performClick();
        // The authorization error comes from the server's answer to the wrong password, so it must
        // be waited for.
        waitFor(() -> main.getString(R.string.approval_password_error_authorization_failure).equals(String.valueOf(password.getError())));
        assertEquals("pending", approvalStatus("APR0004"));
        ((EditText) hold.findViewById(R.id.password_edit_text)).setText(AppTestHelper.PASSWORD);
        hold.findViewById(R.id.action_button).performClick();
        waitFor(hold::isFinishing);

        // RESULT_OK is how the details screen learns the hold succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(hold).getResultCode());
        assertEquals("hold", approvalStatus("APR0004"));
    }

    @Test
    public void holdAfterTheSignInCheck() throws Exception {
        // Must come before openDetails so that the hold goes through the sign-in check instead of
        // the password form.
        signInServiceSession();
        ApprovalDetailsActivity details = openDetails("APR0004");
        waitFor(() -> details.findViewById(R.id.hold_button).isShown());
        details.findViewById(R.id.hold_button).performClick();
        // With this login type, hold starts the verification screen for a result.
        ShadowActivity.IntentForResult check = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(SSOApprovalVerificationActivity.class.getName(), check.intent.getComponent().getClassName());

        Activity sso = Robolectric.buildActivity(SSOApprovalVerificationActivity.class, check.intent).setup().get();
        // The check page's URL is the REST base plus the approval id as customId.
        assertEquals(MyitApplication.getPreferencesManager().getRestUrl() + "/rest/sso-reauth/validate?reauth=true&customId=APR0004",
                shadowOf((WebView) sso.findViewById(R.id.sso_web_view)).getLastLoadedUrl());
        checkOnPage(sso, AppTestHelper.PASSWORD);
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        // Returning RESULT_OK with the verification's intent is what makes the details screen send
        // the hold.
        shadowOf(details).receiveResult(check.intent, Activity.RESULT_OK, shadowOf(sso).getResultIntent());

        waitFor(() -> "hold".equals(approvalStatus("APR0004")));
        // Once the details reload, the hold button hides and the header shows the hold status
        // text.
        waitFor(() -> !details.findViewById(R.id.hold_button).isShown()
                && hasText(details.findViewById(R.id.request_header_info_fragment), main.getString(R.string.approval_status_hold)));
    }

    @Test
    public void rejectWhoseSignInCheckFailsSendsNothing() throws Exception {
        signInServiceSession();
        ApprovalDetailsActivity details = openDetails("APR0004");
        waitFor(() -> details.findViewById(R.id.reject_button).isShown());
        details.findViewById(R.id.reject_button).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(RejectMessageActivity.class.getName(), intent.getComponent().getClassName());

        // the reject form asks for the sign-in check first
        RejectMessageActivity reject = Robolectric.buildActivity(RejectMessageActivity.class, intent).setup().get();
        // The reject form starts the check by itself while it is being created, before anything is
        // typed.
        ShadowActivity.IntentForResult check = shadowOf(reject).getNextStartedActivityForResult();
        assertEquals(SSOApprovalVerificationActivity.class.getName(), check.intent.getComponent().getClassName());
        Activity sso = Robolectric.buildActivity(SSOApprovalVerificationActivity.class, check.intent).setup().get();
        // The wrong password gives a status that leads to the toast and RESULT_CANCELED.
        checkOnPage(sso, "not-my-password");
        assertEquals(main.getString(R.string.approval_password_sso_verification_server_not_respond), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sso).getResultCode());
        shadowOf(reject).receiveResult(check.intent, Activity.RESULT_CANCELED, shadowOf(sso).getResultIntent());

        // A canceled check closes the reject form straight away.
        assertTrue(reject.isFinishing());
        idle();
        // No update POST at all proves that nothing was sent after the failed check.
        assertTrue(server.received("POST", "dwp/rest/update").isEmpty());
        assertEquals("pending", approvalStatus("APR0004"));
    }

    @Test
    public void approversOfAnApproval() {
        ApprovalDetailsActivity details = openDetails("APR0001");
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_approvers));
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ApproverActivity.class.getName(), intent.getComponent().getClassName());

        Activity approvers = Robolectric.buildActivity(ApproverActivity.class, intent).setup().get();
        // the fragment's list carries the id of its <fragment> tag
        ListView list = (ListView) approvers.findViewById(R.id.approverListFragment);
        waitFor(() -> rowWithTextOrMinus(list, "You") >= 0);
        // The row shows the date the approver has been waiting since, matched by its year suffix.
        assertTrue("the date it waits since", rowWithTextOrMinus(list, ", 2025") >= 0);
    }

    @Test
    public void delegationsFromSettingsListAndRemove() {
        ApprovalDelegationActivity delegation = openDelegations();
        RecyclerView list = (RecyclerView) delegation.findViewById(R.id.approval_delegation_rv);
        // The adapter is set before the rows are bound, so the test waits for the seeded
        // alternate's row.
        waitFor(() -> childWithText(list, "Ann Hill") != null);
        // the header counts the one delegation, not the list's rows
        assertTrue(hasText(list, "for 1 approval"));
        childWithText(list, "Ann Hill").findViewById(R.id.moreOptionsImageView).performClick();
        idle();
        // the actions sheet, then the confirmation dialog
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.cancel_approver_text_view);
        sheet.performClick();
        idle();
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                delegation.getSupportFragmentManager().findFragmentByTag("ApprovalDelegationConfirmationDialogFragment");
        assertNotNull(confirm);
        confirm.getDialog().findViewById(R.id.positive_button).performClick();
        // The removal is a DELETE on the delegation's id; the row disappears only after the list
        // reloads.
        waitFor(() -> !server.received("DELETE", "dwp/rest/v2/approvals/alternate/ALT0001").isEmpty());
        waitFor(() -> childWithText(list, "Ann Hill") == null);

        // the success alert shows, and closes with its button
        View content = delegation.findViewById(R.id.content_view);
        waitFor(() -> hasText(content, "Ann Hill is no longer your alternate approver"));
        // find returns the first ImageButton in a depth-first walk of the content; here that is
        // the alert's close button.
        find(content, android.widget.ImageButton.class).performClick();
        waitFor(() -> !hasText(content, "Ann Hill is no longer your alternate approver"));
    }

    @Test
    public void approveACatalogRequestsApproval() {
        Activity list = openApprovals();
        rowOf(list, "Conference room display").performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ApprovalDetailsActivity details = Robolectric.buildActivity(ApprovalDetailsActivity.class, intent).setup().get();

        View header = details.findViewById(R.id.request_header_info_fragment);
        // The header text and the approve button appear only after the catalog request's details
        // load.
        waitFor(() -> hasText(header, "Conference room display") && details.findViewById(R.id.approve_button).isShown());
        assertTrue("the request's date", hasText(header, ", 2024"));
        details.findViewById(R.id.approve_button).performClick();
        waitFor(details::isFinishing);
        assertEquals("approved", approvalStatus("APR0003"));
    }

    @Test
    public void delegateToAnAlternateApproverForAPeriod() {
        ApprovalDelegationActivity delegation = openDelegations();
        RecyclerView list = (RecyclerView) delegation.findViewById(R.id.approval_delegation_rv);
        // Lays the list out at 1080x4000, as childWithText does, before the add button is tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        delegation.findViewById(R.id.add_delegation_approver).performClick();
        // Only the start of the person picker is checked; the period screen below gets the picked
        // person directly.
        assertEquals(ImpersonationOBOSearchActivity.class.getName(),
                shadowOf(delegation).getNextStartedActivity().getComponent().getClassName());

        // the person picker hands the picked person to the period screen
        Intent intent = new Intent(main, DelegationDatePickActivity.class).putExtra("alternate_user_id", "bwilson")
                .putExtra("delegation_name", "Ben Wilson")
                .putExtra("person_picker_action_mode", ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_CREATE.getPrefKey());
        DelegationDatePickActivity period = Robolectric.buildActivity(DelegationDatePickActivity.class, intent).setup().get();
        // Save stays disabled until an end has been chosen.
        assertTrue(!period.findViewById(R.id.delegation_save_date).isEnabled());
        endNextWeek(period);
        period.findViewById(R.id.delegation_save_date).performClick();
        waitFor(period::isFinishing);

        // This result code tells the delegation list that a new delegation was created.
        assertEquals(ImpersonationOBOSearchFragment.DELEGATION_RESULT_CODE_CREATED, shadowOf(period).getResultCode());
        JsonObject sent = server.received("POST", "dwp/rest/v2/approvals/alternate").get(0).jsonObject();
        assertEquals("bwilson", sent.getAsJsonObject("alternate").get("userId").getAsString());
        // Only the order of the dates is checked, because the end is a week after the test's own
        // clock.
        assertTrue(sent.get("endDate").getAsLong() > sent.get("startDate").getAsLong());
    }

    @Test
    public void aDelegationThatFailsCanBeSavedAgain() {
        // an answer the app cannot read fails the request, as a lost connection does
        server.route("POST", "dwp/rest/v2/approvals/alternate",
                request -> StubServer.Response.text(200, "down"));
        Intent intent = new Intent(main, DelegationDatePickActivity.class).putExtra("alternate_user_id", "bwilson")
                .putExtra("delegation_name", "Ben Wilson")
                .putExtra("person_picker_action_mode", ImpersonationOBOSearchFragment.VIEW_TYPE.DELEGATION_CREATE.getPrefKey());
        DelegationDatePickActivity period = Robolectric.buildActivity(DelegationDatePickActivity.class, intent).setup().get();
        endNextWeek(period);
        period.findViewById(R.id.delegation_save_date).performClick();
        // Waiting for the request first means the check below sees the state after the failed
        // save, not the state before it.
        waitFor(() -> !server.received("POST", "dwp/rest/v2/approvals/alternate").isEmpty());

        // the screen stays, and Save is on again for another try
        waitFor(() -> period.findViewById(R.id.delegation_save_date).isEnabled());
        assertTrue(!period.isFinishing());
    }

    @Test
    public void editADelegationsPeriod() {
        ApprovalDelegationActivity delegation = openDelegations();
        RecyclerView list = (RecyclerView) delegation.findViewById(R.id.approval_delegation_rv);
        waitFor(() -> childWithText(list, "Ann Hill") != null);
        childWithText(list, "Ann Hill").findViewById(R.id.moreOptionsImageView).performClick();
        idle();
        // The sheet's edit item opens the period screen for the existing delegation.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_date_and_time_text_view).performClick();
        Intent intent = shadowOf(delegation).getNextStartedActivity();
        DelegationDatePickActivity period = Robolectric.buildActivity(DelegationDatePickActivity.class, intent).setup().get();
        endNextWeek(period);
        period.findViewById(R.id.delegation_save_date).performClick();
        waitFor(period::isFinishing);

        // Editing reports a result code different from creation.
        assertEquals(ImpersonationOBOSearchFragment.DELEGATION_RESULT_CODE_TIME_EDITED, shadowOf(period).getResultCode());
        // Edits go out as a PUT, not a POST. The stored end must equal the sent end, proving the
        // server kept the edit on the same delegation.
        long sentEnd = server.received("PUT", "dwp/rest/v2/approvals/alternate").get(0).jsonObject().get("endDate").getAsLong();
        JsonObject kept = server.state("approvals").getAsJsonArray("alternates").get(0).getAsJsonObject();
        assertEquals("ALT0001", kept.get("id").getAsString());
        assertEquals(sentEnd, kept.get("endDate").getAsLong());
    }

    @Test
    public void rejectFromAPushNotificationAction() {
        // the intent MainActivity builds for a push notification's Reject action
        Intent intent = new Intent(main, ApprovalRejectNotificationActionActivity.class)
                .putExtra(ApprovalRejectNotificationActionActivity.APPROVAL_ID_EXTRA, "APR0001")
                .putExtra(ApprovalRejectNotificationActionActivity.APPROVAL_PROVIDER_SOURCE_NAME, "SRM")
                .putExtra(ApprovalRejectNotificationActionActivity.IS_JUSTIFICATION_REQUIRED, true);
        // With justification required, confirm stays disabled until a reason is typed.
        Activity reject = Robolectric.buildActivity(ApprovalRejectNotificationActionActivity.class, intent).setup().get();
        View confirm = reject.findViewById(R.id.confirm_button_lab);
        assertTrue("a reason is required", !confirm.isEnabled());

        ((EditText) reject.findViewById(R.id.reason_edit_text)).setText("Duplicate request");
        confirm.performClick();
        // The reject is sent in the background, so the test waits for the server's state rather
        // than checking at once.
        waitFor(() -> "rejected".equals(approvalStatus("APR0001")));
        assertTrue(reject.isFinishing());
    }

    // ---- helpers

    /**
     * The session as a login through the sign-in service leaves it (StartTest.signInServicePageLogsIn):
     * the server answers the ping with "2", and the login screen keeps that login type.
     */
    private void signInServiceSession() {
        // The core state's loginType is what the server answers to the ping; the preference makes
        // the app act as after a sign-in service login.
        server.state("core").addProperty("loginType", "2");
        MyitApplication.getPreferencesManager().loginType(LoginType.SAML);
    }

    /**
     * The sign-in check page as its web view goes through it (with the app's cookies): the form, the
     * password posted back, then the result page's status handed over by the page's script.
     */
    private static void checkOnPage(Activity sso, String password) throws Exception {
        WebView page = (WebView) sso.findViewById(R.id.sso_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // First a GET, which must return the form with a password field.
        assertTrue(fetch(url, null).contains("name=\"password\""));
        // Posts the password, then captures the text of the status element up to the next '<'. For
        // example, a status element holding OK gives "OK".
        Matcher status = Pattern.compile("id=\"status\">([^<]*)<").matcher(fetch(url, "password=" + password));
        assertTrue(status.find());
        // Makes the web view client act as if the page had finished loading, as a real page load
        // would.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        Object pageScript = shadowOf(page).getJavascriptInterface("SSOAuthResponse");
        // Reflection calls the registered interface's processContent with the status, as the
        // page's script would.
        pageScript.getClass().getMethod("processContent", String.class).invoke(pageScript, status.group(1));
    }

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sends the app's cookie for this URL so the server sees the logged-in session. get(0)
        // takes the first Cookie header value.
        connection.setRequestProperty("Cookie", CookieManagerProxy.getInstance().get(URI.create(url), new HashMap<>()).get("Cookie").get(0));
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // body in one token.
            return body.useDelimiter("\\A").next();
        }
    }

    /** Settings (menu) -> manage approval delegation, with the delegations loaded. */
    private ApprovalDelegationActivity openDelegations() {
        pickMenuItem("Settings");
        // The Settings screen, shown after pickMenuItem idles, holds the delegation button.
        main.findViewById(R.id.manage_approval_delegation_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ApprovalDelegationActivity.class.getName(), intent.getComponent().getClassName());
        ApprovalDelegationActivity delegation = Robolectric.buildActivity(ApprovalDelegationActivity.class, intent).setup().get();
        // The adapter is set only after the delegations have loaded.
        waitFor(() -> ((RecyclerView) delegation.findViewById(R.id.approval_delegation_rv)).getAdapter() != null);
        return delegation;
    }

    /** Picks the period's end: a week from now (date, then time). */
    private static void endNextWeek(DelegationDatePickActivity period) {
        period.findViewById(R.id.approval_delegation_time_end_date_value).performClick();
        // The latest dialog is the date picker opened by the end date field.
        AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = find(dateDialog.getWindow().getDecorView(), DatePicker.class);
        java.util.Calendar nextWeek = java.util.Calendar.getInstance();
        // Calendar.add rolls into the next month or year when needed; for example, the 28th plus 7
        // days becomes early next month.
        nextWeek.add(java.util.Calendar.DAY_OF_MONTH, 7);
        date.updateDate(nextWeek.get(java.util.Calendar.YEAR), nextWeek.get(java.util.Calendar.MONTH), nextWeek.get(java.util.Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first, checking the view itself before its children; returns null when nothing
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens Approvals from the menu (the user's own timeline on its approvals) and waits for them. */
    private Activity openApprovals() {
        pickMenuItem("Approvals");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The activity class is read from the intent, so the test works with whichever class the
        // menu starts.
        Activity activity = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        waitFor(() -> rowOrNull(activity, "New laptop") != null);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // A class named in the intent but not found fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View rowOf(Activity activity, String text) {
        View row = rowOrNull(activity, text);
        assertNotNull("no row with " + text, row);
        return row;
    }

    private static View rowOrNull(Activity activity, String text) {
        // Returns null while the activity's android.R.id.list is not a RecyclerView, for example
        // before the list has been created.
        View list = activity.findViewById(android.R.id.list);
        return list instanceof RecyclerView ? childWithText((RecyclerView) list, text) : null;
    }

    private static View childWithText(RecyclerView list, String text) {
        // Measure and layout make the RecyclerView bind rows as children; only rows that fit in
        // the 4000 px height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The details screen of an approval, opened as the feed and the list open it. */
    private ApprovalDetailsActivity openDetails(String approvalId) {
        // The extras match what the feed and the list pass. feed_data is the approval's JSON as it
        // stands in the server's state right now.
        Intent intent = new Intent(main, ApprovalDetailsActivity.class).putExtra("detail_id", approvalId)
                .putExtra("providerSourceName", "SRM")
                .putExtra("feed_data", approvalJson(approvalId));
        ApprovalDetailsActivity details = Robolectric.buildActivity(ApprovalDetailsActivity.class, intent).setup().get();
        // idle runs only work already posted; anything waiting on a server answer still needs
        // waitFor.
        idle();
        return details;
    }

    private String approvalJson(String approvalId) {
        for (com.google.gson.JsonElement entry : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject approval = entry.getAsJsonObject().getAsJsonObject("approval");
            if (approvalId.equals(approval.get("id").getAsString())) {
                // Serializes the live state, so changes the server has made since the last call
                // show up.
                return approval.toString();
            }
        }
        return null;
    }

    private String approvalStatus(String approvalId) {
        // Parses the JSON again on each call, so polling in waitFor sees updates; the values used
        // here are pending, approved, rejected and hold.
        return new com.google.gson.JsonParser().parse(approvalJson(approvalId)).getAsJsonObject().get("status").getAsString();
    }

    private void pickMenuItem(String name) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matches the menu entry's name field exactly.
            if (name.equals(((MenuObject) menu.getAdapter().getItem(i)).name)) {
                // Clicks with a freshly built row view, passing the position as the item id too.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    @Test
    public void manyApproversShowCollapsed() {
        // seven steps of one approver each: three approved, one rejected, one on hold, two pending
        String[] statuses = {"approved", "approved", "approved", "rejected", "hold", "pending", "pending"};
        com.google.gson.JsonArray steps = new com.google.gson.JsonArray();
        for (int i = 0; i < statuses.length; i++) {
            // Step i gets order i+1, level 1, and a signature with the same status and a single
            // approver user{i}.
            steps.add(new com.google.gson.JsonParser().parse("{\"approvalId\": \"APR0001\", \"status\": \"" + statuses[i]
                    + "\", \"order\": " + (i + 1) + ", \"level\": 1, \"signature\": {\"status\": \"" + statuses[i]
                    + "\", \"approvers\": [{\"loginId\": \"user" + i + "\", \"fullName\": \"User " + i + "\"}]}}"));
        }
        for (com.google.gson.JsonElement entry : server.state("approvals").getAsJsonArray("approvals")) {
            JsonObject approval = entry.getAsJsonObject().getAsJsonObject("approval");
            if ("APR0001".equals(approval.get("id").getAsString())) {
                // Replaces the approval's steps in the server state before the details are opened.
                approval.add("approvalDetails", steps);
            }
        }

        ApprovalDetailsActivity details = openDetails("APR0001");
        android.view.ViewGroup approvers = (android.view.ViewGroup) details.findViewById(R.id.approval_approvers_container);
        waitFor(() -> approvers.getChildCount() > 0);
        // The counter shows all seven approvers, even though the list shows them collapsed.
        assertEquals("7", ((TextView) details.findViewById(R.id.approval_approvers_counter)).getText().toString());
    }

    @Test
    public void aPriceOfMillionsKeepsItsCents() {
        // The cost lives on the service request SR0201 in the "requests" state, and APR0001's
        // details header shows it.
        for (com.google.gson.JsonElement entry : server.state("requests").getAsJsonArray("serviceRequests")) {
            JsonObject request = entry.getAsJsonObject();
            if ("SR0201".equals(request.get("id").getAsString())) {
                // The value is stored as a JSON number; the test requires its two fraction digits
                // to survive formatting.
                request.addProperty("costValue", 1234567.89);
                request.addProperty("costCurrencyCode", "USD");
                request.addProperty("costFractionDigits", 2);
            }
        }

        ApprovalDetailsActivity details = openDetails("APR0001");
        View header = details.findViewById(R.id.request_header_info_fragment);
        // Waits on the whole-number part so the header has loaded, then requires the ".89" to be
        // there as well.
        waitFor(() -> hasText(header, "$1,234,567"));
        assertTrue(hasText(header, "$1,234,567.89"));
    }
}
