/*
 * Sends the payment choice for the current cart by posting the transaction session id, together
 * with the payment method and bank read from the CartMenu singleton, to transaction/payment.
 * Unlike the data/ calls, it uses Api.sessionIdTransaction. A reply with an err_code other than
 * "0" throws its err_message; otherwise the raw reply is returned.
 */
package seltavio.seltavio.api.service;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;
import seltavio.seltavio.data.CartMenu;

public class ApiPayment extends ApiService {
    private static final String TAG = ApiPayment.class.getSimpleName();

    public ApiPayment(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{

        String urlString = urlServer + "transaction/payment";

        // parameters
        postData = "session_id=" + Api.sessionIdTransaction;
        CartMenu cartMenu = CartMenu.getInstance(api.getContext());

        // Both cart values are appended without encode, so they go out exactly as CartMenu returns
        // them.
        postData += "&payment_method=" + cartMenu.getPaymentMethod();
        postData += "&bank=" + cartMenu.getBank();

        Log.d(TAG, urlString);

        try {
            request(urlString);
            Log.d(TAG, response);

            JSONObject resp = new JSONObject(response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");

            if(err_code.equalsIgnoreCase("0")) {
                // success
            }
            else{
                throw new ApiException(err_message);
            }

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
