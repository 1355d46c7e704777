/*
 * Drives AuthController against a local social server loaded with user data from a file, with
 * PlatformSignIn.outcome choosing whether sign-in completes, cancels or fails. signIn registers
 * three recording listeners a, b and c on SINA so the tests can check that each callback reaches
 * all of them in order. The tests also read the umeng_socialize preferences to see what sign-in
 * stored or removed, and check the data and multi-status queries with and without a server.
 */
package com.umeng.socialize.controller.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SNSPair;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.PlatformSignIn;
import stub.SocialServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class AuthControllerTest {
    private Activity activity;
    private SocialServer server;
    private AuthController controller;
    private SharedPreferences stored;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        server = new SocialServer(new File("stubs/social-users.json"));
        // SocializeClient reads this static address on every request.
        SocializeClient.serverUrl = server.start();
        controller = new AuthController(activity, new SocializeEntity("share"));
        stored = activity.getSharedPreferences("umeng_socialize", 0);
        // The outcome is static, so it is reset before every test.
        PlatformSignIn.outcome = "complete";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SocializeListeners.UMAuthListener recorder(final String name) {
        return new SocializeListeners.UMAuthListener() {
            public void onStart(SHARE_MEDIA platform) {
                events.add(name + " start");
            }

            public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
                // The uid comes from the bundle the sign-in completes with.
                events.add(name + " complete " + bundle.getString("uid"));
            }

            public void onError(SocializeException exp, SHARE_MEDIA platform) {
                events.add(name + " error");
            }

            public void onCancel(SHARE_MEDIA platform) {
                events.add(name + " cancel");
            }
        };
    }

    private void signIn() {
        // a is passed as the main listener and b and c as the extra ones.
        controller.doOauthVerify(activity, SHARE_MEDIA.SINA, recorder("a"), recorder("b"), recorder("c"));
    }

    @Test
    public void signInFallsBackToWebAndStoresTokenAndUid() {
        signIn();
        // Every listener gets onStart before any gets onComplete, and all three see uid 1001.
        assertEquals(List.of("a start", "b start", "c start", "a complete 1001", "b complete 1001", "c complete 1001"), events);
        assertEquals("1001", stored.getString("SINA_uid", null));
        // Token key and secret are checked by length only, 36 characters each.
        assertEquals(36, stored.getString("SINA_access_key", "").length());
        assertEquals(36, stored.getString("SINA_access_secret", "").length());
        // A successful sign-in shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorOrCancelRemovesStoredInfo() {
        // A first successful sign-in fills the store so the removal can be seen.
        signIn();
        PlatformSignIn.outcome = "cancel";
        events.clear();
        signIn();
        assertEquals(List.of("a start", "b start", "c start", "a cancel", "b cancel", "c cancel"), events);
        // Cancel removes everything stored, yet shows no toast.
        assertEquals(0, stored.getAll().size());
        assertNull(ShadowToast.getTextOfLatestToast());

        PlatformSignIn.outcome = "complete";
        // Signing in again refills the store before the error case.
        signIn();
        PlatformSignIn.outcome = "error";
        events.clear();
        signIn();
        assertEquals(List.of("a start", "b start", "c start", "a error", "b error", "c error"), events);
        assertEquals(0, stored.getAll().size());
        // Only the error outcome shows the failure toast.
        assertEquals("授权失败,请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformInfoGivesUsersDataOrMinus103() throws Exception {
        List<Object> results = new ArrayList<>();
        SocializeListeners.UMDataListener listener = new SocializeListeners.UMDataListener() {
            public void onStart() {
            }

            public void onComplete(int status, Map<String, Object> data) {
                results.add(status);
                results.add(data);
            }
        };
        controller.getPlatformInfo(activity, new SNSPair(SHARE_MEDIA.SINA, "1001"), listener);
        Await.until(() -> results.size() == 2);
        assertEquals(200, results.get(0));
        // The fields of data arrive as a map; screen_name is one of them.
        assertEquals("小明", ((Map<?, ?>) results.get(1)).get("screen_name"));

        server.stop();
        results.clear();
        controller.getPlatformInfo(activity, new SNSPair(SHARE_MEDIA.SINA, "1001"), listener);
        Await.until(() -> results.size() == 2);
        // With the server stopped, the listener gets -103 and null data.
        assertEquals(-103, results.get(0));
        assertNull(results.get(1));
    }

    @Test
    public void multiStatusGivesEachTargetAndHandlesErrorCodeFirst() throws Exception {
        List<Object> results = new ArrayList<>();
        SocializeListeners.MulStatusListener listener = new SocializeListeners.MulStatusListener() {
            public void onStart() {
            }

            public void onComplete(MultiStatus status, int stCode, SocializeEntity entity) {
                results.add(status.statuses);
                results.add(stCode);
                results.add(entity.descriptor);
                results.add(stored.getString("SINA_uid", null));
            }
        };
        controller.getMultiStatus(activity, new SNSPair(SHARE_MEDIA.SINA, "1001"), new String[] {"1002", "1003"}, listener);
        Await.until(() -> results.size() == 4);
        // Each target's status, the reply code and the entity descriptor are checked; the stored
        // uid is not checked here.
        assertEquals(List.of(Map.of("1002", 1, "1003", 0), 200, "share"), results.subList(0, 3));

        // Signing in stores SINA info so its removal can be observed.
        signIn();
        results.clear();
        controller.getMultiStatus(activity, new SNSPair(SHARE_MEDIA.SINA, "1003"), new String[] {"1001"}, listener);
        Await.until(() -> results.size() == 4);
        // usid 1003 answers with the expired code.
        assertEquals(AuthController.AUTH_EXPIRED, results.get(1));
        // The stored uid is already gone when onComplete runs, so the error code is handled before
        // the listener is called.
        assertNull(results.get(3));
    }
}
