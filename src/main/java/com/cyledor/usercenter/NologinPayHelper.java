/*
 * Runs the shared steps of a no-login payment: a progress dialog while the order is created, a
 * background payment call and the report of each answer. report merges an answer into
 * UserCenter.orderResult and posts the whole JSON as message 90001 to UserCenter.handler, so
 * UserCenter.pay must have reset orderResult and a handler must already be set.
 */
package com.cyledor.usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;

import stub.AlipayStandIn;

/**
 * 无登录支付：订单进度框、支付宝支付与支付结果通知
 */
public final class NologinPayHelper {
	/**
	 * Only one dialog is tracked; closeProgress clears the reference, so a second close does
	 * nothing.
	 */
	private static ProgressDialog progressDialog;

	static void showProgress(Context c) {
		progressDialog = ProgressDialog.show(c, "提示信息", "正在创建订单，请稍等......");
	}

	static void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 在后台线程中交给支付宝，结果以90001通知
	 */
	static void pay(final String orderId, final ProductInfo productInfo) {
		new Thread() {
			public void run() {
				report("alipay_result",
						AlipayStandIn.pay(orderId, productInfo.getMoney()));
			}
		}.start();
	}

	/**
	 * 支付结果加入orderResult，以90001发送给UserCenter.handler
	 */
	static void report(String key, String answer) {
		// For example orderResult {} with answer unpaid under alipay_result becomes
		// {"alipay_result":"unpaid"}; a value that is not JSON is sent unchanged.
		UserCenter.orderResult = UserCenter.putJsonField(
				UserCenter.orderResult, key, answer);
		Message msg = new Message();
		msg.what = 90001;
		msg.obj = UserCenter.orderResult;
		UserCenter.handler.sendMessage(msg);
	}
}
