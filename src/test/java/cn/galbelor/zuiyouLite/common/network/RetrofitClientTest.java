/*
 * Before each test, starts a JDK HttpServer on a free loopback port, points ApiUrls at it and sets
 * the account mid to 42 and the token to tk-42. The one handler records each request's decoded
 * query parameters, path, X-Token, User-Agent and body in the shared received list. It answers 200
 * with {"atted":1}, 400 with an error envelope for /attention/cancel, and 404 with plain text for
 * /gone. Tests call Retrofit services made by RetrofitClient, either blocking or through a
 * TestSubscriber, and assert on both the answers and the recorded requests. The list is locked on
 * its own monitor because the handler runs on server threads.
 */
package cn.galbelor.zuiyouLite.common.network;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.base.util.StringHashUtils;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.follow.FollowService;
import cn.galbelor.zuiyouLite.api.log.LogApi;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.common.device.DeviceIdentifier;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;
import cn.galbelor.zuiyouLite.json.member.FollowStatusJson;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every API request carries the common parameters, the body signature and the account headers;
 * an error answer of the server reaches the caller as ClientErrorException with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets a new server and port.
     */
    private HttpServer server;
    /**
     * Written from server threads and read from the test thread, so every access synchronises on
     * the list itself; it holds one map per request.
     */
    private final List<Map<String, String>> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; backlog 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            Map<String, String> seen = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            // A request without a query adds no parameters. A pair without '=' is stored with an
            // empty value, and only values are URL-decoded, so "a=b%20c&d" gives a → "b c" and d →
            // "".
            for (String pair : query == null ? new String[0] : query.split("&")) {
                // The limit of 2 keeps any further '=' inside the value.
                String[] kv = pair.split("=", 2);
                seen.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            // Non-parameter facts use keys starting with '@', which keeps them apart from query
            // names such as token.
            seen.put("@path", ex.getRequestURI().getPath());
            seen.put("@token", ex.getRequestHeaders().getFirst("X-Token"));
            seen.put("@ua", ex.getRequestHeaders().getFirst("User-Agent"));
            seen.put("@body", read(ex.getRequestBody()));
            synchronized (received) {
                received.add(seen);
            }
            int status = 200;
            String reply = "{\"atted\":1}";
            // The 400 body carries ret, msg and data, which the error test expects back as
            // errCode, errMessage and errData.
            if (seen.get("@path").equals("/attention/cancel")) {
                status = 400;
                reply = "{\"ret\":-320,\"msg\":\"已绑定其他账号\",\"data\":{\"url\":\"u\"}}";
            } else if (seen.get("@path").equals("/gone")) {
                status = 404;
                reply = "not here";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length passed must be the byte count, not the character count, because the reply
            // can hold multi-byte UTF-8 text.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // The account values, NetCrypto and the base URL are set before any request, since every
        // request is expected to carry them.
        CacheConfig.getAccountHelper().setMid(42);
        CacheConfig.getAccountHelper().setToken("tk-42");
        NetCrypto.init();
        // The port is read from the bound address, because port 0 was requested.
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until read returns -1 at end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Builds the request body; uid is its only field, so the second follow's body can be
     * recognised by "uid":8.
     */
    private static JSONObject uid(long uid) {
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        return json;
    }

    @Test
    public void everyRequestCarriesCommonParamsAndHeaders() {
        FollowService service = RetrofitClient.getInstance().create(FollowService.class);
        // toBlocking().first() waits for the answer, so the handler has already recorded the
        // request when the assertions read received.
        FollowStatusJson first = service.follow(uid(7)).toBlocking().first();
        service.follow(uid(8)).toBlocking().first();

        // followStatus 1 must come from the handler's "atted":1, which checks the mapping of the
        // answer.
        assertEquals(1, first.followStatus);
        List<Map<String, String>> follows = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> seen : received) {
                // Only /attention/add requests are counted, so any other request the client makes
                // doesn't change the expected two.
                if ("/attention/add".equals(seen.get("@path"))) {
                    follows.add(seen);
                }
            }
        }
        assertEquals(2, follows.size());
        String did = DeviceIdentifier.getDid(BaseApplication.getAppContext());
        for (Map<String, String> seen : follows) {
            assertEquals(did, seen.get("h_did"));
            assertEquals("42", seen.get("h_m"));
            assertEquals("tk-42", seen.get("token"));
            assertEquals("tk-42", seen.get("@token"));
            // Only presence is checked, because the timestamp changes with each request.
            assertNotNull(seen.get("h_ts"));
            // sign must equal StringHashUtils.hash of the body exactly as received, so changing
            // the body after it is signed breaks this check.
            assertEquals(StringHashUtils.hash(seen.get("@body")), seen.get("sign"));
            assertEquals(UserAgentProvider.getInstance().getUserAgent(), seen.get("@ua"));
        }
        assertTrue(follows.get(1).get("@body").contains("\"uid\":8"));
    }

    @Test
    public void errorAnswerBecomesClientErrorException() {
        FollowService service = RetrofitClient.getInstance().create(FollowService.class);
        TestSubscriber<FollowStatusJson> subscriber = new TestSubscriber<>();
        service.cancelFollow(uid(7)).subscribe(subscriber);
        // Waits at most 5 seconds; if no error arrives, getOnErrorEvents is empty and get(0) below
        // throws.
        subscriber.awaitTerminalEvent(5, TimeUnit.SECONDS);

        ClientErrorException error = (ClientErrorException) subscriber.getOnErrorEvents().get(0);
        assertEquals(-320, error.errCode());
        assertEquals("已绑定其他账号", error.errMessage());
        assertEquals("u", error.errData().optString("url"));
    }

    @Test
    public void answerWithoutErrorCodeStaysHttpException() {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        // createWithBaseUrl builds the local Gone interface against the same server, and its /gone
        // path gets the plain-text 404.
        RetrofitClient.getInstance().createWithBaseUrl("http://127.0.0.1:" + server.getAddress().getPort(), Gone.class)
                .gone(new JSONObject()).subscribe(subscriber);
        subscriber.awaitTerminalEvent(5, TimeUnit.SECONDS);

        HttpException error = (HttpException) subscriber.getOnErrorEvents().get(0);
        // The 404 body has no ret/msg envelope, so the failure stays a Retrofit HttpException that
        // carries the status.
        assertEquals(404, error.code());
    }

    @Test
    public void statsGoToTheServerOfTheApiSetting() {
        JSONObject log = new JSONObject();
        // list holds JSON text as a string, not an array.
        log.put("list", "[]");
        TestSubscriber<Void> subscriber = new TestSubscriber<>();
        new LogApi().sendActionLog(log).subscribe(subscriber);
        subscriber.awaitTerminalEvent(5, TimeUnit.SECONDS);

        Map<String, String> stat = null;
        synchronized (received) {
            for (Map<String, String> seen : received) {
                // If several stat requests arrive, the last one found is checked.
                if ("/stat/action".equals(seen.get("@path"))) {
                    stat = seen;
                }
            }
        }
        assertNotNull(stat);
        assertEquals("tk-42", stat.get("token"));
        assertTrue(stat.get("@body").contains("\"list\""));
    }

    /**
     * Used only by the 404 test, through createWithBaseUrl.
     */
    interface Gone {
        @retrofit2.http.POST("/gone")
        rx.Observable<Object> gone(@retrofit2.http.Body JSONObject body);
    }
}
