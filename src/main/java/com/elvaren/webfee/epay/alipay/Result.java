/*
 * Parses an Alipay result string, held in the static resultText, into a status code and an order
 * record. Both parsers first strip every brace, so resultStatus={9000};memo={...};result={...}
 * becomes resultStatus=9000;memo=...;result=..., and extractValue then cuts text out between
 * markers. resultText must be set before parsing, and getLastOrder returns only what the most
 * recent successful parseOrder stored, or null.
 */
package com.elvaren.webfee.epay.alipay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PayResult;

/**
 * 支付宝交易返回的结果
 */
public class Result extends Activity {
	/**
	 * Shared by both parse methods; if it is null, parseResultStatus catches the exception and
	 * returns null, while parseOrder, which catches only JSONException, lets it propagate.
	 */
	public static String resultText;
	
	///支付宝返回的提示消息
	private static final Map<String,String> memos = new HashMap<String,String>();
	static {
		memos.put("9000", "操作成功");
		memos.put("4000", "系统异常");
		memos.put("4001", "数据格式不正确");
		memos.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		memos.put("4004", "该用户已解除绑定");
		memos.put("4005", "绑定失败或没有绑定");
		memos.put("4006", "订单支付失败");
		memos.put("4010", "重新绑定账户");
		memos.put("6000", "支付服务正在进行升级操作");
		memos.put("6001", "用户中途取消支付操作");
		memos.put("7001", "网页支付失败");
		memos.put("-1", "其他错误");
	}
	//支付宝返回的提示消息以中文输出
	public static String getStatusMessage(String index){
		// A code that is not in the table gives an empty string rather than null.
		return memos.containsKey(index) ? memos.get(index) : "";
	}
	//取得支付宝的状态码
	public static String parseResultStatus(){
		String status = null;
		try {
			String resultStr = resultText.replace("{", "").replace("}", "");
			status = extractValue(resultStr, "resultStatus=", ";memo");
			// Any code missing from memos, such as 1234, becomes -1, so getStatusMessage always
			// finds a message for the returned value.
			status = memos.containsKey(status) ? status : "-1";
			extractValue(resultStr, "result=", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	private static JSONObject parseKeyValues(String input, String paramsSplit){  
        JSONObject json = new JSONObject();  
        try {
        	String[] params = input.split(paramsSplit);
        	for(int i=0; i< params.length; i++){ 
      		  // Each pair splits at its first '=' for the key, and the value comes from substring,
      		  // so an '=' inside the value survives; total_fee="1.50" gives key total_fee and
      		  // value "1.50" with its quotes, which the caller strips.
      		  String[] keys = params[i].split("=");  
      		  json.put(keys[0], params[i].substring((keys[0].length()+1)));
      	  } 
		} catch (Exception e) {
			e.printStackTrace();
		}  
        return json;
    }
	//取出startStr之后到endStr之前的内容，失败时返回原字符串
	private static String extractValue(String input, String startStr, String endStr){
		String result = input;
		int position = input.indexOf(startStr);
		// When endStr is null, the value runs to the end of the input; any substring exception is
		// caught and the whole input is returned.
		int from = position + startStr.length();
		try {
			if(endStr != null){
				int end = input.indexOf(endStr);
				result = input.substring(from, end);
			}else{
				result = input.substring(from);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	private static PayResult lastOrder = null;
	public static String parseOrder(){
		String orderId = "";
		String amount = "";
		try {
			String resultStr = resultText.replace("{", "").replace("}", "");
			extractValue(resultStr, "resultStatus=", ";memo");
			String otherParams = extractValue(resultStr, "result=", null);
			JSONObject object = parseKeyValues(otherParams, "&");
			orderId = object.getString("out_trade_no").replace("\"", "");
			amount = object.getString("total_fee").replace("\"", "");
			
			lastOrder = new PayResult();
			lastOrder.orderId = orderId;
			// The amount is in yuan with a decimal point, so multiplying by 100 and rounding gives
			// fen; 1.50 becomes 150, and rounding absorbs results such as 0.29*100 = 28.999....
			lastOrder.money = (int)Math.round(Double.parseDouble(amount)*100);
		} catch (JSONException e) {
			e.printStackTrace();
			orderId = "";
		}
		return orderId;
	}
	public static PayResult getLastOrder(){
		return lastOrder;
	}
}
