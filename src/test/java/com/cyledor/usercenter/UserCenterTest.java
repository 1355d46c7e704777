/*
 * Runs UserCenter against a local server started with app key app-1, secret secret-1 and a time
 * offset of 3600 seconds, pointing ApiClient at it. A handler on the main looper collects every
 * message, and next waits for the oldest and removes it, so each test reads messages in the order
 * they were sent. Tests cover init success and failure, both payment paths, the network-error
 * message and the sign digest.
 */
package com.cyledor.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.UserCenterServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private Activity activity;
	private UserCenterServer server;
	private final List<Message> messages = new ArrayList<>();
	private UserCenter userCenter;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		server = new UserCenterServer("app-1", "secret-1", 3600);
		// Set before UserCenter is built so every request in the test goes to this server.
		ApiClient.serverUrl = server.start();
		userCenter = new UserCenter(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the message once handleMessage
				// returns.
				messages.add(Message.obtain(msg));
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Message next() throws Exception {
		Await.until(() -> !messages.isEmpty());
		// Removing the head keeps the list a queue of unread messages.
		return messages.remove(0);
	}

	@Test
	public void initSavesServerTimeDifferenceAndAppliesIt() throws Exception {
		userCenter.init("app-1", "secret-1", "2");
		assertEquals(80001, next().what);
		long saved = activity.getSharedPreferences("CYLEDOR_SDK", 0).getLong("timeDifference", 0);
		// A tolerance of 2 seconds covers the clock moving between the server's reading and the
		// device's.
		assertTrue(String.valueOf(saved), Math.abs(saved - 3600) <= 2);
		assertEquals(saved, ApiClient.timeDifference);
	}

	@Test
	public void initWithWrongSecretKeyFails() throws Exception {
		userCenter.init("app-1", "wrong", "2");
		assertEquals(80002, next().what);
	}

	@Test
	public void payByAlipayReportsOrderAndUnpaidAnswer() throws Exception {
		userCenter.init("app-1", "secret-1", "2");
		// init's 80001 is consumed first so the next message is the payment's.
		next();
		userCenter.pay(new ProductInfo("100", "10"), "alipay", "1");
		Message msg = next();
		assertEquals(90001, msg.what);
		JSONObject result = new JSONObject((String) msg.obj);
		// The result JSON holds both the order id and the payment answer.
		assertTrue(result.getString("order_id").startsWith("CY"));
		assertEquals("unpaid", result.getString("alipay_result"));
	}

	@Test
	public void payOnYeePayScreenWithOneChannel() throws Exception {
		userCenter.init("app-1", "secret-1", "2");
		next();
		// A channel name as payType opens the payment screen limited to that channel.
		userCenter.pay(new ProductInfo("100", "10"), "CH_GAME", "1");
		Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CKYeePayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CH_GAME", intent.getStringExtra("yeePaySupport"));
		// The screen's order id must match the one UserCenter kept.
		assertEquals(UserCenter.orderId, intent.getStringExtra("yeePayOrderId"));

		CKYeePayActivity screen = Robolectric.buildActivity(CKYeePayActivity.class, intent).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		LinearLayout layout = (LinearLayout) content.getChildAt(0);
		// One text view plus the single CH_GAME button.
		assertEquals(2, layout.getChildCount());
		// The click reports yeepay_result and finishes the screen without waiting for the answer.
		layout.getChildAt(1).performClick();
		Message msg = next();
		assertEquals(90001, msg.what);
		assertEquals("unpaid", new JSONObject((String) msg.obj).getString("yeepay_result"));
		assertTrue(screen.isFinishing());

		intent.putExtra("yeePaySupport", "");
		screen = Robolectric.buildActivity(CKYeePayActivity.class, intent).setup().get();
		content = screen.findViewById(android.R.id.content);
		// An empty support string shows the text and all three buttons.
		assertEquals(4, ((LinearLayout) content.getChildAt(0)).getChildCount());
	}

	@Test
	public void noAnswerGivesCheckResponseMessage() throws Exception {
		// With the server down, init fails and pay gets no answer, so the error text from
		// checkResponse arrives as 90002.
		server.stop();
		userCenter.init("app-1", "secret-1", "2");
		assertEquals(80002, next().what);
		userCenter.pay(new ProductInfo("100", "10"), "alipay", "1");
		Message msg = next();
		assertEquals(90002, msg.what);
		assertEquals("网络连接错误", msg.obj);
	}

	@Test
	public void signIsMd5OfSortedParametersAndSecretKey() throws Exception {
		UserCenter.secretKey = "secret-1";
		HashMap<String, String> params = new HashMap<>();
		params.put("money", "10");
		params.put("coin_num", "100");
		// The expected digest is computed independently from the sorted string, coin_num before
		// money although money was put first.
		String expected = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("coin_num=100&money=10&secret-1".getBytes("UTF-8"))));
		assertEquals(expected, UserCenter.sign(params).get("sign"));
	}
}
