/*
 * Static entry point of a fee SDK. init reads the game id and merchant code from the app's
 * manifest metadata, stores the context and result listener, and starts a task to load pay
 * methods. pay then checks throttling and the amount, and either reports that there are no pay
 * methods or opens SdkFeeActivity with the order details. All state is static and shared by every
 * caller, so init must run before pay, and destroy clears the context and listener.
 */
package com.elvaren;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elvaren.webfee.ui.SdkFeeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.FeeBootstrap;
import unnamed.FeeEnvironment;
import unnamed.Logger;
import unnamed.PayChannelItem;
import unnamed.PayMethodsTask;

public class ElvarenFee {

	/**
	 * Time of the last accepted pay call in milliseconds, used to drop calls that come less than
	 * one second apart.
	 */
	private static long lastPayTime = 0;


	private static Context context;

	private static ElvarenFeeResultListener listener;
	private static int gameId = 0;

	private static int cpCode = 0;

	/**
	 * pay opens the fee activity only when this list is non-empty; setPayMethods replaces the
	 * whole list.
	 */
	private static List payMethods = new ArrayList();

	public static final int SMS_SENT_OK = 100;
	public static final int SMS_SENT_ERR = 101;

	public static boolean SEND_SMS = false;

	static {
		new FeeBootstrap();

	}

	public static ElvarenFeeResultListener getElvarenFeeResultListener() {
		return listener;
	}

	public static int getGameId() {
		return gameId;
	}

	/**
	 * Prefixes the game id with "90", so gameId 123 gives "90123".
	 */
	public static String getCFromer() {
		return "90" + gameId;
	}

	public static int getCpCode() {
		return cpCode;
	}

	public static void init(Context ctx, ElvarenFeeResultListener lsr) {
		context = ctx;
		FeeEnvironment.init(ctx);
		listener = lsr;

		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt yields 0 for an absent key; if the app has no metadata at all, the
			// null Bundle throws, the catch prints it, and both ids keep their previous values.
			gameId = ai.metaData.getInt("gameId");
			cpCode = ai.metaData.getInt("merId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the metadata read failed, using whatever gameId then holds.
		new PayMethodsTask(gameId, context).execute("");
	}

	public static void destroy() {
		Logger.log("EgameSdkWebFee", "destroy");
		context = null;
		listener = null;
	}

	public static String getserialno() {
		int intNum = 0;
		// Redraws until the value falls in 10..99, so the suffix is always two digits.
		while ((intNum = (int) (Math.random() * 100)) < 10) {

		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date curDate = new Date(System.currentTimeMillis());
		String timestamp = formatter.format(curDate);
		// A 17-digit timestamp plus two random digits gives a 19-character serial.
		String serialno = timestamp + intNum;
		Logger.log("DEBUG", "serialno" + serialno);
		return serialno;
	}

	public static String getOrderId(String strOrderId, int nUserId) {
		// Joins the order id and user id with an E, so ("A1", 7) gives "A1E7".
		return String.format("%1$sE%2$s", strOrderId, nUserId);
	}

	/**
	 * 计费接口
	 * 
	 * @param gameUserId 游戏用户ID
	 * @param price 计费点单价（元）
	 * @param num 购买数量。总金额=num*price，须在1到10000之间
	 * @param goodsId 商品ID
	 * @param goodsName 商品名称
	 * */
	public static void pay(String gameUserId, int price, int num, String goodsId, String goodsName) {

		long timePay = System.currentTimeMillis();
		if (timePay - lastPayTime < 1000)
			return;

		// Set before the amount checks, so a call rejected for its amount still blocks calls for
		// the next second.
		lastPayTime = timePay;
		// For example, price 6 and num 3 give 18; a total of 0 or below, or above 10000, returns
		// with no callback.
		int totalmoney = price * num;
		if (totalmoney <= 0)
			return;

		if (totalmoney > 10000)
			return;
		if (payMethods.size() == 0) {
			PayChannelItem.handleNoPayMethods(context);
		} else {

			final Intent intent = new Intent(context, SdkFeeActivity.class);
			intent.putExtra("gameUserId", gameUserId);
			intent.putExtra("feeCode", price);
			intent.putExtra("goodsId", goodsId);//这里传递的是goodid
			intent.putExtra("goodsName", goodsName);
			intent.putExtra("goodsPrice", price + "元");
			intent.putExtra("totalMoney", totalmoney);
			intent.putExtra("goodsNum", num);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static String getMetaDataValue(String name, String defaultValue, Context ctx) {
		final String value = readManifestMetaData(name, ctx);
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

	/**
	 * Returns null if the key is missing. It throws RuntimeException if the package lookup fails,
	 * and non-string values come back through toString.
	 */
	private static String readManifestMetaData(String name, Context ctx) {
		final PackageManager pm = ctx.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Object value = (ai == null || ai.metaData == null) ? null : ai.metaData.get(name);
			if (value == null) {
				return null;
			}
			return value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
	}

	public static List getPayMethods() {
		return payMethods;
	}

	public static void setPayMethods(List payMethods) {
		ElvarenFee.payMethods = payMethods;
	}

}
