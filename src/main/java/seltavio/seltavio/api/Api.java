/*
 * Dispatches a named API call to the matching ApiService subclass and holds the session ids those
 * calls share. A caller builds an Api with a service name, sets the request map with setData,
 * calls execute, then reads getResult. Before running the chosen service, execute makes sure a
 * session exists. The four transaction services (Sell, Payment, ConfirmationPayment,
 * UnvalidateVoucher) need sessionIdTransaction, and every other service except login needs
 * sessionId; a missing id triggers the matching login call first. The ids are static, so once any
 * instance has logged in, later instances in the same process reuse them without logging in again.
 */
package seltavio.seltavio.api;

import android.content.Context;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import seltavio.seltavio.api.service.ApiConfirmationPayment;
import seltavio.seltavio.api.service.ApiGetTransaction;
import seltavio.seltavio.api.service.ApiHome;
import seltavio.seltavio.api.service.ApiLocation;
import seltavio.seltavio.api.service.ApiLogin;
import seltavio.seltavio.api.service.ApiLoginTransaction;
import seltavio.seltavio.api.service.ApiMemberBalanceHistory;
import seltavio.seltavio.api.service.ApiMemberChangepassword;
import seltavio.seltavio.api.service.ApiMemberChangeprofile;
import seltavio.seltavio.api.service.ApiMemberGetProfile;
import seltavio.seltavio.api.service.ApiMemberGetvoucher;
import seltavio.seltavio.api.service.ApiMemberLogin;
import seltavio.seltavio.api.service.ApiMemberLogout;
import seltavio.seltavio.api.service.ApiMemberReference;
import seltavio.seltavio.api.service.ApiMemberRegister;
import seltavio.seltavio.api.service.ApiMemberTopup;
import seltavio.seltavio.api.service.ApiPayment;
import seltavio.seltavio.api.service.ApiPaymentData;
import seltavio.seltavio.api.service.ApiSell;
import seltavio.seltavio.api.service.ApiUnvalidateVoucher;

public class Api {
    /**
     * Base URL that each service appends its path to, such as "session" or "data/home", so it has
     * to end with a slash for those joins to form the intended path.
     */
    protected String urlServer;

    /**
     * Session id from the general login, shared by all instances; ApiLogin writes it and the
     * non-transaction services post it as session_id.
     */
    static public String sessionId = null;

    /**
     * Separate session id used by the four transaction services and written by
     * ApiLoginTransaction.
     */
    static public String sessionIdTransaction = null;

    static public String homeData = null;

    protected Context context;


    protected String service;
    protected URL url;
    protected HttpURLConnection conn = null;
    protected OutputStreamWriter out = null;
    /**
     * Request parameters; each service's constructor copies this reference, so the map has to be
     * set before execute builds the service.
     */
    protected HashMap<String, String> data;

    protected ApiService apiService = null;

    protected String result;

    /**
     * The server base comes from the seltavio.api.url system property, falling back to the
     * built-in default; service stays null here, and execute calls equalsIgnoreCase on it, so
     * execute needs one of the other constructors.
     */
    public Api() {
        this.urlServer = System.getProperty("seltavio.api.url", "https://shop.example/api/");
    }

    public Api(Context context, String service) {

        this.service = service;
        this.context = context;
        this.urlServer = System.getProperty("seltavio.api.url", "https://shop.example/api/");
    }

    /**
     * Leaves context null; services that read AppData, such as the login, pass that null on to
     * AppData.getInstance.
     */
    public Api(String service) {

        this.service = service;
        this.urlServer = System.getProperty("seltavio.api.url", "https://shop.example/api/");
    }

    public Context getContext() {
        return context;
    }

    public String getUrlServer() {
        return urlServer;
    }

    public String getResult() {
        return result;
    }

    static public String getSessionId() {
        return sessionId;
    }

