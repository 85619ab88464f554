// Stand-in for the game's native engine: the Java window onto stubs/engine/engine.c, for runs and tests.
package standin;

public final class Engine {
	static {
		System.loadLibrary("cfkengine");
	}

	private Engine() {
	}

	/** The score that the engine's GetScoreJNI answers, as if reached by playing. */
	public static native void setScore(int score);

	public static native int purchasedStage();

	/** {count, x, y, state} of the last touch the engine was given. */
	public static native int[] lastTouch();

	/** How often CFKCheckItOut asked the engine to run its change-task action. */
	public static native int changeTaskRuns();

	public static native boolean uninitialised();

	public static native void reset();
}
