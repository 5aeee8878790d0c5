/*
 * Checks how the app starts against the replacement shop server. A normal launch must end in
 * MainActivity with all five tabs registered, the home tab current and its slideshow, new-food and
 * new-restaurant lists filled, and the test prints what the home screen shows. An unreachable
 * server must make the splash screen finish without starting anything, leaving a toast.
 */
package seltavio.seltavio;

import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import seltavio.seltavio.api.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: from the launcher to MainActivity's five tabs, the home screen filled from the
 * server. It prints what the home screen shows.
 */
public class LauncherTest extends ShopServerTestBase {

    @Test
    public void launcherOpensTheFiveTabsWithTheHomeScreenFilledFromTheServer() throws Exception {
        MainActivity main = launchApp();
        // Api keeps the loaded home data in a static field, so its presence shows the server
        // answered before MainActivity opened.
        assertNotNull(Api.homeData);

        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(R.id.tabHost);
        // The shadow looks up the registered tab specs by tag.
        ShadowTabHost tabs = Shadow.extract(tabHost);
        for (String tag : new String[]{"HomeTabFragment", "SearchTabFragment", "CheckOrderFragment", "CartFragment", "AccountTabFragment"}) {
            assertNotNull(tag, tabs.getSpecByTag(tag));
        }
        assertEquals("HomeTabFragment", tabHost.getCurrentTabTag());

        ViewPager slides = (ViewPager) main.findViewById(R.id.img_slideshow_view_pager);
        RecyclerView foods = (RecyclerView) main.findViewById(R.id.newfoodRV);
        RecyclerView restaurants = (RecyclerView) main.findViewById(R.id.newrestaurantRV);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only laid-out rows, so titles holds the visible new foods, not
        // every adapter item.
        for (int i = 0; i < foods.getChildCount(); i++) {
            titles.add(((TextView) foods.getChildAt(i).findViewById(R.id.newfoodTitle)).getText().toString());
        }
        System.out.println("Home screen");
        System.out.println("  slides: " + slides.getAdapter().getCount());
        System.out.println("  new foods: " + titles);
        System.out.println("  new restaurants: " + restaurants.getAdapter().getItemCount());

        assertTrue(slides.getAdapter().getCount() > 0);
        assertTrue(!titles.isEmpty() && !titles.get(0).isEmpty());
        // This counts laid-out rows, so at least one restaurant row must actually be bound.
        assertTrue(restaurants.getChildCount() > 0);
    }

    @Test
    public void launcherShowsTheErrorWhenTheServerCantBeReached() throws Exception {
        // With the server stopped, the splash screen's request fails.
        server.stop();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen gives up by finishing, and the test waits for that rather than a fixed
        // delay.
        waitFor(() -> splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
