/*
 * Posts the general session id to data/home and returns the reply body without looking at
 * err_code, so an error reported inside a 200 reply reaches the caller as the result.
 */
package seltavio.seltavio.api.service;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

public class ApiHome extends ApiService {

    public ApiHome(Api api) {
        super(api);
    }

    public String execute() throws ApiException {

        String urlString = urlServer+"data/home";

        this.postData = "session_id=" + Api.sessionId;

        try {
            this.request(urlString);

            return this.response;
        } catch (ApiException e) {
            throw (e);
        }
    }

}
