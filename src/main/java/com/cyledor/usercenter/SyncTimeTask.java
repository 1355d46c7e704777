/*
 * Stores the first string parameter as ApiClient.timeDifference on a background thread, then posts
 * message 80001 to UserCenter.handler on the main thread.
 */
package com.cyledor.usercenter;

import android.os.AsyncTask;
import android.os.Message;

/**
 * 时间同步任务：请求的时间戳加上与服务器的时间差
 */
public final class SyncTimeTask extends AsyncTask {
	/**
	 * @param uc
	 *            用户中心（时间差保存在ApiClient中）
	 */
	public SyncTimeTask(UserCenter uc) {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast needs execute to receive a String[] array; separate string arguments would
		// arrive as an Object[].
		ApiClient.timeDifference = Long.parseLong(((String[]) params)[0]);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Message msg = new Message();
		msg.what = 80001;
		UserCenter.handler.sendMessage(msg);
	}
}
