/*
 * Fetches a transaction by email and reservation code from data/getTransaction, posting the
 * general session id rather than the transaction one. The reply is accepted only when err_code is
 * "0"; otherwise its err_message is thrown as an ApiException, and a body that is not JSON or
 * lacks either key is wrapped the same way.
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiGetTransaction extends ApiService {
    private static final String TAG = ApiGetTransaction.class.getSimpleName();

    public ApiGetTransaction(Api api) {
        super(api);
    }

    public String execute() throws ApiException {

        String urlString = this.urlServer+"data/getTransaction";
        this.postData = "session_id=" + Api.sessionId;
        HashMap<String, String> data = this.api.getData();

        String email = data.get("email");
        String reservationCode = data.get("reservationCode");

        // These values are form-encoded, so a missing key fails.
        try {
            this.postData = this.postData + "&email=" + this.encode(email);
            this.postData = this.postData + "&reservation_code=" + this.encode(reservationCode);
        } catch (UnsupportedEncodingException e) {
            throw (new ApiException(e));
        }

        try {
            this.request(urlString);
            // The body is parsed only to check the status; callers receive the unparsed text.
            JSONObject resp = new JSONObject(this.response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");
            if(!err_code.equalsIgnoreCase("0")){
                throw(new ApiException(err_message));
            }
            return this.response;
        } catch (ApiException e) {
            throw (e);
        }catch(JSONException e){
            throw(new ApiException(e));
        }
    }

}
