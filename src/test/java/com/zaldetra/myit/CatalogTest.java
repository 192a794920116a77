/*
 * Drives the app under Robolectric against a stub server, from the main screen's menu through the
 * catalog, item profiles, the cart with its questionnaires, and My Stuff. Each test then checks
 * what the views show and what the server received or holds in its JSON state. The app's calls to
 * start another screen only record an intent: the helpers started and startedForResult take that
 * intent from the activity's shadow, and the test builds the screen itself with
 * Robolectric.buildActivity. Between steps the tests use waitFor with a condition over views or
 * server state, and idle. setUp logs in on a new server and empties the cart kept by
 * ShoppingCartHolder.getInstance().
 */
package com.zaldetra.myit;

import static com.zaldetra.myit.AppTestHelper.idle;
import static com.zaldetra.myit.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaldetra.myit.activities.MainActivity;
import com.zaldetra.myit.mystuff.MyItemsSeeMoreActivity;
import com.zaldetra.myit.mystuff.fragment.MyItemsParentFragment;
import com.zaldetra.myit.mystuff.fragment.MyItemsSeeMoreFragment;
import com.zaldetra.myit.search.unifiedcatalog.SearchViewStrategy;
import com.zaldetra.myit.socialprofiles.ProfileDetailActivity;
import com.zaldetra.myit.spice.model.mystuff.MyStuff;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSection;
import com.zaldetra.myit.spice.model.unifiedcatalog.CatalogSectionItem;
import com.zaldetra.myit.stubserver.StubServer;
import com.zaldetra.myit.unifiedcatalog.UnifiedCatalogFragment;
import com.zaldetra.myit.unifiedcatalog.activity.FavoritesLearnMoreActivity;
import com.zaldetra.myit.unifiedcatalog.activity.SubmitRatingActivity;
import com.zaldetra.myit.unifiedcatalog.activity.UnifiedCatalogProfileActivity;
import com.zaldetra.myit.unifiedcatalog.drilldown.CategoryViewAllActivity;
import com.zaldetra.myit.unifiedcatalog.fragment.MultiRequestCheckoutFragment;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartActivity;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation.ShoppingCartConfirmationActivity;
import com.zaldetra.myit.vo.MenuObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The unified catalog from the main screen: sections and categories, an item's profile with its
 * rating, requesting items through the cart and its questionnaires, and My Stuff. A tall screen
 * keeps every catalog section on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CatalogTest {

    /**
     * The stub server for one test. Tests change its routes (route), read the requests it recorded
     * (received), and read or edit its JSON state (state), often before the app loads that state.
     */
    private StubServer server;
    /**
     * The logged-in main screen. myStuffLoadsAgainWhenTheScreenIsRecreated reassigns it to the
     * recreated activity, so helpers that read main, such as pickMenuItem, work on the new
     * instance from then on.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started first because logIn takes it and signs in against it.
        server = AppTestHelper.startServer();
        main = AppTestHelper.logIn(server);
        // The cart is emptied here so that the counts that cart tests wait for, such as one or two
        // entries, hold only their own items.
        ShoppingCartHolder.getInstance().clearItems();
    }

    @After
    public void tearDown() {
        // The server is handed to AppTestHelper.finish after every test, including failed ones,
        // because this method is annotated with @After.
        AppTestHelper.finish(server);
    }

    // ---- the jobs

    @Test
    public void catalogShowsSectionsBrowsesToACategoryAndSearches() {
        // openCatalog returns only after at least one section title is in the list, so this check
        // does not race the first load.
        ListView sections = openCatalog();
        assertTrue(sectionTitles(sections).contains("Popular"));

        View browse = main.findViewById(R.id.open_catalog_filtering_button);
        // The browse button is only tapped once it is visible, that is, when a user could tap it.
        waitFor(() -> browse.getVisibility() == View.VISIBLE);
        browse.performClick();
        idle();
        // categoriesList reads the topmost fragment each time it is called. After Hardware is
        // tapped, the second call therefore finds the subcategory list that the tap pushed on top.
        tapRow(categoriesList(), "Hardware");
        tapRow(categoriesList(), "Computers");
        // The category screen is started for a result from the main screen. Its recorded intent is
        // used to build that screen with the category it carries.
        Intent intent = startedForResult(main, CategoryViewAllActivity.class).intent;
        Activity category = Robolectric.buildActivity(CategoryViewAllActivity.class, intent).setup().get();
        RecyclerView items = (RecyclerView) category.findViewById(R.id.items);
        // The Computers category holds two items in the server's state. The wait ends once the
        // adapter has loaded both.
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        assertEquals("Computers", category.getTitle().toString());

        ((SearchView) main.findViewById(R.id.search_view)).setQuery("mou", true);
        ListView results = (ListView) waitForView(main, R.id.search_results_list);
        waitFor(() -> results.getAdapter().getCount() == 1);
        // The first search request the server recorded must carry the typed text as its searchText
        // parameter.
        assertEquals("mou", server.received("GET", "dwp/rest/v2/unified_catalog/item/search").get(0).query("searchText"));
    }

    @Test
    public void searchWithoutAnAnswerStopsItsSpinner() {
        openCatalog();
        // With the server stopped, the search request gets no answer.
        server.stop(); // no network
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("mou", true);
        // The search fragment is found by the tag that SearchViewStrategy exposes, so the wait can
        // look inside its own view.
        Fragment search = main.getSupportFragmentManager().findFragmentByTag(SearchViewStrategy.SEARCH_FRAGMENT_TAG);
        // Both conditions are needed: the spinner has to stop, and the empty view has to be shown
        // rather than leaving an empty screen behind.
        waitFor(() -> search.getView().findViewById(R.id.search_progress_bar).getVisibility() != View.VISIBLE
                && search.getView().findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void favoritesLearnMoreShowsItsTitle() {
        // Tapping favorite on the Laptop profile stores one entry in the server's favorites list,
        // which is what the next wait checks.
        openProfileFromCatalog("Laptop").findViewById(R.id.favorite).performClick();
        waitFor(() -> server.state("catalog").getAsJsonArray("favorites").size() == 1);
        pickMenuItem(main.getString(R.string.menu_home)); // the catalog on display stays as it is: open it anew
        ListView sections = openCatalog();
        // The row and its learn_more view are both checked, because the section can appear before
        // its learn_more link is part of the row.
        waitFor(() -> findSectionRow(sections, "My favorites") != null
                && findSectionRow(sections, "My favorites").findViewById(R.id.learn_more) != null);
        findSectionRow(sections, "My favorites").findViewById(R.id.learn_more).performClick();
        // The learn-more screen is started with a plain start, not for a result, so started is
        // used here.
        Activity learnMore = Robolectric.buildActivity(FavoritesLearnMoreActivity.class,
                started(main, FavoritesLearnMoreActivity.class)).setup().get();

        // The title is looked up under android.R.id.content, so only the activity's own layout is
        // searched.
        TextView title = (TextView) learnMore.findViewById(android.R.id.content).findViewById(R.id.title);
        assertEquals(learnMore.getString(R.string.unified_catalog_favorites_learn_more_title), title.getText().toString());
    }

    @Test
    public void profileShowsTheItemAndTakesARating() {
        UnifiedCatalogProfileActivity profile = openProfileFromCatalog("Laptop");
        // "(1)" is the rating count shown for Laptop before this test adds a review.
        assertEquals("(1)", text(profile, R.id.ratingBarTextView));

        profile.findViewById(R.id.submit_button).performClick();
        // The IntentForResult is kept because its intent is later passed back to the profile with
        // receiveResult.
        ShadowActivity.IntentForResult rate = startedForResult(profile, SubmitRatingActivity.class);
        Activity rating = Robolectric.buildActivity(SubmitRatingActivity.class, rate.intent).setup().get();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rating.findViewById(R.id.review_body)).setText("Light and fast");
        rating.findViewById(R.id.submit_button).performClick();
        // The rating screen finishes itself once the review is accepted.
        waitFor(rating::isFinishing);

        // The result code must be RESULT_OK, which the profile expects before it reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        // The wait is on the content of the last stored review, so an earlier review in the list
        // does not end it.
        waitFor(() -> "Light and fast".equals(last(server.state("catalog").getAsJsonArray("reviews")).get("content").getAsString()));
        JsonObject review = last(server.state("catalog").getAsJsonArray("reviews"));
        assertEquals(AppTestHelper.USER, review.get("userId").getAsString());
        // The shadow does not deliver results by itself. Feeding RESULT_OK back to the profile
        // makes it reload, and the count then goes from (1) to (2).
        shadowOf(profile).receiveResult(rate.intent, Activity.RESULT_OK, null);
        waitFor(() -> "(2)".equals(text(profile, R.id.ratingBarTextView)));
    }

    @Test
    public void ratingWhoseReviewFailsStaysOpenWithItsText() {
        // Every review POST now fails with a 500, so the rating screen takes its failure path.
        server.route("POST", "dwp/rest/v2/sbe/reviews", request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        UnifiedCatalogProfileActivity profile = openProfileFromCatalog("Laptop");
        profile.findViewById(R.id.submit_button).performClick();
        Activity rating = Robolectric.buildActivity(SubmitRatingActivity.class,
                startedForResult(profile, SubmitRatingActivity.class).intent).setup().get();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rating.findViewById(R.id.review_body)).setText("Light and fast");
        rating.findViewById(R.id.submit_button).performClick();
        // Either outcome ends the wait, so a screen that finishes by mistake is caught by the next
        // assertion and does not leave the wait hanging.
        waitFor(() -> rating.isFinishing() || ShadowToast.getTextOfLatestToast() != null);

        assertFalse(rating.isFinishing());
        assertEquals(rating.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        // The text typed by the user must still be in the field after the failure.
        assertEquals("Light and fast", text(rating, R.id.review_body));
    }

    @Test
    public void postedCommentReloadsTheProfilesPostsOnce() {
        // A post is added to the feed for the Laptop item before the profile opens, so that the
        // posts timeline returns it on its first load.
        JsonObject post = new JsonObject();
        post.addProperty("id", "FEED0100");
        post.addProperty("feedObjectType", "microblog");
        post.addProperty("elementId", "SVC1001");
        post.addProperty("createdById", "@me");
        // The creation time is the current time in milliseconds.
        post.addProperty("createDate", System.currentTimeMillis());
        post.addProperty("feedText", "Battery lasts all day");
        server.state("feed").getAsJsonArray("items").add(post);
        UnifiedCatalogProfileActivity profile = openProfileFromCatalog("Laptop");
        com.zaldetra.myit.components.SlidingTabLayout tabs = (com.zaldetra.myit.components.SlidingTabLayout) profile.findViewById(R.id.sliding_tab_layout);
        waitFor(() -> ((ViewGroup) tabs.getChildAt(0)).getChildCount() > 0); // the loaded profile has set up its tabs
        tabs.selectTab(1); // timelines
        waitFor(() -> timelineRowShown(profile, "Arrived in two days.")); // the reviews, loaded before the switch
        ((android.widget.RadioGroup) profile.findViewById(R.id.timeline_switch_radio_group)).check(R.id.posts_timeline_button);
        waitFor(() -> timelineRowShown(profile, "Battery lasts all day"));
        // A baseline of posts-timeline loads, taken once the posts are shown, so the broadcast's
        // effect can be counted on its own.
        int loads = postTimelineLoads();

        // Sends the PostCommentEvent action through LocalBroadcastManager on the profile's
        // context.
        android.support.v4.content.LocalBroadcastManager.getInstance(profile).sendBroadcast(new Intent("PostCommentEvent"));
        // The wait ends on the first new load. idle then lets any further reload run, and the
        // exact count of loads + 1 makes a second reload fail the test.
        waitFor(() -> postTimelineLoads() > loads);
        idle();
        assertEquals(loads + 1, postTimelineLoads());
    }

    @Test
    public void addToCartAnswerTheQuestionsAndSubmit() {
        UnifiedCatalogProfileActivity profile = openProfileFromCatalog("Laptop");
        // Adding to the cart starts the cart screen from the profile. The test then builds that
        // screen from the recorded intent.
        tapAddToCart(profile);

        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                started(profile, ShoppingCartActivity.class)).setup().get();
        ListView cartList = (ListView) cart.findViewById(R.id.cart_list);
        // The adapter can be null until the cart loads, so it is checked first. One entry is
        // expected, the Laptop.
        waitFor(() -> cartList.getAdapter() != null && cartList.getAdapter().getCount() == 1);
        // Beginning the request opens the questionnaire on the cart screen.
        cart.findViewById(R.id.cart_begin_request).performClick();

        View questions = waitForView(cart, R.id.answerEditText);
        ((EditText) questions).setText("For my trips");
        waitFor(() -> server.received("POST", "dwp/rest/v2/sbe/services/{id}/questionnaire/answers").size() == 1);
        pickOption(cart, "16 inch");
        // Picking the dropdown option sends the second answer post. The wait makes sure both
        // reached the server before the pages advance.
        waitFor(() -> server.received("POST", "dwp/rest/v2/sbe/services/{id}/questionnaire/answers").size() == 2);
        // Page 1 is left with its Next button. Then idle lets page 2 appear, and its Next button
        // submits the order.
        nextButton(cart, 1).performClick();
        idle();
        nextButton(cart, 2).performClick();

        Intent confirmation = started(cart, ShoppingCartConfirmationActivity.class);
        // The confirmation screen needs an order id in its extras.
        assertNotNull(confirmation.getStringExtra(ShoppingCartConfirmationActivity.ORDER_ID));
        JsonObject ordered = last(server.state("catalog").getAsJsonArray("orders"));
        assertEquals("SVC1001", ordered.get("serviceId").getAsString());
        // The order points to its request by requestId. The request stores the option labelled "16
        // inch" as "16" under the model answer.
        JsonObject request = server.state("catalog").getAsJsonObject("requests").getAsJsonObject(ordered.get("requestId").getAsString());
        assertEquals("16", request.getAsJsonObject("answers").getAsJsonArray("model").get(0).getAsString());
        Activity done = Robolectric.buildActivity(ShoppingCartConfirmationActivity.class, confirmation).setup().get();
        // The confirmation screen loads its status and then shows the completed text in
        // completed_count.
        waitFor(() -> done.getString(R.string.confirm_request_completed).equals(text(done, R.id.completed_count)));
    }

    @Test
    public void myStuffActionChangesTheItemsStatus() {
        pickMenuItem("My Stuff");
        // The main screen keeps its current content fragment under the tag "main_fragment".
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        assertTrue(fragment instanceof MyItemsParentFragment);
        View row = waitForRow(main, "Monitor");
        // A status is the message followed by a date, so only its start is compared.
        assertTrue(status(row).startsWith("Delivered"));

        // The icon at the right of the row opens a panel with the item's actions. Monitor has two
        // actions.
        row.findViewById(R.id.rightDrawableIcon).performClick();
        ListView actions = (ListView) fragment.getView().findViewById(R.id.panelOptionListView);
        waitFor(() -> actions.getAdapter() != null && actions.getAdapter().getCount() == 2 && actions.getVisibility() == View.VISIBLE);
        // The row view comes from the adapter's getView, because the panel list may not have laid
        // out children yet. Index 1 is the return action, whose POST is checked below.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        // The same row view updates in place once the server accepts the return.
        waitFor(() -> status(row).startsWith("Return requested"));

        // Exactly one return request for SVC1002 must have been sent, so a repeated tap or retry
        // would fail the test.
        assertEquals(1, server.received("POST", "dwp/rest/my_stuff/actions/SVC1002/return").size());
    }

    @Test
    public void myStuffLoadsAgainWhenTheScreenIsRecreated() {
        pickMenuItem("My Stuff");
        waitForRow(main, "Monitor");
        // The test holds only the activity, so the ActivityController that built it is read from
        // the shadow's "controller" field with ReflectionHelpers.
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        main = controller.recreate().get(); // as on turning the phone

        // The fragment is looked up again on the new activity, because the old one belongs to the
        // destroyed instance.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        assertTrue(fragment instanceof MyItemsParentFragment);
        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tab_layout);
        // The tab layout becomes visible only once the recreated fragment has its data, and the
        // row check that follows depends on that.
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        assertTrue(status(waitForRow(main, "Monitor")).startsWith("Delivered"));
    }

    @Test
    public void myStuffThatFailsToLoadSaysSo() {
        // The My Stuff sections endpoint now always answers with a 500.
        server.route("GET", "dwp/rest/my_stuff/sections", request -> StubServer.Response.error(500, "SERVER_ERROR", "down"));
        pickMenuItem("My Stuff");
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        // Both conditions are needed: the request has to have been made, and the spinner has to be
        // gone. Otherwise the failure view could be checked before the request ran.
        waitFor(() -> server.received("GET", "dwp/rest/my_stuff/sections").size() == 1
                && fragment.getView().findViewById(R.id.my_stuff_progress_bar).getVisibility() == View.GONE);

        // The failure container, with the standard request_failed header, takes the place of the
        // list.
        assertTrue(fragment.getView().findViewById(R.id.requestFailContainer).isShown());
        assertEquals(main.getString(R.string.request_failed), text(main, R.id.requestFailHeaderTextView));
    }

    @Test
    public void myStuffSeeAllKeepsItsFilterOnRefresh() {
        JsonObject mouse = new JsonObject();
        mouse.addProperty("serviceId", "SVC1009");
        // An item with id SVC1009 is added to the first My Stuff section. It shows as the row
        // "Mouse", and the Computers filter later removes it.
        server.state("catalog").getAsJsonArray("myStuff").get(0).getAsJsonObject().getAsJsonArray("items").add(mouse);
        pickMenuItem("My Stuff");
        MyItemsParentFragment parent = (MyItemsParentFragment) main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        waitForRow(main, "Mouse");
        // The sections the parent fragment was given are read from its arguments under MY_ITEMS.
        // The first one is opened as See All.
        java.util.ArrayList<MyStuff> sections = parent.getArguments().getParcelableArrayList(MyItemsParentFragment.MY_ITEMS);
        parent.onSeeAllPressed(sections.get(0));
        Activity seeMore = Robolectric.buildActivity(MyItemsSeeMoreActivity.class,
                started(main, MyItemsSeeMoreActivity.class)).setup().get();
        waitForRow(seeMore, "Mouse");

        // Tapping the filter row opens the options panel.
        seeMore.findViewById(R.id.filter_root).performClick();
        ListView filters = (ListView) seeMore.findViewById(R.id.panelOptionListView);
        waitFor(() -> filters.getAdapter() != null && filters.getVisibility() == View.VISIBLE);
        // The index of "Computers" is found by walking the adapter, so the test does not depend on
        // the order of the options.
        int computers = 0;
        while (!"Computers".equals(filters.getAdapter().getItem(computers))) {
            computers++;
        }
        filters.performItemClick(filters.getAdapter().getView(computers, null, filters), computers, computers);
        // With Computers selected, the Mouse row leaves the list.
        waitFor(() -> findRow(seeMore, "Mouse") == null);

        // pull to refresh (what its listener runs): the list comes again, still filtered, and the
        // spinner stops
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) seeMore.findViewById(R.id.items_swipe_refresh_layout);
        // The see-more fragment lives in content_frame of the see-more activity. Its
        // getMyStuffSection is called directly.
        MyItemsSeeMoreFragment seeMoreFragment = (MyItemsSeeMoreFragment) ((MyItemsSeeMoreActivity) seeMore)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A baseline of section loads, so that exactly one more can be required after the refresh.
        int loads = server.received("GET", "dwp/rest/my_stuff/sections/{sectionType}/{sectionId}").size();
        swipe.setRefreshing(true);
        seeMoreFragment.getMyStuffSection();
        // The spinner must be turned off by the load ending, because nothing else here clears it.
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(loads + 1, server.received("GET", "dwp/rest/my_stuff/sections/{sectionType}/{sectionId}").size());
        idle();
        // After the reload the filter still applies: Monitor stays, Mouse stays out, and the label
        // shows the filter name with its count, one item.
        assertNotNull(findRow(seeMore, "Monitor"));
        assertNull(findRow(seeMore, "Mouse"));
        assertEquals("Computers (1)", text(seeMore, R.id.filterSelectedTextVIew));

        server.state("catalog").getAsJsonArray("myStuff").remove(0); // the section is gone: the refresh ends all the same
        // Here the wait is the whole check: the refresh has to clear the spinner even though the
        // section is gone.
        swipe.setRefreshing(true);
        seeMoreFragment.getMyStuffSection();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void myStuffServicesTabListsTheFollowedServicesAndFilters() {
        pickMenuItem("My Stuff");
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tab_layout);
        // The Services tab's text and the fragment's SERVICE_HEALTH_ITEMS argument are both waited
        // for, so the tab already has its data when it is selected.
        waitFor(() -> "Services".equals(String.valueOf(tabs.getTabAt(1).getText()))
                && fragment.getArguments().get(MyItemsParentFragment.SERVICE_HEALTH_ITEMS) != null);
        tabs.getTabAt(1).select();
        idle();
        RecyclerView list = (RecyclerView) waitForView(main, R.id.recycleView);
        // Email's health status starts with "Degraded".
        assertTrue(status(waitForRow(main, "Email")).startsWith("Degraded"));
        assertEquals(2, list.getAdapter().getItemCount()); // the filter and the followed Email, not VPN

        // categoryContainer is the filter row at the top of the services list. Tapping it opens
        // the options panel.
        list.findViewById(R.id.categoryContainer).performClick();
        ListView filters = (ListView) fragment.getView().findViewById(R.id.panelOptionListView);
        waitFor(() -> filters.getAdapter() != null && filters.getVisibility() == View.VISIBLE);
        // Choosing the first option brings VPN into the list as well.
        filters.performItemClick(filters.getAdapter().getView(0, null, filters), 0, 0);
        waitForRow(main, "VPN");

        waitForRow(main, "Email").performClick();
        // Tapping a service row opens its social profile, passing the service id "SVC1" as id_key.
        assertEquals("SVC1", started(main, ProfileDetailActivity.class).getStringExtra("id_key"));
    }

    @Test
    public void checkoutTabsKeepTheirStatusWhenTheScreenIsRecreated() {
        // The controller is kept so the cart can be recreated later. addLaptopAndMonitorToCart
        // returns the cart intent that holds both items.
        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class, addLaptopAndMonitorToCart()).setup();
        ListView cartList = (ListView) controller.get().findViewById(R.id.cart_list);
        waitFor(() -> cartList.getAdapter() != null && cartList.getAdapter().getCount() == 2);
        controller.get().findViewById(R.id.cart_begin_request).performClick();
        // The first tab's status icon has to have its drawable before recreating, so there is a
        // status to keep.
        waitFor(() -> tabStatusIcon(controller.get(), 0) != null && tabStatusIcon(controller.get(), 0).getDrawable() != null);

        ShoppingCartActivity cart = controller.recreate().get(); // as on turning the phone
        idle();
        assertNotNull(tabStatusIcon(cart, 0).getDrawable());
        // The icon's grandparent, the tab view itself, must still be enabled after recreation.
        assertTrue(((View) tabStatusIcon(cart, 0).getParent().getParent()).isEnabled());
    }

    @Test
    public void requestAgainCheckoutStaysOneCheckoutWhenTheScreenIsRecreated() {
        pickMenuItem("My Stuff");
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        // The same actions panel as in the return test. This time index 0 is picked.
        waitForRow(main, "Monitor").findViewById(R.id.rightDrawableIcon).performClick();
        ListView actions = (ListView) fragment.getView().findViewById(R.id.panelOptionListView);
        waitFor(() -> actions.getAdapter() != null && actions.getAdapter().getCount() == 2 && actions.getVisibility() == View.VISIBLE);
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0); // Report a problem
        // The action starts the item's profile for a result. It is built from that intent and kept
        // for recreation.
        ActivityController<UnifiedCatalogProfileActivity> controller = Robolectric.buildActivity(UnifiedCatalogProfileActivity.class,
                startedForResult(main, UnifiedCatalogProfileActivity.class).intent).setup();
        // The profile opens its multi-request checkout fragment, found by
        // MultiRequestCheckoutFragment.TAG.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(MultiRequestCheckoutFragment.TAG) != null);

        UnifiedCatalogProfileActivity profile = controller.recreate().get(); // as on turning the phone
        // The recreated profile loads its item again. The checks wait until getSbeProfile is set
        // and then run any pending work with idle.
        waitFor(() -> profile.getSbeProfile() != null);
        idle();
        // A back stack of exactly one entry means recreation did not push a second checkout on top
        // of the first.
        assertEquals(1, profile.getSupportFragmentManager().getBackStackEntryCount());
    }

    // ---- the rules those jobs rest on

    @Test
    public void requiredAnswerLeftBlankGetsTheServersMessage() {
        UnifiedCatalogProfileActivity profile = openProfileFromCatalog("Laptop");
        // Request now opens the questionnaire on the profile screen itself.
        profile.findViewById(R.id.request_now_textview).performClick();

        EditText reason = (EditText) waitForView(profile, R.id.answerEditText);
        // An answer of only spaces is sent as it is. The server rejects it with the message
        // checked below.
        reason.setText("   ");
        TextInputLayout layout = (TextInputLayout) profile.findViewById(R.id.answer_text_input_layout);
        waitFor(() -> layout.getError() != null);

        assertEquals("Reason for the request needs an answer", layout.getError().toString());
        // Page 1's Next button stays disabled while the required answer is invalid.
        assertFalse(nextButton(profile, 1).isEnabled());
    }

    @Test
    public void unavailableItemShowsItsScreen() {
        // The profile is opened directly with an item that carries only its external id, SVC1004.
        // The screen loads everything else.
        Intent intent = new Intent(main, UnifiedCatalogProfileActivity.class);
        CatalogSectionItem item = new CatalogSectionItem();
        item.setExternalId("SVC1004");
        intent.putExtra(UnifiedCatalogProfileActivity.CATALOG_ITEM_EXTRA, item);
        UnifiedCatalogProfileActivity profile = Robolectric.buildActivity(UnifiedCatalogProfileActivity.class, intent).setup().get();

        // The label is filled from the loaded item, so the wait confirms the load before the
        // unavailable checks.
        waitFor(() -> "Desk Phone".equals(text(profile, R.id.labelTextView)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.unavailableContainer).getVisibility());
        assertEquals(profile.getString(R.string.service_unavailable_description_single), text(profile, R.id.serviceUnavailableText));
        // The action buttons are hidden for an unavailable item.
        assertEquals(View.GONE, profile.findViewById(R.id.action_button_layout).getVisibility());
    }

    @Test
    public void catalogViewMadeAgainKeepsItsFooterAndSearch() {
        openCatalog();
        Fragment catalog = main.getSupportFragmentManager().findFragmentByTag("main_fragment");
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view,
        // without replacing the fragment.
        main.getSupportFragmentManager().beginTransaction().detach(catalog).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(catalog).commitNow();
        idle();

        // Exactly one footer means the rebuilt view did not add the footer a second time.
        assertEquals(1, ((ListView) catalog.getView().findViewById(R.id.list)).getFooterViewsCount());
        ((SearchView) catalog.getView().findViewById(R.id.search_view)).setQuery("mou", true);
        ListView results = (ListView) waitForView(main, R.id.search_results_list);
        waitFor(() -> results.getAdapter().getCount() == 1);
    }

    @Test
    public void emptyCatalogShowsItsMessage() {
        // The sections array in the server state is emptied in place, so the catalog loads with no
        // sections.
        com.google.gson.JsonArray sections = server.state("catalog").getAsJsonArray("sections");
        while (sections.size() > 0) {
            sections.remove(0);
        }
        pickMenuItem("Catalog");
        // The list's empty view, android.R.id.empty, is shown.
        waitFor(() -> main.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    // ---- helpers

    /** Waits for the activity to start the given screen for a result (earlier starts are skipped). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen) {
        // One-element array, so the lambda can store its find, since locals it captures must be
        // effectively final.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Each call to getNextStartedActivityForResult removes one entry from the shadow's
            // record. Non-matching starts are used up and will not be seen by a later call.
            for (ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult(); started != null;
                    started = shadowOf(activity).getNextStartedActivityForResult()) {
                // Matches on the component's class name, so an intent with no explicit component
                // would fail here.
                if (screen.getName().equals(started.intent.getComponent().getClassName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the activity to start the given screen (earlier starts are skipped). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Same pattern as startedForResult, for plain starts recorded by getNextStartedActivity.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call removes one recorded start, so earlier starts are dropped while looking
            // for the wanted screen.
            for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                    started = shadowOf(activity).getNextStartedActivity()) {
                if (screen.getName().equals(started.getComponent().getClassName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void pickMenuItem(String name) {
        // lstMenu is the main screen's side menu. Each adapter item is a MenuObject whose name is
        // matched.
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (name.equals(((MenuObject) menu.getAdapter().getItem(i)).name)) {
                // The click goes through getView with a null convertView, so it does not depend on
                // the menu being laid out.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                idle();
                return;
            }
        }
        // A missing menu entry fails the test at once instead of doing nothing.
        throw new AssertionError("no menu item " + name);
    }

    private ListView openCatalog() {
        pickMenuItem("Catalog");
        // The content fragment has to be the catalog before its list is read.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof UnifiedCatalogFragment);
        ListView sections = (ListView) main.findViewById(R.id.list);
        // The wait ends on the first section title, so every caller of openCatalog gets a loaded
        // list.
        waitFor(() -> !sectionTitles(sections).isEmpty());
        return sections;
    }

    private static java.util.List<String> sectionTitles(ListView sections) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        // The adapter is checked for null on each pass, so a list with no adapter yet gives an
        // empty list of titles.
        for (int i = 0; sections.getAdapter() != null && i < sections.getAdapter().getCount(); i++) {
            // Only CatalogSection items give titles. Other rows in the adapter are skipped.
            if (sections.getAdapter().getItem(i) instanceof CatalogSection) {
                titles.add(((CatalogSection) sections.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the tile of the "Popular" section with the given label and opens the profile it starts. */
    private UnifiedCatalogProfileActivity openProfileFromCatalog(String label) {
        ListView sections = openCatalog();
        // tiles is assigned after its declaration, so it is copied into the effectively final list
        // for the lambdas.
        RecyclerView tiles = null;
        // The Popular row only exists among the list's children once it is bound, hence the wait.
        waitFor(() -> findSectionRow(sections, "Popular") != null);
        tiles = (RecyclerView) findSectionRow(sections, "Popular").findViewById(R.id.items);
        RecyclerView list = tiles;
        waitFor(() -> tileWithLabel(list, label) != null);
        // The tile is tapped with touch events instead of performClick, so the RecyclerView's own
        // touch handling opens the profile.
        tap(list, tileWithLabel(list, label));
        Intent intent = startedForResult(main, UnifiedCatalogProfileActivity.class).intent;
        UnifiedCatalogProfileActivity profile = Robolectric.buildActivity(UnifiedCatalogProfileActivity.class, intent).setup().get();
        // The profile is returned only once its label shows the item, that is, once it has loaded.
        waitFor(() -> label.equals(text(profile, R.id.labelTextView)));
        return profile;
    }

    /** Taps Add to Cart once the item's profile shows it; the button is enabled before that. */
    private static void tapAddToCart(Activity profile) {
        View addToCart = profile.findViewById(R.id.add_to_cart_textview);
        // Both isShown and isEnabled are required, because, as noted above, the button is enabled
        // before it is shown.
        waitFor(() -> addToCart.isShown() && addToCart.isEnabled());
        addToCart.performClick();
    }

    private static View findSectionRow(ListView sections, String title) {
        // Only the rows that are children of the ListView are searched. A row not laid out gives
        // null.
        for (int i = 0; i < sections.getChildCount(); i++) {
            View row = sections.getChildAt(i);
            TextView rowTitle = (TextView) row.findViewById(R.id.title);
            // contentEquals compares with the CharSequence directly, so styled text still matches.
            if (rowTitle != null && title.contentEquals(rowTitle.getText())) {
                return row;
            }
        }
        return null;
    }

    private static View tileWithLabel(RecyclerView tiles, String label) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Each tile's title is its sbeTitleTextView. Children without one are skipped.
            TextView title = (TextView) tiles.getChildAt(i).findViewById(R.id.sbeTitleTextView);
            if (title != null && label.contentEquals(title.getText())) {
                return tiles.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap (down and up) on a child of a RecyclerView, as a finger gives it. */
    private static void tap(RecyclerView list, View child) {
        // getLeft and getTop are in the RecyclerView's coordinates, which is what
        // dispatchTouchEvent expects. A child with left 0 and width 120 gets x = 60.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up share the same down time. The up comes 50 ms later, at the same point, with
        // no meta state, so it reads as a tap and not a move.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // idle lets the click that the touch triggers run before the caller looks for the started
        // screen.
        idle();
    }

    private ListView categoriesList() {
        java.util.List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on top. This assumes the
        // list is not empty.
        Fragment top = fragments.get(fragments.size() - 1);
        ListView list = (ListView) top.getView().findViewById(R.id.list_view);
        // The list is returned only once it has at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is made with a null convertView. Only rows that are TextViews are compared.
            View view = list.getAdapter().getView(i, null, list);
            if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
                list.performItemClick(view, i, i);
                idle();
                return;
            }
        }
        // A missing row fails the test at once.
        throw new AssertionError("no row " + name);
    }

    /** Chooses an option of the page's dropdown question in its selection dialog. */
    private static void pickOption(Activity activity, String option) {
        // The dropdown button opens a dialog. ShadowDialog.getLatestDialog returns that newest
        // dialog.
        waitForView(activity, R.id.multiListButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.multiListView);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View view = options.getAdapter().getView(i, null, options);
            // Each option row shows its label in primaryTextView.
            TextView text = (TextView) view.findViewById(R.id.primaryTextView);
            if (option.contentEquals(text.getText())) {
                options.performItemClick(view, i, i);
                return;
            }
        }
        // A missing option fails the test at once.
        throw new AssertionError("no option " + option);
    }

    /** The Next button of the questionnaire page (group) shown on screen. */
    private static Button nextButton(Activity activity, int page) {
        java.util.List<View> found = new java.util.ArrayList<>();
        // Every Next button in the window is collected, because each questionnaire page has its
        // own.
        collect(activity.getWindow().getDecorView(), R.id.nextButton, found);
        for (View button : found) {
            // A page's button carries its page number as an Integer tag. Of the buttons with that
            // tag, only one that is shown is taken.
            if (Integer.valueOf(page).equals(button.getTag()) && button.isShown()) {
                return (Button) button;
            }
        }
        // If no shown button has that page's tag, the test fails.
        throw new AssertionError("no Next button on page " + page);
    }

    /** Adds the laptop and the monitor to the cart from their profiles; returns the cart's intent. */
    private Intent addLaptopAndMonitorToCart() {
        Intent cartIntent = null;
        // Each item's profile is built straight from its external id. The cart keeps both items,
        // so the intent from the second add opens a cart holding two entries.
        for (String id : new String[] {"SVC1001", "SVC1002"}) { // Laptop, Monitor
            Intent intent = new Intent(main, UnifiedCatalogProfileActivity.class);
            CatalogSectionItem item = new CatalogSectionItem();
            item.setExternalId(id);
            intent.putExtra(UnifiedCatalogProfileActivity.CATALOG_ITEM_EXTRA, item);
            UnifiedCatalogProfileActivity profile = Robolectric.buildActivity(UnifiedCatalogProfileActivity.class, intent).setup().get();
            tapAddToCart(profile);
            // Only the last cart intent is kept. The first add's cart screen is never built.
            cartIntent = started(profile, ShoppingCartActivity.class);
        }
        return cartIntent;
    }

    /** The status icon on the checkout tab at this position, or null. */
    private static android.widget.ImageView tabStatusIcon(Activity activity, int position) {
        java.util.List<View> found = new java.util.ArrayList<>();
        // Status icons are collected in the order collect visits them, so position 0 is the first
        // one in the tree.
        collect(activity.getWindow().getDecorView(), R.id.status_icon, found);
        // A position past the icons found gives null instead of failing, so callers can wait on
        // it.
        return position < found.size() ? (android.widget.ImageView) found.get(position) : null;
    }

    private static View waitForView(Activity activity, int id) {
        View[] view = new View[1];
        // The first shown view with that id ends the wait. Hidden views with the same id are
        // skipped.
        waitFor(() -> {
            java.util.List<View> found = new java.util.ArrayList<>();
            collect(activity.getWindow().getDecorView(), id, found);
            for (View candidate : found) {
                if (candidate.isShown()) {
                    view[0] = candidate;
                    return true;
                }
            }
            return false;
        });
        return view[0];
    }

    private static View waitForRow(Activity activity, String label) {
        View[] row = new View[1];
        // The find is stored and tested in one expression, so the row that ended the wait is the
        // one returned.
        waitFor(() -> (row[0] = findRow(activity, label)) != null);
        return row[0];
    }

    /** The row with this title, or null. */
    private static View findRow(Activity activity, String label) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), R.id.rowTitleTextView, found);
        for (View title : found) {
            if (label.contentEquals(((TextView) title).getText())) {
                // The row is the title's grandparent.
                return (View) title.getParent().getParent();
            }
        }
        return null;
    }

    private static void collect(View view, int id, java.util.List<View> found) {
        // The view itself is checked before its children. The list is filled depth first, in the
        // order the views are drawn in the tree.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Every descendant is visited, so views with the same id on several pages are all
                // collected.
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** A My Stuff row's status: its message and the date. */
    private static String status(View row) {
        // A row without statusTextView would throw here, so this is only for My Stuff rows.
        return ((TextView) row.findViewById(R.id.statusTextView)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null when the id is missing or the view is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static JsonObject last(com.google.gson.JsonArray array) {
        // The array must be non-empty, since an empty one gives index -1.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    /** Whether a shown timeline row, a post's or a rating's, has this text. */
    private static boolean timelineRowShown(Activity profile, String text) {
        java.util.List<View> bodies = new java.util.ArrayList<>();
        collect(profile.getWindow().getDecorView(), R.id.item_content_body, bodies);
        // Only bodies that are shown count, so rows in a hidden tab or timeline do not match.
        return bodies.stream().anyMatch(body -> body.isShown() && text.contentEquals(((TextView) body).getText()));
    }

    /** Loads of a catalog item's posts timeline that the server received. */
    private int postTimelineLoads() {
        int loads = 0;
        for (StubServer.Request request : server.received("GET", "dwp/rest/v2/timeline")) {
            // Timeline GETs with type sbe_service are the loads of an item's posts. Other types,
            // such as reviews, are not counted.
            loads += "sbe_service".equals(request.query("type")) ? 1 : 0;
        }
        return loads;
    }

    @Test
    public void cartMarksAnItemThatBecameUnavailable() {
        UnifiedCatalogProfileActivity profile = openProfileFromCatalog("Laptop");
        tapAddToCart(profile);
        Intent intent = started(profile, ShoppingCartActivity.class);
        // The item is made unavailable after it is in the cart but before the cart is built, so
        // the cart's load sees the change.
        server.state("catalog").getAsJsonArray("services").get(0).getAsJsonObject().addProperty("available", false); // Laptop

        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        ListView cartList = (ListView) cart.findViewById(R.id.cart_list);
        // The cart first lists the entry, and then the profile load hides the heading.
        waitFor(() -> cartList.getAdapter() != null && cartList.getAdapter().getCount() == 1);
        // the heading gives way to the unavailable alert once the item's profile says so
        waitFor(() -> cart.findViewById(R.id.your_items_text_view).getVisibility() == View.GONE);
    }

    @Test
    public void quantitiesOfTwoRequestedItemsChangedAtOnceGoToTheirOwnCartEntries() {
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, addLaptopAndMonitorToCart()).setup().get();
        ListView cartList = (ListView) cart.findViewById(R.id.cart_list);
        waitFor(() -> cartList.getAdapter() != null && cartList.getAdapter().getCount() == 2);
        cart.findViewById(R.id.cart_begin_request).performClick();
        // The wait ends once every cart item has a requestId from starting the checkout. Going
        // back then leaves those requests in place.
        waitFor(() -> ShoppingCartHolder.getInstance().getAll().stream().allMatch(i -> i.getRequestId() != null));
        cart.onBackPressed(); // back to the cart from the checkout
        idle();

        String puts = "dwp/rest/v2/carts/default/items/{id}";
        // A baseline of quantity PUTs. The PUT path holds the entry id as {id}.
        int before = server.received("PUT", puts).size();
        // The quantity panel is shared by the rows. Option 1 is quantity 2.
        ListView quantities = (ListView) cart.findViewById(R.id.panelOptionListView);
        for (int row = 0; row < 2; row++) { // the second one before the first one's answer
            // Both changes are made without idle in between. So the second change is sent before
            // the first one's answer arrives.
            cartList.getAdapter().getView(row, null, cartList).findViewById(R.id.quantity_button).performClick();
            quantities.performItemClick(quantities.getAdapter().getView(1, null, quantities), 1, 1); // 2
        }
        // One PUT per changed row is expected.
        waitFor(() -> server.received("PUT", puts).size() == before + 2);
        java.util.Set<String> entries = new java.util.HashSet<>();
        // Only the two PUTs from this loop are read, and their id path variables go into a set.
        for (StubServer.Request put : server.received("PUT", puts).subList(before, before + 2)) {
            entries.add(put.var("id"));
        }
        // Two distinct ids means each change went to its own cart entry and not twice to the same
        // one.
        assertEquals(2, entries.size());
    }
}
