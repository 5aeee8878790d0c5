/*
 * Changes the member's password through data/changePassword, posting the new password and its
 * confirmation with the general session id. The two values are sent as given, and the code does
 * not compare them itself. A non-"0" err_code becomes an ApiException carrying the server's
 * err_message.
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiMemberChangepassword extends ApiService {
    private static final String TAG = ApiMemberChangepassword.class.getSimpleName();

    protected String password;
    protected String confirm_password;

    public ApiMemberChangepassword(Api api) {
        super(api);
    }

    public String execute() throws ApiException {
        String urlString = this.urlServer + "data/changePassword";
        HashMap<String, String> data = this.api.getData();
        this.password = data.get("password");
        this.confirm_password = data.get("confirm_password");

        try {
            // Both values are form-encoded, so the map must hold both keys; characters such as &
            // or = in a password are escaped rather than splitting the body.
            this.postData = "session_id=" + Api.sessionId + "&password=" + this.encode(this.password) +
                    "&confirm_password=" + this.encode(this.confirm_password);
        } catch (UnsupportedEncodingException e) {
            throw (new ApiException(e));
        }

        try {
            this.request(urlString);

            JSONObject resp = new JSONObject(this.response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");
            if (!err_code.equalsIgnoreCase("0")) {
                throw (new ApiException(err_message));
            }
            return this.response;

        } catch (ApiException e) {
            throw (e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw (new ApiException(e));
        }
    }
}
