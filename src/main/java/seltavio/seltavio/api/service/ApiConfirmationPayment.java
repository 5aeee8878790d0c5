/*
 * Sends a payment confirmation for a reservation to transaction/confirmationPayment under the
 * transaction session, then checks the reply's err_code. Api.execute runs ApiLoginTransaction
 * first when no transaction session exists, so sessionIdTransaction is set by the time this runs.
 * An err_code other than "0" becomes an ApiException carrying the server's err_message, and a
 * reply lacking those keys fails as a JSONException wrapped the same way. On success the raw body
 * is returned.
 */
package seltavio.seltavio.api.service;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiConfirmationPayment extends ApiService {
    private static final String TAG = ApiConfirmationPayment.class.getSimpleName();

    public ApiConfirmationPayment(Api api) {
        super(api);
    }

    public String execute() throws ApiException {

        String urlString = this.urlServer+"transaction/confirmationPayment";
        // Uses the transaction session, not the general one.
        this.postData = "session_id=" + Api.sessionIdTransaction;
        HashMap<String, String> data = this.api.getData();

        String email = data.get("email");
        String reservationCode = data.get("reservationCode");

        try {
            this.postData = this.postData + "&email=" + this.encode(data.get("email"));
            this.postData = this.postData + "&reservation_code=" + this.encode(data.get("reservationCode"));
            // email, reservationCode, bankId, bankName, accountName and totalTransfer must be
            // present, because encoding a null value fails.
            this.postData = this.postData + "&bank_id=" + this.encode(data.get("bankId"));
            this.postData = this.postData + "&bank_name=" + this.encode(data.get("bankName"));
            // bank_account is always sent with an empty value.
            this.postData = this.postData + "&bank_account=";
            this.postData = this.postData + "&bank_account_name=" + this.encode(data.get("accountName"));
            this.postData = this.postData + "&total_transfer=" + this.encode(data.get("totalTransfer"));
            Log.d(TAG, urlString);
        } catch (UnsupportedEncodingException e) {
            throw (new ApiException(e));
        }

        try {
            this.request(urlString);
            Log.d(TAG, this.response);

            JSONObject resp = new JSONObject(this.response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");
            if(!err_code.equalsIgnoreCase("0")){
                throw(new ApiException(err_message));
            }

            Log.d(TAG, this.response);
            return this.response;
        } catch (ApiException e) {
            throw (e);
        }catch(JSONException e){
            throw(new ApiException(e));
        }
    }

}
