/*
 * Syncs the device with the server clock. In the background it saves the two keys passed to
 * execute into userCenter.preferences and requests the server time. On the UI thread it stores the
 * server-minus-device offset in seconds under "timeDifference" in the CYLEDOR_SDK preferences,
 * then passes that offset to a new SyncTimeTask. A non-success reply or any parse error sends
 * message 80002 to UserCenter.handler instead.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

/**
 * 服务器时间请求任务
 */
public final class ServerTimeTask extends AsyncTask {
	/** 用户中心 */
	private UserCenter userCenter;

	/**
	 * 构造器
	 * 
	 * @param uc
	 *            用户中心
	 */
	public ServerTimeTask(UserCenter uc) {
		this.userCenter = uc;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The parameters must be a String array with the app key at index 0 and the secret key at
		// index 1.
		String[] keys = (String[]) params;

		userCenter.preferences.edit().putString("app_key", keys[0]).commit();
		userCenter.preferences.edit().putString("secret_key", keys[1]).commit();
		// The request is signed with the static UserCenter.appKey and secretKey, not with the
		// values just written to preferences.
		String orderResult = ApiClient.request(UserCenter.appKey,
				UserCenter.secretKey, "unit", "serverTime", null, null, 0L, "2");
		return orderResult;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String resultData = (String) result;

		Message msg = new Message();
		msg.what = 80002;
		Object data;
		try {
			JSONObject jo = new JSONObject(resultData);
			if (ApiClient.isSuccess(jo)) {// 成功获取服务器时间
				data = jo.get("data");

				// Device time is converted to whole seconds to match the server value parsed
				// below.
				long time = System.currentTimeMillis() / 1000;
				String timeWeb = data.toString();
				long timeDifference = 0;
				long timeWebTmp = Long.parseLong(timeWeb);
				// A positive offset means the server is ahead. For example, a server value of 1000
				// and a device value of 970 give 30.
				timeDifference = timeWebTmp - time;
				Log.d("test", "timeDifference+" + timeDifference);
				UserCenter.context
						.getSharedPreferences("CYLEDOR_SDK", Context.MODE_PRIVATE)
						.edit()
						.putLong("timeDifference", timeDifference)
						.commit();
				SyncTimeTask task = new SyncTimeTask(userCenter);
				task.execute(new String[] { String.valueOf(timeDifference) });
			} else {// 获取服务器时间失败
				UserCenter.handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// A malformed reply or non-numeric data falls here and is reported with the same 80002
			// code as a failed request.
			UserCenter.handler.sendMessage(msg);
		}
	}
}
