/*
 * Payment channels, each with a numeric id, a Chinese display name, a short code string stored as
 * enName, and a res value. The constructor stores 0 in res whatever value is passed, and the
 * setters change the shared constant, so any edit is seen by every user of the enum.
 */
package com.elvaren.webfee;

public enum ElvarenFeeChannel {

	SMS(1, "话费支付", "01", 0), 
	CHINA_MOBILE_CARD(2, "移动充值卡", "0201", 0), 
	CHINA_TELECOM_CARD(3, "电信充值卡", "0202", 0), 
	CHINA_UNICOM_CARD(4, "联通充值卡", "0203", 0), 
	
	ALIPAY(5, "支付宝", "03", 0), 
	YIBAO(6, "易宝e卡通", "09", 0),   		//易宝
	QQ(7, "QQ币", "07", 0),
	JUNWANG(8, "骏网一卡通", "05", 0),	    //骏网
	ZHENGTUKA(9, "征途卡", "06", 0),		//征途
	JIUYOU(10, "久游卡", "08", 0),			//久游
	SHENGDA(11, "盛大卡", "04", 0),			//盛大
	WANMEI(12, "完美卡", "11", 0),			//完美
	WANGYI(13, "网易一卡通", "10", 0),		//网易一卡通
	SOUHU(14, "搜狐", "12", 0),			//搜狐
	ZONGYOU(15, "纵游卡", "14", 0),			//纵游
	TIANHONG(16, "天宏一卡通", "15", 0),		//天宏
	TIANXIATONG(17, "天下通一卡通", "13", 0), //天下通
	;

	private String cnName;
	private String enName;
	private int res;
	private int mId;

	/**
	 * The id argument becomes mId, and enName receives the third argument, such as "0201" for
	 * CHINA_MOBILE_CARD.
	 */
	ElvarenFeeChannel(int id, String cnName, String enName, int res) {
		this.mId = id;
		this.enName = enName;
		this.cnName = cnName;
		this.res = 0;
	}

	public final int getmId() {
		return mId;
	}

	public final void setmId(int id) {
		this.mId = id;
	}

	public final String getCnName() {
		return cnName;
	}

	public final void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public final String getEnName() {
		return enName;
	}

	public final void setEnName(String enName) {
		this.enName = enName;
	}

	public final int getRes() {
		return res;
	}

	public final void setRes(int res) {
		this.res = res;
	}

}
