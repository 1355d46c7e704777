/*
 * Requests an order id for the first product passed to execute, then starts the matching payment
 * flow with it. The request runs off the UI thread. It is signed with UserCenter.sign and sent
 * with the static keys, session, user and channel held in UserCenter, so those must be set before
 * execute is called. On the UI thread the progress dialog is closed and the reply is parsed only
 * when ApiClient.checkResponse returns false. A successful reply stores the order id in UserCenter
 * and goes to NologinPayHelper.pay for "alipay" or to CKYeePayActivity otherwise. A server failure
 * sends message 90001 to UserCenter.handler.
 */
package com.cyledor.usercenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 创建订单请求任务
 */
public final class CreateOrderTask extends AsyncTask {

	/** 用户中心 */
	private UserCenter userCenter;

	/**
	 * 构造器
	 * 
	 * @param uc
	 *            用户中心
	 */
	public CreateOrderTask(UserCenter uc) {
		this.userCenter = uc;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast only works when execute receives a ProductInfo array as its single argument.
		// Passing separate ProductInfo objects builds an Object[] and throws ClassCastException.
		// Only element 0 is read.
		ProductInfo[] ps = (ProductInfo[]) params;
		HashMap<String, String> queryParam = new HashMap<String, String>();

		queryParam.put("coin_num", ps[0].getCoin_num());
		queryParam.put("money", ps[0].getMoney());
		queryParam.put("order_type", userCenter.orderType);
		queryParam.put("coin_type_id", "");

		// 添加签名
		queryParam = UserCenter.sign(queryParam);

		// 发送请求
		String orderResult = ApiClient.request(UserCenter.appKey,
				UserCenter.secretKey, "order", "getOrderId",
				ApiClient.toQuery(queryParam), UserCenter.sessionKey,
				UserCenter.userId, UserCenter.channelId);
		return orderResult;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String resultData = (String) result;
		// The dialog is closed before the result is checked, so it goes away on every outcome,
		// including a parse failure.
		NologinPayHelper.closeProgress();
		Message msg = new Message();
		if (!ApiClient.checkResponse(resultData, msg, UserCenter.handler)) {
			// The code is set up front but used only by the failure branch below. The success
			// paths never send this message.
			msg.what = 90001;
			try {
				JSONObject jo = new JSONObject(resultData);
				Object data = jo.get("data");
				if (ApiClient.isSuccess(jo)) {
					// The data field is parsed again from its string form, so it works whether the
					// server sends a nested object or a JSON string.
					data = new JSONObject(data.toString());
					data = ((JSONObject) data).get("order_id");
					UserCenter.orderId = data.toString();
					// The new order_id is merged into the stored UserCenter.orderResult, so later
					// readers of that JSON see the id.
					UserCenter.orderResult = UserCenter.putJsonField(
							UserCenter.orderResult, "order_id",
							UserCenter.orderId);// 添加orderid字段

					if ("alipay".equals(userCenter.payType)) {// 支付宝
						NologinPayHelper.pay(UserCenter.orderId,
								userCenter.productInfo);
					} else {// 易宝
						Intent intent = new Intent();
						intent.putExtra("punchboxFlag", "NoLogin");// 模式判定(无登录模式)
						intent.putExtra("productInfo", userCenter.productInfo);
						intent.putExtra("yeePayOrderId", UserCenter.orderId);
						intent.setClass(UserCenter.context,
								CKYeePayActivity.class);
						// Only these four payType values set yeePaySupport. Any other non-alipay
						// value starts the activity with no yeePaySupport extra.
						if ("".equals(userCenter.payType)) {// 不指定支付方式
							intent.putExtra("yeePaySupport", "");
						} else if ("CH_BANK".equals(userCenter.payType)) {// 网银支付
							intent.putExtra("yeePaySupport", "CH_BANK");
						} else if ("CH_GAME".equals(userCenter.payType)) {
							intent.putExtra("yeePaySupport", "CH_GAME");
						} else if ("CH_MOBILE".equals(userCenter.payType)) {// 移动卡支付
							intent.putExtra("yeePaySupport", "CH_MOBILE");
						}
						Log.d("test", "跳转ckyeepayactivity界面");
						UserCenter.context.startActivity(intent);
					}

				} else {
					// The failure message carries the stored UserCenter.orderResult, not the
					// server reply in resultData.
					msg.obj = UserCenter.orderResult;
					UserCenter.handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Parse errors are only printed. No message reaches UserCenter.handler, so the
				// caller gets no signal.
				e.printStackTrace();
			}

		}
	}
}
