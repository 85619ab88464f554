/*
 * Holds the steps shared by the ElvarenFee tests. Before each test it starts the game and sets
 * FeeServer, AliPay and Huafubao to answer unpaid. It then initialises ElvarenFee on operator
 * 46001 with a listener that appends one line per callback to events. The helpers build a pay
 * intent after clearing the throttle, open SdkFeeActivity from it, tap grid items by channel code
 * and fill fields by resource name. They then wait through Host.until for the toasts and listener
 * callbacks that background work produces.
 */
package com.elvaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;

import com.alipay.android.app.sdk.AliPay;
import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.ui.SdkFeeActivity;
import com.umpay.huafubao.Huafubao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FeeServer;
import support.Host;
import unnamed.PayChannelItem;

/** Shared steps of the fee tests: the game started, ElvarenFee initialised with a recording listener, a user's taps. */
abstract class FeeHarness {
	/**
	 * Listener lines in arrival order. nextEvent removes them from the front, so a test reads the
	 * callbacks in the order they were made.
	 */
	final List<String> events = new ArrayList<>();

	@Before
	public void startGame() {
		Host.startGame();
		// The payment backends default to unpaid, so a test must ask for a successful payment
		// itself.
		FeeServer.answerPaid(false);
		AliPay.answerPaid(false);
		Huafubao.answerPaid(false);
		init("46001");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** ElvarenFee.init on a SIM of this operator, with a listener recording "succeed user money channel exdata", "failed", "cancel". */
	void init(String operator) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
		// The list is emptied before init so that the wait below can tell when init has rebuilt
		// it. Otherwise the previous test's methods would satisfy the wait at once.
		ElvarenFee.setPayMethods(new ArrayList());
		ElvarenFee.init(app(), new ElvarenFeeResultListener() {
			public void elvarenFeeSucceed(String user, int money, ElvarenFeeChannel c, String exdata) {
				events.add("succeed " + user + " " + money + " " + c + " " + exdata);
			}

			public void elvarenFeeFailed() {
				events.add("failed");
			}

			public void elvarenFeeCancel() {
				events.add("cancel");
			}
		});
		// Blocks until init has filled the pay method list.
		Host.until(() -> !ElvarenFee.getPayMethods().isEmpty(), "pay methods reloaded");
	}

	/**
	 * Clears ElvarenFee's private static lastPayTime so the one-second throttle cannot reject the
	 * next pay. A reflection failure fails the test.
	 */
	static void resetThrottle() {
		try {
			Field f = ElvarenFee.class.getDeclaredField("lastPayTime");
			f.setAccessible(true);
			f.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started intent can be read
	 * only once.
	 */
	static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** ElvarenFee.pay after the throttle; the intent it started, or null. */
	static Intent payIntent(String user, int price, int num) {
		resetThrottle();
		ElvarenFee.pay(user, price, num, "g7", "Gem");
		return started();
	}

	static SdkFeeActivity open(String user, int price, int num) {
		return Robolectric.buildActivity(SdkFeeActivity.class, payIntent(user, price, num)).setup().get();
	}

	static List<String> codes() {
		List<String> codes = new ArrayList<>();
		for (Object m : ElvarenFee.getPayMethods()) {
			codes.add(((PayChannelItem) m).enName);
		}
		return codes;
	}

	/** Taps the grid item of the channel with this code. */
	static void tap(SdkFeeActivity a, String code) {
		GridView grid = SdkFeeActivity.getChannelListView(a);
		// The grid follows the order of getPayMethods, so a code's index in codes() is its adapter
		// position. indexOf gives -1 for an unknown code.
		int p = codes().indexOf(code);
		grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
	}

	static <T extends android.view.View> T view(SdkFeeActivity a, String name) {
		// Ids are resolved by resource name at run time, so the tests need no R class.
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	static void fill(SdkFeeActivity a, String... nameValue) {
		// Arguments come as name, value pairs; an odd count throws on the last name.
		for (int i = 0; i < nameValue.length; i += 2) {
			((EditText) view(a, nameValue[i])).setText(nameValue[i + 1]);
		}
	}

	/** Runs the action and returns the text of the next Toast shown (waiting for background work). */
	static String toastAfter(Runnable action) {
		// The count is taken before the action so that an earlier toast is not mistaken for the
		// new one.
		int n = ShadowToast.shownToastCount();
		action.run();
		Host.until(() -> ShadowToast.shownToastCount() > n, "a toast");
		return ShadowToast.getTextOfLatestToast();
	}

	static String click(SdkFeeActivity a, String button) {
		return toastAfter(() -> view(a, button).performClick());
	}

	String nextEvent() {
		// Waits because callbacks can arrive after background work has finished.
		Host.until(() -> !events.isEmpty(), "a listener callback");
		return events.remove(0);
	}
}
