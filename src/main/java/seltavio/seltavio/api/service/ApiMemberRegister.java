/*
 * Registers a new member by reading name, email, mobile number, password, confirmation and
 * optional reference code from the Api data map, then posting them with the session id to
 * data/register. The fields keep the last values sent. The reply is only checked for err_code "0",
 * nothing is stored locally, and the raw reply is returned.
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiMemberRegister extends ApiService {
    private static final String TAG = ApiMemberRegister.class.getSimpleName();
    // api variable
    protected String first_name;
    protected String last_name;
    protected String email;
    protected String mobile_number;
    protected String password;
    protected String confirm_password;
    protected String referenceCode;

    public ApiMemberRegister(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{

        String urlString = urlServer + "data/register";
        HashMap<String, String> data = api.getData();

        first_name = data.get("first_name");
        last_name = data.get("last_name");
        email = data.get("email").toString().trim();
        mobile_number = data.get("mobile_number");
        password = data.get("password");
        confirm_password = data.get("confirm_password");
        referenceCode = data.get("reference_code");


        try {
            postData = "session_id=" + Api.sessionId +
                    "&first_name=" + encode(first_name) +
                    "&last_name=" + encode(last_name) +
                    "&email=" + encode(email) +
                    "&mobile_number=" + encode(mobile_number) +
                    "&password=" + encode(password) +
                    "&confirm_password=" + encode(confirm_password);

            // reference_code is appended only when non-empty: "" adds nothing, while "AB12" adds
            // &reference_code=AB12. The map must still hold the key, because length() is called on
            // its value.
            if(referenceCode.length() > 0){
                postData += "&reference_code=" + encode(referenceCode);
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
