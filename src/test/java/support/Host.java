/*
 * Gives tests one way to launch the game with its servers running and one way to wait on
 * background work by pumping the main looper.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.FeeServer;
import standin.PlatformServer;

/** What the host does in the tests: starts the stand-in servers and the game, and runs the main looper. */
public final class Host {
	private Host() {
	}

	/** Starts the servers and launches the game as Android would (create, start, resume). */
	public static ActivityController<CITY_JOY_FULL_CM> startGame() {
		FeeServer.start();
		PlatformServer.start();
		// Emptying the pay methods first makes the wait below end only once the game has filled
		// them again.
		com.elvaren.ElvarenFee.setPayMethods(new java.util.ArrayList());
		ActivityController<CITY_JOY_FULL_CM> game = Robolectric.buildActivity(CITY_JOY_FULL_CM.class).setup();
		until(() -> !com.elvaren.ElvarenFee.getPayMethods().isEmpty(), "pay methods loaded");
		return game;
	}

	/** Runs the main looper until the condition holds, for background work that posts back. */
	public static void until(BooleanSupplier condition, String what) {
		// The 20-second limit is checked after each pass, so a condition that already holds
		// returns at once; the 10 ms sleeps give the server threads time to progress.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
