/*
 * Robolectric tests that drive the app's people and group screens against an in-process stub
 * server and check both the views and what the server received or stored. Each test starts from
 * the logged-in main screen made in setUp. It follows each screen change by taking the intent the
 * shadow recorded and building that activity by hand. Where a screen was started for a result, the
 * test hands that result back itself with receiveResult. Conditions that depend on server answers
 * go through waitFor. The static helpers find rows, text, titles and fragments by walking adapters
 * and view trees, and PlacesTest reuses some of them with its own main screen.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetra.myit.activities.CreateGroupActivity;
import com.zaldetra.myit.activities.CreateGroupAddMembersActivity;
import com.zaldetra.myit.activities.CreateGroupMembersActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.SuperboxActivity;
import com.zaldetra.myit.socialprofiles.FollowingButton;
import com.zaldetra.myit.socialprofiles.OwnUserTimelineFragment;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailActivity;
import com.zaldetra.myit.socialprofiles.TimelineFragment;
import com.zaldetra.myit.socialprofiles.UserProfileListActivity;
import com.zaldetra.myit.socialprofiles.EditProfileActivity;
import com.zaldetra.myit.socialprofiles.newpeopleprofile.NewEditProfileActivity;
import com.zaldetra.myit.activities.ProfileCropImageActivity;
import com.zaldetra.myit.stubserver.PeopleHandlers;
import com.zaldetra.myit.stubserver.StubServer;
import com.zaldetra.myit.vo.MenuObject;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Part people: a person's profile and following, a group's profile, the own timeline, editing the
 * own profile, creating a group and searching people, each reached from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * The stub backend. Tests change its stored state or replace a route before opening a screen,
     * and afterwards read the requests it received and the state it now holds.
     */
    private StubServer server;
    /**
     * The logged-in main screen, the start of every navigation here and the activity whose started
     * intents the connection helpers read.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started before logging in because logIn takes it, and the main screen it
        // returns talks to that server.
        server = AppTestHelper.startServer();
        main = AppTestHelper.logIn(server);
    }

    @After
    public void tearDown() {
        // Setting the pp.debug system property to any value prints every request the stub saw, one
        // line each with method, path and query. This runs before finish so the log is still
        // there.
        if (System.getProperty("pp.debug") != null) {
            for (StubServer.Request request : server.requests()) {
                System.out.println("REQ " + request.method + " " + request.path + " " + request.query);
            }
        }
        AppTestHelper.finish(server);
    }

    /**
     * Opens a followed person, unfollows them and checks the server's stored following list. It
     * then posts to them through the superbox and waits for that post on their timeline.
     */
    @Test
    public void personProfileShowsDetailsAndUnfollows() {
        ProfileDetailActivity profile = openFromConnections("Ann Hill");

        waitFor(() -> "Ann Hill".equals(title(profile)) && findText(profile.getWindow().getDecorView(), "IT support lead") != null);
        FollowingButton follow = (FollowingButton) profile.findViewById(R.id.follow_button);
        // The button starts out following because the person was reached from the followed
        // connections. Clicking before that state has loaded would test the wrong toggle.
        waitFor(follow::isFollowing);
        follow.findViewById(R.id.follow_btn_layout).performClick();
        waitFor(() -> !follow.isFollowing());

        // Both the request and the stub's stored state are checked, so the unfollow must have
        // reached the handler and removed the id from the user's list.
        assertFalse(server.received("DELETE", "dwp/rest/v2/following").isEmpty());
        assertFalse(server.state("people").getAsJsonObject("following").get(AppTestHelper.USER).toString().contains("ahill"));

        // her timeline is headed by "write a post", which opens the superbox aimed at her
        RecyclerView timeline = (RecyclerView) findFragment(profile, TimelineFragment.class).getView().findViewById(android.R.id.list);
        // Position 0 has a view holder only once the adapter has data and the list has laid it
        // out, so the click waits for it.
        waitFor(() -> timeline.findViewHolderForAdapterPosition(0) != null);
        timeline.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The superbox is started for a result, so its answer is delivered by hand further down
        // with receiveResult; the built activities do not pass results to each other.
        Intent superbox = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(SuperboxActivity.class.getName(), superbox.getComponent().getClassName());
        assertEquals("ahill", superbox.getStringExtra("extraDestId"));

        // the post, which names her, then shows on her timeline
        SuperboxActivity box = Robolectric.buildActivity(SuperboxActivity.class, superbox).setup().get();
        ((EditText) box.findViewById(R.id.txtPost)).setText("thanks Ann, the lobby printer works");
        // Done is clicked through the shadow's menu, and the superbox's result intent is then
        // given to the profile as if it had returned.
        shadowOf(box).clickMenuItem(R.id.menu_done);
        shadowOf(profile).receiveResult(superbox, Activity.RESULT_OK, shadowOf(box).getResultIntent());
        waitFor(() -> !server.received("POST", "dwp/rest/v2/activity").isEmpty());
        // Every adapter position gets a freshly created and bound holder rather than reading
        // attached children, so a post outside the laid-out rows still counts. The expected text
        // is the typed post with the person's name appended after an @.
        waitFor(() -> {
            for (int i = 0; i < timeline.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = timeline.getAdapter().createViewHolder(timeline, timeline.getAdapter().getItemViewType(i));
                timeline.getAdapter().bindViewHolder(holder, i);
                if (findText(holder.itemView, "thanks Ann, the lobby printer works @Ann Hill") != null) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Opens a followed group, checks that its member label hands a two-person list to the member
     * list, opens one member from it, then leaves the group.
     */
    @Test
    public void groupProfileListsMembersAndLeave() {
        ProfileDetailActivity profile = openFromConnections("IT helpers");

        waitFor(() -> "IT helpers".equals(title(profile)));
        // A one-element array lets the lambda below keep the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        // Each poll clicks the label again and reads the newest started intent. The loop ends only
        // once the list it carries has exactly two entries, which means the members have loaded.
        waitFor(() -> {
            profile.findViewById(R.id.group_members_label).performClick();
            started[0] = shadowOf(profile).getNextStartedActivity();
            return started[0].getParcelableArrayListExtra(UserProfileListActivity.LIST_DATA_KEY).size() == 2;
        });
        UserProfileListActivity members = Robolectric.buildActivity(UserProfileListActivity.class, started[0]).setup().get();
        ListView list = (ListView) members.findViewById(R.id.users_list_view);
        int position = row(list, "Ben Wilson");
        // A fresh row view from the adapter is passed to performItemClick, with the same number as
        // position and id, instead of a child of the unlaid-out ListView.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals("bwilson", shadowOf(members).getNextStartedActivity().getStringExtra("id_key"));

        FollowingButton follow = (FollowingButton) profile.findViewById(R.id.follow_button);
        // Visibility is awaited as well as the state, because the button is clicked next and must
        // be shown for a group.
        waitFor(() -> follow.isFollowing() && follow.getVisibility() == View.VISIBLE);
        follow.findViewById(R.id.follow_btn_layout).performClick();

        // Leaving a group goes to the group's remove path for the user, not to the following
        // endpoint used for a person.
        waitFor(() -> !server.received("DELETE", "dwp/rest/v2/profile/group/GRP-HELP/remove/" + AppTestHelper.USER).isEmpty());
        waitFor(() -> !follow.isFollowing());
    }

    /**
     * Finds a service by typing its name in the superbox, opens its profile and checks the
     * timeline request, the health text and the action that starts a service request.
     */
    @Test
    public void serviceFoundBySuperboxShowsTimelineAndActionStartsRequest() {
        main.findViewById(R.id.labPost).performClick();
        // PlacesTest.started returns the intent that the given activity started for the named
        // class; here the post label has started the superbox.
        SuperboxActivity box = Robolectric.buildActivity(SuperboxActivity.class, PlacesTest.started(main, SuperboxActivity.class)).setup().get();
        ((EditText) box.findViewById(R.id.txtPost)).setText("Email");
        ListView results = (ListView) box.findViewById(R.id.lstSearch);
        waitFor(() -> row(results, "Email") >= 0);
        int email = row(results, "Email");
        results.performItemClick(results.getAdapter().getView(email, null, results), email, email);
        ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class,
                PlacesTest.started(box, ProfileDetailActivity.class)).setup().get();

        // The service timeline is asked for with both type=service and element_id=SVC1; any one
        // such GET among those received ends the wait.
        waitFor(() -> {
            for (StubServer.Request request : server.received("GET", "dwp/rest/v2/timeline")) {
                if ("service".equals(request.query("type")) && "SVC1".equals(request.query("element_id"))) {
                    return true;
                }
            }
            return false;
        });
        // its health: status 1 and the annotation
        waitFor(() -> findText(profile.getWindow().getDecorView(), "Degraded") != null);
        // isShown checks that the health texts are on screen, not only present in the view tree.
        assertTrue(findText(profile.getWindow().getDecorView(), "Degraded").isShown());
        assertTrue(findText(profile.getWindow().getDecorView(), "All systems normal").isShown());
        waitFor(() -> findText(profile.getWindow().getDecorView(), "Report an email problem") != null);
        ((View) findText(profile.getWindow().getDecorView(), "Report an email problem").getParent()).performClick();
        Intent request = PlacesTest.started(profile, com.zaldetra.myit.activities.CreateServiceRequestActivity.class);
        assertNotNull(request);
        // The request screen gets the action's srd_id, so the row is tied to its service request
        // definition.
        assertEquals("SRD001", request.getStringExtra("srd_id"));
    }

    /**
     * Changes the first stored service's status before its profile opens and checks the label the
     * profile shows for it.
     */
    @Test
    public void serviceWithAStatusCodeOfTheServerShowsThatStatus() {
        // 60: a disruption
        server.state("requests").getAsJsonArray("services").get(0).getAsJsonObject().addProperty("status", 60);
        ProfileDetailActivity profile = openFromConnections("Email");

        // The annotation is awaited first so the status label is asserted only after the service's
        // health has loaded.
        waitFor(() -> findText(profile.getWindow().getDecorView(), "All systems normal") != null);
        assertNotNull(findText(profile.getWindow().getDecorView(), "Outage"));
    }

    /**
     * Opens My Activity, checks that the profile opens on the pager's second page with the own
     * timeline, and that choosing the Requests filter asks the server again.
     */
    @Test
    public void myActivityOpensOwnTimelineAndFilters() {
        ProfileDetailActivity profile = openMyActivity();

        assertEquals(1, ((ViewPager) profile.findViewById(R.id.content_view_pager)).getCurrentItem());
        OwnUserTimelineFragment own = (OwnUserTimelineFragment) findFragment(profile, OwnUserTimelineFragment.class);
        assertNotNull(own);
        waitFor(() -> !server.received("GET", "dwp/rest/v2/timeline").isEmpty());

        android.widget.Spinner filter = (android.widget.Spinner) own.getView().findViewById(R.id.spinFilter);
        // Every spinner entry whose text is Requests is selected; the wait below then needs a
        // timeline GET with filter_types=request.
        for (int i = 0; i < filter.getAdapter().getCount(); i++) {
            if ("Requests".equals(filter.getAdapter().getItem(i).toString())) {
                filter.setSelection(i);
            }
        }
        waitFor(() -> {
            for (StubServer.Request request : server.received("GET", "dwp/rest/v2/timeline")) {
                if ("request".equals(request.query("filter_types"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Edits the own profile with the older editor: a cropped new picture and a job title. It then
     * checks that the server stored both.
     */
    @Test
    public void editOwnProfileSavesJobTitleAndPicture() throws Exception {
        ProfileDetailActivity profile = openOwnProfileReadyToEdit();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();
        idle();

        // a new picture: picked on the device, cropped
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.profile_image).performClick();
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ProfileCropImageActivity crop = Robolectric.buildActivity(ProfileCropImageActivity.class, cropIntent).setup().get();
        idle();
        // A real 40 by 40 PNG file is written so the crop view has an image it can decode from the
        // file URI.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop screen starts its own picker for a result; answering it with the file's URI
        // gives the crop view its image.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        CropImageView cropView = (CropImageView) crop.findViewById(R.id.crop_image_view);
        // Done is selected only after the crop view can produce a cropped bitmap, so the crop
        // screen has something to return.
        waitFor(() -> cropView.getCroppedImage() != null);
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // Results travel back one hop at a time: the crop's code and intent go to the editor here,
        // and the editor's go to the profile below.
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the job title, first row of the contact list
        RecyclerView contacts = (RecyclerView) edit.findViewById(R.id.contacts);
        // The first child of the contacts list is cast to an EditText and taken as the job title
        // field, once the list has rows.
        waitFor(() -> contacts.getChildCount() > 0);
        ((EditText) contacts.getChildAt(0)).setText("Chief of desks");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // Success needs both saves on the server: the stored user profile's extraData holds the
        // new title, and the images state has a key of "user/" followed by the user id.
        waitFor(() -> String.valueOf(PeopleHandlers.profile(server, "user", AppTestHelper.USER).get("extraData")).contains("Chief of desks")
                && server.state("people").getAsJsonObject("images").has("user/" + AppTestHelper.USER));
    }

    /**
     * Opens the newer editor with a picture stored on the server, checks the name it shows, and
     * checks that Done returns the edited job title in its result.
     */
    @Test
    public void newEditorOfOwnProfileOpensWithTheProfileAndReturnsTheJobTitle() {
        // The image is stored as Base64 of a 40 by 40 PNG in the server state under the user's
        // key, so the editor has a picture to load.
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        server.state("people").getAsJsonObject("images").addProperty("user/" + AppTestHelper.USER,
                java.util.Base64.getEncoder().encodeToString(picture.toByteArray()));
        NewEditProfileActivity edit = openNewEditorOfOwnProfile();
        assertEquals("Allen Avery", ((TextView) edit.findViewById(R.id.name_text_view)).getText().toString());
        ((EditText) edit.findViewById(R.id.job_title_edit_text)).setText("Chief of desks");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The result extra updated_data_key is a string that must contain the new title.
        assertTrue(shadowOf(edit).getResultIntent().getStringExtra("updated_data_key").contains("Chief of desks"));
    }

    /**
     * Opens the newer editor when the server holds no picture for the user and checks that it
     * stays open.
     */
    @Test
    public void newEditorOfOwnProfileOpensForAUserWithoutAPicture() {
        NewEditProfileActivity edit = openNewEditorOfOwnProfile();

        // no picture is stored: the placeholder shows once the server has answered
        View picture = edit.findViewById(R.id.profile_image);
        // The wait needs the profile image request to have arrived and the image view to be
        // visible. Checking isFinishing afterwards shows that the empty answer did not close the
        // screen.
        waitFor(() -> !server.received("GET", "dwp/rest/v2/attachment/content/User/{id}/profileImage").isEmpty()
                && picture.getVisibility() == View.VISIBLE);
        assertFalse(edit.isFinishing());
    }

    /**
     * Typing a job title must enable Done. Done then finishes with RESULT_OK and a true
     * DATA_CHANGED_KEY, which defaults to false when absent.
     */
    @Test
    public void newEditorOfOwnProfileTakesAnEditedJobTitleAsAChange() {
        NewEditProfileActivity edit = openNewEditorOfOwnProfile();
        ((EditText) edit.findViewById(R.id.job_title_edit_text)).setText("Chief of desks");

        assertTrue(shadowOf(edit).getOptionsMenu().findItem(R.id.action_done).isEnabled());
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra(NewEditProfileActivity.DATA_CHANGED_KEY, false));
    }

    /**
     * Makes the server answer a picture upload with a 500 error and checks that the newer editor
     * tells the user with the unknown network error toast.
     */
    @Test
    public void newEditorOfOwnProfileTellsOfAPictureTheServerRefuses() throws Exception {
        // The route is replaced before the editor opens, so every picture PUT in this test gets
        // the error.
        server.route("PUT", "dwp/rest/v2/profile/image", request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        NewEditProfileActivity edit = openNewEditorOfOwnProfile();

        // a new picture, picked on the device, then Done
        edit.findViewById(R.id.change_photo_fab).performClick();
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo button starts a picker for a result, and it is answered with a fresh PNG file
        // so Done has a new picture to upload.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));

        waitFor(() -> !server.received("PUT", "dwp/rest/v2/profile/image").isEmpty());
        // The toast is compared with the string resource read through the main screen, so the
        // check does not depend on the text's wording.
        waitFor(() -> main.getString(R.string.error_network_unknown).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Creates a group through the create, members and add-members screens, with a member found by
     * a server search. It then checks the POST body and that the new group is listed and opens.
     */
    @Test
    public void createGroupIsListedAndOpens() {
        PeopleConnectionFragment connections = openConnections();
        connections.getView().findViewById(R.id.create_new_group).performClick();
        Intent createIntent = PlacesTest.started(main, CreateGroupActivity.class);
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.nameEditText)).setText("Printer fans");
        ((EditText) create.findViewById(R.id.descriptionEditText)).setText("We like printers");
        // members: Kim Chen, found by a server search
        create.findViewById(R.id.membersButton).performClick();
        // Each screen is built from the intent its parent started. Results are handed back in
        // reverse order: add-members to members, then members to create, before the create
        // screen's Done.
        Intent membersIntent = PlacesTest.started(create, CreateGroupMembersActivity.class);
        CreateGroupMembersActivity members = Robolectric.buildActivity(CreateGroupMembersActivity.class, membersIntent).setup().get();
        members.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        Intent addIntent = PlacesTest.started(members, CreateGroupAddMembersActivity.class);
        CreateGroupAddMembersActivity add = Robolectric.buildActivity(CreateGroupAddMembersActivity.class, addIntent).setup().get();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) add.findViewById(R.id.toolbar);
        // The search item exists only once the toolbar menu has been inflated, so its action view
        // is reached only after this wait.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        ((android.support.v7.widget.SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("Chen", false);
        ListView found = (ListView) add.findViewById(R.id.memberListView);
        waitFor(() -> row(found, "Kim Chen") >= 0);
        int kim = row(found, "Kim Chen");
        found.performItemClick(found.getAdapter().getView(kim, null, found), kim, kim);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        shadowOf(members).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        members.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        shadowOf(create).receiveResult(membersIntent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        create.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));

        waitFor(() -> !server.received("POST", "dwp/rest/v2/profile/group").isEmpty());
        // The first group POST must carry the chosen member's id, showing that the selection
        // passed through both result hops.
        assertTrue(server.received("POST", "dwp/rest/v2/profile/group").get(0).body().contains("kchen"));
        // The connections panel opened at the start is read again, and the new group must appear
        // there without reopening it.
        ListView list = (ListView) connections.getView().findViewById(R.id.connection_panel_list);
        waitFor(() -> row(list, "Printer fans") >= 0);
        int position = row(list, "Printer fans");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent profileIntent = shadowOf(main).getNextStartedActivity();
        ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class, profileIntent).setup().get();
        waitFor(() -> "Printer fans".equals(title(profile)));
    }

    /**
     * With the user made an admin of the group and its member fetch failing, opening the group's
     * edit screen must close it as cancelled without sending a group update.
     */
    @Test
    public void editGroupWhoseMembersFailToLoadClosesWithoutUpdate() {
        // the user runs "IT helpers", whose members cannot be fetched
        PeopleHandlers.profile(server, "group", "GRP-HELP").getAsJsonArray("admins").add(AppTestHelper.USER);
        server.route("GET", "dwp/rest/v2/profile/group/{id}/members",
                request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        CreateGroupActivity edit = editGroup("IT helpers");

        // an update now would send no members and so empty the group: the screen closes instead
        waitFor(edit::isFinishing);
        // RESULT_CANCELED together with no PUT to the group shows that the screen closed before
        // any update was sent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertTrue(server.received("PUT", "dwp/rest/v2/profile/group/GRP-HELP").isEmpty());
    }

    /**
     * Makes the server refuse a group delete and checks that the failure toast shows and the group
     * stays in the connections list.
     */
    @Test
    public void groupDeleteTheServerRefusesKeepsTheGroupListed() {
        PeopleHandlers.profile(server, "group", "GRP-HELP").getAsJsonArray("admins").add(AppTestHelper.USER);
        server.route("DELETE", "dwp/rest/v2/profile/group/{id}",
                request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        CreateGroupActivity edit = editGroup("IT helpers");
        // Delete asks for confirmation; the latest dialog is taken as that AlertDialog, and its
        // positive button confirms.
        edit.findViewById(R.id.deleteButton).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // the failure is told, and the group is still followed
        waitFor(() -> main.getString(R.string.gethelp_search_unknown_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The panel is opened again through openConnections, and the group must still be listed
        // after the failed delete.
        ListView list = (ListView) openConnections().getView().findViewById(R.id.connection_panel_list);
        waitFor(() -> row(list, "IT helpers") >= 0);
    }

    /**
     * Each query is submitted in turn, and the wait is for its expected name in the connections
     * list. Afterwards at least one profile search GET must have been received.
     */
    @Test
    public void connectionsSearchFindsProfiles() {
        PeopleConnectionFragment connections = openConnections();
        android.widget.SearchView search = (android.widget.SearchView) connections.getView().findViewById(R.id.connections_search);
        ListView list = (ListView) connections.getView().findViewById(R.id.connection_panel_list);
        // a person, a service, an asset and a location, none of them followed
        for (String[] query : new String[][]{{"Wilson", "Ben Wilson"}, {"VPN", "VPN"}, {"Lantern", "Lantern Room"}, {"Campus", "Hill Campus"}}) {
            search.setQuery(query[0], true);
            waitFor(() -> row(list, query[1]) >= 0);
        }
        assertFalse(server.received("GET", "dwp/rest/v2/profile/search").isEmpty());
    }

    /**
     * With a second admin added, the group profile must show one row per admin, and clicking the
     * first admin's row opens that admin's profile for a result.
     */
    @Test
    public void groupProfileShowsEachAdminInItsOwnRow() {
        PeopleHandlers.profile(server, "group", "GRP-HELP").getAsJsonArray("admins").add("bwilson");
        ProfileDetailActivity profile = openFromConnections("IT helpers");

        ViewGroup admins = (ViewGroup) profile.findViewById(R.id.admins_container);
        waitFor(() -> findText(admins, "Ann Hill") != null && findText(admins, "Ben Wilson") != null);
        assertEquals(2, admins.getChildCount());
        // The row order is not fixed, so the index of the row holding the first admin's name is
        // worked out: 0 if the first child holds it, otherwise 1.
        int ann = findText(admins.getChildAt(0), "Ann Hill") != null ? 0 : 1;
        admins.getChildAt(ann).performClick();
        assertEquals("ahill", shadowOf(profile).getNextStartedActivityForResult().intent.getStringExtra("id_key"));
    }

    /**
     * Types twice and then clears the search before any answer comes. Only one search request may
     * go out, and the followed list must come back.
     */
    @Test
    public void connectionsSearchClearedBeforeItsAnswerSearchesNoMore() {
        PeopleConnectionFragment connections = openConnections();
        android.widget.SearchView search = (android.widget.SearchView) connections.getView().findViewById(R.id.connections_search);
        ListView list = (ListView) connections.getView().findViewById(R.id.connection_panel_list);
        // typed on while the first search runs, then cleared before its answer
        search.setQuery("Wil", false);
        search.setQuery("Wils", false);
        search.setQuery("", false);

        // The adapter's last row is taken as the progress row, and the wait needs it GONE after
        // the search request has arrived.
        View progress = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitFor(() -> !server.received("GET", "dwp/rest/v2/profile/search").isEmpty() && progress.getVisibility() == View.GONE);
        // Exactly one search request means the second typed query and the clear started no further
        // searches.
        assertEquals(1, server.received("GET", "dwp/rest/v2/profile/search").size());
        assertTrue(row(list, "Ann Hill") >= 0);
    }

    /**
     * Makes the person's profile fetch fail, opens that profile and recreates the activity. The
     * profile must stay open and keep its person fragment's view.
     */
    @Test
    public void personProfileTurnedBeforeItsProfileCameStaysOpen() {
        PeopleConnectionFragment connections = openConnections();
        ListView list = (ListView) connections.getView().findViewById(R.id.connection_panel_list);
        waitFor(() -> row(list, "Ann Hill") >= 0);
        // her profile does not come, and the screen turns
        server.route("GET", "dwp/rest/v2/profile/{type}/{id}", request -> StubServer.Response.error(503, "SERVER_ERROR", "down"));
        int position = row(list, "Ann Hill");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        org.robolectric.android.controller.ActivityController<ProfileDetailActivity> profile =
                Robolectric.buildActivity(ProfileDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // recreate stands for the turn of the screen, taking the activity down and up again while
        // the profile request has failed.
        profile.recreate();
        idle();

        assertFalse(profile.get().isFinishing());
        assertNotNull(findFragment(profile.get(), com.zaldetra.myit.socialprofiles.PeopleProfileFragment.class).getView());
    }

    /**
     * Counts the older-page requests made when the timeline's end is reached twice while the next
     * page is still loading; exactly one is expected.
     */
    @Test
    public void personTimelineScrolledAtItsEndWhileAPageLoadsAsksForItOnce() {
        // 40 posts of hers, older than the seed's: her timeline has more pages
        addOlderPosts("OLD", "Older post ", null);
        ProfileDetailActivity profile = openFromConnections("Ann Hill");
        RecyclerView timeline = (RecyclerView) findFragment(profile, TimelineFragment.class).getView().findViewById(android.R.id.list);
        // More than 30 items and a shown list mean the first page has loaded, so a scroll can
        // reach its end.
        waitFor(() -> timeline.getAdapter().getItemCount() > 30 && timeline.isShown());

        // at the end, a little back and at the end again, before the next page has come
        timeline.scrollBy(0, 100000);
        timeline.scrollBy(0, -1);
        timeline.scrollBy(0, 1);
        waitFor(() -> timeline.getAdapter().getItemCount() > 40);
        int pages = 0;
        for (StubServer.Request request : server.received("GET", "dwp/rest/v2/timeline")) {
            // An older-page request is a timeline GET whose criteria start with [less_than;
            // String.valueOf turns a missing criteria into the text "null", so such a GET is not
            // counted.
            if (String.valueOf(request.query("criteria")).startsWith("[less_than")) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }

    /**
     * After loading a page of older posts and checking in, the location timeline must ask for
     * posts newer than the newest item it held before paging.
     */
    @Test
    public void locationTimelineAfterAPageOfOlderItemsAsksForWhatIsNewerThanItsNewestItem() {
        // 40 posts at the office: its timeline has more pages
        addOlderPosts("ATLOC", "At the office ", "LOC1");
        ProfileDetailActivity profile = openFromConnections("Harbor Office");
        RecyclerView timeline = (RecyclerView) findFragment(profile, TimelineFragment.class).getView().findViewById(android.R.id.list);
        waitFor(() -> timeline.getAdapter().getItemCount() > 30 && timeline.isShown());
        // The newest item is the adapter model's first entry, read before paging. Its modifiedDate
        // is the expected bound.
        long newest = ((com.zaldetra.myit.socialprofiles.TimelineAdapter) timeline.getAdapter()).getModel().get(0).getModifiedDate();

        // the next page of older posts, then a check-in, after which the timeline asks for what is newer
        timeline.scrollBy(0, 100000);
        waitFor(() -> timeline.getAdapter().getItemCount() > 40);
        profile.findViewById(R.id.checkin_button).performClick();
        String[] newer = new String[1];
        // Each poll keeps the criteria of the last greater_than timeline request seen. The wait
        // ends once one exists.
        waitFor(() -> {
            for (StubServer.Request request : server.received("GET", "dwp/rest/v2/timeline")) {
                if (String.valueOf(request.query("criteria")).startsWith("[greater_than")) {
                    newer[0] = request.query("criteria");
                }
            }
            return newer[0] != null;
        });
        // The expected criteria is [greater_than,modifiedDate,N], where N is that modifiedDate.
        // Older pages added at the end must not change the bound.
        assertEquals("[greater_than,modifiedDate," + newest + "]", newer[0]);
    }

    // ---- helpers

    /** 40 copies of the seed's first post, older than the seed's posts; on the element given, or on the first post's. */
    private void addOlderPosts(String idPrefix, String text, String elementId) {
        // The posts are appended to the stub feed's items array, so every timeline served
        // afterwards can include them.
        com.google.gson.JsonArray items = server.state("feed").getAsJsonArray("items");
        for (int i = 1; i <= 40; i++) {
            // Each post is a deep copy of the first item, so setting its fields leaves the
            // original and the other copies unchanged.
            com.google.gson.JsonObject post = items.get(0).getAsJsonObject().deepCopy();
            post.addProperty("id", idPrefix + i);
            if (elementId != null) {
                post.addProperty("elementId", elementId);
            }
            post.addProperty("feedText", text + i);
            // The dates fall by one per copy: copy 1 gets 1599999999999 and copy 40 gets
            // 1599999999960, so ids such as OLD1 to OLD40 sort newest first.
            post.addProperty("modifiedDate", 1600000000000L - i);
            items.add(post);
        }
    }

    /**
     * Delegates to the static form with this test's main screen.
     */
    private PeopleConnectionFragment openConnections() {
        return openConnections(main);
    }

    /** Opens the connections panel with the button in the feed's header (the feed picked in the menu if another screen shows). */
    static PeopleConnectionFragment openConnections(MainActivity main) {
        // The right panel button is looked up in the main screen; if it is not there, Home is
        // picked first.
        if (main.findViewById(R.id.right_panel) == null) {
            pickMenuItem(main, main.getString(R.string.menu_home));
        }
        main.findViewById(R.id.right_panel).performClick();
        idle();
        // The panel is fetched by its tag connection_fragment after the click has been idled. This
        // is null if the panel did not attach.
        return (PeopleConnectionFragment) main.getSupportFragmentManager().findFragmentByTag("connection_fragment");
    }

    private ProfileDetailActivity openFromConnections(String name) {
        return openFromConnections(main, name);
    }

    /** Opens a followed person, group, location... from the connections panel of the main screen. */
    static ProfileDetailActivity openFromConnections(MainActivity main, String name) {
        PeopleConnectionFragment connections = openConnections(main);
        ListView list = (ListView) connections.getView().findViewById(R.id.connection_panel_list);
        // The named row must show before it is clicked. The started intent is then checked to be a
        // ProfileDetailActivity before the activity is built from it.
        waitFor(() -> row(list, name) >= 0);
        int position = row(list, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
    }

    /** Opens a followed group from the connections panel, then its edit screen (the user must be an admin). */
    private CreateGroupActivity editGroup(String name) {
        ProfileDetailActivity profile = openFromConnections(name);
        // The menu is rebuilt on every poll, because the edit item's visibility is decided only
        // after the group profile and its admins have loaded.
        waitFor(() -> {
            profile.invalidateOptionsMenu();
            return shadowOf(profile).getOptionsMenu().findItem(R.id.action_edit).isVisible();
        });
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The edit action starts the group edit screen for a result, built here from that intent.
        return Robolectric.buildActivity(CreateGroupActivity.class, editIntent).setup().get();
    }

    /** The user's own profile, on its first page, once its edit action shows. */
    private ProfileDetailActivity openOwnProfileReadyToEdit() {
        ProfileDetailActivity profile = openMyActivity();
        ((ViewPager) profile.findViewById(R.id.content_view_pager)).setCurrentItem(0);
        waitFor(() -> {
            profile.invalidateOptionsMenu();
            return shadowOf(profile).getOptionsMenu().findItem(R.id.action_edit).isVisible()
                    && "Allen Avery".equals(title(profile));
        });
        return profile;
    }

    /** The newer editor of the user's own profile, opened with the profile that the edit action hands over. */
    private NewEditProfileActivity openNewEditorOfOwnProfile() {
        // The profile the edit action hands over is taken from the profile_key extra of the older
        // editor's intent, which is then left unbuilt.
        ProfileDetailActivity profile = openOwnProfileReadyToEdit();
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        com.zaldetra.myit.vo.socialprofile.SocialProfileVO own =
                shadowOf(profile).getNextStartedActivityForResult().intent.getParcelableExtra("profile_key");

        // the same profile, given to the newer editor
        NewEditProfileActivity.startEditProfileActivityForResult(profile, AppTestHelper.USER,
                com.zaldetra.myit.data.model.SocialItemType.PEOPLE, own, true, 1);
        NewEditProfileActivity edit = Robolectric.buildActivity(NewEditProfileActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return edit;
    }

    private ProfileDetailActivity openMyActivity() {
        // My Activity is picked by the exact name of its menu entry, and the intent it starts must
        // be a profile screen.
        pickMenuItem(main, "My Activity");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), intent.getComponent().getClassName());
        ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
        idle();
        return profile;
    }

    /**
     * Clicks every menu entry whose MenuObject name equals the given name, with a fresh row view
     * from the adapter. With no match nothing is clicked, and the main screen stays as it was.
     */
    private static void pickMenuItem(MainActivity main, String name) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((MenuObject) menu.getAdapter().getItem(i)).name)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        idle();
    }

    /** The position of the list row showing this text, or -1. */
    static int row(ListView list, String text) {
        // A list without an adapter gives -1, so callers can poll with this before the list is
        // filled.
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh view for each position, so rows that
            // are not laid out are searched too. The first matching position wins.
            if (findText(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text, taking
     * children in index order. It returns null when none matches, and partial matches do not
     * count.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String title(ProfileDetailActivity profile) {
        // The collapsing toolbar's title is null until one is set; null is passed on, and callers
        // compare with the expected string first.
        CharSequence title = ((CollapsingToolbarLayout) profile.findViewById(R.id.toolbar_layout)).getTitle();
        return title == null ? null : title.toString();
    }

    private static android.support.v4.app.Fragment findFragment(ProfileDetailActivity activity, Class<?> type) {
        // Returns the first fragment of the given class among those the activity's support
        // fragment manager lists, or null. Child fragments nested inside them are not searched.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }
}
