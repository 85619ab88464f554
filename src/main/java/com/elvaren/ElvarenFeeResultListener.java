/*
 * Callbacks the host game passes to init to learn whether a payment succeeded, failed or was
 * cancelled.
 */
package com.elvaren;

import com.elvaren.webfee.ElvarenFeeChannel;

public interface ElvarenFeeResultListener {

	/**
	 * 计费成功回调
	 * @param feeChannel 计费渠道
	 */
	void elvarenFeeSucceed(String userId, int money, ElvarenFeeChannel feeChannel, String exdata);
	
	/** 支付失败 */
	void elvarenFeeFailed();

	/** 支付取消 */
	void elvarenFeeCancel();
}
