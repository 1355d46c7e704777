/*
 * Sends signed POST requests to the user-center server and holds helpers its callers share: a JSON
 * status check, query-string building, a network-error message and an MD5 hex digest. request
 * builds the body from the caller's query plus fixed fields and stamps it with the local time
 * shifted by timeDifference. It then appends an MD5 signature over that body and the secret key,
 * and returns the response text only for HTTP 200. timeDifference is static shared state written
 * by SyncTimeTask, so requests signed before it is set use the device clock alone.
 */
package com.cyledor.usercenter;

import android.os.Handler;
import android.os.Message;

import com.cyledor.util.VersionTask;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户中心服务器接口
 */
public final class ApiClient {
	/** 服务器地址 */
	public static String serverUrl = "http://usercenter.example/";
	/** 与服务器的时间差（秒） */
	static long timeDifference;

	/**
	 * 请求serverUrl + module/action，带时间戳并用secretKey签名
	 * 
	 * @return 返回内容，无返回时为null
	 */
	public static String request(String appKey, String secretKey, String module,
			String action, String query, String sessionKey, long userId,
			String channelId) {
		// Fields keep this order and the signature covers them exactly as written; for example
		// query a=1, appKey app-1, no session key, userId 0, channelId 2, local time 1000 and a
		// difference of 3600 give a=1&app_key=app-1&session_key=&user_id=0&channel_id=2&time=4600.
		String body = (query == null ? "" : query + "&") + "app_key=" + appKey
				+ "&session_key=" + (sessionKey == null ? "" : sessionKey)
				+ "&user_id=" + userId + "&channel_id=" + channelId + "&time="
				+ (System.currentTimeMillis() / 1000 + timeDifference);
		// The secret key follows the body directly with no separator, and the sig field itself is
		// not part of the digest.
		body += "&sig=" + md5(body + secretKey);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl
					+ module + "/" + action).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any other status ends in null, and so does any exception, including a connect
			// timeout after 20 seconds.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return VersionTask.inputStreamToString(conn.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing status reads as an empty string, so it counts as a failure.
	 */
	public static boolean isSuccess(JSONObject jo) {
		return "ok".equals(jo.optString("status"));
	}

	public static String toQuery(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Values are URL-encoded but keys are not, and pairs follow the HashMap's
				// iteration order; if encoding throws, the pairs built so far are returned.
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 无返回时发送网络错误消息
	 * 
	 * @return 无返回时为true
	 */
	public static boolean checkResponse(String result, Message msg, Handler handler) {
		// Any non-null result, even an empty string, counts as an answer and sends nothing.
		if (result != null) {
			return false;
		}
		msg.what = 90002;
		msg.obj = "网络连接错误";
		handler.sendMessage(msg);
		return true;
	}

	/**
	 * %032x keeps leading zeros, so a digest whose first byte is 0 still gives 32 hex digits; any
	 * failure gives null.
	 */
	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest
					.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			return null;
		}
	}
}
