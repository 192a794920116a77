/*
 * Drives the app's request screens under Robolectric against a StubServer, from logging in through
 * the menu to the catalog, the create screen, request details and the status filter. Each step
 * builds the next activity from the intent the previous one started, through start and next, or
 * hands a result back with receiveResult as the system would. Assertions read both the views and
 * the server's side: the calls it received and its JSON state under "requests". Steps that depend
 * on background work are wrapped in waitFor. The helpers at the end find rows by text, searching a
 * view tree recursively, after measuring and laying out lists so their rows exist as child views.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldetra.myit.activities.CategoryServiceRequestDefinitionActivity;
import com.zaldetra.myit.activities.CreateServiceRequestActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.MoreDetailsActivity;
import com.zaldetra.myit.activities.RequestFilterActivity;
import com.zaldetra.myit.activities.SearchOBOPersonWrapperActivity;
import com.zaldetra.myit.activities.ServiceRequestDefinitionActivity;
import com.zaldetra.myit.activities.ServiceRequestDetailsActivity;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.comments.message.ReopenMessageActivity;
import com.zaldetra.myit.dialogs.RequestAgainDialogFragment;
import com.zaldetra.myit.fragments.MenuFragment;
import com.zaldetra.myit.socialprofiles.OwnUserTimelineFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailActivity;
import com.zaldetra.myit.stubserver.StubServer;
import com.zaldetra.myit.vo.MenuObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Service requests: the request catalog, creating a request (questions, conditions, checks,
 * actions), a request's details and actions, the status filter, and the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * A fresh server for each test, from setUp. Tests change its answers with update and route,
     * and read back its recorded calls and its "requests" state.
     */
    private StubServer server;
    /**
     * The logged-in main screen; every menu navigation starts here.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before logIn, which takes it as its argument.
        server = AppTestHelper.startServer();
        main = AppTestHelper.logIn(server);
    }

    @After
    public void tearDown() {
        AppTestHelper.finish(server);
    }

    @Test
    public void browseCatalogByCategoryAndOpenDefinition() {
        ServiceRequestDefinitionActivity quickPicks = openQuickPicks(0);
        waitFor(() -> position(list(quickPicks), "Report a broken laptop") >= 0);

        // next(quickPicks) takes the intent that viewAll started and builds the full category list
        // from it.
        quickPicks.findViewById(R.id.viewAll).performClick();
        CategoryServiceRequestDefinitionActivity all = start(CategoryServiceRequestDefinitionActivity.class, next(quickPicks));
        // a tap on a row as shown opens that row, whichever row the list bound last
        for (String category : new String[] {"Accounts and access", "Hardware"}) {
            // timelineRow measures and lays out the list, so the row found is a child view as it
            // is actually shown. getPositionForView then gives that view's own position, not an
            // adapter index.
            waitFor(() -> timelineRow(list(all), category) != null);
            View row = timelineRow(list(all), category);
            list(all).performItemClick(row, list(all).getPositionForView(row), 0);
            idle();
            // next(all) consumes each started intent, so every pass reads the screen opened by its
            // own tap.
            assertEquals(category, start(CategoryServiceRequestDefinitionActivity.class, next(all)).getTitle().toString());
        }
        // clickRow, unlike the loop above, goes by adapter position.
        clickRow(list(all), "Hardware");
        CategoryServiceRequestDefinitionActivity hardware = start(CategoryServiceRequestDefinitionActivity.class, next(all));
        assertEquals("Hardware", hardware.getTitle().toString());
        clickRow(list(hardware), "Report a broken laptop");

        // Picking a definition starts the create screen, carrying the definition id in the
        // "srd_id" extra.
        Intent create = next(hardware);
        assertEquals(CreateServiceRequestActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("SRD001", create.getStringExtra("srd_id"));
    }

    @Test
    public void createRequestWithConditionalQuestionThenListed() {
        CreateServiceRequestActivity create = openCreate("Report a broken laptop");
        // The same submit view is checked after each answer, to see when it turns on.
        View submit = create.findViewById(R.id.submitButton);
        // a required answer left empty: no submit, the hint says why
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, create.findViewById(R.id.requiredHintTextView).getVisibility());

        // Filling the only required answer turns submit on.
        typeAnswer(create, "What happened?", "The keyboard does not type");
        assertTrue(submit.isEnabled());
        // Picking "Other" is what the question's condition waits for.
        choose(create, "Laptop model", "Other");
        // the condition shows its sub-question, which is required too
        assertTrue(questionRow(create, "Which model is it?") != null);
        assertFalse(submit.isEnabled());
        typeAnswer(create, "Which model is it?", "Old grey one");
        // Only reached with every shown required answer filled, the sub-question's included.
        submit.performClick();

        // The screen finishes with RESULT_OK only after the server accepted the request.
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The first recorded create call. Its body must carry Q2's value OTHER and the
        // sub-question's typed text.
        String body = server.received("POST", "dwp/rest/v2/service_request/create").get(0).body();
        assertTrue(body, body.contains("\"questionId\":\"Q2\"") && body.contains("\"value\":\"OTHER\"") && body.contains("Old grey one"));

        // the new request is listed among the user's own requests
        com.google.gson.JsonArray requests = server.state("requests").getAsJsonArray("serviceRequests");
        // The created request is the last entry of the server's serviceRequests array; its
        // requestId is what the timeline row shows.
        String requestId = requests.get(requests.size() - 1).getAsJsonObject().get("requestId").getAsString();
        View timeline = ownTimeline(openMyRequests()).getView().findViewById(android.R.id.list);
        waitFor(() -> timelineRow(timeline, requestId) != null);
    }

    @Test
    public void definitionGoneFromTheServerOpensFromTheSyncedCopy() {
        // The quick picks list showing the definition means the catalog has already been synced to
        // the device.
        ServiceRequestDefinitionActivity quickPicks = openQuickPicks(0);
        waitFor(() -> position(list(quickPicks), "Report a broken laptop") >= 0);
        // withdrawn on the server after the catalog was synced: the server now sends no definition
        server.state("requests").getAsJsonArray("srds").remove(0);
        clickRow(list(quickPicks), "Report a broken laptop");
        CreateServiceRequestActivity create = start(CreateServiceRequestActivity.class, next(quickPicks));

        // Questions still appear, so the create screen is built from the device's copy.
        waitFor(() -> questions(create).getChildCount() > 0);
        assertNotNull(questionRow(create, "What happened?"));
    }

    @Test
    public void createRequestForSomeoneElseWithAttachment() throws Exception {
        // Item 1 opens the "something else" definitions.
        CreateServiceRequestActivity create = openCreate(1, "Request a new monitor");
        choose(create, "Size", "27 inch");
        typeAnswer(create, "Why do you need it?", "Second screen for design work");

        // on behalf of: searched, picked
        create.findViewById(R.id.requestedForLayout).performClick();
        // The search screen is started for a result. It is built from that intent here, and its
        // result intent is later handed back to create.
        ShadowActivity.IntentForResult forWhom = shadowOf(create).getNextStartedActivityForResult();
        SearchOBOPersonWrapperActivity search = start(SearchOBOPersonWrapperActivity.class, forWhom.intent);
        ((android.widget.SearchView) search.findViewById(R.id.searchText)).setQuery("Chen", false); // typed: one search, so no later answer replaces the list after the tap
        clickRow((ListView) search.findViewById(R.id.personList), "Kim Chen");
        // menu_select puts the picked person into the search screen's result intent.
        shadowOf(search).clickMenuItem(R.id.menu_select);
        shadowOf(create).receiveResult(forWhom.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Kim Chen", text(create.findViewById(R.id.requestedForTextView)));

        // The attachment is added after the person is picked, so the request goes out with both.
        attach(create, "quote.txt");

        create.findViewById(R.id.submitButton).performClick();
        waitFor(create::isFinishing);
        com.google.gson.JsonArray requests = server.state("requests").getAsJsonArray("serviceRequests");
        JsonObject created = requests.get(requests.size() - 1).getAsJsonObject();
        // requestedFor holds the picked person's login id, and requestedBy the logged-in user's.
        assertEquals("kchen", created.get("requestedForLoginId").getAsString());
        assertEquals("allen", created.get("requestedByLoginId").getAsString());
        // The whole attachments array, as text, is searched for the file's name.
        String files = server.state("requests").getAsJsonArray("attachments").toString();
        assertTrue(files, files.contains("quote.txt"));
    }

    @Test
    public void onBehalfOfSearchedAgainKeepsNoPickFromTheEarlierResults() {
        CreateServiceRequestActivity create = openCreate(1, "Request a new monitor");
        create.findViewById(R.id.requestedForLayout).performClick();
        ShadowActivity.IntentForResult forWhom = shadowOf(create).getNextStartedActivityForResult();
        SearchOBOPersonWrapperActivity search = start(SearchOBOPersonWrapperActivity.class, forWhom.intent);
        android.widget.SearchView searchText = (android.widget.SearchView) search.findViewById(R.id.searchText);
        ListView people = (ListView) search.findViewById(R.id.personList);
        searchText.setQuery("Chen", false); // typed: one search, whose answer comes before the next
        clickRow(people, "Kim Chen");
        // Read before any result comes back, so this is the value the create screen had when it
        // opened; the final check expects the later result to leave it as it is.
        String before = text(create.findViewById(R.id.requestedForTextView));

        // another search puts someone else where Kim Chen was; nobody is tapped
        searchText.setQuery("Moreno", false);
        // The wait makes sure the second search has replaced the list before select is pressed.
        waitFor(() -> position(people, "Jamie Moreno") >= 0);
        shadowOf(search).clickMenuItem(R.id.menu_select);
        shadowOf(create).receiveResult(forWhom.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(before, text(create.findViewById(R.id.requestedForTextView)));
    }

    @Test
    public void onBehalfOfSearchAnsweredAfterTheScreenClosed() {
        CreateServiceRequestActivity create = openCreate(1, "Request a new monitor");
        create.findViewById(R.id.requestedForLayout).performClick();
        ShadowActivity.IntentForResult forWhom = shadowOf(create).getNextStartedActivityForResult();
        // Built through a controller, so the test can take it through pause, stop and destroy.
        ActivityController<SearchOBOPersonWrapperActivity> search = Robolectric.buildActivity(SearchOBOPersonWrapperActivity.class, forWhom.intent).setup();
        idle();
        // The message view is held now, because the activity is destroyed before the search's
        // answer arrives.
        TextView message = (TextView) search.get().findViewById(R.id.oboMessageTextView);
        ((android.widget.SearchView) search.get().findViewById(R.id.searchText)).setQuery("Nobody", false);
        // the user leaves the screen before the search's answer arrives
        search.pause().stop().destroy();

        // The late answer must still set the no-match text into the held view, with the activity
        // already destroyed.
        waitFor(() -> search.get().getString(R.string.obo_search_no_match_found).equals(text(message)));
    }

    @Test
    public void quickRequestOfTheDefaultDefinitionThenListed() {
        ProfileDetailActivity profile = openMyRequests();
        // The add button shows once the own timeline is ready.
        View add = ownTimeline(profile).getView().findViewById(R.id.ivAdd);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        SuperboxActivity box = start(SuperboxActivity.class, started.intent);
        ((EditText) box.findViewById(R.id.txtPost)).setText("A mouse for my desk");
        // menu_done returns the typed text in the result, which is handed back to the profile
        // screen.
        shadowOf(box).clickMenuItem(R.id.menu_done);
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(box).getResultIntent());

        View timeline = ownTimeline(profile).getView().findViewById(android.R.id.list);
        // The new request appears in the timeline under the typed text.
        waitFor(() -> timelineRow(timeline, "A mouse for my desk") != null);
        com.google.gson.JsonArray requests = server.state("requests").getAsJsonArray("serviceRequests");
        // The request was created from definition SRD002, with no definition picked by the user.
        assertEquals("SRD002", requests.get(requests.size() - 1).getAsJsonObject().get("srdId").getAsString());
    }

    @Test
    public void requestDetailsShowStatusAndCancel() {
        // REQ0002 is the id shown in the timeline; the server stores the same request as SR0002,
        // found by requestState through its "id" field.
        ServiceRequestDetailsActivity details = openFromMyActivity("REQ0002");
        waitFor(() -> text(details.findViewById(R.id.details_title_view)).contains("Report a broken laptop"));
        waitFor(() -> details.findViewById(R.id.cancel_request_button).getVisibility() == View.VISIBLE);
        // The status line is read only after the title and the cancel button have loaded.
        assertEquals("Status: Submitted", text(details.findViewById(R.id.status_view)));

        details.findViewById(R.id.cancel_request_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The details screen closes once the server has accepted the cancel.
        waitFor(details::isFinishing);
        // The server's stored status for the request has changed to 8000.
        assertEquals(8000, requestState("SR0002").get("status").getAsInt());
    }

    @Test
    public void cancelRefusedByTheServerKeepsTheRequest() {
        // Calls that update ServiceRequest get a 500 error, so the cancel is refused.
        server.update("ServiceRequest", request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        ServiceRequestDetailsActivity details = openFromMyActivity("REQ0002");
        waitFor(() -> details.findViewById(R.id.cancel_request_button).getVisibility() == View.VISIBLE);

        details.findViewById(R.id.cancel_request_button).performClick();
        // Kept, so the error dialog can be told apart from the confirmation as the next latest
        // dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the refusal is shown, and the screen and the request stay as they were
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(details.getString(R.string.service_request_cancel_error),
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        assertFalse(details.isFinishing());
        // The server still holds status 1000 for SR0002, so nothing was changed there.
        assertEquals(1000, requestState("SR0002").get("status").getAsInt());
    }

    @Test
    public void completedRequestShowsItsCommentAndReopens() {
        // REQ0001 is the completed request in the server's data.
        ServiceRequestDetailsActivity details = openFromMyActivity("REQ0001");
        // the activity log: the last comment, with its attachment
        waitFor(() -> "Delivered to your desk".equals(text(details.findViewById(R.id.notesTextView))));
        // The counter shows the single attachment of the last comment.
        assertEquals("1", text(details.findViewById(R.id.request_attachments_counter)));
        waitFor(() -> details.findViewById(R.id.reopen_request_button).getVisibility() == View.VISIBLE);
        // A completed request shows reopen and hides cancel.
        assertEquals(View.GONE, details.findViewById(R.id.cancel_request_button).getVisibility());
        // the answers, in the more details screen
        details.findViewById(R.id.more_details_section).performClick();
        // More details is started for a result and built from that intent.
        MoreDetailsActivity more = start(MoreDetailsActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        // "27 inch" is one of the request's stored answers.
        assertTrue(position((ListView) more.findViewById(R.id.questionsAndAnswersListView), "27 inch") >= 0);

        details.findViewById(R.id.reopen_request_button).performClick();
        ReopenMessageActivity reopen = start(ReopenMessageActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        ((EditText) reopen.findViewById(R.id.reason_message)).setText("The stand is missing");
        // Reopen is sent with the typed reason.
        reopen.findViewById(R.id.reopen_confirm).performClick();

        waitFor(reopen::isFinishing);
        // The stored status for SR0001 has changed to 5000.
        assertEquals(5000, requestState("SR0001").get("status").getAsInt());
        // The reopen call's path carries the request's server id, and its body carries the reason.
        String comment = server.received("POST", "dwp/rest/v2/service_request/SRM/SR0001/reopen").get(0).body();
        assertTrue(comment, comment.contains("The stand is missing"));
    }

    @Test
    public void requestAgainAnsweredAfterTheScreenTurnedOpensTheCreateScreen() {
        // The controller is kept, so the details screen can be recreated mid-load.
        ActivityController<ServiceRequestDetailsActivity> details = detailsFromMyActivity("REQ0001");
        View again = details.get().findViewById(R.id.request_again_button);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        // the screen turns before the request's answers arrive
        details.recreate();

        // details.get() returns the recreated instance, so the create screen must be started from
        // the new one. peekNextStartedActivityForResult leaves the intent in place, so waitFor can
        // check again and again.
        waitFor(() -> CreateServiceRequestActivity.class.getName().equals(lastStarted(details.get())));
        // The create screen is opened in request-again mode.
        assertTrue(shadowOf(details.get()).getNextStartedActivityForResult().intent.getBooleanExtra("request_again_mode_key", false));
    }

    @Test
    public void requestAgainLeftAndResumedLoadsAndOpensOnce() {
        ActivityController<ServiceRequestDetailsActivity> details = detailsFromMyActivity("REQ0001");
        View again = details.get().findViewById(R.id.request_again_button);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        // Counted before the tap, so the change can be measured afterwards.
        int lookups = server.searches("MYIT_SR_BY_ID").size();
        again.performClick();
        // the user leaves the app and comes back before the request's answers arrive
        details.pause().stop().restart().resume();

        waitFor(() -> CreateServiceRequestActivity.class.getName().equals(lastStarted(details.get())));
        // Consumes the create intent, so the last check sees only a second start.
        shadowOf(details.get()).getNextStartedActivityForResult();
        // The request-again dialog fragment has gone once loading is over.
        waitFor(() -> details.get().getSupportFragmentManager().findFragmentByTag(RequestAgainDialogFragment.TAG) == null);
        // Exactly one more MYIT_SR_BY_ID lookup: coming back did not load the request again.
        assertEquals(lookups + 1, server.searches("MYIT_SR_BY_ID").size());
        // No second create screen was started after the first was consumed.
        assertFalse(CreateServiceRequestActivity.class.getName().equals(lastStarted(details.get())));
    }

    @Test
    public void filterOwnRequestsByStatus() {
        ProfileDetailActivity profile = openMyRequests();
        View filterButton = ownTimeline(profile).getView().findViewById(R.id.ivRequestFilter);
        // The filter button shows once the own timeline is ready.
        waitFor(() -> filterButton.getVisibility() == View.VISIBLE);
        filterButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // Built from the intent the profile screen started for a result.
        RequestFilterActivity filter = start(RequestFilterActivity.class, started.intent);
        ListView statuses = (ListView) filter.findViewById(R.id.statusesList);
        // the statuses checked by default: the open ones
        assertTrue(statuses.isItemChecked(0));
        assertFalse(statuses.isItemChecked(5));

        // Leaves only item 5 checked.
        for (int i = 0; i < statuses.getCount(); i++) {
            statuses.setItemChecked(i, i == 5);
        }
        shadowOf(filter).clickMenuItem(R.id.menu_done);
        // menu_done ends the filter screen with RESULT_OK; its result intent is handed back to the
        // profile screen.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // the own requests are listed again, the completed one only
        View timeline = ownTimeline(profile).getView().findViewById(android.R.id.list);
        // Only REQ0001 matches the chosen status; REQ0002 must leave the list.
        waitFor(() -> timelineRow(timeline, "REQ0001") != null && timelineRow(timeline, "REQ0002") == null);
    }

    @Test
    public void definitionActionsFillAnswers() {
        // Loading the definition runs its INIT action.
        CreateServiceRequestActivity create = openCreate("Report a broken laptop");
        // the INIT action fills the contact phone from the person the request is for
        waitFor(() -> "555-0100".equals(answerText(create, "Contact phone")));
        // No action has touched Priority yet.
        assertEquals("", answerText(create, "Priority"));

        // the RESPONSE action runs only when its condition holds: more than 10 people
        typeRange(create, "How many people are affected?", "5");
        // 20 is more than 10, so ACT1 runs and fills Priority.
        typeRange(create, "How many people are affected?", "20");
        waitFor(() -> "High".equals(answerText(create, "Priority")));
        // A single call to ACT1 in total shows that typing 5 made no call.
        assertEquals(1, server.received("POST", "dwp/rest/v2/service_request_definition/{p}/SRD001/action/ACT1").size());
    }

    @Test
    public void answerChecksStopSubmit() {
        CreateServiceRequestActivity create = openCreate("Report a broken laptop");
        typeAnswer(create, "What happened?", "Broken");
        // 99 is above the range shown in the message below, 1 to 50.
        typeRange(create, "How many people are affected?", "99");
        EditText range = (EditText) questionRow(create, "How many people are affected?").findViewById(R.id.rangeEditText);
        // The range check runs when the field loses focus, so the listener is called by hand with
        // hasFocus false.
        range.getOnFocusChangeListener().onFocusChange(range, false);
        // The error text is the range message formatted with the bounds 1 and 50.
        assertEquals(create.getString(R.string.range_validation_message, 1, 50), String.valueOf(range.getError()));

        create.findViewById(R.id.submitButton).performClick();
        idle();
        // The screen stays open and no create call reaches the server.
        assertFalse(create.isFinishing());
        assertTrue(server.received("POST", "dwp/rest/v2/service_request/create").isEmpty());
    }

    @Test
    public void failedCreateKeepsTheAnswers() {
        // Only the create call fails; everything before it answers as usual.
        server.route("POST", "dwp/rest/v2/service_request/create",
                request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        CreateServiceRequestActivity create = openCreate("Report a broken laptop");
        typeAnswer(create, "What happened?", "Broken");
        create.findViewById(R.id.submitButton).performClick();

        // The failure is shown as a toast.
        waitFor(() -> create.getString(R.string.service_request_submit_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // Submit is on again and the screen stays open with the answers kept, so the user can send
        // again.
        assertTrue(create.findViewById(R.id.submitButton).isEnabled());
    }

    @Test
    public void attachmentGoneBeforeSubmitIsAnErrorAndSendsNothing() throws Exception {
        CreateServiceRequestActivity create = openCreate(1, "Request a new monitor");
        choose(create, "Size", "27 inch");
        typeAnswer(create, "Why do you need it?", "Second screen for design work");
        // delete is true only if the picked file existed and was removed, after it was attached
        // but before submit.
        assertTrue(attach(create, "quote.txt").delete()); // the picked file is gone before the request goes out
        create.findViewById(R.id.submitButton).performClick();

        // A missing attachment gives the same toast as a refused create.
        waitFor(() -> create.getString(R.string.service_request_submit_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        // Nothing was sent, so the request was stopped before the create call.
        assertTrue(server.received("POST", "dwp/rest/v2/service_request/create").isEmpty());
    }

    // ---- the screens

    /** An attachment from the device's files, picked on the create screen. */
    private static File attach(CreateServiceRequestActivity create, String name) throws Exception {
        // The file sits in the app's files directory and holds a short fixed text.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), "27 inch, 400 EUR".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The attach menu item starts a picker for a result; its intent is taken next.
        shadowOf(create).getOptionsMenu().performIdentifierAction(R.id.menu_add_attachment, 0);
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // The picker's answer is a file Uri for the written file.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // Returned so the caller can delete the file after it was attached.
        return file;
    }

    /**
     * Finds the menu entry whose MenuObject carries the menuId and clicks a fresh view of that
     * row. It fails with an AssertionError if no entry matches.
     */
    private void pickMenuItem(int menuId) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuObject) menu.getAdapter().getItem(i)).menuId == menuId) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + menuId);
    }

    /** My Activity in the menu: the user's own timeline, all kinds of items. */
    private ProfileDetailActivity openMyActivity() {
        pickMenuItem(MenuFragment.MY_ACTIVITY);
        // Opening My Activity starts the profile screen from the main screen.
        return start(ProfileDetailActivity.class, next(main));
    }

    /** My Activity in the menu, then its requests (the open ones, unless filtered otherwise). */
    private ProfileDetailActivity openMyRequests() {
        ProfileDetailActivity profile = openMyActivity();
        // Selects the "Requests" type in the timeline's spinner. The loop does not stop at a
        // match, so the last match wins; with none, the selection is left as it was.
        android.widget.Spinner types = (android.widget.Spinner) ownTimeline(profile).getView().findViewById(R.id.spinFilter);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if ("Requests".equals(types.getAdapter().getItem(i).toString())) {
                types.setSelection(i);
            }
        }
        idle();
        return profile;
    }

    private static OwnUserTimelineFragment ownTimeline(ProfileDetailActivity profile) {
        // Returns the first OwnUserTimelineFragment among the profile screen's fragments.
        for (android.support.v4.app.Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OwnUserTimelineFragment) {
                return (OwnUserTimelineFragment) fragment;
            }
        }
        throw new AssertionError("no own timeline");
    }

    /** Support in the menu, then "I need something fixed" (0) or "something else" (1). */
    private ServiceRequestDefinitionActivity openQuickPicks(int item) {
        pickMenuItem(MenuFragment.SUPPORT);
        ListView assistance = (ListView) main.findViewById(R.id.assistance_listview);
        // the screen syncs the definitions again, in the background
        android.support.v4.widget.SwipeRefreshLayout syncing =
                (android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.assistance_swiperefreshlayout);
        // Waits until the refresh has stopped, the list has more than item rows, and the device's
        // definitions hold more than one quick pick (ISQUICKPICK=1), so the sync has stored them.
        waitFor(() -> !syncing.isRefreshing() && assistance.getAdapter() != null && assistance.getAdapter().getCount() > item
                && count(com.zaldetra.myit.contentprovider.MyitContentProvider.CONTENT_SRD_URI, "ISQUICKPICK=1") > 1);
        // The row's view comes from the adapter, not from the shown children.
        assistance.performItemClick(assistance.getAdapter().getView(item, null, assistance), item, item);
        idle();
        return start(ServiceRequestDefinitionActivity.class, next(main));
    }

    private CreateServiceRequestActivity openCreate(String definition) {
        return openCreate(0, definition);
    }

    private CreateServiceRequestActivity openCreate(int assistanceItem, String definition) {
        ServiceRequestDefinitionActivity quickPicks = openQuickPicks(assistanceItem);
        clickRow(list(quickPicks), definition);
        CreateServiceRequestActivity create = start(CreateServiceRequestActivity.class, next(quickPicks));
        // Questions shown mean the definition has loaded.
        waitFor(() -> questions(create).getChildCount() > 0);
        return create;
    }

    /** The own timeline, then the request's row. */
    private ServiceRequestDetailsActivity openFromMyActivity(String requestId) {
        return detailsFromMyActivity(requestId).get();
    }

    /** As openFromMyActivity, with the screen's controller, to take it through its lifecycle. */
    private ActivityController<ServiceRequestDetailsActivity> detailsFromMyActivity(String requestId) {
        ProfileDetailActivity profile = openMyActivity();
        View timeline = ownTimeline(profile).getView().findViewById(android.R.id.list);
        // A one-element array lets the lambda keep the row it found.
        View[] row = new View[1];
        waitFor(() -> (row[0] = timelineRow(timeline, requestId)) != null);
        row[0].performClick();
        idle();
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ServiceRequestDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen is built through a controller after checking the started intent's
        // target.
        ActivityController<ServiceRequestDetailsActivity> details = Robolectric.buildActivity(ServiceRequestDetailsActivity.class, intent).setup();
        idle();
        return details;
    }

    /** The timeline's row showing the text, or null. */
    private static View timelineRow(View timeline, String text) {
        // Measuring at 480 by 4000 pixels and laying out makes the list create child views for its
        // rows. Only rows that fit in that height are searched, and null comes when none shows the
        // text.
        timeline.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 480, 4000);
        for (int i = 0; i < ((ViewGroup) timeline).getChildCount(); i++) {
            if (contains(((ViewGroup) timeline).getChildAt(i), text)) {
                return ((ViewGroup) timeline).getChildAt(i);
            }
        }
        return null;
    }

    private int count(android.net.Uri uri, String selection) {
        // The selection goes straight to the content provider; the cursor is closed once counted.
        android.database.Cursor cursor = main.getContentResolver().query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Matches the server's "id" field, such as SR0002, not the requestId shown in the timeline; it
     * fails if no request matches.
     */
    private JsonObject requestState(String id) {
        for (com.google.gson.JsonElement sr : server.state("requests").getAsJsonArray("serviceRequests")) {
            if (id.equals(sr.getAsJsonObject().get("id").getAsString())) {
                return sr.getAsJsonObject();
            }
        }
        throw new AssertionError("no request " + id);
    }

    // ---- the questions of the create screen

    private static ListView questions(CreateServiceRequestActivity create) {
        return (ListView) create.findViewById(R.id.questionsListView);
    }

    /** The shown row of the question with this label, or null. */
    private static View questionRow(CreateServiceRequestActivity create, String label) {
        // idle first, so pending changes such as a question shown by a condition are in the list
        // before it is laid out.
        idle();
        ListView list = questions(create);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView question = (TextView) list.getChildAt(i).findViewById(R.id.questionTextView);
            // A prefix match, so any question text beginning with the label matches.
            if (question != null && question.getText().toString().startsWith(label)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void typeAnswer(CreateServiceRequestActivity create, String label, String text) {
        ((EditText) questionRow(create, label).findViewById(R.id.textEditText)).setText(text);
        idle();
    }

    private static void typeRange(CreateServiceRequestActivity create, String label, String text) {
        ((EditText) questionRow(create, label).findViewById(R.id.rangeEditText)).setText(text);
        idle();
    }

    /** What a text question's field shows. */
    private static String answerText(CreateServiceRequestActivity create, String label) {
        View row = questionRow(create, label);
        // null when the question is not shown, which lets waitFor keep checking before it appears.
        return row == null ? null : ((EditText) row.findViewById(R.id.textEditText)).getText().toString();
    }

    /** Taps the question's row and picks the option from the list that opens. */
    private static void choose(CreateServiceRequestActivity create, String label, String option) {
        ListView list = questions(create);
        View row = questionRow(create, label);
        // The position comes from the shown row view, so the tap opens that question.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        idle();
        // The tap is expected to open a dialog listing the options; the option is clicked in it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        clickRow(((AlertDialog) dialog).getListView(), option);
    }

    // ---- lists

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The started intent must target the expected class before the activity is built; setup
        // takes it through creation to resumed.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The class of the activity started last, or null. */
    private static String lastStarted(Activity activity) {
        // peek leaves the intent queued, unlike getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        return started == null ? null : started.intent.getComponent().getClassName();
    }

    private static Intent next(Activity activity) {
        // Each call consumes the next started intent, so calls on the same activity take
        // successive intents.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Waits for a row with the text and clicks it. */
    private static void clickRow(ListView list, String text) {
        // The position is found again after the wait, since the lambda cannot return it.
        waitFor(() -> position(list, text) >= 0);
        int position = position(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Builds each row anew with getView(i, null, list), so every adapter item is checked, not only
     * the shown ones. It returns -1 for a null list or adapter, or for no match.
     */
    private static int position(ListView list, String text) {
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (contains(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search for a TextView whose text contains the text as a substring.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(View view) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
