/*
 * Drives a SlipButton of 120 by 50 pixels with touch events and keeps, in heard, every value its
 * OnChangedListener receives. Each tap and drag here flips the state and is heard once, while
 * setCheck changes the state without being heard.
 */
package com.gizwits.opensource.appkit.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.gizwits.opensource.appkit.TestSupport;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlipButtonTest {

	private final List<Boolean> heard = new ArrayList<Boolean>();

	private SlipButton button() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SlipButton b = new SlipButton(a);
		a.setContentView(b, new ViewGroup.LayoutParams(120, 50));
		// Runs the layout pass so the button has its size before the first touch.
		TestSupport.idle();
		b.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				heard.add(CheckState);
			}
		});
		return b;
	}

	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// y 25 is the middle of the 50-pixel height; each event goes straight to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 25, 0));
		TestSupport.idle();
	}

	private static void drag(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, from);
		touch(v, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(v, MotionEvent.ACTION_MOVE, to);
		touch(v, MotionEvent.ACTION_UP, to);
	}

	private static void tap(View v, float x) {
		touch(v, MotionEvent.ACTION_DOWN, x);
		touch(v, MotionEvent.ACTION_UP, x);
	}

	@Test
	public void tapAndDragSwitchTheStateAndTellTheListenerOfChangesOnly() {
		SlipButton b = button();
		tap(b, 20);
		tap(b, 90);
		drag(b, 20, 100);
		drag(b, 100, 10);
		assertEquals("[true, false, true, false]", heard.toString());
	}

	@Test
	public void noGivenSizeTakesTheDrawablesSize() {
		SlipButton b = new SlipButton(Robolectric.buildActivity(Activity.class).get());
		// UNSPECIFIED is 0, a spec of size 0 in unspecified mode, so neither direction is given a
		// size.
		b.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		assertEquals(BitmapFactory.decodeResource(b.getResources(), R.drawable.slip_on_bg).getWidth(), b.getMeasuredWidth());
	}

	@Test
	public void setCheckSetsTheStateSilently() {
		SlipButton b = button();
		b.setCheck(true);
		// Taps at 10 and at 100 after setCheck(true) are both heard as false, so a tap toggles
		// wherever it lands.
		tap(b, 10);
		b.setCheck(true);
		tap(b, 100);
		assertEquals("[false, false]", heard.toString());
	}
}
