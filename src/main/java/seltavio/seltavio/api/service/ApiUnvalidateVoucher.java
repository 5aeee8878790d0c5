/*
 * Reverts voucher validation at a restaurant by posting to transaction/unvalidateVoucherResto. The
 * request carries the transaction session id, the email and reservation code from the Transaction
 * singleton, and a password plus a list of voucher codes from the Api data map. The raw reply is
 * returned once it parses and holds both error fields.
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;
import seltavio.seltavio.data.Transaction;

public class ApiUnvalidateVoucher extends ApiService {
    private static final String TAG = ApiUnvalidateVoucher.class.getSimpleName();

    public ApiUnvalidateVoucher(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{

        String urlString = urlServer + "transaction/unvalidateVoucherResto";

        // parameters
        postData = "session_id=" + Api.sessionIdTransaction;

        Transaction transaction = Transaction.getInstance();
        // Read as a raw HashMap so the vouchers entry can be cast to an ArrayList; a value of
        // another type there throws ClassCastException.
        HashMap hashMap = api.getData();

        try{
            postData += "&email=" + encode(transaction.getEmail());
            postData += "&reservation_code=" + encode(transaction.getReservationCode());
            postData += "&password=" + encode((String)hashMap.get("password"));

            ArrayList<String> arrayList = (ArrayList<String>) hashMap.get("vouchers");
            // Codes are indexed from 0, so ["A1","B2"] adds &vouchers[0]=A1&vouchers[1]=B2, and an
            // empty list adds none.
            for(int i = 0; i < arrayList.size(); i++){
                postData += "&vouchers["+i+"]=" + encode(arrayList.get(i));
            }
        }
        catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }


        try {
            request(urlString);

            // the error fields are required, but their values are not checked
            JSONObject resp = new JSONObject(response);
            resp.getString("err_code");
            resp.getString("err_message");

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
