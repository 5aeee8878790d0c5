/*
 * Checks CartMenu's order arithmetic and its rule of one restaurant and one kind of product, on
 * carts built in memory. It then places a real order with Sell and Payment against the ShopServer
 * and reads it back through Transaction. cartOf101 gives the Restaurant singleton fixed fees and
 * the cart one category of two menus, so every total here can be worked by hand. CartMenu and
 * Transaction are singletons, and the base class resets them before each test.
 */
package seltavio.seltavio.data;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import seltavio.seltavio.ShopServerTestBase;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The order rules that checkout rests on: CartMenu's totals, and a real order priced by the
 * server and read back by Transaction.
 */
public class OrderRulesTest extends ShopServerTestBase {

    /**
     * Builds a menu with only id, price and disc set; the totals below take disc off price, e.g.
     * 35000 − 5000 = 30000 for 1011.
     */
    private static RestaurantMenu menu(String id, String price, String disc) {
        RestaurantMenu menu = new RestaurantMenu();
        menu.setId(id);
        menu.setPrice(price);
        menu.setDisc(disc);
        return menu;
    }

    /** Restaurant 101 of the replacement's catalogue, with its fees and two of its menus. */
    private CartMenu cartOf101(String deliveryBy) throws Exception {
        // Fills the Restaurant singleton for 101 with transaction info in key-value pairs; only
        // delivery_by varies with the caller.
        Restaurant restaurant = Restaurant.getInstance(context, "101");
        String[] keys = {"delivery_by", deliveryBy, "min_order", "50000", "min_order_seltavio", "40000",
                "delivery_fee", "10000", "delivery_fee_seltavio", "12000", "delivery_fee_agent", "6000",
                "commission_include", "0", "commission_exclude", "0", "commission_exclude_agent", "null",
                "ppn", "10", "service_charge", "5"};
        for (int i = 0; i < keys.length; i += 2) {
            restaurant.addInfoTransaction(keys[i], keys[i + 1]);
        }
        RestaurantMenuCategory category = new RestaurantMenuCategory();
        category.setRestaurantMenuArrayList(new ArrayList<>(Arrays.asList(
                menu("1011", "35000", "5000"), menu("1014", "8000", "0"))));
        // The cart gets its menus from this category list, so addOrder can find ids 1011 and 1014.
        CartMenu cart = CartMenu.getInstance(context);
        cart.setRestaurantId("101");
        cart.setRestaurantMenuCategoryArrayList(new ArrayList<>(Arrays.asList(category)));
        return cart;
    }

    @Test
    public void belowTheMinimumTheTotalRisesToItThenPpnServiceChargeAndFeeAreAdded() throws Exception {
        // With merchant delivery, 30000 + 8000 = 38000 is raised by 12000 to the 50000 minimum.
        // PPN is 10% of 50000 = 5000 and service 5% of 55000 = 2750, giving 57750. The merchant
        // fee of 10000 brings the grand total to 67750.
        CartMenu cart = cartOf101("merchant");
        cart.addOrder("1011");
        cart.addOrder("1014");
        cart.calculateOrder(true);
        assertEquals(38000, cart.getSubtotal());
        assertEquals(12000, cart.getAdditionOrder());
        assertEquals(5000, cart.getPpnValue());
        assertEquals(2750, cart.getServiceChargeValue());
        assertEquals(57750, cart.getTotalBeforeFee());
        assertEquals(10000, cart.getFee());
        assertEquals(67750, cart.getGrandTotal());
    }

    @Test
    public void aboveTheMinimumNothingIsAddedAndAnAgentPaysTheAgentFee() throws Exception {
        // An agent with seltavio delivery: two of 1011 make 60000, above both minimums, so the
        // addition is negative and nothing is added.
        AppData.getInstance(context).setBoolean("is_agent", true);
        CartMenu cart = cartOf101("seltavio");
        cart.addOrder("1011");
        cart.addOrder("1011");
        cart.calculateOrder(false);
        assertEquals(60000, cart.getSubtotal());
        assertTrue(cart.getAdditionOrder() < 0);
        // The fee is delivery_fee_agent, 6000. PPN is 10% of 60000 = 6000 and service 5% of 66000
        // = 3300. With calculateOrder(false) the grand total is 60000 + 6000 + 3300 = 69300,
        // without the fee.
        assertEquals(6000, cart.getFee());
        assertEquals(6000 + 3300, cart.getPpnValue() + cart.getServiceChargeValue());
        assertEquals(69300, cart.getGrandTotal());
    }

