/*
 * Submits a reference code for the stored member by posting reference_code from the Api data map,
 * the member_id saved in AppData and the session id to data/memberReference. The reply is only
 * checked for err_code "0". Any other code throws its err_message, and on success the raw reply is
 * returned.
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;
import seltavio.seltavio.data.AppData;

public class ApiMemberReference extends ApiService {
    private static final String TAG = ApiMemberReference.class.getSimpleName();
    protected String reference_code ;


    public ApiMemberReference(Api api) {
        super(api);
    }

    @Override
    public String execute() throws ApiException{
        String urlString = urlServer + "data/memberReference";
        reference_code = api.getData().get("reference_code");

        AppData appData = AppData.getInstance(api.getContext());
        // Falls back to an empty string when no member_id is stored, so the request is still sent,
        // with an empty member_id value.
        String member_id = appData.get("member_id", "").toString();


        try {
            // Only reference_code goes through encode; member_id and the session id are appended
            // as they are.
            postData = "reference_code=" + encode(reference_code) + "&member_id=" + member_id +"&session_id=" + Api.sessionId ;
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
