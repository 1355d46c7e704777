/*
 * Serves as the host's entry point for no-login use, keeping credentials, the handler and the
 * current order in static fields that ApiClient, NologinPayHelper and the tasks read. The
 * constructor must run before init, and init before pay, since sign reads the secretKey that init
 * stores. pay clears orderResult, shows the progress dialog and starts order creation; sign and
 * putJsonField are shared helpers for signing parameters and adding fields to the result JSON.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 用户中心：宿主应用的入口（无登录模式）
 */
public class UserCenter {
	/**
	 * Static, so the last UserCenter constructed supplies the context and handler used everywhere.
	 */
	public static Context context;
	public static Handler handler;
	public static String appKey;
	public static String secretKey;
	public static String channelId;
	/** 无登录模式下为空 */
	public static String sessionKey = "";
	public static long userId;
	public static String orderId;
	public static String orderResult;

	SharedPreferences preferences;
	ProductInfo productInfo;
	String payType;
	String orderType;

	public UserCenter(Context context, Handler handler) {
		UserCenter.context = context;
		UserCenter.handler = handler;
		preferences = context.getSharedPreferences("CYLEDOR_SDK", Context.MODE_PRIVATE);
	}

	/**
	 * 初始化：同步服务器时间，成功80001，失败80002
	 */
	public void init(String appKey, String secretKey, String channelId) {
		UserCenter.appKey = appKey;
		UserCenter.secretKey = secretKey;
		UserCenter.channelId = channelId;
		new ServerTimeTask(this).execute(new String[] { appKey, secretKey });
	}

	/**
	 * 无登录支付，结果90001
	 * 
	 * @param payType
	 *            "alipay"为支付宝，其余为易宝（""、CH_BANK、CH_GAME、CH_MOBILE）
	 */
	public void pay(ProductInfo productInfo, String payType, String orderType) {
		this.productInfo = productInfo;
		this.payType = payType;
		this.orderType = orderType;
		// Reset before each order so answers from an earlier payment are not carried into this
		// one.
		orderResult = "{}";
		NologinPayHelper.showProgress(context);
		new CreateOrderTask(this).execute(new ProductInfo[] { productInfo });
	}

	/**
	 * 添加签名：按参数名排序后的参数串加secretKey的MD5
	 */
	public static HashMap<String, String> sign(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts by key, so insertion order does not matter: money=10 and coin_num=100 with
		// secret-1 hash coin_num=100&money=10&secret-1, each pair ending in &.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		// The map is changed in place and returned; an existing sign entry would be hashed too
		// before being replaced.
		params.put("sign", ApiClient.md5(sb + secretKey));
		return params;
	}

	public static String putJsonField(String json, String key, String value) {
		try {
			return new JSONObject(json).put(key, value).toString();
		} catch (Exception e) {
			// On a parse failure the input string is returned as it was.
			return json;
		}
	}
}
