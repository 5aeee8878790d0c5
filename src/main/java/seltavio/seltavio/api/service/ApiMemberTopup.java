/*
 * Records a top-up request by posting bank id, bank name, account name and amount from the Api
 * data map, plus the member_id stored in AppData and the session id, to data/topup. The values
 * from the map are encoded, while member_id and the session id are appended as stored. The reply
 * is only checked for err_code "0", and the raw reply is returned with nothing saved locally.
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
import seltavio.seltavio.data.AppData;

public class ApiMemberTopup extends ApiService {
    private static final String TAG = ApiMemberTopup.class.getSimpleName();
    // api variable
    protected String bank_id;
    protected String bank_name;
    protected String acc_name;
    protected String amount;
    protected String member_id;

    public ApiMemberTopup(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{

        String urlString = urlServer + "data/topup";

        // parameters
        HashMap<String, String> params = api.getData();

        bank_id = params.get("bank_id");
        bank_name = params.get("bank_name");
        acc_name = params.get("acc_name");
        // amount is sent as the string given, for example "50000", with no parsing or range check
        // in this class.
        amount = params.get("amount");

        AppData appData = AppData.getInstance(api.getContext());
        // With no stored member_id the default "" is used, producing "&member_id=&session_id=..."
        // rather than failing.
        member_id = appData.get("member_id", "").toString();

        try {
            postData = "bank_id=" + encode(bank_id) +
                    "&bank_name=" + encode(bank_name) +
                    "&acc_name=" + encode(acc_name) +
                    "&amount="+ encode(amount)+
                    "&member_id="+ member_id +
                    "&session_id=" + Api.sessionId ;
        }
        catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }
        Log.d("TAG", urlString);

        try {
            request(urlString);

            JSONObject resp = new JSONObject(response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");

            if(err_code.equalsIgnoreCase("0")){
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
