/*
 * Tests the calls the game engine makes through ChinaTelecomSmsBilling and ApplicationExtSupport.
 * Each test starts the game, resets PlatformServer with the account buyer7, logs in through
 * CFKCheckItOut and waits for that login in the [CIO] log. Buying a stage runs from the platform
 * order to the fee screen intent, then a game card payment, then Engine's stage unlock. The other
 * tests cover refused orders, the exit dialog's logout, the store link chosen by _BILL_TYPE, and
 * the MAC read with its toast and wait flag.
 */
package com.seldenia.adk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.GridView;

import com.briveno.qknplatform.SignInPage;
import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;
import com.elvaren.ElvarenFee;
import com.elvaren.webfee.ui.SdkFeeActivity;
import com.seldenia.check_it_out.CFKCheckItOut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Engine;
import standin.FeeServer;
import standin.PlatformServer;
import support.Host;
import unnamed.PayChannelItem;

/** What the engine calls through the billing facade and the app support. */
@RunWith(RobolectricTestRunner.class)
public class BillingFacadeTest {
	private CITY_JOY_FULL_CM game;

	@Before
	public void start() throws Exception {
		// Engine is reset before the game starts so that purchasedStage cannot carry over from an
		// earlier test.
		Engine.reset();
		game = Host.startGame().get();
		PlatformServer.reset();
		PlatformServer.setAccount("buyer7", "Buyer");
		CFKCheckItOut.LogIn();
		SignInPage.load();
		// this sign-in's answer: the login flag may still stand from an earlier test
		Host.until(() -> logged("login success userid->buyer7"), "signed in");
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Searches every message logged under the [CIO] tag for the text.
	 */
	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("[CIO]").stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void paidStageIsUnlockedThroughPlatformAndFeeScreen() {
		PlatformServer.setPaid(true);
		FeeServer.answerPaid(true);
		// Stage 3 orders through the platform. Once the platform answers paid, the fee screen
		// intent appears with feeCode 2.
		ChinaTelecomSmsBilling.getInstance().BillingStageGet(3);
		Intent[] feeScreen = new Intent[1];
		Host.until(() -> (feeScreen[0] = nextStarted()) != null, "fee screen");
		assertEquals(2, feeScreen[0].getIntExtra("feeCode", 0));
		SdkFeeActivity fee = Robolectric.buildActivity(SdkFeeActivity.class, feeScreen[0]).setup().get();
		GridView grid = SdkFeeActivity.getChannelListView(fee);
		// Scans the pay method list, whose order matches the grid, for channel code 07. The scan
		// does not stop if the code is absent.
		int qq = 0;
		while (!((PayChannelItem) ElvarenFee.getPayMethods().get(qq)).enName.equals("07")) {
			qq++;
		}
		grid.performItemClick(null, qq, qq);
		SdkFeeActivity.getCardNumberField(fee).setText("88001");
		SdkFeeActivity.getCardNumberConfirmField(fee).setText("88001");
		SdkFeeActivity.getCardPasswordField(fee).setText("1234");
		SdkFeeActivity.getCardPasswordConfirmField(fee).setText("5");
		fee.findViewById(fee.getResources().getIdentifier("game_card_confirm", "id", fee.getPackageName())).performClick();
		// The unlock happens asynchronously, so success is awaited through Engine's purchased
		// stage.
		Host.until(() -> Engine.purchasedStage() == 3, "stage 3 unlocked");
		assertTrue(fee.isFinishing());
		// FeeServer's answer is static, so it is set back to unpaid for later tests.
		FeeServer.answerPaid(false);
	}

	@Test
	public void unpaidPlatformOrOtherIndexBuysNothing() {
		// Stage 2 is ordered before setPaid, so the platform refuses it and logs a PayEreaserIDX
		// error.
		ChinaTelecomSmsBilling.getInstance().BillingStageGet(2);
		Host.until(() -> logged("pay Error(PayEreaserIDX)"), "platform refusal");
		// Neither index 5 nor a direct _FN_Order_ELVAREN(4) after the platform turns paid starts a
		// fee screen, unlocks a stage or records a paid order.
		ChinaTelecomSmsBilling.getInstance().BillingStageGet(5);
		PlatformServer.setPaid(true);
		game._FN_Order_ELVAREN(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
		assertEquals(0, Engine.purchasedStage());
		assertTrue(PlatformServer.paidOrders().isEmpty());
	}

	@Test
	public void exitDialogLogsOutOnYesAndClosesOnNo() {
		// ExitProgram posts the dialog, so the main looper must be idled before the dialog can be
		// found.
		ApplicationExtSupport.getInstance().ExitProgram();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("要退出游戏吗？", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog and keeps the login at 1. The positive button logs
		// out, which completes asynchronously.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, CFKCheckItOut.IsLogin());
		ApplicationExtSupport.getInstance().ExitProgram();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> CFKCheckItOut.IsLogin() == 0, "signed out");
	}

	@Test
	public void storeLinkFollowsTheBillingType() {
		// HttpShow alone starts nothing; the link opens only when _HttpShowMsgProc runs. Type 1
		// gives one store address and type 2 another.
		ApplicationExtSupport.getInstance().HttpShow();
		assertNull(nextStarted());
		ApplicationExtSupport.getInstance()._HttpShowMsgProc();
		assertEquals("http://mm.10086.cn/android/?mmsrc=MM_SOURCE_ID", nextStarted().getDataString());
		// _BILL_TYPE is static and is restored to 1 in finally for later tests.
		ChinaTelecomSmsBillingHandler._BILL_TYPE = 2;
		try {
			ApplicationExtSupport.getInstance()._HttpShowMsgProc();
			assertEquals("http://wapgame.189.cn", nextStarted().getDataString());
		} finally {
			ChinaTelecomSmsBillingHandler._BILL_TYPE = 1;
		}
	}

	@Test
	public void facadeReadsTheMacWithWifiRestoredAndShowsItsNotices() {
		WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		// Wi-Fi is off before the read, and it must still be off afterwards. The handler keeps the
		// MAC it read in gMacAddr.
		wifi.setWifiEnabled(false);
		ChinaTelecomSmsBilling billing = ChinaTelecomSmsBilling.getInstance();
		assertEquals("02:11:22:33:44:55", billing.getCurrentMacAddressString());
		assertFalse(wifi.isWifiEnabled());
		assertEquals("02:11:22:33:44:55", ChinaTelecomSmsBillingHandler.getInstance().gMacAddr);
		// Saving fails in this environment and a toast reports it.
		billing.SaveWarnningMsgView();
		assertEquals("Save File Failed", ShadowToast.getTextOfLatestToast());
		// GetWaitChinaMobileLogo reports the semaphore set on the game, which is set back to 0
		// afterwards.
		game.SetWaitSemaphore(1);
		assertEquals(1, billing.GetWaitChinaMobileLogo());
		game.SetWaitSemaphore(0);
	}
}
