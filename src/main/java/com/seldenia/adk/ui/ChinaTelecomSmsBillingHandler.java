/*
 * Singleton that queues billing orders and reads the device's Wi-Fi MAC address. BillingStageGet
 * records the stage and, for _BILL_TYPE 1, posts a Bundle keyed "CTSMSBilling" to _handler.
 * _handler's handleMessage then passes that stage to CITY_JOY_FULL_CM._FN_Order on the handler's
 * Looper thread. _BILL_TYPE is a public static that ApplicationExtSupport also reads to choose its
 * web address. BillingFailMsg maps billing result codes to log lines.
 */
package com.seldenia.adk.ui;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.seldenia.adk.apk.apkmanager.APKManager;
import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;

public class ChinaTelecomSmsBillingHandler {

	/**
	 * Holds the last MAC address read, and stays null until getCurrentMacAddressString runs.
	 */
	public String gMacAddr;	
	
	/**
	 * This is a global switch: only the value 1 makes BillingStageGet post an order, and any other
	 * value makes it do nothing.
	 */
	public static int _BILL_TYPE = 1;  // 1 = 이동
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

	/**
	 * Built during class initialization, so _handler is bound to the Looper of the thread that
	 * first loads this class.
	 */
	private static ChinaTelecomSmsBillingHandler _instance = new ChinaTelecomSmsBillingHandler();
	static public ChinaTelecomSmsBillingHandler getInstance() { return _instance; }
	

	static final int _BIL_TEST_0 = 65537;

	public void BillingTest1() {
		__CallSMS_TEST_ITEM1();
	}

	final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// The default 0 matches no case, so a message without this key is dropped.
			int call_msg = b.getInt("CTSMSBilling", 0);
			switch (call_msg) {
				case _BIL_TEST_0:
	            {
	            	int stage = b.getInt("stage");
	            	CITY_JOY_FULL_CM.getInstance()._FN_Order(stage);
	            }
					break;
			}
		}
	};

	/**
	 * Written only on the _BILL_TYPE 1 path, before the message is posted. A later call overwrites
	 * it even if the earlier order has not run yet.
	 */
	int         SaveStage = 0;



	
	
	
	public void BillingStageGet(int stage)
	{
		switch (ChinaTelecomSmsBillingHandler._BILL_TYPE)
		{
			case 1: // 이동 폰빌
					SaveStage = stage;
				Message msg = _handler.obtainMessage();
				Bundle b = new Bundle();
				
				b.putInt("CTSMSBilling", _BIL_TEST_0);
				b.putInt("stage", stage);
				msg.setData(b);
				_handler.sendMessage(msg);
					break;
		}
	}
	
	private void BillingFailMsg(String feeName, int errCode)
	{
	       // Codes 2 down to 0 are non-error outcomes logged verbosely, and -1 to -11 are failures
	       // logged as errors. Any other code logs its raw value, so -12 gives "UKNOW ERROR
	       // CODE-12".
	       switch (errCode){
	    case 2:
	    	__LOG("Send text messages successfully");
	        break;
	    case 1:
	    	__LOG("Taking into account over fees");
	        break;
	    case 0:
	    	__LOG("Initailze value or cancel the sending");
	        break;
	    case -1 :
	    	__LOGE("Failed to Send");
	
	        break;
	    case -2:
	    	__LOGE("No Card");
	        break;
	    case -3:
	    	__LOGE("Non-telecom card");
	        break;
	    case -4:
	    	__LOGE("Failed to get the terminal code");
	        break;
	    case -5:
	    	__LOGE("Save billing point of failed");
	        break;
	    case -6:
	    	__LOGE("Access to archived data");
	        break;
	    case -7:
	    	__LOGE("Failed to read the terminal code to obtain Archive");
	        break;
	    case -8:    
	    	__LOGE("Get Archived feeName does not match");
	    	break;
	    case -9:
	    	__LOGE("Get the therminal code when the archive does not match");
	        break;
	    case -10:
	    	__LOGE("Get Archived exception occurs");
	        break;
	    case -11:
	    	__LOGE("the illegal feeName may contain");
	        break;
	    default:
	    	__LOGE("UKNOW ERROR CODE"+errCode);
	        break;
	    }
	
	 return;
	}

	

	private void __CallSMS_TEST_ITEM1() {
		
	}
	
	/**
	 * If Wi-Fi was off, it is enabled, polled every 100 ms for up to 30 tries, read, and then
	 * disabled again. If it was already on, its state is left unchanged.
	 */
	public String getCurrentMacAddressString()
	{
		boolean bIsWifiOff = false;
		String macAddress;
		APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();
		Context context = apkmgr.GetContext();
		WifiManager wfManager = (WifiManager) apkmgr.GetContext(). getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on briefly to read the MAC address, then restored
		if(wfManager.isWifiEnabled() == false)
		{
			wfManager.setWifiEnabled(true);
			bIsWifiOff = true;
			// Enabling is asynchronous: wait up to 3 s for Wi-Fi to report enabled before reading.
			for (int i = 0; i < 30 && !wfManager.isWifiEnabled(); i++)
				SystemClock.sleep(100);
		}
		
		WifiInfo wfInfo = wfManager.getConnectionInfo();
		// The address is read after the wait loop whether or not Wi-Fi reported enabled in time.
		macAddress = wfInfo.getMacAddress();
		
		if(bIsWifiOff == true)
			wfManager.setWifiEnabled(false);
		
		// The value is kept in gMacAddr as well as returned, so it can be read later without
		// toggling Wi-Fi again.
		gMacAddr = macAddress;
		return macAddress;
	}
}