    @Test
    public void aCartHoldsOneRestaurantAndOneKindOfProduct() throws Exception {
        // A second restaurant, or a voucher on a menu cart, throws CartMenuException and leaves
        // the cart as it was.
        CartMenu cart = cartOf101("merchant");
        cart.addOrder("1011");
        try {
            cart.setRestaurantId("102");
            fail("a second restaurant must be refused");
        } catch (CartMenuException e) {
            assertEquals(1, cart.getTotalQty());
        }
        try {
            cart.setVoucherRestaurantId("101");
            fail("vouchers can't join a menu cart");
        } catch (CartMenuException e) {
            assertEquals("101", cart.getRestaurantId());
        }
        // resetRestaurantId empties the cart and sets both the restaurant and the product kind,
        // after which a voucher of that restaurant is accepted.
        cart.resetRestaurantId("102", "voucher");
        assertEquals(0, cart.getTotalQty());
        cart.setVoucherRestaurantId("102");
    }

    @Test
    public void aVoucherCartTotalsItsSellPricesWithoutFees() throws Exception {
        CartMenu cart = cartOf101("merchant");
        // In a voucher cart each voucher sells at 100000 − 20000 = 80000, so two make 160000. The
        // grand total equals the total before fee, so nothing is added on top.
        cart.resetRestaurantId("101", "voucher");
        cart.setRestaurantVouchers(new ArrayList<>(Arrays.asList(menu("1091", "100000", "20000"))));
        cart.addOrder("1091");
        cart.addOrder("1091");
        cart.calculateOrder(true);
        assertEquals(160000, cart.getGrandTotal());
        assertEquals(160000, cart.getTotalBeforeFee());
    }

    @Test
    public void aRealOrderIsPricedByTheServerAsByTheCartAndReadBackByTransaction() throws Exception {
        CartMenu cart = cartOf101("merchant");
        cart.addOrder("1011");
        cart.addOrder("1014");
        cart.calculateOrder(true);
        // The form supplies the buyer and the delivery address. run passes no data for Sell, so
        // the order comes from the cart's state.
        CartMenuForm form = new CartMenuForm();
        form.setFirstName("Sari");
        form.setLastName("Dewi");
        form.setEmail("sari@example.com");
        form.setMobileNumber("81299990000");
        form.setEatMethod("delivery");
        form.setAddress("Jl. Kenari 1");
        form.setRegencyId("rg_3578");
        form.setVillageId("v_357801");
        form.setIsDeliveryNow("1");
        cart.setCartMenuForm(form);

        Api sell = run("Sell");
        JSONObject sold = new JSONObject(sell.getResult()).getJSONObject("data");
        // The server must price the order exactly as the cart did: 67750 in all, with a delivery
        // fee of 10000.
        assertEquals(cart.getGrandTotal(), Integer.parseInt(sold.getString("channel_sell_price")));
        assertEquals(cart.getFee(), Integer.parseInt(sold.getString("delivery_fee")));

        // With a BCA virtual account the transaction reads as pending, and its total after charge
        // is 5000 above the cart's 67750.
        cart.setPaymentMethod("virtual_account");
        cart.setBank("atm_bca");
        Transaction transaction = Transaction.getInstance();
        transaction.setResult(run("Payment").getResult());
        transaction.parseResult();
        assertEquals("pending", transaction.getStatusPayment());
        assertEquals("2", transaction.getTotalQty());
        assertEquals("Pesan Antar", transaction.getEatMethodLabel());
        assertEquals(String.valueOf(67750 + 5000), transaction.getGrandTotalAfterCharge());
        assertFalse(transaction.getPaymentCode().isEmpty());
        String reservationCode = transaction.getReservationCode();

        // After the singleton is reset, fetching by email and reservation code returns the stored
        // order: the same code, both menu lines and the restaurant's name.
        Transaction.resetInstance();
        Transaction found = Transaction.getInstance();
        found.setResult(run("getTransaction", "email", "sari@example.com", "reservationCode", reservationCode).getResult());
        found.parseResult();
        assertEquals(reservationCode, found.getReservationCode());
        assertEquals(2, found.getRestaurantMenuArrayList().size());
        assertEquals("Ayam Bakar Kenari", found.getRestaurantName());
    }

    @Test
    public void anOrderAtARestaurantWithoutTransactionsIsRefused() throws Exception {
        // Restaurant 104 takes no transactions, so Sell must be refused with a non-empty message,
        // even for a dine-in order.
        CartMenu cart = CartMenu.getInstance(context);
        cart.setRestaurantId("104");
        cart.addOrder("1041");
        CartMenuForm form = new CartMenuForm();
        form.setFirstName("Sari");
        form.setLastName("Dewi");
        form.setEmail("sari@example.com");
        form.setEatMethod("dine_in");
        form.setDineInDateTime("2030-01-01 12:00");
        cart.setCartMenuForm(form);
        try {
            run("Sell");
            fail("restaurant 104 takes no orders");
        } catch (ApiException e) {
            assertFalse(e.getMessage().isEmpty());
        }
    }
}
