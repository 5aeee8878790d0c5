/*
 * Requests payment data by posting only the session id to data/paymentData and returns the raw
 * reply unparsed. No err_code check happens here, so the caller must read any error fields.
 */
package seltavio.seltavio.api.service;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.api.ApiService;

    public class ApiPaymentData extends ApiService {
        private static final String TAG = ApiPaymentData.class.getSimpleName();

        public ApiPaymentData(Api api) {
            super(api);
        }

        @Override
        public String execute() throws ApiException{

            String urlString = urlServer + "data/paymentData";

            // parameters
            postData = "session_id=" + Api.sessionId;

            try {
                request(urlString);

                return response;
            }
            catch (ApiException e) {
                throw e;
            }
        }
    }
