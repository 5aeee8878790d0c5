/*
 * Requests one page of location data from data/location with the general session id and returns
 * the raw reply without checking err_code.
 */
package seltavio.seltavio.api.service;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiLocation extends ApiService {

    public ApiLocation(Api api) {
        super(api);
    }

    public String execute() throws ApiException {

        // page comes from the map captured at construction and is appended unencoded; a missing
        // key is sent as the text "null".
        String page = this.data.get("page");

        String urlString = urlServer+"data/location";

        this.postData = "session_id=" + Api.sessionId + "&page=" + page;

        System.out.print(urlString);

        try {
            this.request(urlString);

            return this.response;
        } catch (ApiException e) {
            throw (e);
        }
    }

}
