/*
 * Checks, under Robolectric, that ProgressView attaches its contentView to a real activity's
 * window, shows the title, percentage and count texts for a progress value, and detaches the view
 * again when it is removed.
 */
package com.briveno.qknplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download overlay on the activity's window and its progress texts. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {
	@Test
	public void overlayShowsProgressUntilRemoved() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressView progress = new ProgressView(activity);
		progress.addProgressView();
		assertNotNull(progress.contentView.getParent());
		progress.setProgress(42);
		List<String> texts = new ArrayList<>();
		// collect walks the view tree depth first, so the expected list follows the order of the
		// TextViews in the layout, not their place on screen.
		collect(progress.contentView, texts);
		// A progress of 42 gives both "42%" and "42/100".
		assertEquals(List.of("正在下载切克闹", "42%", "42/100"), texts);
		progress.removeView();
		assertTrue(progress.contentView.getParent() == null);
	}

	/**
	 * TextView is tested before ViewGroup; any other kind of view is skipped.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
