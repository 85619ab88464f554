/*
 * Singleton that fades a solid-colour overlay FrameLayout in or out on top of a root view.
 * SetContext must come before InitailzeFadeInOut, which inserts the overlay into the root.
 * SetScreenEffectColor posts its arguments to uiFadeInoutHandler, which picks the direction and
 * colour, turns the frame count into milliseconds, and loads and starts the matching animation.
 * EOAnimation, read through getFadeState, is 0 once a fade is set up, 1 while it runs and -1 after
 * its end hides the overlay.
 */
package com.seldenia.adk.uifade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.elrevia.app.eraser_check_it_up.R;

public class FadeInOut {

	static FadeInOut _instance = new FadeInOut();

	Context _ctx;
	FrameLayout _rootView = null;
	
	public static FadeInOut getInstance() {
		return _instance;
	}
	public void SetContext(Context ctx)
	{
		_ctx = ctx;
	}


	FrameLayout FL_Fade;
	int EOAnimation;
	int isINOUT;
	int Red;
	int Green;
	int Blue;
	int DurationTime;
	Animation FadeAni;

	public void InitailzeFadeInOut(int width, int height, FrameLayout rootView)
	{
		FL_Fade = new FrameLayout(_ctx);
		android.widget.FrameLayout.LayoutParams imageLayoutParam = new android.widget.FrameLayout.LayoutParams(
                width, height);
		
		FL_Fade.setLayoutParams(imageLayoutParam);
		FL_Fade.setClickable(false);
		// Index 0 puts the overlay behind the other children, so _FadeAnimationSet calls
		// bringToFront before each fade.
		rootView.addView(FL_Fade, 0);
		_rootView = rootView;
	}
	
	/**
	 * Removes the overlay from the root saved at init and ignores the argument. Context and
	 * overlay are cleared, so SetContext and InitailzeFadeInOut must run again before another
	 * fade.
	 */
	public void ReleaseFadeInout(FrameLayout rootView)
	{
		_rootView.removeView(FL_Fade);
		FL_Fade = null;
		_rootView = null;
		_ctx = null;
		
	}

	private void _SetScreenEffectColor(int fade_type, int fade_action, int endframe, int color) {

		// fade_action 1 gives isINOUT 0, which loads alpha2, and 2 gives isINOUT 1, which loads
		// alpha. Any other value leaves isINOUT as it was.
		switch (fade_action) {
		case 1:
			isINOUT = 0;
			break;
		case 2:
			isINOUT = 1;
			break;
		}
		// An unknown fade_type sets isINOUT to -1, so _FadeAnimationSet makes the overlay visible
		// with EOAnimation 0 but starts no animation.
		switch (fade_type) {
		case 1:
			Red = 0;
			Green = 0;
			Blue = 0;
			break;
		case 2:
			Red = 255;
			Green = 255;
			Blue = 255;
			break;
		// Only the RGB channels of color are used, because _FadeAnimationSet always sets alpha to
		// 255.
		case 3:
			Red = Color.red(color);
			Green = Color.green(color);
			Blue = Color.blue(color);
			break;
		default:
			isINOUT = -1;
			break;
		}

		// endframe is counted in frames at 60 fps
		DurationTime = (int) (1000.0f * (endframe / 60.0f));
		// With endframe 30, DurationTime above is 1000 × 0.5 = 500 ms, and with endframe 45 it is
		// 750 ms.
		_FadeAnimationSet();
	}

	private void _FadeAnimationSet() {

		// Visibility must be restored each time because onAnimationEnd sets the overlay to GONE.
		FL_Fade.setVisibility(View.VISIBLE);
		FL_Fade.bringToFront();
		EOAnimation = 0;
		
		switch (isINOUT) {
		case 0: {
			FL_Fade.setBackgroundColor(Color.argb(255, Red, Green, Blue));
			FadeAni = AnimationUtils.loadAnimation(_ctx, R.anim.alpha2);
		}
			break;
		case 1:
			FL_Fade.setBackgroundColor(Color.argb(255, Red, Green, Blue));
			FadeAni = AnimationUtils.loadAnimation(_ctx, R.anim.alpha);
			break;
		default:
			return;
		
		}
		FadeAni.setDuration(DurationTime);
		
		// Fill-after keeps the final animated state, but onAnimationEnd then hides the overlay
		// anyway.
		FadeAni.setFillAfter(true);
		_startFadeAnimation();

	}
	
	
	
	
	private void _startFadeAnimation() {

		FL_Fade.startAnimation(FadeAni);
		FadeAni.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				EOAnimation = 1;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FL_Fade.setVisibility(View.GONE);
				EOAnimation = -1;

			}

		});
	}

	private void _ResetFadeNone() {

	}

	public int getFadeState() {
		return EOAnimation;
	}

	static final int _FADE_MSG_INIT = 1;
	static final int _FADE_MSG_SET = 2;
	static final String _FADE_HANDLE = "fademsg";

	/**
	 * Bound to the thread that initializes the class. Only _FADE_MSG_SET has a case, so
	 * _FADE_MSG_INIT messages are ignored.
	 */
	final Handler uiFadeInoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int call_msg = b.getInt(_FADE_HANDLE, 0);
			switch (call_msg) {
				case _FADE_MSG_SET:
					_SetScreenEffectColor(b.getInt("fade_type"), b.getInt("fade_action"), b.getInt("endframe"), b.getInt("color"));
					break;

			}

		}
	};

	private void _Send_SetScreenEffectColor(int fade_type, int fade_action, int endframe, int color)
	{
		Message msg = uiFadeInoutHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt(_FADE_HANDLE, _FADE_MSG_SET);
		b.putInt("fade_type", fade_type);
		b.putInt("fade_action", fade_action);
		b.putInt("endframe", endframe);
		b.putInt("color", color);
		msg.setData(b);
		uiFadeInoutHandler.sendMessage(msg);

	}

	/**
	 * Returns at once and the fade starts later on uiFadeInoutHandler's thread, so getFadeState
	 * can still report the previous fade right after this call.
	 */
	public void SetScreenEffectColor(int fade_type, int fade_action, int endframe, int color)
	{
		_Send_SetScreenEffectColor( fade_type,  fade_action,  endframe,  color);
	}

}
