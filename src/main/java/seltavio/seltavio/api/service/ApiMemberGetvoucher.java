/*
 * Posts the voucher_code taken from the Api data map, together with the session id, to
 * data/voucher and returns the raw JSON reply for the caller to read. Nothing is stored locally,
 * and the reply is only checked for err_code "0".
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiMemberGetvoucher extends ApiService {
    protected String voucher_code;

    private static final String TAG = ApiMemberGetvoucher.class.getSimpleName();

    public ApiMemberGetvoucher(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{
        String urlString = urlServer + "data/voucher";

        voucher_code = api.getData().get("voucher_code");

        try {
            // encode can throw UnsupportedEncodingException; it is wrapped so callers handle a
            // single checked exception type.
            postData = "voucher_code=" + encode(voucher_code) + "&session_id=" + Api.sessionId ;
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
            e.printStackTrace();
            throw new ApiException(e);
        }
    }
}
