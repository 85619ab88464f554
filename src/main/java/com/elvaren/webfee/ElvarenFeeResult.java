/*
 * The three outcomes of a payment, each with a numeric id from 1 to 3 and a Chinese display name.
 */
package com.elvaren.webfee;

public enum ElvarenFeeResult {

	FEE_SUCCEED(1, "支付成功"),
	FEE_FAILED(2, "支付失败"),
	FEE_CANCEL(3, "支付取消"),
	;
	
	private String mName;
	private int mId;
	
	ElvarenFeeResult(int id, String name)
	{
		this.mId = id;
		this.mName = name;
	}
	
	public final int getId()
	{
		return this.mId;
	}
	
	public final String getName()
	{
		return this.mName;
	}
}
