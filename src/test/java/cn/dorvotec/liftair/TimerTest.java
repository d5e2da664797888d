/*
 * Tests of the timer page. Each weekday row's times are picked, shown, saved as "h:m-h:m" and
 * written to that day's register. That register holds the on and off times in tens of minutes, on
 * in the high byte and off in the low byte. A set also writes the controller's clock, and a query
 * shows the saved times in a toast. The on/off timer must be enabled before its pickers open; once
 * set, it writes the on time, off time and current minute of the day to 0x30 to 0x32, and pressing
 * it while on writes zeros.
 */
package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimerTest extends ControllerTestBase {

	private TextView text(int id) {
		return main.findViewById(id);
	}

	@Test
	public void weeklyTimerIsPickedSavedWrittenAndQueriedForEveryDay() {
		String[] days = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };
		// Monday to Saturday are 0x50 to 0x55; Sunday is 0x4F.
		int[] registers = { 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x4F };
		start();
		click("定时");
		for (int d = 0; d < days.length; d++) {
			int on = main.getResources().getIdentifier("timer_" + days[d] + "_time_on", "id", main.getPackageName());
			int off = main.getResources().getIdentifier("timer_" + days[d] + "_time_off", "id", main.getPackageName());
			int hour = 6 + d;
			pick(text(on), hour, 21);
			pick(text(off), 21, 0);
			// A picked minute of 21 is shown as 30.
			assertEquals(String.format("%02d:30", hour), text(on).getText().toString());
			assertEquals("21:00", text(off).getText().toString());

			View row = (View) text(on).getParent();
			click(row, "设置");
			assertEquals(hour + ":30-21:0", prefs().getString(days[d].toUpperCase(), null));
			// 6:30 is 390 minutes, or 39 tens; 21:00 is 126 tens, so Monday's register is 39 << 8
			// | 126.
			awaitRegister(registers[d], (hour * 6 + 3) << 8 | 126);

			click(row, "查询");
			String shown = "定时开=" + hour + ":30;定时关=21:0";
			await(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(R.drawable.timer_switch_close, background(main.findViewById(R.id.timer_switch)));

		// a day's set also writes the controller's clock: day of week, then minutes of the day
		Calendar now = Calendar.getInstance();
		ReflectionHelpers.callInstanceMethod(main, "updateServerCurrentTime");
		// DAY_OF_WEEK runs from 1 for Sunday, so the register holds 0 for Sunday.
		awaitRegister(0x4C, now.get(Calendar.DAY_OF_WEEK) - 1);
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// One minute either way is allowed, wrapping at midnight: a register of 0 read at 23:59
		// gives (0 − 1439 + 1440) % 1440 = 1.
		assertTrue((controller.registers.get(0x4D) - minutes + 1440) % 1440 <= 1);
	}

	@Test
	public void onOffTimerIsEnabledPickedAndWritten() {
		start();
		click("定时");
		click("定时使能");
		assertEquals(R.drawable.timer_switch_open, background(main.findViewById(R.id.tv_set_timer_on_btn)));
		awaitImage(R.id.switch_wifi_conn, R.drawable.switch_wifi_conn_on);

		click("无");
		// Item 2 of the cycle list is "每天".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("每天", text(R.id.tv_set_timer_cycle).getText().toString());

		text(R.id.tv_set_timer_on).performClick();
		ShadowTimePickerDialog picker = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
		// An unset on time opens the picker at 7:00, and an unset off time at 21.
		assertEquals(7, picker.getHourOfDay());
		assertEquals(0, picker.getMinute());
		pick(text(R.id.tv_set_timer_on), 8, 5);
		text(R.id.tv_set_timer_off).performClick();
		assertEquals(21, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		pick(text(R.id.tv_set_timer_off), 22, 30);
		// Times are shown without zero padding.
		assertEquals("8:5", text(R.id.tv_set_timer_on).getText().toString());

		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		click("定时开");
		// 22:30 is 135 tens of minutes; 8:05 is 48.5 tens, written as 48.
		awaitRegister(0x31, 135);
		assertEquals(48, (int) controller.registers.get(0x30));
		assertTrue((controller.registers.get(0x32) - now + 1440) % 1440 <= 1);
		assertTrue(prefs().getBoolean("timer.on", false));
		assertEquals("22:30", prefs().getString("timer.off.set", null));

		click("定时关");
		assertEquals(R.drawable.timer_switch_open, background(main.findViewById(R.id.tv_set_timer_off_btn)));
		assertTrue(prefs().getBoolean("timer.off", false));
	}

	@Test
	public void onOffTimerRefusesUnsetTimesAndSwitchesOff() {
		start();
		click("定时");
		text(R.id.tv_set_timer_on).performClick();
		// Before "定时使能", tapping the on time opens no picker.
		assertNull(ShadowDialog.getLatestDialog());
		click("定时开");
		assertEquals("无效的时间值", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("timer.on", false));

		controller.registers.put(0x30, 9);
		controller.registers.put(0x31, 9);
		// With the on timer saved as on, pressing "定时开" switches it off: both registers are
		// written 0 and the saved flag is cleared.
		prefs().edit().putBoolean("timer.on", true).commit();
		text(R.id.tv_set_timer_on).setText("8:00");
		text(R.id.tv_set_timer_off).setText("9:00");
		click("定时开");
		awaitRegister(0x31, 0);
		assertEquals(0, (int) controller.registers.get(0x30));
		assertEquals(R.drawable.timer_switch_close, background(main.findViewById(R.id.tv_set_timer_on_btn)));
		assertFalse(prefs().getBoolean("timer.on", true));
	}
}