    static public void setSessionId(String id) {
        sessionId = id;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    /**
     * Picks and runs the service and stores its response in result; names match
     * case-insensitively, so "HOME" and "home" select the same class.
     */
    public void execute() throws ApiException {
        String result = null;

        // An explicit login runs even when sessionId is already set, and the new id replaces the
        // old one.
        if (this.service.equalsIgnoreCase("login")) {
            this.apiService = new ApiLogin(this);
        } else if (this.service.equalsIgnoreCase("Sell")
                || this.service.equalsIgnoreCase("Payment")
                || this.service.equalsIgnoreCase("ConfirmationPayment")
                || this.service.equalsIgnoreCase("UnvalidateVoucher")) {
            // The transaction login runs only while sessionIdTransaction is null, so after one
            // success later calls skip it; its response is overwritten below because this branch
            // always picks one of the four services.
            if (sessionIdTransaction == null) {
                this.apiService = new ApiLoginTransaction(this);
                try {
                    result = this.apiService.execute();
                } catch (ApiException e) {
                    throw (e);
                }
            }

            if (this.service.equalsIgnoreCase("Sell")) {
                this.apiService = new ApiSell(this);
            } else if (this.service.equalsIgnoreCase("Payment")) {
                this.apiService = new ApiPayment(this);
            } else if (this.service.equalsIgnoreCase("ConfirmationPayment")) {
                this.apiService = new ApiConfirmationPayment(this);
            } else if (this.service.equalsIgnoreCase("UnvalidateVoucher")) {
                this.apiService = new ApiUnvalidateVoucher(this);
            }
        } else {
            // Any other name first needs a general session; an ApiException from that login stops
            // the call before the requested service is built.
            if (sessionId == null) {
                this.apiService = new ApiLogin(this);
                try {
                    this.apiService.execute();
                } catch (ApiException e) {
                    throw (e);
                }
                // The login ran once; an unknown service must neither run it again below nor
                // hand back its response.
                this.apiService = null;
            }


            // Example: "topup" with sessionId null first runs ApiLogin, then ApiMemberTopup is
            // built and posts using the new id.
            if (this.service.equalsIgnoreCase("home")) {
                this.apiService = new ApiHome(this);
            } else if (this.service.equalsIgnoreCase("location")) {
                this.apiService = new ApiLocation(this);
            } else if (this.service.equalsIgnoreCase("memberlogin")) {
                this.apiService = new ApiMemberLogin(this);
            } else if (this.service.equalsIgnoreCase("memberregister")) {
                this.apiService = new ApiMemberRegister(this);
            } else if (this.service.equalsIgnoreCase("memberlogout")) {
                this.apiService = new ApiMemberLogout(this);
            } else if (this.service.equalsIgnoreCase("changepassword")) {
                this.apiService = new ApiMemberChangepassword(this);
            } else if (this.service.equalsIgnoreCase("changeprofile")) {
                this.apiService = new ApiMemberChangeprofile(this);
            } else if (this.service.equalsIgnoreCase("getvoucher")) {
                this.apiService = new ApiMemberGetvoucher(this);
            } else if (this.service.equalsIgnoreCase("getprofile")) {
                this.apiService = new ApiMemberGetProfile(this);
            } else if (this.service.equalsIgnoreCase("paymentData")) {
                this.apiService = new ApiPaymentData(this);
            } else if (this.service.equalsIgnoreCase("getTransaction")) {
                this.apiService = new ApiGetTransaction(this);
            } else if (this.service.equalsIgnoreCase("memberReference")) {
                this.apiService = new ApiMemberReference(this);
            } else if (this.service.equalsIgnoreCase("balanceHistory")) {
                this.apiService = new ApiMemberBalanceHistory(this);
            } else if (this.service.equalsIgnoreCase("topup")) {
                this.apiService = new ApiMemberTopup(this);
            }
        }

        // Only the chosen service's response ends up in result; a login made along the way is
        // never returned.
        if (this.apiService != null)
            result = this.apiService.execute();
        // Stays null when no service matched.
        this.result = result;
    }
}
