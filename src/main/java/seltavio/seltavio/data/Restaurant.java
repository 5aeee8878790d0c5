/*
 * Holds one restaurant's details and order settings, and getInstance caches one object per
 * restaurant id in a public static map. Order settings arrive as raw strings through
 * addInfoTransaction, and prepareOrder turns them into the int fields minOrder, deliveryFee, ppn,
 * serviceCharge and the two commissions. prepareOrder chooses between the plain keys, an
 * alternative key set and an agent fee based on delivery_by and the is_agent flag held by AppData.
 * All the keys prepareOrder reads must therefore be added before it is called.
 */
package seltavio.seltavio.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class Restaurant {
    private static final String TAG = Restaurant.class.getSimpleName();

    /**
     * Shared cache keyed by restaurant id. It stays null until the first getInstance(Context,
     * String) call or a setInstance call.
     */
    public static HashMap<String, Restaurant> instance = null;

    /**
     * Kept only so prepareOrder can look up AppData. When the object is built through getInstance,
     * this is the application context, or null if the caller passed null.
     */
    protected Context context;
    protected String id;
    protected String name;
    protected String code;
    protected String address;
    /**
     * A boxed Boolean that stays null until setOpen is called, so unboxing it unchecked can throw
     * NullPointerException.
     */
    protected Boolean open;
    protected String deliveryBy;
    /**
     * Derived by prepareOrder from min_order or its alternative key. Until then it is 0.
     */
    protected int minOrder;
    /**
     * Derived by prepareOrder, and possibly replaced by the agent fee. Before that it is 0.
     */
    protected int deliveryFee;
    protected int commissionInclude;
    protected int commissionExclude;
    /**
     * The ppn and serviceCharge values are parsed by prepareOrder on every path. They stay 0 until
     * it runs.
     */
    protected int ppn;
    protected int serviceCharge;
    protected HashMap<String, String> eatMethod;
    protected ArrayList<DeliveryRegency> deliveryRegencyArrayList;
    protected String haveTransaction;
    protected String image;
    protected String slug;
    protected String menues;
    protected String vouchers;
    protected double longitude;
    protected double latitude;
    protected ArrayList<RestaurantMenu> voucherArrayList;
    protected RestaurantMenu selectedVoucher;
    /**
     * Raw string values by key, which prepareOrder reads. Each constructor creates it empty.
     */
    protected HashMap<String, String> infoTransaction;

    /**
     * Caches one Restaurant per restaurantId. Only the application context of the first call for
     * an id is kept, so the cache holds no screen; later contexts are ignored for that id.
     */
    public static Restaurant getInstance(Context context, String restaurantId) {
        if (Restaurant.instance == null) {
            Restaurant.instance = new HashMap<>();
        }

        // A null value stored under the id is also treated as missing, so this method never
        // returns null.
        if (Restaurant.instance.get(restaurantId) == null) {
            Restaurant.instance.put(restaurantId, new Restaurant(context == null ? null : context.getApplicationContext(), restaurantId));
        }

        return Restaurant.instance.get(restaurantId);
    }

    /**
     * This constructor leaves id, eatMethod and deliveryRegencyArrayList null. On an object built
     * this way, addEatMethod and addDeliveryRegencyArrayList throw NullPointerException.
     */
    public Restaurant(Context context) {
        this.infoTransaction = new HashMap<>();
        this.context = context;
    }

    /**
     * Used by getInstance. It creates empty collections so the add methods work. The int fields
     * would default to 0 even without the explicit assignments.
     */
    public Restaurant(Context context, String id) {
        this.id = id;
        this.infoTransaction = new HashMap<>();
        this.eatMethod = new HashMap<>();
        this.deliveryRegencyArrayList = new ArrayList<>();
        this.deliveryFee = 0;
        this.commissionInclude = 0;
        this.commissionExclude = 0;
        this.context = context;
    }

    /**
     * Like the two-argument constructor, but it also sets code and name. The remaining ints and
     * the coordinates start at 0.
     */
    public Restaurant(Context context, String id, String code, String name) {
        this.id = id;
        this.name = name;
        this.code = code;

        this.infoTransaction = new HashMap<>();
        this.eatMethod = new HashMap<>();
        this.deliveryRegencyArrayList = new ArrayList<>();

        this.deliveryFee = 0;
        this.commissionInclude = 0;
        this.commissionExclude = 0;
        this.ppn = 0;
        this.serviceCharge = 0;
        this.context = context;
        this.latitude = 0;
        this.longitude = 0;
    }

    /**
     * Each of the eleven keys read below must be present in infoTransaction. The code calls
     * equalsIgnoreCase on every value, so a missing key throws NullPointerException. A value that
     * is neither the text null nor an integer string throws NumberFormatException. deliveryBy is
     * assigned first, and the int fields are assigned one by one, so a failure part way leaves
     * some fields updated and others not.
     */
    public void prepareOrder () {
        HashMap<String, String> transaction = this.getInfoTransaction();

        this.deliveryBy = transaction.get("delivery_by");
        String minOrder = transaction.get("min_order");
        String minOrderSeltavio = transaction.get("min_order_seltavio");
        String deliveryFee = transaction.get("delivery_fee");
        String deliveryFeeSeltavio = transaction.get("delivery_fee_seltavio");
        String deliveryFeeAgent = transaction.get("delivery_fee_agent");
        String commissionInclude = transaction.get("commission_include");
        String commissionExclude = transaction.get("commission_exclude");
        String commissionExcludeAgent = transaction.get("commission_exclude_agent");
        String ppn = transaction.get("ppn");
        String serviceCharge = transaction.get("service_charge");

        // The literal text "null", in any letter case, becomes "0". For example, "NULL" gives
        // minOrder 0, while an empty string still fails in parseInt.
        if (minOrder.equalsIgnoreCase("null")) { minOrder = "0";}
        if (minOrderSeltavio.equalsIgnoreCase("null")) { minOrderSeltavio = "0";}
        if (deliveryFee.equalsIgnoreCase("null")) { deliveryFee = "0";}
        if (deliveryFeeSeltavio.equalsIgnoreCase("null")) { deliveryFeeSeltavio = "0";}
        if (deliveryFeeAgent.equalsIgnoreCase("null")) { deliveryFeeAgent = "0";}
        if (commissionInclude.equalsIgnoreCase("null")) { commissionInclude = "0";}
        if (commissionExclude.equalsIgnoreCase("null")) { commissionExclude = "0";}
        if (commissionExcludeAgent.equalsIgnoreCase("null")) { }
        if (ppn.equalsIgnoreCase("null")) { ppn = "0";}
        if (serviceCharge.equalsIgnoreCase("null")) { serviceCharge = "0";}

        // These four fields are parsed whichever branch runs below. For example, ppn "10" gives
        // 10, but "10.5" throws NumberFormatException.
        this.ppn = Integer.parseInt(ppn);
        this.serviceCharge = Integer.parseInt(serviceCharge);
        this.commissionInclude = Integer.parseInt(commissionInclude);
        this.commissionExclude = Integer.parseInt(commissionExclude);

        // Case-insensitive match, so "SeltaVio" also takes this branch and uses the *_seltavio
        // values.
        if (this.deliveryBy.equalsIgnoreCase("seltavio")) {
            this.minOrder = Integer.parseInt(minOrderSeltavio);
            this.deliveryFee = Integer.parseInt(deliveryFeeSeltavio);

            // Receives the context that was stored at construction.
            AppData appData = AppData.getInstance(context);

            // The agent fee replaces the fee set just above only when appData exists and is_agent
            // is true. Example: delivery_fee_seltavio "10000" with delivery_fee_agent "null"
            // gives deliveryFee 0 for an agent.
            if (appData != null) {
                if (appData.getBoolean("is_agent")) {
                    this.deliveryFee = Integer.parseInt(deliveryFeeAgent);
                }
            }
        } else {
            // Any other delivery_by value uses the plain min_order and delivery_fee keys, and the
            // agent fee is not considered.
            this.minOrder = Integer.parseInt(minOrder);
            this.deliveryFee = Integer.parseInt(deliveryFee);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getMenues() {
        return menues;
    }

    public void setMenues(String menues) {
        this.menues = menues;
    }

    /**
     * put overwrites an earlier value for the same key. Later changes take effect only after
     * prepareOrder runs again.
     */
    public void addInfoTransaction(String key, String value) {
        this.infoTransaction.put(key, value);
    }

    @Override
    public String toString() {
        // Lists only the identity and descriptive fields. Order settings, coordinates and
        // collections are not printed.
        return "Restaurant{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", code='" + code + '\'' +
                ", image='" + image + '\'' +
                ", slug='" + slug + '\'' +
                ", menues='" + menues + '\'' +
                '}';
    }

    public Boolean getOpen() {
        return open;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public HashMap<String, String> getInfoTransaction() {
        return infoTransaction;
    }

    public void setInfoTransaction(HashMap<String, String> infoTransaction) {
        this.infoTransaction = infoTransaction;
    }

    /**
     * Throws NullPointerException if eatMethod is null, for example after the one-argument
     * constructor or setEatMethod(null).
     */
    public void addEatMethod(String key, String value) {
        this.eatMethod.put(key, value);
    }

    public HashMap<String, String> getEatMethod() {
        return eatMethod;
    }

    public void setEatMethod(HashMap<String, String> eatMethod) {
        this.eatMethod = eatMethod;
    }

    /**
     * Returns the whole shared map, which is null before the first getInstance(Context, String)
     * call.
     */
    public static HashMap<String, Restaurant> getInstance() {
        return instance;
    }

    /**
     * Replaces the cache. Passing null makes the next getInstance(Context, String) start a new
     * empty map, which drops every cached restaurant.
     */
    public static void setInstance(HashMap<String, Restaurant> instance) {
        Restaurant.instance = instance;
    }

    public ArrayList<DeliveryRegency> getDeliveryRegencyArrayList() {
        return deliveryRegencyArrayList;
    }

    public void setDeliveryRegencyArrayList(ArrayList<DeliveryRegency> deliveryRegencyArrayList) {
        this.deliveryRegencyArrayList = deliveryRegencyArrayList;
    }

    /**
     * Throws NullPointerException if the list is null, for example after the one-argument
     * constructor or setDeliveryRegencyArrayList(null).
     */
    public void addDeliveryRegencyArrayList(DeliveryRegency deliveryRegency) {
        this.deliveryRegencyArrayList.add(deliveryRegency);
    }

    public String getHaveTransaction() {
        return haveTransaction;
    }

    public void setHaveTransaction(String haveTransaction) {
        this.haveTransaction = haveTransaction;
    }

    public int getMinOrder() {
        return minOrder;
    }

    /**
     * A value set here is overwritten by the next prepareOrder call.
     */
    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public int getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(int deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public int getCommissionInclude() {
        return commissionInclude;
    }

    public void setCommissionInclude(int commissionInclude) {
        this.commissionInclude = commissionInclude;
    }

    public int getCommissionExclude() {
        return commissionExclude;
    }

    public void setCommissionExclude(int commissionExclude) {
        this.commissionExclude = commissionExclude;
    }

    public String getDeliveryBy() {
        return deliveryBy;
    }

    public void setDeliveryBy(String deliveryBy) {
        this.deliveryBy = deliveryBy;
    }

    public int getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(int serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public int getPpn() {
        return ppn;
    }

    public void setPpn(int ppn) {
        this.ppn = ppn;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getVouchers() {
        return vouchers;
    }

    public void setVouchers(String vouchers) {
        this.vouchers = vouchers;
    }

    public ArrayList<RestaurantMenu> getVoucherArrayList() {
        return voucherArrayList;
    }

    public void setVoucherArrayList(ArrayList<RestaurantMenu> voucherArrayList) {
        this.voucherArrayList = voucherArrayList;
    }

    /**
     * Null until set. This class does not check that the voucher is in voucherArrayList.
     */
    public RestaurantMenu getSelectedVoucher() {
        return selectedVoucher;
    }

    public void setSelectedVoucher(RestaurantMenu selectedVoucher) {
        this.selectedVoucher = selectedVoucher;
    }
}
