/*
 * Checks how EsignSdk's licence verification ends in onFail: with no keys, with keys from
 * EsignHelper, with an unreadable cached licence file, and when the licence server answers with an
 * unencrypted body or an HTTP 500. It also checks the signed body the SDK posts to the licence
 * URL, and that EsignHelper.testUrl fetches its event's URL. Network calls go to a MockWebServer,
 * and failures are counted through one shared callback.
 */
package com.belretra.esignsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.belretra.esignsdk.data.AuthEvent;
import com.belretra.esignsdk.data.LocalData;
import com.fennevik.assetclientapp.Custom.ESIGN.EsignHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.internal.common.util.DigestUtil;
import sdk.internal.common.util.SignUtil;

@RunWith(RobolectricTestRunner.class)
public class EsignSdkTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Process-wide singleton, so state left by one test would reach the next; tearDown clears
     * localData.
     */
    private final EsignSdk sdk = EsignSdk.getInstance();
    private int fails;
    /**
     * Counts failures; any success fails the test, since every path here should be refused.
     */
    private final EsignSdk.SignCallback callback = new EsignSdk.SignCallback() {
        public void onFail() {
            fails++;
        }

        public void onSuccess() {
            fail("the licence check passed");
        }
    };

    @After
    public void tearDown() throws IOException {
        server.shutdown();
        sdk.localData = null;
    }

    @Test
    public void startVerificationFailsWithoutValidKeysOrLicence() throws Exception {
        sdk.init(null, null);
        sdk.startVerification(context, callback);
        // With no keys at all, the test only requires at least one failure.
        assertTrue(fails > 0);
        fails = 0;
        new EsignHelper().esignInit(context);
        sdk.startVerification(context, callback);
        // After EsignHelper sets its keys, one call must fail exactly once.
        assertEquals(1, fails);
        //缓存的license无法解密
        File cached = new File(EsignSdk.licenseFilePath + sdk.appKey);
        cached.getParentFile().mkdirs();
        // The cache now holds bytes that are not a licence; the next single call is expected to
        // report two failures.
        Files.write(cached.toPath(), "not a licence".getBytes());
        fails = 0;
        sdk.startVerification(context, callback);
        assertEquals(2, fails);
    }

    @Test
    public void licenceServerRefusalEndsInFail() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        sdk.init("test-key", "test-secret");
        sdk.callback = callback;
        // Licence data whose url points at the mock server, so requestVerification posts there.
        sdk.localData = new Gson().fromJson("{\"pituLicense\":\"LIC\",\"appDate\":{\"feature\":\"test-key\",\"bundleId\":\""
                + context.getPackageName() + "\",\"platform\":\"android\",\"url\":\"" + server.url("/licence/check") + "\"}}", LocalData.class);
        // The first reply is a body that is not encrypted and the second an HTTP 500; each should
        // end in exactly one more failure.
        server.enqueue(new MockResponse().setBody("not encrypted"));
        server.enqueue(new MockResponse().setResponseCode(500));
        for (int i = 1; i <= 2; i++) {
            sdk.requestVerification(context, true);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("POST /licence/check HTTP/1.1", request.getRequestLine());
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            assertEquals("LIC", body.getString("licensedata"));
            assertEquals(context.getPackageName(), body.getString("bundleId"));
            assertEquals("device-1", body.getString("deviceId"));
            // sign is the SHA-256 of licensedata, bundleId, platform, time and deviceId joined in
            // that order, here LIC + package + android + time + device-1, encoded with SignUtil.
            String signed = "LIC" + context.getPackageName() + "android" + body.getString("time") + "device-1";
            assertEquals(SignUtil.encode(DigestUtil.digest(signed.getBytes())), body.getString("sign"));
            // The failure arrives later on the main looper, so this polls up to 250 times 20 ms,
            // about 5 s, idling the looper each time.
            for (int wait = 0; wait < 250 && fails < i; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(i, fails);
        }
    }

    /**
     * EsignHelper built from an AuthEvent whose result is a mock server URL.
     */
    private EsignHelper helper(String path) {
        AuthEvent event = new AuthEvent();
        event.setResult(server.url(path).toString());
        return new EsignHelper(event);
    }

    @Test
    public void testUrlGetsEventUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        // The 404 is queued for the third call, which must throw IOException.
        server.enqueue(new MockResponse().setResponseCode(404));
        helper("/result/a").testUrl();
        helper("/result/b").testUrl();
        assertEquals("GET /result/a HTTP/1.1", server.takeRequest().getRequestLine());
        assertEquals("GET /result/b HTTP/1.1", server.takeRequest().getRequestLine());
        try {
            helper("/missing").testUrl();
            fail("an error status must throw");
        } catch (IOException expected) {
        }
    }
}
