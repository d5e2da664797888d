/*
 * Tests of the smaller screens and helpers. The splash opens MainActivity after three seconds
 * unless two back presses end it first. Help opens HelpLookupActivity, the parameter screen opens
 * dimmed and the password screen closes with either button. The circle layout places its children
 * around a central display, and the fault catalogue holds E1 to E7.
 */
package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ControllerTestBase {

	@Test
	public void splashOpensMainAfterThreeSecondsAndBackTwiceExits() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		TextView splash = (TextView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(launcher.getString(R.string.app_name), splash.getText().toString());
		// At 2900 ms nothing has started; the launch happens by 3000 ms.
		advance(2900);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		advance(100);
		assertEquals(MainActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		ActivityController<LauncherActivity> exiting = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity second = exiting.get();
		pressBack(second);
		assertEquals("再按一次就退出应用", ShadowToast.getTextOfLatestToast());
		// After two seconds the first press has expired, so the next press counts as a first press
		// again and shows the toast anew.
		advance(2000);
		ShadowToast.reset();
		pressBack(second);
		assertEquals("再按一次就退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		pressBack(second);
		assertTrue(second.isFinishing());
		exiting.pause().stop().destroy();
		// The finished launcher's delayed start of MainActivity never runs.
		advance(3000);
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void helpOpensHelpLookup() {
		start();
		click("状态");
		click("帮助");
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpLookupActivity.class.getName(), help.getComponent().getClassName());
		HelpLookupActivity activity = Robolectric.buildActivity(HelpLookupActivity.class, help).setup().get();
		assertTrue(activity.findViewById(R.id.pdfView).isShown());
	}

	@Test
	public void paramSetScreenOpensDimmed() {
		ParamSetActivity activity = Robolectric.buildActivity(ParamSetActivity.class).setup().get();
		// The dimming comes from a background alpha below fully opaque (255).
		assertTrue(activity.findViewById(R.id.ll_activity_param_set).getBackground().getAlpha() < 255);
	}

	@Test
	public void passwordScreenClosesWithEitherButton() {
		for (String button : new String[] { "取消", "确定" }) {
			PwdCheckActivity activity = Robolectric.buildActivity(PwdCheckActivity.class).setup().get();
			click(activity.getWindow().getDecorView(), button);
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void circleLayoutRingsTheControlsAroundTheDisplay() {
		start();
		ViewGroup circle = (ViewGroup) ((ViewGroup) main.findViewById(R.id.layout_main)).getChildAt(0);
		int width = main.getResources().getDisplayMetrics().widthPixels;
		// The display side is 90% of the screen width, halved. For example, width 480 gives (480 −
		// 48) / 2 = 216, so the centre child starts at 500 − 108 = 392.
		int display = (int) (width - width * 0.1) / 2;
		circle.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		circle.layout(0, 0, 1000, 800);

		View center = circle.getChildAt(0);
		assertEquals(500 - display / 2, center.getLeft());
		assertEquals(400 - display / 2, center.getTop());
		// Children 1, 2, 4 and 7 overlap the display's left, right, top and bottom edges by 30 px,
		// while 3 and 8 just touch its top and bottom.
		assertEquals(center.getLeft() + 30, circle.getChildAt(1).getRight());
		assertEquals(center.getRight() - 30, circle.getChildAt(2).getLeft());
		assertEquals(center.getTop() + 30, circle.getChildAt(4).getBottom());
		assertEquals(center.getBottom() - 30, circle.getChildAt(7).getTop());
		assertEquals(center.getTop(), circle.getChildAt(3).getBottom());
		assertEquals(center.getBottom(), circle.getChildAt(8).getTop());
		// Child 9 ends at the vertical centre, with 10 to its left and 11 to its right; 12 starts
		// below a quarter of the display above centre.
		assertEquals(400, circle.getChildAt(9).getBottom());
		assertTrue(circle.getChildAt(10).getRight() <= circle.getChildAt(9).getLeft());
		assertTrue(circle.getChildAt(9).getRight() <= circle.getChildAt(11).getLeft());
		assertTrue(circle.getChildAt(12).getTop() > 400 - display / 4);

		// With AT_MOST specs the layout still takes all the room it is offered.
		circle.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
		assertEquals(1000, circle.getMeasuredWidth());
		assertEquals(800, circle.getMeasuredHeight());
	}

	@Test
	public void faultCatalogueHoldsE1ToE7() {
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor rows = helper.getReadableDatabase().rawQuery("select code, strCode, desc from t_faults order by code", null);
		assertEquals(7, rows.getCount());
		while (rows.moveToNext()) {
			// Code n is at position n − 1, and its strCode is "E" + n.
			assertEquals(rows.getPosition() + 1, rows.getInt(0));
			assertEquals("E" + rows.getInt(0), rows.getString(1));
			assertFalse(rows.getString(2).isEmpty());
		}
		rows.moveToFirst();
		assertEquals("制冷系统低压保护", rows.getString(2));
		rows.close();
		helper.close();
	}
}
