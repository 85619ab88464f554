/*
 * Package-private facade singleton that forwards billing-stage, MAC-address, link and exit
 * requests to the ChinaTelecomSmsBillingHandler and ApplicationExtSupport singletons. It also
 * shows a short toast on the APKManager context when a save fails.
 */
package com.seldenia.adk.ui;

import android.util.Log;
import android.widget.Toast;

import com.seldenia.adk.apk.apkmanager.APKManager;
import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;

public class ChinaTelecomSmsBilling {
	private static final String _MSG_TAG_NUM = "CTSMSBilling";
	private static boolean _DBG_LOG_ON = true;

	private void __LOG(String str) {
		if (_DBG_LOG_ON) {
			Log.v(_MSG_TAG_NUM, str);
		}
	}
	private void __LOGE(String str) {
		if (_DBG_LOG_ON) {
			Log.e(_MSG_TAG_NUM, "<<ERROR>> : " + str);
		}
	}

	private static ChinaTelecomSmsBilling _instance = new ChinaTelecomSmsBilling();
	static public ChinaTelecomSmsBilling getInstance() { return _instance; }	
	void BillingTest1() {
		ChinaTelecomSmsBillingHandler.getInstance().BillingTest1();
	}
	/**
	 * The handler only posts a message here, so the order runs later, and it runs only when
	 * _BILL_TYPE is 1.
	 */
	void BillingStageGet(int stage) {
		ChinaTelecomSmsBillingHandler.getInstance().BillingStageGet(stage);
	}
	/**
	 * This can briefly switch Wi-Fi on and block for up to about 3 seconds while reading the
	 * address.
	 */
	String getCurrentMacAddressString() {		
		return ChinaTelecomSmsBillingHandler.getInstance().getCurrentMacAddressString();
	}
	
	void SaveWarnningMsgView() {
		APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
		Toast.makeText(apkmgr.GetContext(), "Save File Failed", Toast.LENGTH_SHORT).show();
	}

	void ShowHttpLink() {
		ApplicationExtSupport.getInstance().HttpShow();
	}
	
	void ExitProgram() {
		ApplicationExtSupport.getInstance().ExitProgram();
	}	

	
	public int GetWaitChinaMobileLogo() {
		return CITY_JOY_FULL_CM.GetWaitSemaphore();
	}
	
}
