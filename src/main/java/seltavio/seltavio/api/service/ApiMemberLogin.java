/*
 * Logs a member in by posting the encoded email and password from the Api data map, plus the
 * session id, to data/login. On err_code "0" the reply's data object is passed to memberDataWriter
 * before the raw reply is returned. Otherwise err_message is thrown as an ApiException. The email
 * and password fields hold the last values sent.
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiMemberLogin extends ApiService {
    private static final String TAG = ApiMemberLogin.class.getSimpleName();
    // api variable
    protected String email;
    protected String password;

    public ApiMemberLogin(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException {
        String urlString = urlServer + "data/login";
        JSONObject data_response;
        // Both keys are read from this map; a missing key yields null, which is then passed to
        // encode.
        HashMap<String, String> params = api.getData();

        email = params.get("email");
        password = params.get("password");

        // parameters
        try {
            postData = "email=" + encode(email) + "&password=" + encode(password) + "&session_id=" + Api.sessionId;
        }
        catch (UnsupportedEncodingException e) {
            throw new ApiException(e);
        }


        try {
            request(urlString);

            JSONObject resp = new JSONObject(response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");

            if(err_code.equalsIgnoreCase("0")){
                // getJSONObject throws JSONException when data is absent, and that surfaces as a
                // wrapped ApiException, so memberDataWriter is not reached.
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
