/*
 * Robolectric tests that drive the app's places features (locations, floor maps, asset reports and
 * edits, reservations, scanning and appointments) against a stub server, starting from a logged-in
 * main screen. Each test clicks through the screens and reads the intent a screen starts with
 * started or waitForStarted. It then builds the next activity itself from that intent, and hands
 * results back with receiveResult. Checks read the server's recorded requests or its live JSON
 * state. Tests also change that state directly to act as another user or a failing server. setUp
 * gives every test a fresh server and login, and tearDown closes them.
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static com.zaldetra.myit.PeopleTest.findText;
import static com.zaldetra.myit.PeopleTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldetra.myit.activities.AddResourceActivity;
import com.zaldetra.myit.activities.AppointmentActivityNew;
import com.zaldetra.myit.activities.AppointmentConfirmActivity;
import com.zaldetra.myit.activities.FloormapActivity;
import com.zaldetra.myit.activities.LocationListActivity;
import com.zaldetra.myit.activities.LocationMapActivity;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.activities.ReserveAssetActivity;
import com.zaldetra.myit.activities.ReserveAssetConfirmActivity;
import com.zaldetra.myit.activities.ReserveAssetResultsActivity;
import com.zaldetra.myit.activities.SelectHomeAssetActivity;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.fragments.LocationMapFragment;
import com.zaldetra.myit.socialprofiles.ProfileDetailActivity;
import com.zaldetra.myit.stubserver.StubServer;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.MenuObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.qozix.tileview.TileView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Part places: locations, a floor map with its assets, asset reports, reserving an asset, scanning
 * an asset's code and booking an appointment, each reached from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Fresh for each test; its state("...") objects are live JSON that the tests both read for
     * checks and change to make conflicts or removals happen.
     */
    private StubServer server;
    /**
     * The logged-in main activity; pickMenuItem, refreshLocations and assetProfile all work from
     * it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must exist first, since logIn talks to it and returns the main activity it
        // reached.
        server = AppTestHelper.startServer();
        main = AppTestHelper.logIn(server);
    }

    @After
    public void tearDown() {
        // Any value of the pp.debug system property turns this on; the recorded requests are
        // printed before finish runs, one line each with method, path and query.
        if (System.getProperty("pp.debug") != null) {
            for (StubServer.Request request : server.requests()) {
                System.out.println("REQ " + request.method + " " + request.path + " " + request.query);
            }
        }
        AppTestHelper.finish(server);
    }

    @Test
    public void locationsListSearchAndProfile() {
        // the location list, as Settings opens it to choose the home location
        pickMenuItem("Settings");
        // Robolectric records started activities instead of launching them, so the list screen is
        // built by hand from the recorded intent below.
        main.findViewById(R.id.addressContainer).performClick();
        Intent listIntent = started(main, LocationListActivity.class);
        LocationListActivity picker = Robolectric.buildActivity(LocationListActivity.class, listIntent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // Both rows must be present before searching, so that the later check that one row is gone
        // proves the filter worked and not a slow load.
        waitFor(() -> row(list, "Harbor Office") >= 0 && row(list, "Hill Campus") >= 0);

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) picker.findViewById(R.id.toolbar);
        // The search item may not be on the toolbar yet right after setup; reading its action view
        // too early would fail on a null item.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        ((android.support.v7.widget.SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("hill", true);
        // The lowercase query "hill" still keeps "Hill Campus", so the check also covers
        // case-insensitive matching, and the other row must drop out.
        waitFor(() -> row(list, "Hill Campus") >= 0 && row(list, "Harbor Office") < 0);

        // The row is built by the adapter for that position rather than taken from the list's
        // laid-out children, so no layout pass is needed before clicking its button.
        View hill = list.getAdapter().getView(row(list, "Hill Campus"), null, list);
        hill.findViewById(R.id.location_profile_button).performClick();
        // startedProfile fails the test if no profile was started, and builds and idles it
        // otherwise.
        ProfileDetailActivity profile = startedProfile(picker);
        waitFor(() -> findText(profile.getWindow().getDecorView(), "20 Hill Road") != null);
    }

    @Test
    public void locationsMenuItemListsLocationsAndOpensFloorMap() {
        pickMenuItem("Locations");
        ListView list = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> row(list, "Harbor Office") >= 0);
        int harbor = row(list, "Harbor Office");
        // The click passes the row view, its position and the adapter's id, as a real list tap
        // would.
        list.performItemClick(list.getAdapter().getView(harbor, null, list), harbor, list.getAdapter().getItemId(harbor));
        // The floor map is told which location to show only through the "locationId" extra.
        assertEquals("LOC1", started(main, FloormapActivity.class).getStringExtra("locationId"));
    }

    /**
     * Native graphics make View.draw produce real pixels, which hasDarkPixel needs; without it the
     * drawn bitmap would not show the floor plan.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void floorMapShowsAssetPinsAndOpensAsset() {
        FloormapActivity floormap = openHarborFloorMap();
        FloormapFragment fragment = (FloormapFragment) floormap.getSupportFragmentManager().findFragmentById(R.id.floormap_fragment);
        // A width above zero means the pin is laid out, which tap needs to find its centre.
        waitFor(() -> pin(floormap, "A-PRN1") != null && pin(floormap, "A-PRN1").getWidth() > 0);
        // At least one tile image was fetched for the floor plan.
        assertFalse(server.received("GET", "dwp/rest/v2/image_tile").isEmpty());
        // the floor plan is drawn under the pins: its walls are dark, the pins are not
        waitFor(() -> hasDarkPixel(findTileView(floormap.getWindow().getDecorView())));

        // the floor map is shown again after each image download; tap until the callout shows
        waitFor(() -> {
            // The pin is looked up again on each evaluation, because a redraw of the map can
            // replace the earlier pin view.
            View pin = pin(floormap, "A-PRN1");
            // An unlaid pin is skipped this round rather than tapped at a wrong point.
            if (pin != null && pin.getWidth() > 0) {
                tap(pin);
            }
            return findText(floormap.getWindow().getDecorView(), "Printer 1 - Printer") != null;
        });
        View callout = findText(floormap.getWindow().getDecorView(), "Printer 1 - Printer");
        // The text view sits inside the callout; climbing parents reaches the callout view whose
        // click opens the asset.
        while (!(callout instanceof com.zaldetra.myit.components.FloormapAssetCallout)) {
            callout = (View) callout.getParent();
        }
        callout.performClick();
        Intent profileIntent = started(floormap, ProfileDetailActivity.class);
        // The opened profile is chosen only by the "id_key" extra, here the tapped printer's id.
        assertEquals("A-PRN1", profileIntent.getStringExtra("id_key"));
        // The fragment keeps assets other than the tapped one, such as the room on the same floor.
        assertNotNull(fragment.findAsset("A-ROOM1"));

        // the printer's profile: report that it is not working
        ProfileDetailActivity printer = Robolectric.buildActivity(ProfileDetailActivity.class, profileIntent).setup().get();
        waitFor(() -> findText(printer.getWindow().getDecorView(), "Color printer by the entrance") != null);
        // The arrow is expanded first, as a user must, before the still-down status choice is
        // pressed.
        printer.findViewById(R.id.expand_arrow).performClick();
        printer.findViewById(R.id.status_still_down).performClick();
        waitFor(() -> !server.received("POST", "dwp/rest/v2/asset_issue").isEmpty());
        // The report must change the stored printer (the first asset in the server's list) to
        // status 2, not just send the request.
        waitFor(() -> server.state("places").getAsJsonArray("assets").get(0).getAsJsonObject().get("assetStatus").getAsInt() == 2);
    }

    @Test
    public void assetFilterAddRequiresNameAndOwnAssetIsEditable() {
        FloormapActivity floormap = openHarborFloorMap();
        waitFor(() -> pin(floormap, "A-PRN1") != null);

        // The filter button opens the asset filter list as a separate screen.
        floormap.findViewById(R.id.ivFilter).performClick();
        Intent filterIntent = started(floormap, com.zaldetra.myit.activities.FloormapAssetFilterListActivity.class);
        com.zaldetra.myit.activities.FloormapAssetFilterListActivity filter = Robolectric.buildActivity(
                com.zaldetra.myit.activities.FloormapAssetFilterListActivity.class, filterIntent).setup().get();
        ((android.widget.CheckBox) filter.findViewById(R.id.check_good)).setChecked(false);
        // Done is sent as a fake menu item; the filter's result is then passed to the floor map by
        // hand, since Robolectric does not deliver it between built activities.
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        shadowOf(floormap).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // With the "good" box unticked, the printer's pin must leave the map.
        waitFor(() -> pin(floormap, "A-PRN1") == null);

        // adding an asset: the form names the missing name
        Intent add = new Intent(floormap, AddResourceActivity.class);
        // The new asset gets its floor map and location ids but no name, to test the form's name
        // check.
        com.zaldetra.myit.data.model.location.LocationFloorMapAsset asset = new com.zaldetra.myit.data.model.location.LocationFloorMapAsset();
        asset.setFloorMapId("FM1");
        asset.setLocationId("LOC1");
        add.putExtra(FloormapActivity.ATTRIBUTE_FLOORMAP_ASSET, asset);
        AddResourceActivity form = Robolectric.buildActivity(AddResourceActivity.class, add).setup().get();
        form.findViewById(R.id.btnDone).performClick();
        // An empty name stops the save with a toast naming the problem, and no create request
        // reaches the server.
        assertEquals(form.getString(R.string.add_resource_name_missing), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("POST", "dwp/rest/LocationFloorMapAsset/create").isEmpty());
        ((android.widget.EditText) form.findViewById(R.id.txtName)).setText("Plotter");
        form.findViewById(R.id.btnDone).performClick();
        // Once a name is set, the same button creates the asset, which is seen in the server's
        // stored list.
        waitFor(() -> server.state("places").getAsJsonArray("assets").toString().contains("Plotter"));

        // it is the user's own: once Locations is refreshed, its profile (from the asset list) offers Edit
        refreshLocations();
        // The search button opens the list of the floor's assets.
        floormap.findViewById(R.id.ivSearch).performClick();
        Intent listIntent = started(floormap, com.zaldetra.myit.activities.FloorMapAssetListActivity.class);
        Activity assets = Robolectric.buildActivity(com.zaldetra.myit.activities.FloorMapAssetListActivity.class, listIntent).setup().get();
        ListView list = (ListView) assets.findViewById(android.R.id.list);
        waitFor(() -> row(list, "Plotter") >= 0);
        // The item id passed is 0; the list picks the row by its view and position.
        list.performItemClick(list.getAdapter().getView(row(list, "Plotter"), null, list), row(list, "Plotter"), 0);
        ProfileDetailActivity plotter = startedProfile(assets);
        // Edit is visible only once the profile knows the asset as the user's own, which needs the
        // refreshed Locations data.
        waitFor(() -> menuItem(plotter, plotter.getString(R.string.profile_edit)).isVisible());

        // the edit form shows its picture (it has none: a placeholder), and saves the change
        plotter.onOptionsItemSelected(menuItem(plotter, plotter.getString(R.string.profile_edit)));
        Intent editIntent = started(plotter, AddResourceActivity.class);
        AddResourceActivity edit = Robolectric.buildActivity(AddResourceActivity.class, editIntent).setup().get();
        // The CENTER_CROP scale type on the picture serves as the sign that the form has loaded
        // its picture and is ready.
        waitFor(() -> ((android.widget.ImageView) edit.findViewById(R.id.ivImage)).getScaleType() == android.widget.ImageView.ScaleType.CENTER_CROP);
        ((android.widget.EditText) edit.findViewById(R.id.txtName)).setText("Big plotter");
        edit.findViewById(R.id.btnDone).performClick();
        waitFor(() -> server.state("places").getAsJsonArray("assets").toString().contains("Big plotter"));
        // A successful save closes the form.
        waitFor(edit::isFinishing);

        // someone removes the asset meanwhile: the next save fails, and the form stays open with a message
        AddResourceActivity again = Robolectric.buildActivity(AddResourceActivity.class, editIntent).setup().get();
        // The same readiness wait is needed before the asset is removed under the form.
        waitFor(() -> ((android.widget.ImageView) again.findViewById(R.id.ivImage)).getScaleType() == android.widget.ImageView.ScaleType.CENTER_CROP);
        com.google.gson.JsonArray stored = server.state("places").getAsJsonArray("assets");
        // The loop runs from the end so removals do not shift unvisited items; going forward,
        // matches at 3 and 4 would leave the second at 3 and skip it.
        for (int i = stored.size() - 1; i >= 0; i--) {
            if ("Big plotter".equals(stored.get(i).getAsJsonObject().get("name").getAsString())) {
                stored.remove(i);
            }
        }
        ((android.widget.EditText) again.findViewById(R.id.txtName)).setText("Bigger plotter");
        again.findViewById(R.id.btnDone).performClick();
        // The wait ends on either outcome, finishing or the error toast, so a wrong finish is
        // caught by the next assert instead of a timeout.
        waitFor(() -> again.isFinishing() || again.getString(R.string.gethelp_search_unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /** The item of the activity's toolbar menu with this title. */
    private static MenuItem menuItem(Activity activity, String title) {
        // Only the activity's own toolbar menu is searched, not an options panel.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the title as a CharSequence, so styled titles match by their
            // text alone.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // No match fails the test at once rather than returning null.
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void reserveRoomFromLocationProfile() {
        // The location is opened from the connections list, as PeopleTest does for people.
        ProfileDetailActivity profile = PeopleTest.openFromConnections(main, "Harbor Office");
        View reserve = profile.findViewById(R.id.reserve_button);
        // The reserve button shows only once the profile has loaded.
        waitFor(() -> reserve.getVisibility() == View.VISIBLE);
        // The click goes to the inner follow_btn_layout, which holds the button's click handling.
        reserve.findViewById(R.id.follow_btn_layout).performClick();

        Intent reserveIntent = started(profile, ReserveAssetActivity.class);
        ReserveAssetActivity reserveScreen = Robolectric.buildActivity(ReserveAssetActivity.class, reserveIntent).setup().get();
        // Pending work on the reserve screen runs before the results button is pressed.
        idle();
        reserveScreen.findViewById(R.id.viewResultsButton).performClick();
        // The results screen starts after work that may take time, so the start is waited for.
        Intent resultsIntent = waitForStarted(reserveScreen, ReserveAssetResultsActivity.class);
        ReserveAssetResultsActivity results = Robolectric.buildActivity(ReserveAssetResultsActivity.class, resultsIntent).setup().get();
        ListView rooms = (ListView) results.findViewById(R.id.assetListView);
        waitFor(() -> row(rooms, "Harbor Room") >= 0);

        // someone else reserves the room for that time first: no confirmation, a message instead
        com.google.gson.JsonObject other = new com.google.gson.JsonObject();
        // A booking for the same room ("A-ROOM1") by another user id is put straight into the
        // server's data.
        other.addProperty("id", "RES-OTHER");
        other.addProperty("assetId", "A-ROOM1");
        other.addProperty("userId", "kchen");
        other.addProperty("start", 0L);
        // Start 0 and end Long.MAX_VALUE / 2 (4611686018427387903 ms) span any time the screen can
        // ask for, so the test's request always overlaps.
        other.addProperty("end", Long.MAX_VALUE / 2);
        server.state("places").getAsJsonArray("reservations").add(other);
        rooms.getAdapter().getView(row(rooms, "Harbor Room"), null, rooms).findViewById(R.id.reserveButton).performClick();
        // The app must really try the reservation before the refusal is checked.
        waitFor(() -> !server.received("POST", "dwp/rest/v2/calendar/conference/reservation").isEmpty());
        // A refused reservation gives no event to wait for, so about a second is let pass: each
        // evaluation sleeps 100 ms and counts, returning true on the 10th. The array holds the
        // count because the lambda may only capture effectively final locals.
        int[] settle = {0};
        waitFor(() -> {
            SystemClock.sleep(100);
            return ++settle[0] >= 10;
        });
        // No confirmation screen was started, and the results screen stays open.
        assertEquals(null, started(results, ReserveAssetConfirmActivity.class));
        assertFalse(results.isFinishing());
        // Removing index 0 drops the added booking only when the list began empty, which the size
        // check of 1 below relies on.
        server.state("places").getAsJsonArray("reservations").remove(0);

        // The same room is reserved again, now free.
        rooms.getAdapter().getView(row(rooms, "Harbor Room"), null, rooms).findViewById(R.id.reserveButton).performClick();

        waitForStarted(results, ReserveAssetConfirmActivity.class);
        // The store holds exactly one booking, and it is for the room.
        assertEquals(1, server.state("places").getAsJsonArray("reservations").size());
        assertEquals("A-ROOM1", server.state("places").getAsJsonArray("reservations").get(0).getAsJsonObject().get("assetId").getAsString());
    }

    @Test
    public void reserveRoomWhoseFreeTimesFailToLoadSaysSo() {
        // Every free-times lookup now fails with a 500, set before the room is opened so its first
        // load already fails.
        server.route("GET", "dwp/rest/v2/calendar/conference/schedule", request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        refreshLocations();
        // The room's profile is opened directly, as the asset list would, so it takes the
        // asset-profile path.
        ProfileDetailActivity room = assetProfile("A-ROOM1");
        View reserve = room.findViewById(R.id.reserve_button);
        waitFor(() -> reserve.getVisibility() == View.VISIBLE);
        reserve.findViewById(R.id.follow_btn_layout).performClick();

        // A room opened as an asset starts the direct reserve screen, not the one the location
        // profile starts.
        Intent reserveIntent = started(room, com.zaldetra.myit.activities.ReserveAssetDirectlyActivity.class);
        Robolectric.buildActivity(com.zaldetra.myit.activities.ReserveAssetDirectlyActivity.class, reserveIntent).setup();
        // Building the screen is enough to trigger the failed lookup, which the user sees as a
        // toast.
        waitFor(() -> room.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scannedCodeOpensAssetOnFloorMap() {
        FloormapActivity floormap = openHarborFloorMap();
        // the floor map is shown again after each image download; scan once it has settled
        int[] downloads = {-1, 0};
        waitFor(() -> {
            int now = server.received("GET", "dwp/rest/v2/image_tile").size();
            // A new download or a missing pin resets the streak to 0.
            downloads[1] = now == downloads[0] && pin(floormap, "A-PRN1") != null ? downloads[1] + 1 : 0;
            downloads[0] = now;
            // Looks are spaced 300 ms apart, so three steady looks mean at least about 0.9 s
            // without a new download.
            SystemClock.sleep(300);
            return downloads[1] >= 3;
        });
        // The code belongs to the printer; its callout must appear.
        scan(floormap, "QR-PRN1");
        waitFor(() -> findText(floormap.getWindow().getDecorView(), "Printer 1 - Printer") != null);

        // an asset on the floor not shown yet: the map switches to Floor 2 and shows its callout
        scan(floormap, "QR-ROOM2");
        // The room's code is on another floor, so this callout shows only if the map changes
        // floor.
        waitFor(() -> findText(floormap.getWindow().getDecorView(), "Lantern Room - Meeting room") != null);
    }

    /** Taps the scan button; the camera's part: the scanned text comes back as the scanner's result. */
    private static void scan(FloormapActivity floormap, String code) {
        // The scan button starts the scanner screen, whose intent is then reused to route the
        // result back.
        floormap.findViewById(R.id.ivQR).performClick();
        Intent scan = started(floormap, com.zaldetra.myit.qrcode.QRCodeActivity.class);
        // The scanned text goes back under the "barcodeResult" extra with RESULT_OK, as the
        // scanner would return it.
        shadowOf(floormap).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcodeResult", code));
    }

    @Test
    public void bookAppointmentThenCancelIt() {
        AppointmentActivityNew booking = openAppointmentBooking();
        pickFirstFreeTime(booking);
        // Submit is sent as a fake menu item with the submit id.
        booking.onOptionsItemSelected(new RoboMenuItem(R.id.submit));

        Intent confirmIntent = waitForStarted(booking, AppointmentConfirmActivity.class);
        // Booking stores exactly one appointment on the server.
        assertEquals(1, server.state("places").getAsJsonArray("appointments").size());

        AppointmentConfirmActivity confirm = Robolectric.buildActivity(AppointmentConfirmActivity.class, confirmIntent).setup().get();
        // leaving the screen by Back does not tell the caller that the appointment was cancelled
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Cancel asks first in a dialog; only its positive button carries on.
        confirm.findViewById(R.id.cancelButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the cancel sets the stored appointment's status to 2.
        waitFor(() -> server.state("places").getAsJsonArray("appointments").get(0).getAsJsonObject().get("status").getAsInt() == 2);
    }

    @Test
    public void cancellingAppointmentThatFailsSaysSo() {
        AppointmentActivityNew booking = openAppointmentBooking();
        pickFirstFreeTime(booking);
        booking.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        Intent confirmIntent = waitForStarted(booking, AppointmentConfirmActivity.class);
        AppointmentConfirmActivity confirm = Robolectric.buildActivity(AppointmentConfirmActivity.class, confirmIntent).setup().get();

        // the server is down when the user cancels: a message, and the caller is not told it was cancelled
        server.route("POST", "dwp/rest/update", request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        // The cancel runs against the failing update route set just above.
        confirm.findViewById(R.id.cancelButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen closes even though the cancel failed.
        waitFor(confirm::isFinishing);
        assertEquals(confirm.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The stored appointment keeps status 0, the value it was booked with.
        assertEquals(0, server.state("places").getAsJsonArray("appointments").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void bookingTakenTimeFailsWithMessage() {
        AppointmentActivityNew booking = openAppointmentBooking();
        // The time chosen on screen is kept so the conflicting booking below can use it.
        long time = pickFirstFreeTime(booking);
        // someone else takes that time first
        com.google.gson.JsonObject other = new com.google.gson.JsonObject();
        other.addProperty("id", "APT-OTHER");
        other.addProperty("appointmentScheduleId", "CAL1");
        other.addProperty("userId", "kchen");
        // The app's time is divided by 1000 for the stored "date", so 90000 becomes 90.
        other.addProperty("date", time / 1000);
        // Status 0 matches what a freshly booked appointment holds, so the other booking counts as
        // active.
        other.addProperty("status", 0);
        server.state("places").getAsJsonArray("appointments").add(other);

        booking.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        // The server refuses the taken time, and the user sees the request-failed toast.
        waitFor(() -> booking.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        // No confirmation screen was started.
        assertEquals(null, started(booking, AppointmentConfirmActivity.class));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void locationsMapShowsMarkersAndOpensPickedLocation() {
        // Location permission is granted so the map screen does not stop to ask for it.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        pickMenuItem("Locations");
        // The Locations screen holds its map fragment under the "mapFragment" tag.
        LocationMapFragment map = (LocationMapFragment) main.getSupportFragmentManager().findFragmentByTag("mapFragment");
        // The wait ends once the markers exist near the second location's point.
        waitFor(() -> map.getNearestMarkerToLocation(at(47.1, 8.1)) != null);
        // The marker nearest each point names the location placed there: 47.0, 8.0 gives Harbor
        // Office and 47.1, 8.1 gives Hill Campus.
        assertEquals("Harbor Office", map.getNearestMarkerToLocation(at(47.0, 8.0)).getTitle());
        assertEquals("Hill Campus", map.getNearestMarkerToLocation(at(47.1, 8.1)).getTitle());

        // search, pick a location: the map shows its info window
        main.findViewById(R.id.ivSearch).performClick();
        // The main screen's search opens the location list for picking.
        Intent listIntent = started(main, LocationListActivity.class);
        LocationListActivity picker = Robolectric.buildActivity(LocationListActivity.class, listIntent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        waitFor(() -> row(list, "Hill Campus") >= 0);
        int hill = row(list, "Hill Campus");
        list.performItemClick(list.getAdapter().getView(hill, null, list), hill, hill);
        // The pick is sent back to the main screen by hand, which then shows that location's info
        // window on its map.
        shadowOf(main).receiveResult(listIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View window = infoWindow(map, "20 Hill Road");

        // The profile icon opens the picked location's profile (LOC2).
        window.findViewById(R.id.ivProfileIcon).performClick();
        assertEquals("LOC2", started(main, ProfileDetailActivity.class).getStringExtra("id_key"));
        ((View) window.getParent()).performClick();
        // A click on the window's parent opens that location's floor map instead.
        assertEquals("LOC2", started(main, FloormapActivity.class).getStringExtra("locationId"));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void homeLocationOnSettingsMapAndPersonsMapOpensFullMap() {
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Settings: choose Harbor Office with its printer as home; the settings map moves there
        pickMenuItem("Settings");
        // The map arrives through a callback, so a one-item array carries it out of the lambda.
        GoogleMap[] settingsMap = new GoogleMap[1];
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.mapFrameLayout)).getMapAsync(map -> settingsMap[0] = map);
        // The address row opens the location list for choosing a home.
        main.findViewById(R.id.addressContainer).performClick();
        Intent listIntent = started(main, LocationListActivity.class);
        LocationListActivity picker = Robolectric.buildActivity(LocationListActivity.class, listIntent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        waitFor(() -> row(list, "Harbor Office") >= 0);
        int harbor = row(list, "Harbor Office");
        list.performItemClick(list.getAdapter().getView(harbor, null, list), harbor, harbor);
        // Picking a location in this mode goes on to choosing an asset there instead of returning
        // at once.
        Intent assetIntent = started(picker, SelectHomeAssetActivity.class);
        SelectHomeAssetActivity select = Robolectric.buildActivity(SelectHomeAssetActivity.class, assetIntent).setup().get();
        ListView floors = (ListView) select.findViewById(R.id.lstFloors);
        // The floors load after the screen opens, so Floor 1's row is waited for before picking
        // it.
        waitFor(() -> row(floors, "Floor 1") >= 0);
        int floor = row(floors, "Floor 1");
        floors.performItemClick(floors.getAdapter().getView(floor, null, floors), floor, floor);
        // The pin must be laid out before tap can aim at its centre.
        waitFor(() -> pin(select, "A-PRN1") != null && pin(select, "A-PRN1").getWidth() > 0);
        tap(pin(select, "A-PRN1"));
        select.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // Results go back one step at a time, asset screen to picker and then picker to main; the
        // picker's result is read only after it has received the asset screen's.
        shadowOf(picker).receiveResult(assetIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(main).receiveResult(listIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> settingsMap[0] != null && settingsMap[0].getCameraPosition().target.latitude > 47);
        // The camera target must move from its start to latitude 47.01, within 1e-6.
        assertEquals(47.01, settingsMap[0].getCameraPosition().target.latitude, 1e-6);
        // The chosen home asset is saved in the user's stored preferences; toString includes the
        // JSON quotes, hence contains.
        waitFor(() -> server.state("core").getAsJsonArray("userPreferences").get(0).getAsJsonObject().get("homeAssetId").toString().contains("A-PRN1"));

        // a person with a home location: her map opens the full map, at the user's own home location
        for (com.google.gson.JsonElement person : server.state("people").getAsJsonArray("profiles")) {
            if ("ahill".equals(person.getAsJsonObject().get("id").getAsString())) {
                String extra = person.getAsJsonObject().get("extraData").getAsString();
                // substring(1) drops the leading "{", so {"a":1} becomes {"myITOverlay":
                // {"homeLocation": "LOC2"}, "a":1}.
                person.getAsJsonObject().addProperty("extraData", "{\"myITOverlay\": {\"homeLocation\": \"LOC2\"}, " + extra.substring(1));
            }
        }
        ProfileDetailActivity ann = PeopleTest.openFromConnections(main, "Ann Hill");
        // The person's profile must show the address of that home location.
        waitFor(() -> findText(ann.getWindow().getDecorView(), "20 Hill Road") != null);
        // The profile's small map is found by the "location_map_fragment" tag.
        LocationMapFragment annMap = (LocationMapFragment) ann.getSupportFragmentManager().findFragmentByTag("location_map_fragment");
        waitFor(() -> annMap.getView().isShown());
        // Clicking the small map opens the full map screen.
        annMap.getView().performClick();
        Intent fullIntent = started(ann, LocationMapActivity.class);
        LocationMapActivity full = Robolectric.buildActivity(LocationMapActivity.class, fullIntent).setup().get();
        View window = infoWindow((LocationMapFragment) full.getSupportFragmentManager().findFragmentById(R.id.map), "1 Harbor Street");

        // In the full map, the window's icon and its parent open the user's own home, LOC1, not
        // the person's.
        window.findViewById(R.id.ivProfileIcon).performClick();
        assertEquals("LOC1", started(full, ProfileDetailActivity.class).getStringExtra("id_key"));
        ((View) window.getParent()).performClick();
        assertEquals("LOC1", started(full, FloormapActivity.class).getStringExtra("locationId"));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void locationProfileShowsMapAndNavigates() {
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ProfileDetailActivity profile = PeopleTest.openFromConnections(main, "Harbor Office");
        // The map arrives through a callback, so a one-item array carries it out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        // The map fragment is added only after the profile has loaded.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentById(R.id.mapWrapper) != null);
        ((LocationMapFragment) profile.getSupportFragmentManager().findFragmentById(R.id.mapWrapper)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null && map[0].getCameraPosition().target.latitude > 47);
        // The map area is shown on the location profile.
        assertTrue(profile.findViewById(R.id.mapWrapper).isShown());

        // the address row's navigate button: no navigation app, then one
        waitFor(() -> findText(profile.getWindow().getDecorView(), "1 Harbor Street") != null);
        View address = findText(profile.getWindow().getDecorView(), "1 Harbor Street");
        // Parents are climbed from the address text to the row that holds its action button.
        while (address.findViewById(R.id.action_for_info_data) == null) {
            address = (View) address.getParent();
        }
        address.findViewById(R.id.action_for_info_data).performClick();
        // With no app to handle the navigation intent, the button only shows a toast.
        assertEquals(profile.getString(R.string.google_navigation_unavailable), ShadowToast.getTextOfLatestToast());

        // The intent is set up to match what the button sends: a view intent for a
        // google.navigation URI with the address.
        Intent navigation = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=1 Harbor Street"));
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.navigation";
        app.activityInfo.name = "Navigation";
        // Once the package manager can resolve that intent, the same button starts it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(navigation, app);
        address.findViewById(R.id.action_for_info_data).performClick();
        // The started intent carries the same navigation URI.
        assertEquals(navigation.getData(), shadowOf(profile).getNextStartedActivity().getData());
    }

    @Test
    public void assetProfileShowsOwnerWhoseAvailabilityTheAppDoesNotKnow() {
        // the printer belongs to Kim Chen, whose calendar reports a state the app has no name for;
        // a login of hers that the app has not seen, so no stored copy of her profile shows instead
        server.state("places").getAsJsonArray("assets").get(0).getAsJsonObject().addProperty("ownerUserId", "kchen2");
        com.google.gson.JsonArray profiles = server.state("people").getAsJsonArray("profiles");
        for (com.google.gson.JsonElement person : profiles) {
            if ("kchen".equals(person.getAsJsonObject().get("id").getAsString())) {
                // A deep copy leaves the original profile unchanged; the copy gets the new id and
                // an availability value the app has no name for.
                com.google.gson.JsonObject owner = person.getAsJsonObject().deepCopy();
                owner.addProperty("id", "kchen2");
                owner.addProperty("elementId", "kchen2");
                owner.addProperty("extraData", owner.get("extraData").getAsString().replace("\"AVAILABLE\"", "\"OUT_OF_OFFICE\""));
                profiles.add(owner);
                // Only the first matching profile is copied; break also stops the loop before the
                // added item is visited.
                break;
            }
        }
        // Refreshing makes the app fetch the changed asset data.
        refreshLocations();

        ProfileDetailActivity printer = assetProfile("A-PRN1");
        android.widget.TextView owner = (android.widget.TextView) printer.findViewById(R.id.owner_name_text_view);
        // The owner's name comes from the copied profile.
        waitFor(() -> "Kim Chen".contentEquals(owner.getText()));
        // An availability value the app cannot name shows as the unknown-status text.
        assertEquals(printer.getString(R.string.people_connection_fragment_unknown_status),
                ((android.widget.TextView) printer.findViewById(R.id.owner_status_text_view)).getText().toString());
    }

    // ---- helpers

    private static android.location.Location at(double latitude, double longitude) {
        // Only the coordinates matter here; the provider name is left empty.
        android.location.Location location = new android.location.Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The info window shown on a map (the stand-in shows it in the map's view), found by a text in it. */
    private static View infoWindow(android.support.v4.app.Fragment map, String text) {
        // The info window may appear only after the map has loaded.
        waitFor(() -> findText(map.getView(), text) != null);
        View window = findText(map.getView(), text);
        // Parents are climbed from the text to the view that holds the profile icon, which is
        // treated as the window.
        while (window.findViewById(R.id.ivProfileIcon) == null) {
            window = (View) window.getParent();
        }
        return window;
    }

    /** The device has Google Play services (only the map tests ask for it). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Always reporting success makes the app take its map path in the tests that use this
            // shadow.
            return ConnectionResult.SUCCESS;
        }
    }

    /** Locations, then Refresh, until the sync is done. */
    private void refreshLocations() {
        // Refresh is on the main toolbar only while the Locations screen is showing.
        pickMenuItem("Locations");
        MenuItem refresh = menuItem(main, "Refresh");
        // The item is sent as an options-panel selection, as a real menu tap would be.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, refresh);
        // The wait ends once Refresh no longer has an action view, which the tests take as the end
        // of the sync.
        waitFor(() -> refresh.getActionView() == null);
    }

    /** The asset's profile, as the asset list opens it. */
    private ProfileDetailActivity assetProfile(String assetId) {
        // The intent is built the way the asset list builds it: the asset's id plus the ASSET type
        // encoded as an int.
        Intent intent = com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(main)
                .putExtra("id_key", assetId)
                .putExtra("type_key", com.zaldetra.myit.util.IOUtils.encodeEnumToInt(com.zaldetra.myit.data.model.SocialItemType.ASSET));
        return Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
    }

    private FloormapActivity openHarborFloorMap() {
        ProfileDetailActivity location = PeopleTest.openFromConnections(main, "Harbor Office");
        // The floor map action shows only after the location profile has loaded.
        View open = location.findViewById(R.id.open_floormap_action);
        waitFor(() -> open.getVisibility() == View.VISIBLE);
        open.performClick();
        Intent intent = started(location, FloormapActivity.class);
        // No floor map started means the test fails here, not on a null intent later.
        assertNotNull(intent);
        return Robolectric.buildActivity(FloormapActivity.class, intent).setup().get();
    }

    private AppointmentActivityNew openAppointmentBooking() {
        pickMenuItem("Appointments");
        // The Appointments menu item starts a profile screen for booking.
        Intent profileIntent = started(main, ProfileDetailActivity.class);
        ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class, profileIntent).setup().get();
        // Idle lets the profile finish its loading before the add button is checked.
        idle();
        View add = profile.findViewById(R.id.ivAdd);
        // The add button shows only once the profile can book.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Intent bookingIntent = started(profile, AppointmentActivityNew.class);
        AppointmentActivityNew booking = Robolectric.buildActivity(AppointmentActivityNew.class, bookingIntent).setup().get();
        // Booking is ready once the date grid exists and holds 12 cells.
        waitFor(() -> booking.findViewById(R.id.appointmentDateGridView) != null
                && ((GridView) booking.findViewById(R.id.appointmentDateGridView)).getAdapter().getCount() == 12);
        return booking;
    }

    /** Picks the first part of a day with free times, then its first time; returns that time. */
    private long pickFirstFreeTime(AppointmentActivityNew booking) {
        GridView grid = (GridView) booking.findViewById(R.id.appointmentDateGridView);
        // Cells 3 to 11 are checked in order, and cells 0 to 2 are never picked. If none has free
        // times, nothing is clicked and the time list check below fails.
        for (int i = 3; i < 12; i++) {
            com.zaldetra.myit.vo.AppointmentDateGridItem cell = (com.zaldetra.myit.vo.AppointmentDateGridItem) grid.getAdapter().getItem(i);
            if (cell.getTimeCount() > 0) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                break;
            }
        }
        // Idle lets the time list fill for the clicked cell.
        idle();
        ListView times = (ListView) booking.findViewById(R.id.appointmentTimeListView);
        assertTrue(times.getAdapter().getCount() > 0);
        times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
        // Idle lets the selection of the first time take effect before it is read back.
        idle();
        return ((com.zaldetra.myit.vo.AppointmentTime) times.getAdapter().getItem(0)).getTime();
    }

    private void pickMenuItem(String name) {
        // The side menu's rows are MenuObject items, matched by their exact name.
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((MenuObject) menu.getAdapter().getItem(i)).name)) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // Idle lets the chosen screen appear before the caller looks for its views.
                idle();
                return;
            }
        }
        // An unknown name fails the test at once.
        throw new AssertionError("no menu item " + name);
    }

    /** The latest started activity of this class (the started list is shared by all activities), or null. */
    static Intent started(Activity from, Class<?> type) {
        // Every recorded intent is read and so removed from Robolectric's queue, matching or not.
        // A second call for the same class then returns null, which the no-confirmation checks
        // rely on.
        Intent found = null;
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            // Intents without a component, such as implicit ones, are skipped.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                // Later matches replace earlier ones, so the most recent start wins.
                found = intent;
            }
        }
        return found;
    }

    static Intent waitForStarted(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        // The assignment inside the condition keeps the intent found; each failed evaluation also
        // drains the queue.
        waitFor(() -> (found[0] = started(from, type)) != null);
        return found[0];
    }

    private static ProfileDetailActivity startedProfile(Activity from) {
        Intent intent = started(from, ProfileDetailActivity.class);
        assertNotNull(intent);
        ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
        // Idle lets the profile run its pending work before the caller uses it.
        idle();
        return profile;
    }

    /** The pin of an asset on the floor map's tile view, or null. */
    private static View pin(Activity floormap, String assetId) {
        // No tile view yet, as before the map is built, gives null rather than an error.
        TileView tileView = findTileView(floormap.getWindow().getDecorView());
        if (tileView == null) {
            return null;
        }
        // Only direct children of the tile view are searched; a pin is a child tagged with its
        // asset's FloorMapAssetVO.
        for (int i = 0; i < tileView.getChildCount(); i++) {
            Object tag = tileView.getChildAt(i).getTag();
            if (tag instanceof FloorMapAssetVO && assetId.equals(((FloorMapAssetVO) tag).getId())) {
                return tileView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first tile view met, parents before their children.
     */
    private static TileView findTileView(View view) {
        if (view instanceof TileView) {
            return (TileView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TileView found = findTileView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view draws an opaque dark pixel. */
    private static boolean hasDarkPixel(View view) {
        // The view is drawn into a bitmap of its own size; it must be laid out with a width and
        // height above zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        for (int pixel : pixels) {
            // A pixel counts when it is fully opaque and each channel is below 0x80: 0xFF202020
            // counts, while 0x80000000 (not opaque) and 0xFF808080 (too light) do not.
            if (Color.alpha(pixel) == 0xFF && Color.red(pixel) < 0x80 && Color.green(pixel) < 0x80 && Color.blue(pixel) < 0x80) {
                return true;
            }
        }
        return false;
    }

    /** A finger tap on a view inside the tile view. */
    private static void tap(View pin) {
        // The pin must be a direct child of the tile view, as pin returns it.
        TileView tileView = (TileView) pin.getParent();
        // The pin's centre is moved from content to on-screen coordinates by taking off the
        // scroll; left 100, right 140 and scrollX 30 give x = 120 - 30 = 90.
        float x = (pin.getLeft() + pin.getRight()) / 2f - tileView.getScrollX();
        float y = (pin.getTop() + pin.getBottom()) / 2f - tileView.getScrollY();
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, make a tap rather than a drag or a long press.
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idle lets the tap's effects, such as a callout, run before the caller checks.
        idle();
    }
}
