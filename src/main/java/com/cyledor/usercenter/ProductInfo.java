/*
 * Carries a product's coin count and price as strings; being Serializable lets it pass as the
 * productInfo intent extra.
 */
package com.cyledor.usercenter;

import java.io.Serializable;

/**
 * 商品信息
 */
public class ProductInfo implements Serializable {
	private String coin_num;
	private String money;

	public ProductInfo(String coin_num, String money) {
		this.coin_num = coin_num;
		this.money = money;
	}

	public String getCoin_num() {
		return coin_num;
	}

	public String getMoney() {
		return money;
	}
}
