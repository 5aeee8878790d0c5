/*
 * Launches the app for each test and, through the steps in OrderTestBase, checks a restaurant's
 * detail, the map it starts, the menu list with its cart badge and cart bar, row recycling, and
 * replacing a cart that holds another restaurant or another kind of product. It also covers
 * voucher detail and buying, the cart tab's totals and fee dialog, checkout, and that left detail
 * screens are dropped from their static maps. Each test starts its own MainActivity against the
 * ShopServer and the reset shared state that the base class prepares, so cart contents come from
 * that test alone. Names, prices and fees are the server's catalogue data for restaurants 101 and
 * 102.
 */
package seltavio.seltavio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.RestaurantMenu;
import seltavio.seltavio.fragments.RestaurantDetailFragment;
import seltavio.seltavio.fragments.VoucherDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A restaurant's detail, its map, its menu, its vouchers and the cart tab, each reached from the
 * launcher by touching the app's own views, against the replacement shop server.
 */
public class RestaurantCartTest extends OrderTestBase {
    @Test
    public void restaurantDetailShowsImagesOpeningDeliveryAndInfoSections() throws Exception {
        main = launchApp();
        // Position 2 of the home list is restaurant 101, Ayam Bakar Kenari.
        openFromHome(2);

        assertEquals("Ayam Bakar Kenari", text(main, R.id.tv_restaurant_name));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_image_slide)).getAdapter().getCount());
        assertEquals("Open", text(main, R.id.tv_open_close));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutInfoDelivery).getVisibility());
        // allText flattens the section, so each label is found as a substring however the labels
        // are split over TextViews.
        assertContains(allText(main.findViewById(R.id.layoutInfoDelivery)),
                "Dikirim oleh merchant", "Estimasi Waktu 45 menit", "Minimal Pemesanan Rp. 50.000");
        assertContains(allText(main.findViewById(R.id.llRestaurantInfo)),
                "Masakan: Jawa Timur", "Makanan: Ayam Bakar, Ayam Goreng", "Jenis Kuliner: Restoran",
                "Kontak", "031 5012345", "+62 81230001101",
                "Alamat", "Jl. Kenari No. 12", "Gubeng, Jawa Timur",
                "Waktu Operasional", "Setiap Hari 00:00 - 24:00",
                "Fasilitas", "WiFi", "Area Parkir", "Ruangan AC");
    }

    @Test
    public void showMapOpensTheRestaurantOnAMap() throws Exception {
        main = launchApp();
        openFromSearch("101");
        // The test does not follow the click; it reads the intent the click started and builds the
        // map activity from that same intent.
        main.findViewById(R.id.btnShowMap).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RestaurantMapActivity.class.getName(), next.getComponent().getClassName());
        RestaurantMapActivity map = Robolectric.buildActivity(RestaurantMapActivity.class, next).setup().get();
        assertEquals("Ayam Bakar Kenari", map.getSupportActionBar().getTitle());
        assertEquals("-7.265, 112.752", map.getSupportActionBar().getSubtitle());
    }

    @Test
    public void menuPlusAndMinusChangeTheCartBadgeAndCartBar() throws Exception {
        main = launchApp();
        openMenu("101");
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.lv_menu);
        // Restaurant 101's menu has three categories.
        assertEquals(3, menu.getExpandableListAdapter().getGroupCount());
        assertEquals("Menu Ayam Bakar Kenari", text(main, R.id.tb_title));

        View row = menuRow("Ayam Bakar Madu");
        // tv_menu_price holds the price paid and tv_menu_disc the higher crossed-out price: 30.000
        // paid, 35.000 before.
        assertEquals("Rp 30.000", ((TextView) row.findViewById(R.id.tv_menu_price)).getText().toString());
        assertEquals("Rp 35.000", ((TextView) row.findViewById(R.id.tv_menu_disc)).getText().toString());
        row.findViewById(R.id.iv_menu_plus).performClick();
        row.findViewById(R.id.iv_menu_plus).performClick();
        // After two plus clicks the row shows 2, the badge shows 2, and the cart bar names the
        // item with its count and totals 2 × 30.000 = 60.000.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("2", text(main, R.id.badge));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_cart_message).getVisibility());
        assertEquals("Ayam Bakar Madu 2", text(main, R.id.tv_menu_info));
        assertEquals("Total 60.000", text(main, R.id.tv_menu_total));

        // Each minus lowers the count by one: 2 to 1 gives Total 30.000.
        row.findViewById(R.id.iv_menu_minus).performClick();
        assertEquals("1", text(main, R.id.badge));
        assertEquals("Total 30.000", text(main, R.id.tv_menu_total));
        row.findViewById(R.id.iv_menu_minus).performClick();
        row.findViewById(R.id.iv_menu_minus).performClick(); // ignored at zero
        // The third minus finds the count at zero and leaves it there; with the cart empty the
        // cart bar is hidden.
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("0", text(main, R.id.badge));
        assertEquals(View.GONE, main.findViewById(R.id.rl_cart_message).getVisibility());
    }

    @Test
    public void aRecycledMenuOrVoucherRowShowsNoOtherItemsOriginalPrice() throws Exception {
        main = launchApp();
        openMenu("101");
        // getChildView is called directly with Ayam Bakar Madu's row as convertView, acting as the
        // list's recycling, to check that the old item's crossed-out price is cleared for Ayam
        // Goreng Kremes.
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.lv_menu);
        // the list hands Ayam Bakar Madu's row (Rp 35.000 crossed out) back for Ayam Goreng Kremes
        View row = menu.getExpandableListAdapter().getChildView(0, 1, false, menuRow("Ayam Bakar Madu"), menu);
        assertEquals("Ayam Goreng Kremes", ((TextView) row.findViewById(R.id.tv_menu_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_menu_disc)).getText().toString());

        back();
        main.findViewById(R.id.layoutVoucher).performClick();
        idle();
        ListView vouchers = (ListView) main.findViewById(R.id.lvVoucherList);
        ((RestaurantMenu) vouchers.getAdapter().getItem(1)).setDisc("0");
        // The second voucher's disc is first set to "0" in the adapter's own item, so it has no
        // discount. The first card is then reused for position 1, and its before-price must come
        // out empty.
        View card = vouchers.getAdapter().getView(1, vouchers.getChildAt(0), vouchers);
        assertEquals("Paket Keluarga 4 Orang", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        assertEquals("", ((TextView) card.findViewById(R.id.tvPriceBefore)).getText().toString());
    }

    @Test
    public void aCartOfAnotherRestaurantOrKindAsksBeforeItIsReplaced() throws Exception {
        main = launchApp();
        // One item of restaurant 101 goes into the cart, and the two Up steps back out of the menu
        // and the detail.
        orderMenu("101", "Ayam Bakar Madu");
        back();
        back();

        openFromSearch("102");
        main.findViewById(R.id.layoutMenu).performClick();
        idle();
        View row = menuRow("Bakso Urat");
        // Adding an item of restaurant 102 asks before replacing the cart. The negative answer
        // keeps the 101 cart, so this row stays at 0, the badge stays at 1 and the cart's
        // restaurant is still 101.
        row.findViewById(R.id.iv_menu_plus).performClick();
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("101", CartMenu.getInstance(context).getRestaurantId());
        assertEquals("1", text(main, R.id.badge));

        // The positive answer replaces the cart with restaurant 102 and this single item, giving a
        // badge of 1 and a total of 25.000.
        row.findViewById(R.id.iv_menu_plus).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_qty)).getText().toString());
        assertEquals("102", CartMenu.getInstance(context).getRestaurantId());
        assertEquals("1", text(main, R.id.badge));
        assertEquals("Total 25.000", text(main, R.id.tv_menu_total));

        // a voucher of the same restaurant is another kind of cart: it asks too
        back();
        // Back on 102's detail, a voucher added while the cart holds menu items asks again; yes
        // leaves a voucher cart with one order.
        openVoucher("Voucher Bakso Rp 50.000");
        main.findViewById(R.id.tvBtnPlus).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("voucher", CartMenu.getInstance(context).getProduct());
        assertEquals(1, CartMenu.getInstance(context).getOrders().size());
        assertEquals("1", text(main, R.id.badge));
    }

    @Test
    public void voucherDetailShowsItsTabsAndBuyingPutsItInTheCart() throws Exception {
        main = launchApp();
        openFromSearch("101");
        main.findViewById(R.id.layoutVoucher).performClick();
        idle();
        assertEquals("Voucher Ayam Bakar Kenari", text(main, R.id.toolbarTitle));
        ListView vouchers = (ListView) main.findViewById(R.id.lvVoucherList);
        // Restaurant 101 has two vouchers, and the first card shows its sell price, its original
        // price and the discount: 80.000 from 100.000 is -20%.
        assertEquals(2, vouchers.getAdapter().getCount());
        View row = vouchers.getChildAt(0);
        assertContains(allText(row), "Voucher Makan Rp 100.000", "Rp 80.000", "Rp 100.000", "-20%");

        row.findViewById(R.id.llVoucherWrapper).performClick();
        idle();
        // The detail's title puts "Voucher" before the voucher's own name, which itself starts
        // with Voucher.
        assertEquals("Voucher Voucher Makan Rp 100.000", text(main, R.id.toolbarTitle));
        assertEquals("Rp 80.000", text(main, R.id.tvPrice));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabsVoucherDetail);
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewPagerVoucherDetail);
        assertEquals("Deskripsi", tabs.getTabAt(0).getText().toString());
        assertEquals("Syarat Ketentuan", tabs.getTabAt(1).getText().toString());
        // Tab 0 shows the description; after tab 1 is selected, the current page shows the terms.
        assertEquals("Voucher makan senilai Rp 100.000.", pageText(pages));
        tabs.getTabAt(1).select();
        idle();
        assertEquals("Berlaku untuk makan di tempat; tidak dapat diuangkan.", pageText(pages));

        // Plus, plus, minus leaves one voucher, and the badge follows that quantity.
        main.findViewById(R.id.tvBtnPlus).performClick();
        main.findViewById(R.id.tvBtnPlus).performClick();
        main.findViewById(R.id.tvBtnMinus).performClick();
        assertEquals("1", text(main, R.id.tvQty));
        assertEquals("1", text(main, R.id.badge));

        showTab("CartFragment");
        assertEquals("Cart Ayam Bakar Kenari", text(main, R.id.tb_title_cart));
        // The cart lists the voucher as 1x at its sell price, and the total payment is that price
        // alone, matching the voucher totals in the order rules test.
        assertContains(allText(main.findViewById(R.id.lvCartList)), "1x", "Voucher Voucher Makan Rp 100.000", "Rp 80.000");
        assertEquals("Rp 80.000", text(main, R.id.tvTotalPayment));
    }

    @Test
    public void aVoucherTappedInTheHomeTabWaitsInTheSearchTab() throws Exception {
        // Showing the search tab first makes the later switch back to it a real tab change.
        main = launchApp();
        showTab("SearchTabFragment");
        openFromHome(2);
        openVoucher("Voucher Makan Rp 100.000");

        // The voucher was opened through the home tab, yet its detail must be on screen when the
        // search tab is shown, and its plus must still add to the cart.
        showTab("SearchTabFragment");
        assertEquals("Voucher Voucher Makan Rp 100.000", text(main, R.id.toolbarTitle));
        main.findViewById(R.id.tvBtnPlus).performClick();
        assertEquals("1", text(main, R.id.badge));
    }

    @Test
    public void cartTabShowsRowsMinimumOrderTotalFeeBreakdownAndChecksOut() throws Exception {
        main = launchApp();
        showTab("CartFragment");
        // With an empty cart the cart tab shows its no-order layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlCartNoOrder).getVisibility());

        // Ayam Bakar Madu at 30.000 plus Es Teh Manis at 8.000 gives 38.000, below restaurant
        // 101's 50.000 minimum.
        orderMenu("101", "Ayam Bakar Madu", "Es Teh Manis");

        showTab("CartFragment");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlCartContent).getVisibility());
        assertEquals("Cart Ayam Bakar Kenari", text(main, R.id.tb_title_cart));
        ListView rows = (ListView) main.findViewById(R.id.lvCartList);
        assertEquals(2, rows.getAdapter().getCount());
        assertContains(allText(rows), "Ayam Bakar Madu", "Rp 30.000", "Es Teh Manis", "Rp 8.000");
        assertEquals("Min Order Rp 50.000", text(main, R.id.tvMinOrderLbl));
        // 38000 raised to 50000, + 10% PPN = 55000, + 5% service = 57750
        assertEquals("Rp 57.750", text(main, R.id.tvTotalPayment));

        // The fee dialog breaks the same total down: 38.000 ordered, 12.000 added to reach 50.000,
        // PPN 10% of 50.000 = 5.000, service 5% of 55.000 = 2.750, subtotal 57.750. The llFee
        // section is hidden in this case.
        main.findViewById(R.id.btnShowDetailFee).performClick();
        Dialog fees = ShadowDialog.getLatestDialog();
        assertEquals("Rp 38.000", dialogText(fees, R.id.tvTotalOrderDialog));
        assertEquals("Min Order (Rp 50.000)", dialogText(fees, R.id.tvMinOrderLbl));
        assertEquals("(+) Rp 12.000", dialogText(fees, R.id.tvMinOrder));
        assertEquals("Rp 5.000", dialogText(fees, R.id.tvPpn));
        assertEquals("Rp 2.750", dialogText(fees, R.id.tvServiceCharge));
        assertEquals("Rp 57.750", dialogText(fees, R.id.tvSubTotal));
        assertEquals(View.GONE, fees.findViewById(R.id.llFee).getVisibility());
        // OK dismisses the dialog.
        fees.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(!fees.isShowing());

        // Checkout starts CartFormActivity; only the started intent is checked.
        main.findViewById(R.id.btn_checkout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CartFormActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDetailLeftBeforeItsAnswerComesStaysClosedAndItsRequestThreadsEnd() throws Exception {
        main = launchApp();
        // Counts the live Volley NetworkDispatcher threads before the detail opens, so the later
        // waits see the detail's own request queue start and stop.
        int before = requestThreads();
        RestaurantDetailFragment detail;
        // While this block holds the server's lock the detail's request gets no answer. The tap,
        // the wait for a new dispatcher thread and the Up step all happen inside it, so the screen
        // is left before any answer arrives.
        synchronized (serverLock()) { // the detail's answer comes only after leaving
            ((RecyclerView) main.findViewById(R.id.newrestaurantRV)).getChildAt(0).findViewById(R.id.newfood_card_view).performClick();
            idle();
            waitFor(() -> requestThreads() > before);
            // Only one detail has been opened since the base reset the static map, so any entry is
            // that detail.
            detail = RestaurantDetailFragment.restaurantDetailFragmentHashMap.values().iterator().next();
            // Up leaves the detail while its request is still waiting.
            back();
        }
        // Once the lock is released the answer still reaches the fragment's response field. The
        // home list must still be on screen, and the dispatcher count must fall back to its
        // starting value.
        waitFor(() -> detail.response != null);
        assertNotNull(main.findViewById(R.id.newrestaurantRV));
        waitFor(() -> requestThreads() <= before);
    }

    @Test
    public void leftRestaurantAndVoucherScreensAreNotKept() throws Exception {
        main = launchApp();
        openFromSearch("101");
        openVoucher("Voucher Makan Rp 100.000");
        // Up from the voucher detail must remove it from VoucherDetailFragment's static map.
        back();
        assertTrue(VoucherDetailFragment.voucherDetailFragmentHashMap.isEmpty());
        // Two more Up steps back out of the voucher list and the detail, after which the
        // restaurant map must be empty.
        back();
        back();
        assertTrue(RestaurantDetailFragment.restaurantDetailFragmentHashMap.isEmpty());
    }

    // ---------------------------------------------------------------- steps

    private void answerLatestDialog(int button) {
        // Takes the most recent dialog Robolectric recorded, asserts it is an open AlertDialog,
        // then clicks the given button and idles so the listener's effects settle.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    private String pageText(ViewPager pages) {
        // Reads the voucher text on the child page at the pager's current index.
        View page = pages.getChildAt(pages.getCurrentItem());
        return ((TextView) page.findViewById(R.id.tvVoucherDetail)).getText().toString();
    }

    /**
     * Checks each part on its own, so a failure names the missing part and prints the whole text.
     */
    private static void assertContains(String all, String... parts) {
        for (String part : parts) {
            assertTrue("no \"" + part + "\" in:\n" + all, all.contains(part));
        }
    }
}
