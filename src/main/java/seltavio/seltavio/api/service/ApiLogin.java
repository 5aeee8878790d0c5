/*
 * Opens the general API session by posting the fixed credentials to "session". On an err_code of
 * "0" it stores the returned session_id in Api.sessionId and in AppData. It also records the day
 * of the login and sets member_login to false, so each new general session starts with no member
 * logged in.
 */
package seltavio.seltavio.api.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;
import seltavio.seltavio.data.AppData;

public class ApiLogin extends ApiService {
    private static final String TAG = ApiLogin.class.getSimpleName();

    public ApiLogin(Api api) {
        super(api);
    }

    public String execute() throws ApiException {

        String urlString = this.urlServer+"session";
        this.postData = "username=API_USERNAME&password=API_PASSWORD";
        try {
            this.request(urlString);

            JSONObject resp = new JSONObject(this.response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");
            if(!err_code.equalsIgnoreCase("0")){
                throw(new ApiException(err_message));
            }

            String session_id = resp.getString("session_id");
            Api.sessionId = session_id;

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The day is stored as text in the yyyy-MM-dd pattern, taken from the device's default
            // time zone.
            String date = sdf.format(calendar.getTime());
            AppData appData = AppData.getInstance(this.api.getContext());
            appData.set("session_id", session_id);
            appData.set("data_written", date);
            appData.setBoolean("member_login", false);

            return this.response;
        } catch (ApiException e) {
            throw (e);
        }catch(JSONException e){
            throw(new ApiException(e));
        }
    }

}
