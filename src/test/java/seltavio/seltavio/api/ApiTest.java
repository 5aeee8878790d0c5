/*
 * Runs Api services directly against the ShopServer, with no screens. It checks the general and
 * transaction sessions, member login and logout as stored in AppData, and that a profile change
 * leaves the session id and phone number out of the log. It also checks that a server refusal or
 * an HTTP status other than 200 becomes an ApiException. Each call goes through the base's run,
 * which builds the data map from key-value pairs and executes synchronously, so results and static
 * fields can be checked right after.
 */
package seltavio.seltavio.api;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import seltavio.seltavio.ShopServerTestBase;
import seltavio.seltavio.data.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ApiTest extends ShopServerTestBase {

    @Test
    public void sessionIsOpenedOnceAndReusedWhileTheTransactionSessionIsKeptApart() throws Exception {
        // The first call opens a session, and its id is kept both in Api's static field and in
        // AppData.
        Api home = run("home");
        String session = Api.sessionId;
        assertNotNull(session);
        assertEquals(session, AppData.getInstance(null).get("session_id"));
        assertTrue(new JSONObject(home.getResult()).getJSONObject("data").getJSONArray("slides").length() > 0);

        // Later calls reuse that id, and page 2 comes back as the page asked for.
        run("location", "page", "1");
        assertEquals(session, Api.sessionId);
        assertEquals(2, new JSONObject(run("location", "page", "2").getResult()).getJSONObject("data").getInt("page"));
        // No transaction session exists until a transaction service is called.
        assertNull(Api.sessionIdTransaction);

        // ConfirmationPayment is refused for the unknown reservation, yet it still opens a
        // transaction session with its own id, while the general session id stays unchanged.
        try {
            run("ConfirmationPayment", "email", "nobody@example.com", "reservationCode", "X",
                    "bankId", "1", "bankName", "bca", "accountName", "Nobody", "totalTransfer", "1");
            fail("an unknown order can't be confirmed");
        } catch (ApiException e) {
            assertFalse(e.getMessage().isEmpty());
        }
        String transactionSession = Api.sessionIdTransaction;
        assertNotNull(transactionSession);
        assertNotEquals(session, transactionSession);
        assertEquals(session, Api.sessionId);
    }

    @Test
    public void memberLogsInWithProfileStoredThenLogsOut() throws Exception {
        // Login stores the member's profile fields in AppData, and this member is not an agent.
        run("memberlogin", "email", "budi@example.com", "password", "rahasia123");
        AppData appData = AppData.getInstance(null);
        assertTrue(appData.getBoolean("member_login"));
        assertEquals("1", appData.get("member_id"));
        assertEquals("budi@example.com", appData.get("member_email1"));
        assertEquals("MB00001", appData.get("member_code"));
        assertEquals("250000", appData.get("member_balance"));
        assertFalse(appData.getBoolean("is_agent"));

        // Logout clears the login flag in the same AppData instance.
        run("memberlogout");
        assertFalse(appData.getBoolean("member_login"));
    }

    @Test
    public void aProfileChangeKeepsTheSessionAndProfileOutOfTheLog() throws Exception {
        run("memberlogin", "email", "budi@example.com", "password", "rahasia123");
        run("changeprofile", "first_name", "Budi", "last_name", "Santoso", "email", "budi@example.com",
                "gender", "man", "birthdate", "1990-05-17", "mobile_number", "81234567890");
        // Scans every log line Robolectric captured for the session id and the mobile number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(Api.sessionId) || item.msg.contains("81234567890"));
        }
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        try {
            run("memberlogin", "email", "budi@example.com", "password", "wrong-one");
            fail("a wrong password must be refused");
        } catch (ApiException e) {
            assertEquals("Wrong email or password", e.getMessage());
        }
        assertFalse(AppData.getInstance(null).getBoolean("member_login"));
    }

    @Test
    public void anHttpErrorIsAnApiExceptionCarryingTheStatus() throws Exception {
        Api api = new Api(context, "home");
        // Pointing urlServer at a path the server doesn't serve gives a 404, and the failed call
        // stores no session.
        api.urlServer = server.baseUrl().replace("/api/", "/none/");
        try {
            api.execute();
            fail("a missing server path must fail");
        } catch (ApiException e) {
            assertTrue(e.getMessage().contains("HTTP Code: 404"));
        }
        assertNull(Api.sessionId);

        // A second server on a free port answers every path with 204 and no body, so the check
        // covers a success status that is not 200.
        HttpServer bodiless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bodiless.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        bodiless.start();
        api.urlServer = "http://127.0.0.1:" + bodiless.getAddress().getPort() + "/";
        try {
            api.execute();
            fail("a status other than 200 must fail");
        } catch (ApiException e) {
            assertTrue(e.getMessage().contains("HTTP Code: 204"));
        } finally {
            bodiless.stop(0);
        }
    }
}
