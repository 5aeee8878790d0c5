/*
 * Fetches the signed-in member's profile by posting only the current session id to
 * data/getProfile, then hands the returned data object to memberDataWriter. A reply whose err_code
 * is not "0" becomes an ApiException carrying err_message. A reply that cannot be parsed, or lacks
 * a required field, becomes an ApiException wrapping the JSONException.
 */
package seltavio.seltavio.api.service;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiMemberGetProfile extends ApiService {
    private static final String TAG = ApiMemberGetProfile.class.getSimpleName();
    // api variable
    protected String email;
    protected String password;

    public ApiMemberGetProfile(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{

        String urlString = urlServer + "data/getProfile";

        // parameters
        postData = "session_id=" + Api.sessionId;
        Log.d("TAG===>",urlString);
        JSONObject data_response;



        try {
            request(urlString);

            JSONObject resp = new JSONObject(response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");



            // Success is the string "0" compared ignoring case. Any other code, such as "3",
            // throws before data is read.
            if(err_code.equalsIgnoreCase("0")){
                data_response = resp.getJSONObject("data");
                memberDataWriter(data_response);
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
