/*
 * Shows the order number, amount and coin count from the starting intent above one button per
 * payment channel, all built in code. The yeePaySupport extra filters the channels: an empty
 * string shows all three and a channel name shows only that one. A click starts the payment on a
 * background thread, which reports its answer through NologinPayHelper.report under yeepay_result,
 * and closes the screen at once without waiting for that answer.
 */
package com.cyledor.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import stub.YeePayStandIn;

/**
 * 易宝支付界面：显示订单，每个支付方式一个按钮
 */
public class CKYeePayActivity extends Activity {
	/**
	 * CHANNELS and NAMES are matched by index, so both arrays must keep the same length and order.
	 */
	private static final String[] CHANNELS = { "CH_BANK", "CH_GAME", "CH_MOBILE" };
	private static final String[] NAMES = { "网银支付", "游戏卡支付", "移动卡支付" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final ProductInfo productInfo = (ProductInfo) intent
				.getSerializableExtra("productInfo");
		final String orderId = intent.getStringExtra("yeePayOrderId");
		String support = intent.getStringExtra("yeePaySupport");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView order = new TextView(this);
		order.setText("订单号：" + orderId + "\n金额：" + productInfo.getMoney()
				+ "\n游戏币：" + productInfo.getCoin_num());
		layout.addView(order);
		for (int i = 0; i < CHANNELS.length; i++) {
			final String channel = CHANNELS[i];
			// For example support CH_GAME skips CH_BANK and CH_MOBILE, leaving the text and a
			// single button.
			if (!"".equals(support) && !channel.equals(support)) {
				continue;
			}
			Button button = new Button(this);
			button.setText(NAMES[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						public void run() {
							NologinPayHelper.report("yeepay_result", YeePayStandIn
									.pay(orderId, channel, productInfo.getMoney()));
						}
					}.start();
					finish();
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
