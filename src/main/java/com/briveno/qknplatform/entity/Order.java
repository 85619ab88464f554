/*
 * Payment request that GameSDK.pay encodes field by field; id stays null until the server's answer
 * sets it.
 */
package com.briveno.qknplatform.entity;

public class Order
{
	public String id;
	public String userid;
	public String goods_count;
	public String amount;
	public String pay_note;
	public String virtual_flag;
	public float product_price;
	public String product_name;
	public String productid;
}
