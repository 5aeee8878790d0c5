/*
 * Updates the member profile through data/changeProfile. It reads the fields from the request map,
 * builds the form body with the general session id, and accepts the reply only when err_code is
 * "0". first_name, last_name, email, mobile_number and gender are always sent, while birthdate is
 * sent only when it is non-empty. A non-"0" reply throws the server's err_message as an
 * ApiException.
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

public class ApiMemberChangeprofile extends ApiService {
    private static final String TAG = ApiMemberChangeprofile.class.getSimpleName();

    protected String first_name;

    protected String last_name;

    protected String email;

    protected String birthdate;

    protected String gender;

    protected String phone_number;

    protected String phone_area_code;

    protected String mobile_number;

    protected String mobile_area_code;

    public ApiMemberChangeprofile(Api api) {
        super(api);
    }

    public String execute() throws ApiException {
        String urlString = this.urlServer + "data/changeProfile";
        HashMap<String, String> data = this.api.getData();
        this.first_name = data.get("first_name");
        this.last_name = data.get("last_name");
        // email must be present in the map; it is trimmed, so "  x  " is sent as "x".
        this.email = data.get("email").toString().trim();
        this.gender = data.get("gender");
        this.birthdate = data.get("birthdate");
        this.mobile_number = data.get("mobile_number");

        try{
            this.postData = "session_id=" + Api.sessionId;
            // Each field is encoded, so every key read above must be present in the map.
            this.postData = this.postData + "&first_name=" + this.encode(this.first_name);
            this.postData = this.postData + "&last_name=" + this.encode(this.last_name);
            this.postData = this.postData + "&email=" + this.encode(this.email);
            this.postData = this.postData + "&mobile_number=" + this.encode(this.mobile_number);
            this.postData = this.postData + "&gender=" + this.encode(this.gender);
            // birthdate must be non-null for this length check; an empty string leaves the
            // birthdate key out of the body.
            if(this.birthdate.length() != 0){
                this.postData = this.postData + "&birthdate=" + this.encode(this.birthdate);
            }

        }catch (UnsupportedEncodingException e) {
            throw(new ApiException(e));
        }

        // Logs only the target URL; the body holds the session id and every profile field.
        Log.d("TAGGG", urlString);


        try{
            this.request(urlString);

            JSONObject resp = new JSONObject(this.response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");
            if(!err_code.equalsIgnoreCase("0")){
                throw(new ApiException(err_message));
            }
            return this.response;
        }catch(ApiException e){
            throw(e);
        }  catch(JSONException e){
            e.printStackTrace();
            throw(new ApiException(e));
        }

    }
}
