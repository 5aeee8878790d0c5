/*
 * Keeps one shared shopping cart for a single restaurant and a single product kind, "menu" or
 * "voucher", as a map from menu id to quantity, and works out the money totals from it. Callers
 * claim the restaurant through setRestaurantId or setVoucherRestaurantId, which refuse a different
 * restaurant or product. They then change quantities, supply the menu categories or the voucher
 * list, and call calculateOrder before reading the subtotal, tax, service charge, fee and grand
 * total getters. The payment, bank and form fields are plain holders that the calculation never
 * reads.
 */
package seltavio.seltavio.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CartMenu {
    private static final String TAG = CartMenu.class.getSimpleName();
    /**
     * The static holder shared by getInstance and resetInstance. Only the first context given to
     * getInstance is kept.
     */
    public static CartMenu instance = null;

    private String restaurantId;
    /**
     * Maps a menu or voucher id to its quantity. Keys are kept even when the count reaches zero.
     */
    private HashMap<String,Integer> orders;
    private ArrayList<RestaurantMenuCategory> restaurantMenuCategoryArrayList;
    private int totalProduct;
    private int totalQty;
    private int minOrder;
    private int fee;
    private int feeServer;
    private int additionOrder;
    private int subtotal;
    private int totalBeforeFee;
    private int grandTotal;
    private int ppn;
    private int ppnValue;
    private int serviceCharge;
    private int serviceChargeValue;
    private String product;
    private String paymentData = null;
    private CartMenuForm cartMenuForm;
    private String responseSell;

    // bank configuration
    private String bank;
    private String paymentMethod;
    private int grandTotalServer;

    // conf for restaurant voucher
    private String deliveryBy;
    private String eatMethod;
    private ArrayList<RestaurantMenu> restaurantVouchers;

    private Context context;

    /**
     * This constructor leaves context null, and that null is what calculateOrder then passes to
     * Restaurant.getInstance.
     */
    public CartMenu() {
        resetValue();
    }

    public CartMenu(Context context) {
        this.context = context;
        resetValue();
    }

    public static CartMenu getInstance(Context context){
        if (instance == null) {
            instance = new CartMenu(context);
        }

        return instance;
    }

    public static void resetInstance(){
        instance = null;
    }

    /**
     * Clears the restaurant, the orders, the categories, the totals and the payment data, and puts
     * feeServer back to -1, which means "no server fee". It does not touch product, the voucher
     * list, bank, paymentMethod or the form, so a product set earlier still applies to the check
     * in changeRestaurant.
     */
    public void resetValue() {
        restaurantId = null;
        orders = new HashMap<String, Integer>();
        restaurantMenuCategoryArrayList = new ArrayList<>();
        totalQty = 0;
        totalProduct = 0;
        minOrder = 0;
        subtotal = 0;
        fee = 0;
        grandTotal = 0;
        this.ppn = 0;
        this.serviceCharge = 0;
        this.paymentData = null;
        this.feeServer = -1;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    /**
     * changeRestaurant runs first, so a refused call throws before restaurantId or product is
     * changed.
     */
    public void setRestaurantId(String restaurantId) throws CartMenuException {
        changeRestaurant(restaurantId, "menu");

        this.restaurantId = restaurantId;
        this.product = "menu";
    }

    public void setVoucherRestaurantId(String restaurantId) throws CartMenuException {
        changeRestaurant(restaurantId, "voucher");

        this.restaurantId = restaurantId;
        this.product = "voucher";
    }

    /**
     * Goes around the conflict check: the cart is emptied and the new restaurant claimed, whatever
     * was held before.
     */
    public void resetRestaurantId(String restaurantId) {
        resetValue();
        this.restaurantId = restaurantId;
        this.product = "menu";
    }

    public void resetRestaurantId(String restaurantId, String product) {
        resetValue();
        this.restaurantId = restaurantId;
        this.product = product;
    }

    /**
     * This passes when nothing is held yet or when the same restaurant and product are asked for
     * again. For example, a cart holding restaurant "5" as menu rejects "7" as menu, and also
     * rejects "5" as voucher.
     */
    public void changeRestaurant(String restaurantId, String product) throws CartMenuException {
        if (this.restaurantId != null) {
            if (!this.restaurantId.equals(restaurantId)) {
                throw new CartMenuException("Cart another restaurant is exists");
            }
        }

        if (this.product != null) {
            if (!this.product.equals(product)) {
                throw new CartMenuException("Cart another product restaurant is exists");
            }
        }
    }

    public void addOrder(String restaurantMenuId) {
        if (orders.get(restaurantMenuId) != null) {
            orders.put(restaurantMenuId, orders.get(restaurantMenuId) + 1);
        } else {
            orders.put(restaurantMenuId, 1);
        }
    }

    /**
     * An id that is not in the map is stored as 0 rather than left out.
     */
    public void minusOrder(String restaurantMenuId) {
        if (orders.get(restaurantMenuId) != null) {
            orders.put(restaurantMenuId, orders.get(restaurantMenuId) - 1);
        } else {
            orders.put(restaurantMenuId, 0);
        }
    }

    public void removeOrder(String restaurantMenuId) {
        orders.put(restaurantMenuId, 0);
    }

    public int getOrder(String restaurantMenuId) {
        return (orders.get(restaurantMenuId) != null) ? orders.get(restaurantMenuId) : 0;
    }

    public ArrayList<RestaurantMenuCategory> getRestaurantMenuCategoryArrayList() {
        return restaurantMenuCategoryArrayList;
    }

    public void setRestaurantMenuCategoryArrayList(ArrayList<RestaurantMenuCategory> restaurantMenuCategoryArrayList) {
        this.restaurantMenuCategoryArrayList = restaurantMenuCategoryArrayList;
    }

    /**
     * Counts map keys, so ids brought down to zero by minusOrder or removeOrder still count as
     * products.
     */
    public int getTotalProduct() {
        this.totalProduct = orders.size();

        return this.totalProduct;
    }

    public HashMap<String,Integer> getOrders() {
        return this.orders;
    }

    /**
     * Rebuilt from the map on every call, so the result always matches the current quantities.
     */
    public int getTotalQty() {
        this.totalQty = 0;

        Iterator it = orders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            int qty = (int)pair.getValue();

            this.totalQty = this.totalQty + qty;
        }

        return totalQty;
    }

    public void calculateOrder() {
        calculateOrder(false);
    }

    /**
     * Needs product to be set. A voucher cart also needs setRestaurantVouchers to have been
     * called, and a menu cart needs its categories. When the fee flag is true, the delivery fee is
     * added on top of totalBeforeFee.
     */
    public void calculateOrder(Boolean fee) {
        Restaurant restaurant = Restaurant.getInstance(context, this.restaurantId);

        int subtotal = 0;

        Iterator it = this.orders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            int qty = (int)pair.getValue();
            String restaurantMenuId = (String) pair.getKey();

            // Every category entry whose id matches, ignoring case, adds sellPrice times qty. An
            // id with no match adds nothing.
            if (this.product.equalsIgnoreCase("menu")) {
                for (int i = 0; i < restaurantMenuCategoryArrayList.size(); i++) {
                    RestaurantMenuCategory restaurantMenuCategory = restaurantMenuCategoryArrayList.get(i);

                    for (int j = 0; j < restaurantMenuCategory.getRestaurantMenuArrayList().size(); j++) {
                        RestaurantMenu restaurantMenu = restaurantMenuCategory.getRestaurantMenuArrayList().get(j);

                        if (restaurantMenu.getId().equalsIgnoreCase(restaurantMenuId)) {
                            subtotal = subtotal + (Integer.parseInt(restaurantMenu.getSellPrice()) * qty);
                        }
                    }
                }
            } else {
                for (int i = 0; i < this.getRestaurantVouchers().size(); i++) {
                    RestaurantMenu restaurantMenu = this.getRestaurantVouchers().get(i);

                    if (restaurantMenu.getId().equalsIgnoreCase(restaurantMenuId)) {
                        subtotal = subtotal + (Integer.parseInt(restaurantMenu.getSellPrice()) * qty);
                    }
                }
            }
        }

        this.subtotal = subtotal;


        int deliveryFee = 0;
        int commissionInclude = 0;
        int commissionExclude = 0;
        int total = 0;
        double tmp = 0.00;

        // prepareOrder is called on the restaurant before its minimum order, taxes, fee and
        // commissions are read.
        restaurant.prepareOrder();
        total = this.subtotal;
        this.grandTotal = total;

        if (this.product.equalsIgnoreCase("menu")) {
            this.minOrder = restaurant.getMinOrder();
            this.ppn = restaurant.getPpn();
            this.serviceCharge = restaurant.getServiceCharge();
            deliveryFee = restaurant.getDeliveryFee();
            // A server fee set through setFeeServer replaces the restaurant's delivery fee. The
            // value -1 keeps the restaurant's fee.
            if (this.feeServer != -1) {
                deliveryFee = this.feeServer;
            }
            commissionInclude = restaurant.getCommissionInclude();
            commissionExclude = restaurant.getCommissionExclude();

            // A positive additionOrder is how much is missing to reach the minimum. The taxes are
            // then worked out on the minimum instead of on the subtotal.
            this.additionOrder = this.minOrder - total;

            this.fee = deliveryFee;
            if (this.additionOrder > 0) {
                total = this.minOrder;
            }

            this.grandTotal = total;

            // Worked example: with minOrder 50000, a subtotal of 40000, ppn 10 and serviceCharge
            // 5, the total becomes 50000. ppnValue is ceil(5000) = 5000, giving 55000. The service
            // charge is applied after ppn, so it is ceil(0.05 × 55000) = 2750, giving 57750.
            tmp = Math.ceil((this.ppn / 100.00) * this.grandTotal);
            Double ppnDouble = new Double(tmp);
            this.ppnValue = ppnDouble.intValue();
            this.grandTotal = this.grandTotal + this.ppnValue;

            tmp = Math.ceil((this.serviceCharge / 100.00) * this.grandTotal);
            Double serviceChargeDouble = new Double(tmp);
            this.serviceChargeValue = serviceChargeDouble.intValue();
            this.grandTotal = this.grandTotal + this.serviceChargeValue;

            this.totalBeforeFee = this.grandTotal;

            // totalBeforeFee keeps 57750 from the example either way. Only grandTotal gets the
            // fee.
            if (fee) {
                this.grandTotal = this.grandTotal + deliveryFee;
            }
        } else if (this.product.equalsIgnoreCase("voucher")) {
            this.totalBeforeFee = this.grandTotal;
        }
    }

    public int getTotalBeforeFee() {
        return this.totalBeforeFee;
    }

    public void setTotalBeforeFee(int totalBeforeFee) {
        this.totalBeforeFee = totalBeforeFee;
    }

    public int getSubtotal() {
        return this.subtotal;
    }

    public int getGrandTotal() {
        return grandTotal;
    }

    public int getPpn() {
        return ppn;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public int getFeeServer() {
        return this.feeServer;
    }

    public void setFeeServer(int feeServer) {
        this.feeServer = feeServer;
    }

    public int getPpnValue() {
        return this.ppnValue;
    }

    public int getServiceChargeValue() {
        return this.serviceChargeValue;
    }

    public int getAdditionOrder() {
        return this.additionOrder;
    }

    public int getMinOrder() {
        return this.minOrder;
    }

    public int getFee() {
        return this.fee;
    }

    public CartMenuForm getCartMenuForm() {
        return this.cartMenuForm;
    }

    public void setCartMenuForm(CartMenuForm cartMenuForm) {
        this.cartMenuForm = cartMenuForm;
    }

    public String getResponseSell() {
        return this.responseSell;
    }

    public void setResponseSell(String responseSell) {
        this.responseSell = responseSell;
    }

    public String getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(String paymentData) {
        this.paymentData = paymentData;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getGrandTotalServer() {
        return grandTotalServer;
    }

    public void setGrandTotalServer(int grandTotalServer) {
        this.grandTotalServer = grandTotalServer;
    }

    public String getProduct() {
        return product;
    }

    public ArrayList<RestaurantMenu> getRestaurantVouchers() {
        return restaurantVouchers;
    }

    public void setRestaurantVouchers(ArrayList<RestaurantMenu> restaurantVouchers) {
        this.restaurantVouchers = restaurantVouchers;
    }
}
