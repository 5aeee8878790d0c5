/*
 * Base class for the API calls: a subclass builds postData and a target URL in execute, then calls
 * request, which posts the form body and leaves the server's reply in response. request turns a
 * non-200 status, a malformed URL or an I/O failure into an ApiException, so subclasses only have
 * to parse the JSON body. memberDataWriter copies a member record from such a body into AppData
 * for use by later calls.
 */
package seltavio.seltavio.api;

import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.data.AppData;

public class ApiService {
    private static final String TAG = ApiService.class.getSimpleName();

    /**
     * Base URL copied from the Api at construction.
     */
    protected String urlServer;
    protected String targetUrl;
    protected String postData = null;
    /**
     * Request map taken from the Api when the service is built; a later setData on the Api does
     * not change what this service sees.
     */
    protected HashMap<String, String> data;
    protected URL url;

    protected int errCode = 0;
    protected VolleyError responseError = null;
    protected String responseErrorMessage = null;

    protected HttpURLConnection conn = null;
    protected OutputStreamWriter out = null;
    /**
     * Raw reply body set by request, also for error statuses just before the exception is thrown.
     */
    protected String response;
    protected String serviceName;

    protected int responseCode;
    protected String responseMessage;

    protected String responseServer;

    protected Api api;

    public ApiService(Api api) {
        this.api = api;
        this.urlServer = api.getUrlServer();
        this.data = api.getData();
    }

    /**
     * The base version returns null without sending anything; each service class overrides it with
     * its own call.
     */
    public String execute() throws ApiException {
        return null;
    }

    /**
     * Form-encodes one value as UTF-8 so it cannot split the key=value&... body; for example "a
     * b&c" becomes "a+b%26c". A null value throws instead of being encoded.
     */
    protected String encode(String data) throws UnsupportedEncodingException {
        return URLEncoder.encode(data, "utf-8");
    }

    /**
     * Sends postData as the body of a POST to urlString and reads the whole reply. postData must
     * be set first, and it is written as-is, so every value in it must already be encoded.
     */
    public void request(String urlString) throws ApiException {
        try {
            this.url = new URL(urlString);

            this.conn = (HttpURLConnection) this.url.openConnection();

            this.conn.setRequestMethod("POST");
            this.conn.setDoOutput(true);
            this.conn.setDoInput(true);
            this.conn.setUseCaches(false);
            this.conn.setAllowUserInteraction(false);

            // The body is written and flushed before the response code is requested, which is what
            // sends the request.
            out = new OutputStreamWriter(this.conn.getOutputStream());
            out.write(this.postData);
            out.flush();

            this.responseCode = this.conn.getResponseCode();

            this.responseMessage = this.conn.getResponseMessage();
            InputStream in;
            // A 200 reply is read from the input stream; any other status carries its body on the
            // error stream.
            if (this.responseCode == HttpURLConnection.HTTP_OK) {
                in = this.conn.getInputStream();
            } else {
                in = this.conn.getErrorStream();
            }
            // A status with no body gives no error stream; it is read as an empty body.
            if (in == null) {
                in = new ByteArrayInputStream(new byte[0]);
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuffer respBuffer = new StringBuffer();
            String inputLine;
            // readLine drops line breaks, so a reply with the lines "a" and "b" is stored as "ab".
            while ((inputLine = rd.readLine()) != null) {
                respBuffer.append(inputLine);
            }
            in.close();

            this.response = respBuffer.toString();

            // The body is read before this check so the exception message can include it, giving
            // text such as "HTTP Code: 500.Response: ...".
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String err_message = "ApiException caught, HTTP Code: " + responseCode + ".Response: " + this.response + ". Response Message: " + responseMessage;
                throw new ApiException(err_message);
            }

        } catch (MalformedURLException e) {
            throw new ApiException(e);
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            // The connection is released and out is closed on every path. A failure while closing
            // is thrown and replaces any exception from the try block.
            if (this.conn != null) {
                this.conn.disconnect();
            }
            if (this.out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new ApiException(e);
                }
            }
        }
    }

    /**
     * Copies a member record into AppData and marks the member as logged in. Every key is read
     * before anything is written. A missing key therefore stores nothing and fails the call.
     */
    public void memberDataWriter(JSONObject data) throws ApiException {
        try {
            String member_category_code = data.getString("member_category_code");
            String member_category_name = data.getString("member_category_name");
            String member_id = data.getString("member_id");
            String member_code = data.getString("member_code");
            String member_first_name = data.getString("first_name");
            String member_last_name = data.getString("last_name");
            String member_birthdate = data.getString("birthdate");
            String member_gender = data.getString("gender");
            String member_email = data.getString("email1");

            String member_phone_area_code = data.getString("phone_area_code1");
            String member_phone = data.getString("phone1");
            String member_fullphone = data.getString("full_phone1");
            String member_username = data.getString("username");
            String balance_idr = data.getString("balance_idr");
            String mobile = data.getString("mobile1");
            String mobile_area = data.getString("mobile_area_code1");

            String member_parent_id = data.getString("member_parent_id");
            String member_parent_reference = data.getString("member_parent_reference");
            String is_agent = data.getString("is_agent");

            AppData appData = AppData.getInstance(api.getContext());

            appData.setBoolean("member_login", true);
            appData.set("member_id", member_id);
            appData.set("member_category_code", member_category_code);
            appData.set("member_category_name", member_category_name);
            appData.set("member_code", member_code);
            appData.set("member_first_name", member_first_name);
            appData.set("member_last_name", member_last_name);
            appData.set("member_birthdate", member_birthdate);
            appData.set("member_gender", member_gender);
            appData.set("member_email1", member_email);

            appData.set("member_phone_area_code1", member_phone_area_code);
            appData.set("member_phone1", member_phone);
            appData.set("member_full_phone1", member_fullphone);
            appData.set("member_username", member_username);
            // The server's balance_idr value is stored under the member_balance key.
            appData.set("member_balance", balance_idr);
            appData.set("member_mobile_area_code", mobile_area);
            appData.set("member_mobile", mobile);

            appData.set("member_parent_id", member_parent_id);
            appData.set("member_parent_reference", member_parent_reference);

            // Only the text TRUE, in any letter case, sets the flag; "1", "yes" or "false" all
            // store false.
            if(is_agent.equalsIgnoreCase("TRUE")){
                appData.setBoolean("is_agent", true);
            }

            else{
                appData.setBoolean("is_agent", false);
            }

        }catch(JSONException e){
            throw new ApiException(e);
        }

    }
}
