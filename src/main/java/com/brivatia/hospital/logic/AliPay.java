/*
 * Builds the order string for a mobile payment request and signs it. getOrderInfo joins quoted
 * key="value" pairs with '&' in a fixed order. sign returns a Base64 RSA-SHA1 signature over that
 * text, and getSignType gives the sign_type pair that goes with it. getOutTradeNo supplies the
 * merchant order number passed in as outTradeNo.
 */
package com.brivatia.hospital.logic;

import android.util.Base64;

import com.brivatia.hospital.http.RequestFactory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝订单信息与签名
 */
public class AliPay {
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	// 商户私钥，pkcs8 格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE";

	/**
	 * Arguments are inserted unchanged between the quotes, and price goes into total_fee as given.
	 */
	public String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		String orderInfo = "partner=\"" + PARTNER + "\"";
		orderInfo += "&seller_id=\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=\"" + outTradeNo + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&notify_url=\"" + RequestFactory.ALIPAY_NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	// RSA-SHA1 签名；密钥不可用时返回空签名，订单随之被支付宝拒绝
	public String sign(String content) {
		try {
			// Any failure, whether from Base64 decoding, key parsing or signing, is printed and
			// ends in the empty string returned below.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	// 商户订单号：时间 + 随机数
	public static String getOutTradeNo() {
		// Always 17 characters: 12 digits of local time to the second, then 5 zero-padded random
		// digits, so a draw of 42 ends in 00042; two calls in the same second differ only by the
		// random part.
		String time = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault()).format(new Date());
		return time + String.format(Locale.US, "%05d", new Random().nextInt(100000));
	}
}
