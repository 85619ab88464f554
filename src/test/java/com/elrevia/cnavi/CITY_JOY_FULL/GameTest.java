/*
 * Drives the CITY_JOY_FULL_CM activity through Robolectric's ActivityController and checks how it
 * is wired. It checks the content frame holding the CFKGLSurfaceView, touch forwarding to Engine,
 * and what the lifecycle does to SoundBGM, looping SoundEffect slots and the render mode. It also
 * checks the back-key dialogs and FadeInOut's overlay animation. Every test begins with
 * Engine.reset() and a new game from Host.startGame(), so static state such as the APK manager and
 * the fee SDK setup is rebuilt for each test.
 */
package com.elrevia.cnavi.CITY_JOY_FULL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briveno.qknplatform.Config;
import com.seldenia.adk.pack.sound.SoundBGM;
import com.seldenia.adk.pack.sound.SoundEffect;
import com.seldenia.adk.uifade.FadeInOut;
import com.seldenia.ogles.pack.CFKGLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.Engine;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private ActivityController<CITY_JOY_FULL_CM> controller;
	private CITY_JOY_FULL_CM game;

	@Before
	public void start() {
		// Engine is reset before the game starts, so touch, stage and init records from an earlier
		// test cannot satisfy this test's checks.
		Engine.reset();
		controller = Host.startGame();
		game = controller.get();
	}

	/**
	 * The game's root FrameLayout, the first child of the activity's content view.
	 */
	private FrameLayout frame() {
		return (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsTheGlViewWithTheFadeOverlayAndInitialisesBothSdks() {
		assertEquals(2, frame().getChildCount());
		assertTrue(frame().getChildAt(1) instanceof CFKGLSurfaceView);
		// getAPKManager is static, so this shows that the manager now points at the newly created
		// activity.
		assertSame(game, CITY_JOY_FULL_CM.getAPKManager().GetActivity());
		assertEquals("QKN_CM_01", Config.ChannelID);
		// Sixteen pay methods are already loaded, so the fee SDK was set up during start and not
		// at the first payment.
		assertEquals(16, com.elvaren.ElvarenFee.getPayMethods().size());
	}

	@Test
	public void touchReachesTheEngineUnlessDisabled() {
		long now = SystemClock.uptimeMillis();
		// Engine records action, x, y and a flag word. A DOWN at (10, 20) arrives as {1, 10, 20,
		// 0x40}, with the engine's own action code 1.
		assertTrue(game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		assertArrayEquals(new int[] { 1, 10, 20, 0x40 }, Engine.lastTouch());
		// With touch disabled the event is still reported as consumed, but Engine's last touch
		// stays the earlier DOWN.
		game.SetTouchEnable(false);
		assertTrue(game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0)));
		assertArrayEquals(new int[] { 1, 10, 20, 0x40 }, Engine.lastTouch());
	}

	@Test
	public void pauseAndResumeStopAndRestartMusicLoopsAndRendering() {
		CFKGLSurfaceView view = (CFKGLSurfaceView) frame().getChildAt(1);
		// Slots 3 and 28 start with loop count -1, so getLoopCheck shows how pause and resume
		// treat looping effects.
		SoundEffect.getInstance().PlaySoundEffect(3, -1);
		SoundEffect.getInstance().PlaySoundEffect(28, -1);
		controller.pause();
		assertFalse(SoundBGM.getInstance().IsPlaying());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
		controller.resume();
		assertTrue(SoundBGM.getInstance().IsPlaying());
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		// After resume, slot 3 holds -2 and slot 28 holds 0, so the two looping slots are not
		// handled alike.
		assertEquals(-2, SoundEffect.getInstance().getLoopCheck[3]);
		assertEquals(0, SoundEffect.getInstance().getLoopCheck[28]);
		// Destroy has to pass through pause and stop, and only after that does Engine report
		// itself uninitialised.
		controller.pause().stop().destroy();
		assertTrue(Engine.uninitialised());
	}

	@Test
	public void backKeyOffersTheCommunityAppOrExitsOnCancel() {
		// The first back press shows a dialog. Once the main looper runs, its positive button
		// leads to a second prompt, and the process is still alive.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("切克闹游戏社区"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// With the negative button the app kills its own pid, which ShadowProcess records instead
		// of ending the test JVM.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Raw back-key events through dispatchKeyEvent do not finish the activity.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("the dialog decides, the key does not finish the game", game.isFinishing());
	}

	@Test
	public void fadeRunsTheOverlayAnimationAndReleaseRemovesIt() {
		FadeInOut fade = FadeInOut.getInstance();
		// SetScreenEffectColor only posts its work: the state is still 0 right after the call and
		// changes only once the main looper has been idled.
		fade.SetScreenEffectColor(3, 2, 30, 0xFF336699);
		assertEquals(0, fade.getFadeState());
		shadowOf(Looper.getMainLooper()).idle();
		View overlay = frame().getChildAt(1);
		assertEquals(500, overlay.getAnimation().getDuration());
		assertEquals(-1, fade.getFadeState());
		assertEquals(View.GONE, overlay.getVisibility());
		// With first argument 9 the overlay becomes VISIBLE again with state 0. With first
		// argument 2 its background turns white, even though the colour argument is 0.
		fade.SetScreenEffectColor(9, 1, 30, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, fade.getFadeState());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		fade.SetScreenEffectColor(2, 1, 30, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.WHITE, ((ColorDrawable) overlay.getBackground()).getColor());
		// Release removes the overlay from the frame passed in, leaving one child.
		fade.ReleaseFadeInout(frame());
		assertEquals(1, frame().getChildCount());
	}
}
