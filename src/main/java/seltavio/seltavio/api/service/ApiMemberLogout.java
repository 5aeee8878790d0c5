/*
 * Ends the member session by posting the session id to data/logout. Only a reply with err_code "0"
 * clears the local member_login flag in AppData, so a failed logout leaves the app treating the
 * member as logged in.
 */
package seltavio.seltavio.api.service;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;
import seltavio.seltavio.data.AppData;

public class ApiMemberLogout extends ApiService {
    private static final String TAG = ApiMemberLogout.class.getSimpleName();
    // api variable
    protected String email;
    protected String password;

    public ApiMemberLogout(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{

        String urlString = urlServer + "data/logout";

        // parameters
        postData = "session_id=" + Api.sessionId;

        // A JSONException while parsing also leaves member_login untouched, because the flag is
        // set only after both error fields have been read.
        try {
            request(urlString);

            JSONObject resp = new JSONObject(response);
            String err_code = resp.getString("err_code");
            String err_message = resp.getString("err_message");

            if(err_code.equalsIgnoreCase("0")) {
                AppData appData = AppData.getInstance(api.getContext());
                // Other code reads this flag; for example, ApiSell sends member_id only while it
                // is true.
                appData.setBoolean("member_login", false);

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
