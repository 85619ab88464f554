/*
 * Process-wide holder of a context and the SIM operator code; each init replaces it, and current
 * and getOperator return null before the first init.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The context and the SIM operator code (e.g. "46000") that ElvarenFee.init keeps.
 */
public final class FeeEnvironment {
	private static FeeEnvironment instance;

	private final Context context;
	final String operator;

	private FeeEnvironment(Context context, String operator) {
		this.context = context;
		this.operator = operator;
	}

	public static void init(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service stores a null operator, which CardType.fromEnvironment turns
		// into null.
		instance = new FeeEnvironment(ctx, tm == null ? null : tm.getSimOperator());
	}

	public static FeeEnvironment current() {
		return instance;
	}

	public static String getOperator() {
		return instance == null ? null : instance.operator;
	}

	Context getContext() {
		return context;
	}
}
