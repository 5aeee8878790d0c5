/*
 * Holds one order's details parsed from a JSON response and shares them through a lazily created
 * static instance. A caller stores the raw response with setResult and then calls parseResult,
 * which reads the "data" object, its nested "restaurant" and "payment" objects and its "products"
 * array into string fields and a list of RestaurantMenu items. Parsing must happen before the
 * getters return anything but null, since nothing else fills the fields. resetInstance drops the
 * shared instance so the next getInstance call starts from an empty object.
 */
package seltavio.seltavio.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {

    /**
     * Shared object handed out by getInstance; because it is public and non-final, other code can
     * also replace or clear it directly.
     */
    public static Transaction instance = null;
    /**
     * Raw JSON text that parseResult reads; it must be set before parsing and stays unchanged
     * afterwards.
     */
    private String result;
    private String email;
    private String code;
    private String reservationCode;
    private String transactionDate;
    private String totalProduct;
    private String totalQty;
    private String basicFare;
    private String ppn;
    private String serviceCharge;
    private String taxTotal;
    private String additionMinOrder;
    private String paymentCharge;
    private String deliveryFee;
    private String grandTotal;
    /**
     * Not read from the JSON but computed in parseResult as paymentCharge plus grandTotal, then
     * stored back as a decimal string.
     */
    private String grandTotalAfterCharge;
    private String statusTransaction;
    private String statusPayment;
    private String statusDelivery;
    private String status;
    private String deliveryBy;
    private String firstName;
    private String lastName;
    private String mobileAreaCode1;
    private String mobile1;
    private String address;
    private String regencyName;
    private String villageName;
    private String eatMethod;
    /**
     * Display label chosen in parseResult from eatMethod; it and feeLabel are set only for the
     * three recognised methods.
     */
    private String eatMethodLabel;
    private String feeLabel;
    private String methodNotes;
    private String deliveryNow;
    private String deliveryDateTime;
    private String dineInDateTime;
    private String pickUpDateTime;
    private String paymentMethod;
    private String paymentMethodLabel;
    private String notes;
    private String restaurantName;
    private String restaurantAddress;
    private String restaurantDistrict;
    private String restaurantRegency;
    private String restaurantPhoneAreaCode;
    private String restaurantPhone;
    /**
     * Rebuilt as a new list on every parseResult call, with one RestaurantMenu per entry of the
     * products array.
     */
    private ArrayList<RestaurantMenu> restaurantMenuArrayList;
    private String paymentCode;
    private String maxPaymentDateTime;
    private String productType;
    public Transaction(){}

    /**
     * Creates the shared Transaction on first use and returns that same object on later calls
     * until resetInstance clears it.
     */
    public static Transaction getInstance(){
        if (instance == null) {
            instance = new Transaction();
        }
        return instance;
    }

    /**
     * Fills the fields from result in the order shown; each get call throws JSONException when its
     * key is missing, so a failure partway leaves earlier fields updated and later ones holding
     * whatever they had before. Malformed result text fails at the JSONObject constructor before
     * any field changes.
     */
    public void parseResult() throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // All order fields sit under the top-level "data" key; nothing outside it is read.
        JSONObject jsonDataObject = jsonObject.getJSONObject("data");
        productType = jsonDataObject.getString("product_type");
        email = jsonDataObject.getString("email");
        reservationCode = jsonDataObject.getString("reservation_code");
        transactionDate = jsonDataObject.getString("transaction_date");
        code = jsonDataObject.getString("code");
        basicFare = jsonDataObject.getString("basic_fare");
        ppn = jsonDataObject.getString("tax_total");
        serviceCharge = jsonDataObject.getString("service_charge_total");
        additionMinOrder = jsonDataObject.getString("addition_min_order");
        taxTotal = jsonDataObject.getString("tax_total");
        deliveryFee = jsonDataObject.getString("delivery_fee");
        paymentCharge = jsonDataObject.getString("payment_charge_value");
        grandTotal = jsonDataObject.getString("channel_sell_price");
        // Both values must be plain integer strings: payment_charge_value "1500" and
        // channel_sell_price "50000" give "51500", while "1500.00" makes Integer.parseInt throw
        // NumberFormatException, which the throws clause does not declare. A sum past
        // Integer.MAX_VALUE wraps to a negative number.
        grandTotalAfterCharge = String.valueOf(Integer.parseInt(paymentCharge)+Integer.parseInt(grandTotal));
        totalProduct = jsonDataObject.getString("total_product");
        totalQty = jsonDataObject.getString("total_qty");
        statusPayment = jsonDataObject.getString("status_payment");
        statusTransaction = jsonDataObject.getString("status_transaction");
        statusDelivery = jsonDataObject.getString("status_delivery");
        status = jsonDataObject.getString("status_label");
        firstName = jsonDataObject.getString("first_name");
        lastName = jsonDataObject.getString("last_name");
        mobileAreaCode1 = jsonDataObject.getString("mobile_area_code1");
        mobile1 = jsonDataObject.getString("mobile1");
        address = jsonDataObject.getString("address");
        deliveryBy = jsonDataObject.getString("delivery_by");
        deliveryNow = jsonDataObject.getString("delivery_now");
        eatMethod = jsonDataObject.getString("eat_method");
        // The comparison ignores case, so "DELIVERY" also matches; any other value leaves
        // eatMethodLabel and feeLabel untouched, which means null on a fresh instance or the
        // labels from an earlier parse on a reused one.
        if(eatMethod.equalsIgnoreCase("delivery")){
            eatMethodLabel = "Pesan Antar";
            feeLabel = "Biaya Pengiriman";
        }else if(eatMethod.equalsIgnoreCase("dine_in")){
            eatMethodLabel = "Makan Di Tempat";
            feeLabel = "Biaya Pemesanan";
        }else if(eatMethod.equalsIgnoreCase("pick_up")){
            eatMethodLabel = "Bawa Pulang";
            feeLabel = "Biaya Pemesanan";
        }
        methodNotes = jsonDataObject.getString("method_notes");
        paymentMethod =jsonDataObject.getString("payment_method");
        paymentMethodLabel = jsonDataObject.getString("payment_method_label");
        villageName = jsonDataObject.getString("village_name");
        regencyName = jsonDataObject.getString("regency_name");
        deliveryDateTime = jsonDataObject.getString("delivery_time");
        dineInDateTime  = jsonDataObject.getString("dine_in_time");
        pickUpDateTime  = jsonDataObject.getString("pick_up_time");
        notes = jsonDataObject.getString("notes");

        // Restaurant details come from an object nested inside "data"; if it is absent the method
        // throws before the product list and payment fields are replaced.
        JSONObject jsonRestaurantObject = jsonDataObject.getJSONObject("restaurant");
        restaurantName = jsonRestaurantObject.getString("restaurant_name");
        restaurantAddress = jsonRestaurantObject.getString("address");
        restaurantDistrict = jsonRestaurantObject.getString("district_name");
        restaurantRegency = jsonRestaurantObject.getString("regency_name");
        restaurantPhoneAreaCode = jsonRestaurantObject.getString("phone_area_code1");
        restaurantPhone = jsonRestaurantObject.getString("phone1");

        // A fresh list replaces the previous one, so a caller still holding the old list from
        // getRestaurantMenuArrayList keeps seeing the earlier items.
        restaurantMenuArrayList = new ArrayList<>();
        JSONArray jsonProductArray = jsonDataObject.getJSONArray("products");
        for(int i = 0; i < jsonProductArray.length(); i++){
            // Each array element is cast to JSONObject, so a non-object entry throws
            // ClassCastException rather than JSONException.
            JSONObject productObject = (JSONObject) jsonProductArray.get(i);
            RestaurantMenu restaurantMenu = new RestaurantMenu();
            restaurantMenu.setId(productObject.getString("restaurant_product_id"));
            // qty is the only product value read as an int; the id, name, price, discount and
            // validation status stay strings as received.
            restaurantMenu.setQty(productObject.getInt("qty"));
            restaurantMenu.setName(productObject.getString("restaurant_product_name"));
            restaurantMenu.setPrice(productObject.getString("vendor_sell_price"));
            restaurantMenu.setDisc(productObject.getString("discount"));
            restaurantMenu.setStatusValidate(productObject.getString("status_validate"));
            // Items go straight into the field's list, so a failure on a later entry leaves it
            // holding only the entries parsed before that one.
            restaurantMenuArrayList.add(restaurantMenu);
        }

        // Payment code and deadline are read last, from the nested "payment" object.
        JSONObject jsonPaymentObject = jsonDataObject.getJSONObject("payment");
        paymentCode = jsonPaymentObject.getString("payment_code");
        maxPaymentDateTime = jsonPaymentObject.getString("max_payment_date");
    }

    /**
     * Only drops the static reference; objects already returned by getInstance keep their data,
     * and the next getInstance builds an empty one.
     */
    public static void resetInstance(){
       instance = null;
    }

    public String getEmail() {
        return email;
    }
    /**
     * Overwritten by the next parseResult, which reads email from the JSON.
     */
    public void setEmail(String email) {
        this.email = email;

    }

    public String getResult() {
        return result;
    }

    /**
     * Does not parse; the other fields keep their old values until parseResult is called.
     */
    public void setResult(String result) {
        this.result = result;
    }

    public String getReservationCode() {
        return reservationCode;
    }

    /**
     * Like setEmail, replaced on the next parseResult.
     */
    public void setReservationCode(String reservationCode) {
        this.reservationCode = reservationCode;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getMaxPaymentDateTime() {
        return maxPaymentDateTime;
    }

    public String getEatMethodLabel() {
        return eatMethodLabel;
    }

    public String getFeeLabel() {
        return feeLabel;
    }

    public String getRestaurantDistrict() {
        return restaurantDistrict;
    }

    public String getRestaurantRegency() {
        return restaurantRegency;
    }

    public String getRestaurantPhoneAreaCode() {
        return restaurantPhoneAreaCode;
    }

    public String getRestaurantPhone() {
        return restaurantPhone;
    }

    public String getPaymentMethodLabel() {
        return paymentMethodLabel;
    }

    /**
     * Returns the instance's own list rather than a copy, so changes made by the caller affect
     * this Transaction; it is null until a parse reaches the products array.
     */
    public ArrayList<RestaurantMenu> getRestaurantMenuArrayList() {
        return restaurantMenuArrayList;
    }

    public String getCode() {
        return code;
    }

    public String getTotalProduct() {
        return totalProduct;
    }

    public String getTotalQty() {
        return totalQty;
    }

    public String getBasicFare() {
        return basicFare;
    }

    public String getPpn() {
        return ppn;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public String getTaxTotal() {
        return taxTotal;
    }

    public String getAdditionMinOrder() {
        return additionMinOrder;
    }

    public String getPaymentCharge() {
        return paymentCharge;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getStatusTransaction() {
        return statusTransaction;
    }

    public String getStatusPayment() {
        return statusPayment;
    }

    public String getStatusDelivery() {
        return statusDelivery;
    }

    public String getDeliveryBy() {
        return deliveryBy;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getStatus() {
        return status;
    }

    public String getMobileAreaCode1() {
        return mobileAreaCode1;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getAddress() {
        return address;
    }

    public String getRegencyName() {
        return regencyName;
    }

    public String getVillageName() {
        return villageName;
    }

    public String getEatMethod() {
        return eatMethod;
    }

    public String getMethodNotes() {
        return methodNotes;
    }

    public String getDeliveryNow() {
        return deliveryNow;
    }

    public String getDeliveryDateTime() {
        return deliveryDateTime;
    }

    public String getDineInDateTime() {
        return dineInDateTime;
    }

    public String getPickUpDateTime() {
        return pickUpDateTime;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getNotes() {
        return notes;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getRestaurantAddress() {
        return restaurantAddress;
    }

    /**
     * Computed in parseResult; null until a parse gets past the charge sum.
     */
    public String getGrandTotalAfterCharge() {
        return grandTotalAfterCharge;
    }

    public String getProductType() {
        return productType;
    }
    /**
     * Includes the full raw result text, so the output can be long; menu items print through
     * RestaurantMenu's own toString.
     */
    @Override
    public String toString() {
        return "Transaction{" +
                "result='" + result + '\'' +
                ", email='" + email + '\'' +
                ", code='" + code + '\'' +
                ", reservationCode='" + reservationCode + '\'' +
                ", transactionDate='" + transactionDate + '\'' +
                ", totalProduct='" + totalProduct + '\'' +
                ", totalQty='" + totalQty + '\'' +
                ", basicFare='" + basicFare + '\'' +
                ", taxTotal='" + taxTotal + '\'' +
                ", additionMinOrder='" + additionMinOrder + '\'' +
                ", paymentCharge='" + paymentCharge + '\'' +
                ", deliveryFee='" + deliveryFee + '\'' +
                ", grandTotal='" + grandTotal + '\'' +
                ", grandTotalAfterCharge='" + grandTotalAfterCharge + '\'' +
                ", statusTransaction='" + statusTransaction + '\'' +
                ", statusPayment='" + statusPayment + '\'' +
                ", statusDelivery='" + statusDelivery + '\'' +
                ", status='" + status + '\'' +
                ", deliveryBy='" + deliveryBy + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobileAreaCode1='" + mobileAreaCode1 + '\'' +
                ", mobile1='" + mobile1 + '\'' +
                ", address='" + address + '\'' +
                ", regencyName='" + regencyName + '\'' +
                ", villageName='" + villageName + '\'' +
                ", eatMethod='" + eatMethod + '\'' +
                ", eatMethodLabel='" + eatMethodLabel + '\'' +
                ", feeLabel='" + feeLabel + '\'' +
                ", methodNotes='" + methodNotes + '\'' +
                ", deliveryNow='" + deliveryNow + '\'' +
                ", deliveryDateTime='" + deliveryDateTime + '\'' +
                ", dineInDateTime='" + dineInDateTime + '\'' +
                ", pickUpDateTime='" + pickUpDateTime + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", paymentMethodLabel='" + paymentMethodLabel + '\'' +
                ", notes='" + notes + '\'' +
                ", restaurantName='" + restaurantName + '\'' +
                ", restaurantAddress='" + restaurantAddress + '\'' +
                ", restaurantDistrict='" + restaurantDistrict + '\'' +
                ", restaurantRegency='" + restaurantRegency + '\'' +
                ", restaurantPhoneAreaCode='" + restaurantPhoneAreaCode + '\'' +
                ", restaurantPhone='" + restaurantPhone + '\'' +
                ", restaurantMenuArrayList=" + restaurantMenuArrayList +
                ", paymentCode='" + paymentCode + '\'' +
                ", maxPaymentDateTime='" + maxPaymentDateTime + '\'' +
                '}';
    }
}
