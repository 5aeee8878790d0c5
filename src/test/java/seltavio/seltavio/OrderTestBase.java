/*
 * Drives MainActivity the way a user would, for subclasses that set main before calling any step.
 * Tabs are switched through the FragmentTabHost, a restaurant is opened from the search list or
 * the home list, and its menu or voucher list is then entered by clicking layoutMenu or
 * layoutVoucher. After each click the main looper is idled so posted work and delivered answers
 * reach the views, while steps that depend on a server answer poll with waitFor. The text helpers
 * read a single TextView or flatten a whole view tree into one string that assertions can search.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantMenu;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the restaurant, cart, checkout and payment tests share: the tabs, a restaurant opened
 * from the search tab, its menu and vouchers, and the text the screens show.
 */
public abstract class OrderTestBase extends ShopServerTestBase {
    /**
     * Set by each test from launchApp before any step here runs, and every view lookup goes
     * through this activity.
     */
    protected MainActivity main;

    /**
     * Runs everything queued on the main looper, so a click's posted effects and any delivered
     * answers show before the next lookup or assertion.
     */
    protected void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Switches by tag; the idle lets the tab's fragment transaction run so its views exist for the
     * next findViewById.
     */
    protected void showTab(String tag) {
        ((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(tag);
        idle();
    }

    /** Up in the toolbar, as the user goes back one screen. */
    protected void back() {
        // clickMenuItem with android.R.id.home sends the toolbar's Up item through the activity's
        // options-item handling, as a real tap would.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
    }

    /** Opens a restaurant from the search tab's list (Surabaya, A-Z: 101, 102, 103, 104). */
    protected void openFromSearch(String id) throws Exception {
        // The suggestion list fills from a server answer, so this polls until the view exists and
        // its adapter holds more than one entry.
        showTab("SearchTabFragment");
        waitFor(() -> main.findViewById(R.id.listSuggest) != null
                && ((ListView) main.findViewById(R.id.listSuggest)).getAdapter().getCount() > 1);
        ListView list = (ListView) main.findViewById(R.id.listSuggest);
        // Every entry is checked and only Restaurant items with a matching id are clicked, so
        // entries of other types are passed over. With no match nothing is clicked and
        // waitForDetail fails once its 20-second polling window runs out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Restaurant && ((Restaurant) item).getId().equals(id)) {
                // The same index serves as both position and row id.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        waitForDetail();
    }

    /** Opens a restaurant from the home tab's new restaurants (103, 106, 101). */
    protected void openFromHome(int position) throws Exception {
        // Callers pass the position in the order the method comment gives, e.g. 2 is restaurant
        // 101.
        showTab("HomeTabFragment");
        RecyclerView restaurants = (RecyclerView) main.findViewById(R.id.newrestaurantRV);
        // Scrolling and idling first lets the RecyclerView lay out that position, since
        // findViewHolderForAdapterPosition only finds holders that are currently attached.
        restaurants.scrollToPosition(position);
        idle();
        restaurants.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.newfood_card_view).performClick();
        waitForDetail();
    }

    /**
     * The detail screen counts as open once its nestedScrollView exists and is visible; polling
     * covers the detail's own server request.
     */
    protected void waitForDetail() throws Exception {
        waitFor(() -> main.findViewById(R.id.nestedScrollView) != null
                && main.findViewById(R.id.nestedScrollView).getVisibility() == View.VISIBLE);
    }

    protected void openMenu(String id) throws Exception {
        openFromSearch(id);
        main.findViewById(R.id.layoutMenu).performClick();
        idle();
    }

    /** Puts the named menu items in the cart, one plus each. */
    protected void orderMenu(String restaurantId, String... items) throws Exception {
        // Each name gets one plus click, so a name listed twice is clicked twice and its quantity
        // becomes 2.
        openMenu(restaurantId);
        for (String item : items) {
            menuRow(item).findViewById(R.id.iv_menu_plus).performClick();
        }
    }

    /** The row of a menu item, its category tapped open and the list scrolled to it. */
    protected View menuRow(String name) {
        // Works in two passes: the adapter's data is searched to expand and select the item so the
        // list creates its row, then the laid-out children are searched by their shown name.
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.lv_menu);
        ExpandableListAdapter items = menu.getExpandableListAdapter();
        for (int g = 0; g < items.getGroupCount(); g++) {
            for (int c = 0; c < items.getChildrenCount(g); c++) {
                // Every child is cast to RestaurantMenu, so any other child type throws
                // ClassCastException.
                if (((RestaurantMenu) items.getChild(g, c)).getName().equals(name)) {
                    menu.expandGroup(g);
                    // With shouldExpandGroup true, setSelectedChild also scrolls the row onto the
                    // screen; the idle lets the list lay it out.
                    menu.setSelectedChild(g, c, true);
                    idle();
                }
            }
        }
        // getChildAt sees only rows that are currently laid out, which is why the scroll above is
        // needed; a row without tv_menu_name gives null and is skipped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView label = (TextView) row.findViewById(R.id.tv_menu_name);
            if (label != null && label.getText().toString().equals(name)) {
                return row;
            }
        }
        // Reached when no category holds the name or its row was never laid out.
        throw new AssertionError("no menu row " + name);
    }

    /**
     * Clicks every laid-out card whose text contains the name as a substring, so a short name can
     * match several cards.
     */
    protected void openVoucher(String name) {
        main.findViewById(R.id.layoutVoucher).performClick();
        idle();
        ListView vouchers = (ListView) main.findViewById(R.id.lvVoucherList);
        for (int i = 0; i < vouchers.getChildCount(); i++) {
            if (allText(vouchers.getChildAt(i)).contains(name)) {
                vouchers.getChildAt(i).findViewById(R.id.llVoucherWrapper).performClick();
            }
        }
        idle();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the current layout.
     */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth-first and appends each TextView's text with a newline; views that are
     * neither TextView nor ViewGroup add nothing. E.g. a card holding a name and a price gives
     * "name\nprice\n".
     */
    protected static String allText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(allText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
