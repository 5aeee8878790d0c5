/*
 * Drives the app's home tab, search tab, location picker and filter screens under Robolectric
 * against a shop server, and checks restaurant names, counts, dialogs, toasts and request threads
 * against fixed catalogue data. Each test first sets `main` through launchApp or openSearchTab,
 * because every helper below finds views in that activity. Screens opened for a result are built
 * as separate activities from the captured intent, and their result is handed back with
 * receiveResult, so the tests decide when each hop happens. serveMoreRestaurantsAndLocations sets
 * `catalogue` before calling serverBack, so every later restart in the same test serves the
 * enlarged catalogue.
 */
package seltavio.seltavio.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import seltavio.seltavio.FilterActivity;
import seltavio.seltavio.FilterDetailActivity;
import seltavio.seltavio.LocationActivity;
import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.ShopServerTestBase;
import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home and search jobs, from the launcher, against the replacement shop server.
 */
public class SearchJobsTest extends ShopServerTestBase {
    /**
     * Expected Surabaya restaurants of the seeded catalogue, already in A-Z order. zToA builds the
     * Z-A expectation from a reversed copy.
     */
    private static final List<String> SURABAYA_AZ = Arrays.asList(
            "Ayam Bakar Kenari", "Bakso Telaga Biru", "Depot Rawon Kalimas", "Soto Lamongan Wijaya");

    /**
     * The launched main activity; view, pressBack and clickUp all read it, so it must be set
     * before any of them runs.
     */
    private MainActivity main;
    /** A catalogue served instead of the seeded one, or null. */
    private Path catalogue;

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeShowsSlidesFoodsAndRestaurantsAndATappedRestaurantOpensInTheHomeTab() throws Exception {
        // The home tab needs no tab switch: three slides, three foods and three restaurants are
        // expected from the seeded data.
        main = launchApp();
        assertEquals(3, ((ViewPager) view(R.id.img_slideshow_view_pager)).getAdapter().getCount());
        assertEquals(3, ((RecyclerView) view(R.id.newfoodRV)).getAdapter().getItemCount());
        RecyclerView restaurants = view(R.id.newrestaurantRV);
        assertEquals(3, restaurants.getAdapter().getItemCount());

        // Clicking the card view inside the first laid-out row, not the row itself, is what opens
        // the detail.
        restaurants.getChildAt(0).findViewById(R.id.newfood_card_view).performClick();
        // The title is looked up inside the home container only, so a detail shown in another tab
        // would not pass.
        assertDetailShown(R.id.home_fragment_container, "Depot Rawon Kalimas");
    }

    @Test
    public void searchTabRecommendsTheLocationsRestaurantsAndATappedOneOpensInTheSearchTab() throws Exception {
        // Row 0 of the suggestion list is a header, which is why recommended() starts reading at
        // index 1.
        openSearchTab();
        ListView list = view(R.id.listSuggest);
        assertEquals("Rekomendasi", ((TextView) list.getChildAt(0).findViewById(R.id.restaurantListHeader)).getText().toString());
        assertEquals(SURABAYA_AZ, recommended());

        // Position 2 is the second restaurant after the header, index 1 of SURABAYA_AZ, which is
        // "Bakso Telaga Biru".
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertDetailShown(R.id.search_fragment_container, "Bakso Telaga Biru");
    }

