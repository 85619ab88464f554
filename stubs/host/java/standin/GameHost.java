// The start: does the host's part (Android's, here Robolectric's) for the game. It starts the
// stand-in servers, launches CITY_JOY_FULL_CM as Android would (create, start, resume) and prints
// what came up. Run it with: mvn -q test-compile exec:exec@start
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;
import com.elvaren.ElvarenFee;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PayChannelItem;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(GameHost.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws InterruptedException {
		FeeServer.start();
		PlatformServer.start();
		CITY_JOY_FULL_CM game = Robolectric.buildActivity(CITY_JOY_FULL_CM.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		while (ElvarenFee.getPayMethods().isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		ViewGroup content = game.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) content.getChildAt(0);
		System.out.println("activity: " + game.getClass().getName());
		System.out.println("content view: " + frame.getClass().getSimpleName() + " holding");
		for (int i = 0; i < frame.getChildCount(); i++) {
			System.out.println("  " + frame.getChildAt(i).getClass().getName());
		}
		System.out.println("pay methods loaded from the fee server: " + ElvarenFee.getPayMethods().size());
		for (Object item : ElvarenFee.getPayMethods()) {
			System.out.println("  " + ((PayChannelItem) item).enName + " " + ((PayChannelItem) item).cnName);
		}
	}
}
