/*
 * Builds and posts an order for the current cart to transaction/sell. It reads the product kind,
 * restaurant and quantities from the CartMenu singleton, buyer and delivery details from its
 * CartMenuForm, and login state from AppData. It then adds menu-only fields and one indexed pair
 * of products entries per order line. The transaction session id is used, a non-"0" err_code
 * throws its err_message, and the reply is logged and returned only on success.
 */
package seltavio.seltavio.api.service;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;
import seltavio.seltavio.data.AppData;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.CartMenuForm;

public class ApiSell extends ApiService {
    private static final String TAG = ApiSell.class.getSimpleName();

    public ApiSell(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{

        String urlString = urlServer + "transaction/sell";

        // parameters
        postData = "session_id=" + Api.sessionIdTransaction;
        AppData appData = AppData.getInstance(api.getContext());
        CartMenu cartMenu = CartMenu.getInstance(api.getContext());
        CartMenuForm cartMenuForm = cartMenu.getCartMenuForm();

        try {
            // Product "menu" maps to type FO and "voucher" maps to VO, ignoring case; any other
            // product sends no product_type at all. getProduct must not return null here.
            if(cartMenu.getProduct().equalsIgnoreCase("menu")){
                postData += "&product_type=FO";
            }
            else if(cartMenu.getProduct().equalsIgnoreCase("voucher")){
                postData += "&product_type=VO";
            }

            postData += "&restaurant_id=" + cartMenu.getRestaurantId();
            // member_id is attached only while member_login is true, so guest orders carry just
            // the contact details from the form.
            if(appData.getBoolean("member_login")){
                postData += "&member_id=" + appData.get("member_id");
            }
            postData += "&first_name=" + encode(cartMenuForm.getFirstName());
            postData += "&last_name=" + encode(cartMenuForm.getLastName());
            postData += "&email=" + encode(cartMenuForm.getEmail());
            // The area code is fixed rather than taken from the form, so every order goes out with
            // +62.
            postData += "&mobile_area_code=" + encode("+62");
            postData += "&mobile_number=" + encode(cartMenuForm.getMobileNumber());

            if(cartMenu.getProduct().equalsIgnoreCase("menu")){ // hnaya berlaku untuk product "menu"
                postData += "&eat_method=" + cartMenuForm.getEatMethod();
                postData += "&address=" + encode(cartMenuForm.getAddress());
                postData += "&regency_id=" + cartMenuForm.getRegencyId();
                postData += "&village_id=" + cartMenuForm.getVillageId();
                postData += "&address_note=" + encode(cartMenuForm.getAddressNotes());
                postData += "&delivery_now=" + cartMenuForm.getIsDeliveryNow();
                postData += "&delivery_datetime=" + encode(cartMenuForm.getDeliveryDateTime());
                postData += "&dine_in_datetime=" + encode(cartMenuForm.getDineInDateTime());
                postData += "&pick_up_datetime=" + encode(cartMenuForm.getPickUpDateTime());
                postData += "&notes=" + encode(cartMenuForm.getNotes());
            }

            int i = 0;
            // Each order maps a restaurant product id to a quantity, and i numbers the lines from
            // 0 in the map's iteration order. For example, orders {"15"=2, "7"=1} can add
            // products[0][restaurant_product_id]=15&products[0][qty]=2&products[1][restaurant_product_id]=7&products[1][qty]=1.
            // An empty map adds no products entries.
            for (Map.Entry<String, Integer> pair : cartMenu.getOrders().entrySet()) {
                int qty = pair.getValue();
                String id = pair.getKey();

                postData += "&products[" + i + "][restaurant_product_id]=" + id;
                postData += "&products[" + i + "][qty]=" + qty;
                i++;

            }
        }
        catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }

        try {
            request(urlString);

            JSONObject resp = new JSONObject(response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");

            if(err_code.equalsIgnoreCase("0")) {
            }
            else{
                throw new ApiException(err_message);
            }
            // Reached only after the err_code check passes, so failed orders are not logged here.
            Log.d(TAG, response);

            return response;
        }
        catch (ApiException e) {
            throw e;
        }
        catch (JSONException e){
            throw new ApiException(e);
        }
    }
}
