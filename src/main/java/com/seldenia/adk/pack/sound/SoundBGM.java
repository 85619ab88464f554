/*
 * Eager singleton that only tracks a playing flag: Play sets it, Pause clears it and IsPlaying
 * reads it.
 */
package com.seldenia.adk.pack.sound;

/**
 * The background music player: the engine starts it, the activity pauses and resumes it.
 */
public class SoundBGM {
	private static SoundBGM _instance = new SoundBGM();
	private boolean playing = false;

	public static SoundBGM getInstance() {
		return _instance;
	}

	public void Play() {
		playing = true;
	}

	public void Pause() {
		playing = false;
	}

	public boolean IsPlaying() {
		return playing;
	}
}
