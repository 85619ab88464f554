/*
 * Singleton that lets callers ask for an exit prompt, which it posts as a message to its own
 * Handler. When the message is handled, it shows a yes/no exit dialog on the activity from
 * CITY_JOY_FULL_CM's APKManager, and choosing yes calls CFKCheckItOut.LogOut. _HttpShowMsgProc
 * picks a web address from ChinaTelecomSmsBillingHandler._BILL_TYPE and opens it in a new task
 * with an ACTION_VIEW intent. The Bundle key "AppEXT" carries the command code, so the two
 * constants must stay distinct.
 */
package com.seldenia.adk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldenia.adk.apk.apkmanager.APKManager;
import com.seldenia.check_it_out.CFKCheckItOut;
import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;

public class ApplicationExtSupport  {
	private static final String _MSG_TAG_NUM = "AppEXT";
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
	 * Built during class initialization, so _handler is bound to the Looper of whichever thread
	 * first touches this class.
	 */
	private static ApplicationExtSupport _instance = new ApplicationExtSupport();
	static public ApplicationExtSupport getInstance() { return _instance; }	
	private Context _context;
	
	
	public void Initailze(Context ctx) {
		_context = ctx;
	}	
	
	
	public void HttpShow() {
		Log.w("UI","Notusing... 0001");		
	}

	static final int _HTTP_SHOW = 131073;
	static final int _EXIT_PROG = 65537;

	/**
	 * A message whose Bundle lacks "AppEXT" reads as 0, matches no case and is ignored.
	 */
	final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int call_msg = msg.getData().getInt("AppEXT", 0);
			switch (call_msg) {
			case _HTTP_SHOW:
				_HttpShowMsgProc();
				break;
			case _EXIT_PROG:
				_ExitProgramMsgProc();
				break;

			}

		}
	};

	/**
	 * Callers on any thread may call this, because it only posts a message. The dialog is built
	 * later, when _handler's Looper handles that message.
	 */
	public void ExitProgram() {
		Message msg = _handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("AppEXT", _EXIT_PROG);
		msg.setData(b);
		_handler.sendMessage(msg);
	}

	private void _ExitProgramMsgProc() {
		APKManager apkmgr = CITY_JOY_FULL_CM.getAPKManager();

		AlertDialog.Builder builder = new AlertDialog.Builder(
				apkmgr.GetActivity());
		builder.setMessage("要退出游戏吗？");
		// Not cancelable, so the back key cannot dismiss it and only the two buttons close it.
		builder.setCancelable(false);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CFKCheckItOut.LogOut();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("不是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void _HttpShowMsgProc() {
		Uri uri;
		APKManager apkmgr;
		// Only _BILL_TYPE 1 selects the first address, and any other value falls to the default
		// one. Both branches take the same APKManager.
		switch(ChinaTelecomSmsBillingHandler._BILL_TYPE)
		{
			case 1: // 移动
				apkmgr = CITY_JOY_FULL_CM.getAPKManager();
				uri = Uri.parse("http://mm.10086.cn/android/?mmsrc=MM_SOURCE_ID");
				break;
			default:
				apkmgr = CITY_JOY_FULL_CM.getAPKManager();
				uri = Uri.parse("http://wapgame.189.cn");
				break;
		}
		
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK is set because startActivity is called on the APKManager's Context rather than
		// on a known Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		apkmgr.GetContext().startActivity(it);

	}
	
}
