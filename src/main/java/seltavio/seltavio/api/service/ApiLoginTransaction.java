/*
 * Opens the transaction session with the same endpoint and credentials as the general login, but
 * stores the id only in Api.sessionIdTransaction. It writes nothing to AppData and leaves
 * Api.sessionId and member_login untouched. A non-"0" err_code, or a reply missing err_code,
 * err_message or session_id, ends in an ApiException.
 */
package seltavio.seltavio.api.service;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiLoginTransaction extends ApiService {
	private static final String TAG = ApiLoginTransaction.class.getSimpleName();

	public ApiLoginTransaction(Api api) {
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
			Api.sessionIdTransaction = session_id;

			return this.response;
		} catch (ApiException e) {
			throw (e);
		}catch(JSONException e){
			throw(new ApiException(e));
		}
	}

}
