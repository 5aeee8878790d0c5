/*
 * Requests a member's balance history between two dates from data/balanceHistory. The dates come
 * from the request map under start_date and end_date, while the member id is read from AppData,
 * where memberDataWriter stores it. The reply is returned only when its err_code is "0"; otherwise
 * the server's err_message is thrown as an ApiException.
 */
package seltavio.seltavio.api.service;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;
import seltavio.seltavio.data.AppData;

public class ApiMemberBalanceHistory extends ApiService {

    private static final String TAG = ApiMemberBalanceHistory.class.getSimpleName();

    /**
     * Start of the requested range, passed to the server as given; the code does not check its
     * format.
     */
    protected String start_date;

    protected String end_date;

    protected String member_id;

    public ApiMemberBalanceHistory(Api api) {
        super(api);
    }

    public String execute() throws ApiException {
        String urlString = this.urlServer+"data/balanceHistory";
        AppData appData = AppData.getInstance(this.api.getContext());

        HashMap<String ,String> data = this.api.getData();
        this.start_date = data.get("start_date");
        this.end_date = data.get("end_date");
        // All three values are form-encoded below, so each of them must be non-null.
        this.member_id = appData.get("member_id");

        try{
            this.postData = "session_id=" + Api.sessionId + "&start_date=" + this.encode(this.start_date) +
                            "&end_date=" + this.encode(this.end_date) + "&member_id=" + this.encode(this.member_id);
        }catch(UnsupportedEncodingException e){
            throw(new ApiException(e));
        }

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
        }
        catch(JSONException e){
            e.printStackTrace();
            throw(new ApiException(e));
        }
    }


}
