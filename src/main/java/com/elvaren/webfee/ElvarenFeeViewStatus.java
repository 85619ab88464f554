package com.elvaren.webfee;

/**
 * Every channel except ALIPAY has a view here.
 */
public enum ElvarenFeeViewStatus {
	CHARGE_TYPE,//话费支付
	
	CARD_CHINA_MOBILE,//移动充值卡
	CARD_CHINA_TELECOM,//电信充值卡
	CARD_CHINA_UNICOM,//联通充值卡
	
	YIBAO, //易宝
	QQ,
	JUNWANG,//骏网
	ZHENGTUKA,//征途
	JIUYOU,//久游
	SHENGDA,//盛大
	WANMEI,//完美
	WANGYI,//网易一卡通
	SOUHU,//搜狐
	ZONGYOU,//纵游卡
	TIANHONG,//天宏
	TIANXIATONG//天下通
}