    @Test
    public void keywordSearchFillsTheGridAndLoadsMoreOnScrollingDown() throws Exception {
        // Seven extra "Warung" restaurants make the keyword match more than one page: six arrive
        // first and the seventh only on scrolling.
        serveMoreRestaurantsAndLocations();
        openSearchTab();
        search("warung");
        RecyclerView grid = view(R.id.restaurant_recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("Warung Es Campur", gridNames().get(0));
        List<Integer> inserted = new ArrayList<>();
        // The observer records the start position of each inserted range. Exactly [6] means one
        // insertion placed right after items 0 to 5, not a full reload.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });

        // A large downward scroll reaches the end of the grid, which requests the next page.
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        assertEquals("the loaded restaurant is reported where it went", Arrays.asList(6), inserted);
        // A second scroll with nothing left to load must leave the count at seven.
        grid.scrollBy(0, 5000);
        idle();
        assertEquals(7, grid.getAdapter().getItemCount());

        // The toolbar search view replaces the grid contents with the new keyword's matches.
        toolbarSearch("bakso");
        assertEquals(Arrays.asList("Bakso Telaga Biru"), gridNames());
    }

    @Test
    public void anythingListsTheLocationAndAnythingNearMeListsTheNearestFirst() throws Exception {
        openSearchTab();
        // Spinner option 0 lists every restaurant of the current location in A-Z order.
        findAnything(0);
        assertEquals(SURABAYA_AZ, gridNames());
        // The location label is expected with two leading spaces before the town name.
        assertEquals("  Surabaya", ((TextView) view(R.id.txtview_select_location)).getText().toString());

        // Back leaves the results screen, so the next findAnything starts again from the search
        // tab.
        pressBack();
        // Sets a network last-known location and grants fine location, so option 1 has a fix to
        // sort by distance from.
        nearMeAt(-7.2300, 112.7380);
        findAnything(1);
        assertEquals(Arrays.asList("Depot Rawon Kalimas", "Ayam Bakar Kenari", "Bakso Telaga Biru", "Soto Lamongan Wijaya"), gridNames());
    }

    @Test
    public void sortShowsZToAAndBackToAToZ() throws Exception {
        openSearchTab();
        findAnything(0);
        // The sort dialog re-runs the search, and the grid is read again only after awaitGrid.
        pickSort("Z-A");
        assertEquals(zToA(), gridNames());

        pickSort("A-Z");
        assertEquals(SURABAYA_AZ, gridNames());
    }

    @Test
    public void backAndUpPopInsideTheTabAndAtTheRootBackAsksBeforeLeaving() throws Exception {
        openSearchTab();
        // Keyword "a" matches every seeded restaurant, so the first card is "Ayam Bakar Kenari",
        // first in A-Z order.
        search("a");
        ((RecyclerView) view(R.id.restaurant_recycler_view)).getChildAt(0).findViewById(R.id.restaurant_card_view).performClick();
        assertDetailShown(R.id.search_fragment_container, "Ayam Bakar Kenari");

        // Back pops the detail and leaves the results grid inside the search tab.
        pressBack();
        assertNotNull(view(R.id.restaurant_recycler_view));
        // Up pops the grid and returns to the suggestion list.
        clickUp();
        assertNotNull(view(R.id.listSuggest));

        // At the tab's root, back shows an exit dialog instead of finishing straight away.
        pressBack();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Choosing NO closes the dialog, keeps the activity and stays on the search tab.
        exit.findViewById(R.id.dialogButtonNO).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertEquals("SearchTabFragment", ((FragmentTabHost) view(R.id.tabHost)).getCurrentTabTag());

        pressBack();
        // A second back at the root followed by OK finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPickedLocationIsSearchedAndShownAlsoByTheNextSearch() throws Exception {
        serveMoreRestaurantsAndLocations();
        openSearchTab();
        findAnything(0);
        view(R.id.btn_select_location).performClick();
        // The picker is not launched for real: its start intent is captured and built by hand so
        // its result can be delivered later.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        ListView places = picker.findViewById(R.id.listLocation);
        // The first page is expected to hold ten places. Selecting row 9, the last of them, loads
        // the next page: 3 seeded plus 10 added locations make 13.
        waitFor(() -> places.getAdapter().getCount() >= 10);
        places.setSelection(9);
        waitFor(() -> places.getAdapter().getCount() == 13);
        ((SearchView) picker.findViewById(R.id.search_location)).setQuery("jak", true);
        // Waiting for one laid-out child as well as one adapter item makes sure getChildAt(0) is
        // the filtered row before it is clicked.
        waitFor(() -> places.getAdapter().getCount() == 1 && places.getChildCount() == 1);
        places.performItemClick(places.getChildAt(0), 0, 0);
        assertTrue(picker.isFinishing());

        // Hands the picker's result back to main as the system would, which starts a search for
        // the picked place.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitGrid();
        assertEquals(Arrays.asList("Gado-Gado Menteng Asri"), gridNames());
        assertEquals("  Jakarta", ((TextView) view(R.id.txtview_select_location)).getText().toString());

        // After back, a new keyword search must still use the picked location, not Surabaya.
        pressBack();
        search("a");
        assertEquals(Arrays.asList("Gado-Gado Menteng Asri"), gridNames());
        assertEquals("  Jakarta", ((TextView) view(R.id.txtview_select_location)).getText().toString());
    }

    @Test
    public void theLocationPickerGetsOverAFailedLoadAndAFailedPage() throws Exception {
        serveMoreRestaurantsAndLocations();
        // The server is down before the picker opens, so its first load fails; the hidden progress
        // bar marks that the failed load has ended.
        server.stop();
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
        waitFor(() -> picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        serverBack();
        ListView places = picker.findViewById(R.id.listLocation);
        ((SearchView) picker.findViewById(R.id.search_location)).setQuery("a", true);
        waitFor(() -> places.getAdapter().getCount() == 10);
        // Stopping again makes the next-page request, started by selecting the last row, fail.
        server.stop();
        places.setSelection(9);
        idle();
        serverBack();
        // Selection is repeated inside the condition because one selection after the restart is
        // not known to fire a new request; the picker must then reach eleven places.
        waitFor(() -> {
            places.setSelection(9);
            return places.getAdapter().getCount() == 11;
        });
    }

    @Test
    public void theLocationPickerSearchesOnOneRequestQueueWhoseThreadsEndWhenItCloses() throws Exception {
        // Thread count taken before the picker opens is the baseline the threads must fall back to
        // after it is destroyed.
        int before = requestThreads();
        ActivityController<LocationActivity> picker = Robolectric.buildActivity(LocationActivity.class).setup();
        ListView places = picker.get().findViewById(R.id.listLocation);
        // Three places are expected from the seeded catalogue alone; "jak" narrows them to one.
        waitFor(() -> places.getAdapter().getCount() == 3);
        ((SearchView) picker.get().findViewById(R.id.search_location)).setQuery("jak", true);
        waitFor(() -> places.getAdapter().getCount() == 1);
        // Runs the picker through its full shutdown, after which its request threads must end.
        picker.pause().stop().destroy();
        waitFor(() -> requestThreads() <= before);
    }

    @Test
    public void filterByTheFourTabsAndSubItemsNarrowsTheSearchAndResetClearsIt() throws Exception {
        openSearchTab();
        findAnything(0);
        view(R.id.btn_filter).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // openFilter waits until all four filter tabs exist before any row is clicked.
        FilterActivity filter = openFilter(open);
        // Clicking the "Nusantara" row opens a sub-item screen for result, built by hand from the
        // captured intent.
        filterRow(filter, 0, "Nusantara").performClick();
        Intent subs = shadowOf(filter).getNextStartedActivityForResult().intent;
        FilterDetailActivity detail = Robolectric.buildActivity(FilterDetailActivity.class, subs).setup().get();
        // Runs queued main-thread work so the detail list is filled before a row is looked up in
        // it.
        idle();
        rowLabelled((ListView) detail.findViewById(R.id.list_filter), "Jawa Timur").performClick();
        detail.findViewById(R.id.btn_done).performClick();
        // Passing the detail result to the filter activity should show the chosen sub-item on the
        // parent row.
        shadowOf(filter).receiveResult(subs, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("Jawa Timur", ((TextView) filterRow(filter, 0, "Nusantara").findViewById(R.id.txtSelected)).getText().toString());
        // Tab 1 is toggled through its checkbox, while tabs 2 and 3 are toggled by clicking the
        // row.
        filterRow(filter, 1, "Sup & Soto").findViewById(R.id.cbSelected).performClick();
        filterRow(filter, 2, "Depot").performClick();
        filterRow(filter, 3, "Musholla").performClick();
        filter.findViewById(R.id.btn_done).performClick();
        // With all four choices applied, only "Depot Rawon Kalimas" is expected to match.
        shadowOf(main).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        awaitGrid();
        assertEquals(Arrays.asList("Depot Rawon Kalimas"), gridNames());

        view(R.id.btn_filter).performClick();
        open = shadowOf(main).getNextStartedActivityForResult().intent;
        filter = openFilter(open);
        // Reset finishes the filter screen at once, without pressing done.
        filter.findViewById(R.id.btnReset).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Sorting Z-A after the reset shows all four restaurants again, which proves the filter
        // was cleared.
        pickSort("Z-A");
        assertEquals(zToA(), gridNames());
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void nearMeWithoutGpsPermissionOrAFixDoesNotSearch() throws Exception {
        // Each step below clicks near-me with one more condition met, and after each the
        // suggestion list must remain, meaning no search screen opened.
        openSearchTab();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ((Spinner) view(R.id.spinnerOptionEat)).setSelection(1);
        idle();

        // GPS off leads to a dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        view(R.id.btnWhatEver).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(view(R.id.listSuggest));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS on but the network provider off: no permission may be requested yet.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        view(R.id.btnWhatEver).performClick();
        idle();
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNotNull(view(R.id.listSuggest));

        // With both providers on, fine location permission is requested.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        view(R.id.btnWhatEver).performClick();
        idle();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertNotNull(view(R.id.listSuggest));

        // Permission granted, but no location was set on the location manager in this test, so a
        // toast asks the user to wait.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        view(R.id.btnWhatEver).performClick();
        idle();
        assertEquals("Cant find location. Please wait a while.", ShadowToast.getTextOfLatestToast());
        assertNotNull(view(R.id.listSuggest));
    }

    @Test
    public void searchesThatMatchNothingSayNotFound() throws Exception {
        openSearchTab();
        // A keyword that matches nothing shows the error panel with the not-found text, hides
        // try-again and leaves the grid empty.
        search("tidak ada");
        assertTrue(view(R.id.rlErrorConnection).isShown());
        assertEquals(main.getString(R.string.cullinary_not_found), ((TextView) view(R.id.tvErrorConnectionMessage)).getText().toString());
        assertFalse(view(R.id.btnTryAgain).isShown());
        assertEquals(0, ((RecyclerView) view(R.id.restaurant_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndTryAgainOrTheNextScrollRepeatsIt() throws Exception {
        serveMoreRestaurantsAndLocations();
        main = launchApp();
        // Stopping the server before switching tabs makes the recommendation request fail.
        server.stop();
        ((FragmentTabHost) view(R.id.tabHost)).setCurrentTabByTag("SearchTabFragment");
        waitFor(() -> view(R.id.rlErrorConnection).isShown());
        assertEquals("Error Connection", ShadowToast.getTextOfLatestToast());
        serverBack();
        view(R.id.btnTryAgain).performClick();
        // Try-again with the server back must fill the recommendation list and hide the error
        // panel.
        waitFor(() -> recommended().size() == 6);
        assertFalse(view(R.id.rlErrorConnection).isShown());

        // The keyword search now fails too, and its error panel must offer try-again with the
        // connection message.
        server.stop();
        ((SearchView) view(R.id.searchQuery)).setQuery("warung", true);
        idle();
        waitFor(() -> view(R.id.btnTryAgain) != null && view(R.id.btnTryAgain).isShown());
        assertEquals(main.getString(R.string.error_connection), ((TextView) view(R.id.tvErrorConnectionMessage)).getText().toString());
        serverBack();
        view(R.id.btnTryAgain).performClick();
        RecyclerView grid = view(R.id.restaurant_recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        assertFalse(view(R.id.rlErrorConnection).isShown());

        // A failed next-page load shows the bottom loader, then hides it and keeps the six loaded
        // items.
        server.stop();
        grid.scrollBy(0, 5000);
        assertTrue(view(R.id.rlSearchBottom).isShown());
        waitFor(() -> !view(R.id.rlSearchBottom).isShown());
        assertEquals(6, grid.getAdapter().getItemCount());
        serverBack();
        // The grid already sits at its end, so it is moved up a little first; otherwise the next
        // downward scroll might not move it or trigger loading again.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 5000);
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
    }

    @Test
    public void searchScreensEachKeepOneRequestQueueWhoseThreadsEndAndALateAnswerIsDropped() throws Exception {
        serveMoreRestaurantsAndLocations();
        main = launchApp();
        // Baseline taken after launch, so only threads added by the search screens are counted.
        int before = requestThreads();
        ((FragmentTabHost) view(R.id.tabHost)).setCurrentTabByTag("SearchTabFragment");
        waitFor(() -> recommended().size() > 0);
        search("warung");
        pickSort("Z-A");
        pickSort("A-Z");
        // After a search and two sorts, thread growth must stay within four over the baseline.
        waitFor(() -> requestThreads() <= before + 4);

        // Holding serverLock() while scrolling and pressing back lets the page request start but
        // keeps its answer waiting until after the results screen is gone.
        synchronized (serverLock()) { // the next page's answer comes only after leaving
            ((RecyclerView) view(R.id.restaurant_recycler_view)).scrollBy(0, 5000);
            assertTrue(view(R.id.rlSearchBottom).isShown());
            pressBack();
        }
        // Once the results screen has closed, its threads must end; idle then runs any late
        // callback, and the suggestion list must still be showing.
        waitFor(() -> requestThreads() <= before);
        idle();
        assertNotNull(view(R.id.listSuggest));
    }

    @Test
    public void nearMeTappedAgainKeepsOneLocationListenerUntilTheAppCloses() throws Exception {
        openSearchTab();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Permission and both providers are set so that near-me registers for location updates.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ((Spinner) view(R.id.spinnerOptionEat)).setSelection(1);
        idle();
        view(R.id.btnWhatEver).performClick();
        // Two taps in a row must still leave one GPS listener registered, not two.
        view(R.id.btnWhatEver).performClick();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Destroying the app controller must remove the listener.
        app.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    // ------------------------------------------------------------------ steps

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast to whatever type the caller assigns to. It returns null when the id is
        // not in the current view hierarchy, which recommended and gridNames allow for.
        return (T) main.findViewById(id);
    }

    private void idle() {
        // Runs the tasks queued on the main looper, such as posted clicks, fragment transactions
        // and delivered responses, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSearchTab() throws Exception {
        main = launchApp();
        ((FragmentTabHost) view(R.id.tabHost)).setCurrentTabByTag("SearchTabFragment");
        // The tab switch alone does not wait for data; recommended() stays empty until at least
        // one restaurant has arrived.
        waitFor(() -> recommended().size() > 0);
    }

    private List<String> recommended() {
        List<String> names = new ArrayList<>();
        ListView list = view(R.id.listSuggest);
        // Index 0 is the header row and is skipped. A missing list returns an empty list, so
        // polling continues until the screen appears.
        for (int i = 1; list != null && i < list.getAdapter().getCount(); i++) {
            names.add(((seltavio.seltavio.data.Restaurant) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private List<String> zToA() {
        // Copies first, because Collections.reverse on the shared Arrays.asList constant would
        // reorder it in place for every later test.
        List<String> names = new ArrayList<>(SURABAYA_AZ);
        Collections.reverse(names);
        return names;
    }

    private List<String> gridNames() {
        List<String> names = new ArrayList<>();
        RecyclerView grid = view(R.id.restaurant_recycler_view);
        // Reads laid-out child rows, not adapter items, so it returns only what is on screen. A
        // missing grid returns an empty list.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.restaurant_name)).getText().toString());
        }
        return names;
    }

    /** Types a keyword into the search tab's own search view and waits for the grid's answer. */
    private void search(String keyword) throws Exception {
        ((SearchView) view(R.id.searchQuery)).setQuery(keyword, true);
        awaitGrid();
    }

    /** Types a keyword into the results screen's toolbar search view. */
    private void toolbarSearch(String keyword) throws Exception {
        Toolbar toolbar = view(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(keyword, true);
        awaitGrid();
    }

    private void findAnything(int option) throws Exception {
        ((Spinner) view(R.id.spinnerOptionEat)).setSelection(option);
        idle();
        view(R.id.btnWhatEver).performClick();
        awaitGrid();
    }

    private void pickSort(String label) throws Exception {
        view(R.id.btn_sort).performClick();
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        // Every button whose text matches is clicked. If none matches, nothing is clicked and the
        // method still waits on the grid.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radio = (RadioButton) group.getChildAt(i);
            if (radio.getText().toString().equals(label)) {
                radio.performClick();
            }
        }
        awaitGrid();
    }

    /** Waits until the search request has been answered and the grid laid out. */
    private void awaitGrid() throws Exception {
        // The first idle lets the request start and its progress dialog appear before the wait
        // checks whether it is hidden.
        idle();
        waitFor(() -> {
            Dialog progress = ShadowDialog.getLatestDialog();
            // Done once the grid exists and the latest dialog exists and is hidden; the final idle
            // then lets the adapter update be laid out.
            return view(R.id.restaurant_recycler_view) != null && progress != null && !progress.isShowing();
        });
        idle();
    }

    private FilterActivity openFilter(Intent open) throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        // Four tabs show that the filter's categories have loaded.
        waitFor(() -> ((TabLayout) filter.findViewById(R.id.tabs)).getTabCount() == 4);
        return filter;
    }

    /** The row of a filter tab, after selecting that tab as a user does. */
    private View filterRow(FilterActivity filter, int tab, String label) {
        ((TabLayout) filter.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idling after selecting the tab lets the pager settle on the selected page.
        idle();
        ViewPager pages = filter.findViewById(R.id.view_pager);
        // The pager keeps more than one page as children, so each is searched. A label found
        // nowhere fails the test with an AssertionError.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View row = rowLabelled((ListView) pages.getChildAt(i).findViewById(R.id.list_filter), label);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no filter row " + label);
    }

    private View rowLabelled(ListView list, String label) {
        // Only laid-out rows are compared, and the method returns null when none carries the
        // label.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtLabel)).getText().toString().equals(label)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void nearMeAt(double lat, double lng) {
        // Only the network provider is enabled and given a last-known location; the GPS provider
        // is not touched here.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private void pressBack() {
        // Back is dispatched as a down then an up event, the full key press, and idle then applies
        // any resulting fragment pop or dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void clickUp() {
        Toolbar toolbar = view(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which is how its navigation (up) button
        // is reached.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private void assertDetailShown(int container, String name) throws Exception {
        // Idling before the lookup lets the click's fragment transaction commit, so the container
        // holds the detail view.
        idle();
        ViewGroup tab = view(container);
        waitFor(() -> {
            TextView title = tab.findViewById(R.id.tv_restaurant_name);
            return title != null && name.equals(title.getText().toString());
        });
    }

    /** Starts a new server and points the app at it, as if the connection came back. */
    private void serverBack() {
        // With an enlarged catalogue, it is passed through the "shop.data" property for the new
        // server's start only.
        if (catalogue != null) {
            System.setProperty("shop.data", catalogue.toString());
        }
        try {
            // Port 0 gives the new server a free port.
            server = ShopServer.start(0);
        } finally {
            // Cleared in finally so a failed start cannot leave the property set for later server
            // starts.
            System.clearProperty("shop.data");
        }
        // Points the app at the new server's address, since the port changes with every start.
        System.setProperty("seltavio.api.url", server.baseUrl());
    }

    /** Serves the seeded catalogue with seven more Surabaya restaurants and ten more locations. */
    private void serveMoreRestaurantsAndLocations() throws Exception {
        // Starts from the seeded catalogue file so all seeded restaurants and locations stay
        // available.
        StringBuilder data = new StringBuilder(new String(Files.readAllBytes(Paths.get("stubs/shop/catalogue.txt")), StandardCharsets.UTF_8));
        String[] warung = {"Es Campur", "Lontong Balap", "Nasi Bebek", "Pecel Pincuk", "Rujak Cingur", "Sate Klopo", "Tahu Tek"};
        for (int i = 0; i < warung.length; i++) {
            // Restaurants get ids 701 to 707, all at location r_139 with the same coordinates and
            // round-the-clock hours, so "warung" matches all seven: six on the first page, one
            // more on scrolling.
            data.append("\n[restaurant ").append(701 + i).append("]\nname = Warung ").append(warung[i])
                    .append("\nlocation = r_139\nimage = warung\nvalidation_password = w\nlatitude = -7.25\nlongitude = 112.75\nhours = daily 00:00-24:00\n");
        }
        String[] towns = {"Malang", "Semarang", "Yogyakarta", "Medan", "Makassar", "Denpasar", "Bogor", "Solo", "Palembang", "Sidoarjo"};
        for (int i = 0; i < towns.length; i++) {
            // Locations get ids r_300 to r_309. Together with the three seeded ones, the picker
            // holds 13 places: ten on the first page, three more on the next.
            data.append("\n[location r_").append(300 + i).append("]\nname = ").append(towns[i]).append('\n');
        }
        // The temp file is deleted on exit, and `catalogue` stays set so later serverBack calls in
        // the same test serve it too.
        catalogue = Files.createTempFile("catalogue", ".txt");
        catalogue.toFile().deleteOnExit();
        Files.write(catalogue, data.toString().getBytes(StandardCharsets.UTF_8));
        // Stops the running seeded server so serverBack can replace it with one that reads this
        // catalogue.
        server.stop();
        serverBack();
    }
}
