/*
 * Eager singleton with one loop-state slot for each of 32 effect indices, each starting at -1.
 */
package com.seldenia.adk.pack.sound;

/**
 * The game's sound effects. getLoopCheck holds -2 for an effect that plays in a loop, 0 for one
 * played once and -1 for one never played.
 */
public class SoundEffect {
	private static final int SNDEF_NUMS = 32;
	private static SoundEffect _instance = new SoundEffect();

	public int[] getLoopCheck = new int[SNDEF_NUMS];

	private SoundEffect() {
		java.util.Arrays.fill(getLoopCheck, -1);
	}

	public static SoundEffect getInstance() {
		return _instance;
	}

	public int getSNDEF_NUMS() {
		return SNDEF_NUMS;
	}

	/** loop -1 repeats the effect, 0 plays it once. */
	public void PlaySoundEffect(int idx, int loop) {
		// Any loop other than -1 counts as play-once; an idx outside 0 to 31 throws
		// ArrayIndexOutOfBoundsException.
		getLoopCheck[idx] = loop == -1 ? -2 : 0;
	}
}
