package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends ControllerTestBase {

	@Test
	public void startRestoresSettingsOpensTheLinkAndPolls() {
		// Mode 6 lights mode_fan and fan_speed 1 shows fan_speed4; the fan image is 5 minus the
		// speed, so speed 2 shows fan_speed3 and speed 3 shows fan_speed2.
		prefs().edit().putInt("mode", 6).putInt("set_temp", 22).putInt("fan_speed", 1).commit();
		start();

		// Starting the app has created the fault catalogue database "atefg" with its seven rows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("atefg").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor faults = db.rawQuery("select strCode from t_faults order by code", null);
		assertEquals(7, faults.getCount());
		faults.close();
		db.close();
		assertEquals(R.drawable.mode_fan_focus, image(main.findViewById(R.id.mode_fan)));
		assertEquals(R.drawable.mode_cold_normal, image(main.findViewById(R.id.mode_cold)));
		assertEquals(R.drawable.set_num2, image(main.findViewById(R.id.set_num1)));
		assertEquals(R.drawable.set_num2, image(main.findViewById(R.id.set_num2)));
		assertEquals(R.drawable.fan_speed4, image(main.findViewById(R.id.fan_speed)));
		assertEquals(View.VISIBLE, visibility(R.id.layout_main));
		for (int page : new int[] { R.id.layout_timer, R.id.layout_status, R.id.layout_param, R.id.layout_fault }) {
			assertEquals(View.GONE, visibility(page));
		}
		assertTrue(polling(10));

		// The first back press only shows the toast; the second, soon after, finishes the
		// activity.
		pressBack(main);
		assertEquals("再按一次就退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
		// Destroying the activity must remove the queued poll and close the link.
		mainController.pause().stop().destroy();
		assertFalse(polling(10));
		await(() -> !(boolean) field("isConnected"));
	}

	@Test
	public void statusPollShowsTheControllerStateEveryFiveSeconds() {
		controller.state.put("statusPower", "1");
		controller.state.put("statusMode", "1");
		controller.state.put("fanRoom", "2");
		controller.state.put("setTemp", "19");
		start();
		// The first poll runs one second after the link opens.
		advance(1000);
		// With no room temperature set, the display shows the digits 2, 5, 3; setTemp "19" shows
		// as set_num1 and set_num9, and statusMode 1 lights mode_auto.
		awaitImage(R.id.show_num1, R.drawable.led2);
		assertEquals(R.drawable.led5, image(main.findViewById(R.id.show_num2)));
		assertEquals(R.drawable.led3, image(main.findViewById(R.id.show_num3)));
		assertEquals(R.drawable.switch_device_on, image(main.findViewById(R.id.switch_device)));
		assertEquals(R.drawable.mode_auto_focus, image(main.findViewById(R.id.mode_auto)));
		assertEquals(R.drawable.mode_fan_normal, image(main.findViewById(R.id.mode_fan)));
		assertEquals(R.drawable.fan_speed3, image(main.findViewById(R.id.fan_speed)));
		assertEquals(R.drawable.set_num1, image(main.findViewById(R.id.set_num1)));
		assertEquals(R.drawable.set_num9, image(main.findViewById(R.id.set_num2)));

		// "187" shows as the digits 1, 8, 7, which appear on the next poll five seconds later.
		controller.state.put("tempRoom", "187");
		advance(5000);
		awaitImage(R.id.show_num3, R.drawable.led7);
		assertEquals(R.drawable.led1, image(main.findViewById(R.id.show_num1)));
	}

	@Test
	public void powerSwitchSendsOnThenOff() {
		start();
		click("开关");
		assertEquals(R.drawable.switch_device_on, image(main.findViewById(R.id.switch_device)));
		awaitState("statusPower", "1");

		advance(1000);
		// The second press switches power off only once a poll has reported the device on.
		await(() -> field("isDeviceOpened"));
		click("开关");
		assertEquals(R.drawable.switch_device_off, image(main.findViewById(R.id.switch_device)));
		awaitState("statusPower", "2");
	}

	@Test
	public void modeCyclesColdFanAuto() {
		start();
		// From the default mode, presses go to 6, then 1, then 2, with each value saved and sent.
		click("模式");
		assertEquals(6, prefs().getInt("mode", 0));
		awaitState("statusMode", "6");
		click("模式");
		assertEquals(1, prefs().getInt("mode", 0));
		awaitState("statusMode", "1");
		click("模式");
		awaitState("statusMode", "2");
	}

	@Test
	public void setTemperatureIsShownSavedAndSent() {
		start();
		// The default set temperature is 25, so one press gives 26, drawn as set_num2 and
		// set_num6.
		click("温度+");
		assertEquals(R.drawable.set_num2, image(main.findViewById(R.id.set_num1)));
		assertEquals(R.drawable.set_num6, image(main.findViewById(R.id.set_num2)));
		assertEquals(26, prefs().getInt("set_temp", 0));
		awaitState("setTemp", "26");
		click("温度-");
		awaitState("setTemp", "25");
		click("温度-");
		assertEquals(24, prefs().getInt("set_temp", 0));
		awaitState("setTemp", "24");
	}

	@Test
	public void fanSpeedIsShownSavedAndSent() {
		start();
		// The default fan speed is 3 and "风速+" lowers the number: 3 to 2, then 2 to 1.
		click("风速+");
		assertEquals(R.drawable.fan_speed3, image(main.findViewById(R.id.fan_speed)));
		assertEquals(2, prefs().getInt("fan_speed", 0));
		awaitState("fanRoom", "2");
		click("风速+");
		assertEquals(1, prefs().getInt("fan_speed", 0));
		awaitState("fanRoom", "1");
		click("风速-");
		assertEquals(R.drawable.fan_speed3, image(main.findViewById(R.id.fan_speed)));
		assertEquals(2, prefs().getInt("fan_speed", 0));
		awaitState("fanRoom", "2");
	}

	@Test
	public void upperBoundsSendNothing() {
		// 30 and 1 are the upper ends, so the presses do nothing and requestCode stays 0.
		prefs().edit().putInt("set_temp", 30).putInt("fan_speed", 1).commit();
		start();
		click("温度+");
		click("风速+");
		assertEquals(0, (int) field("requestCode"));
		assertEquals(30, prefs().getInt("set_temp", 0));
		assertEquals(R.drawable.set_num0, image(main.findViewById(R.id.set_num2)));
		assertEquals(R.drawable.fan_speed4, image(main.findViewById(R.id.fan_speed)));
	}

	@Test
	public void lowerBoundsSendNothing() {
		// 17 and 3 are the lower ends.
		prefs().edit().putInt("set_temp", 17).putInt("fan_speed", 3).commit();
		start();
		click("温度-");
		click("风速-");
		assertEquals(0, (int) field("requestCode"));
		assertEquals(17, prefs().getInt("set_temp", 0));
		assertEquals(R.drawable.fan_speed2, image(main.findViewById(R.id.fan_speed)));
	}

	@Test
	public void linkSwitchClosesAndOpensTheLinkAndTheImageFollowsReplies() throws Exception {
		start();
		click("连接");
		await(() -> !(boolean) field("isConnected"));
		click("连接");
		await(() -> field("isConnected"));

		advance(1000);
		awaitImage(R.id.switch_wifi_conn, R.drawable.switch_wifi_conn_on);
		controller.close();
		advance(5000);
		awaitImage(R.id.switch_wifi_conn, R.drawable.switch_wifi_conn_off);
	}

	@Test
	public void pagesStopTheMainPollUntilReturn() {
		start();
		// Each button shows only its own page, hides the main page and stops poll 10; "返回" brings
		// both back.
		String[] buttons = { "定时", "状态", "参数" };
		int[] pages = { R.id.layout_timer, R.id.layout_status, R.id.layout_param };
		for (int i = 0; i < pages.length; i++) {
			click(buttons[i]);
			for (int page : pages) {
				assertEquals(page == pages[i] ? View.VISIBLE : View.GONE, visibility(page));
			}
			assertEquals(View.GONE, visibility(R.id.layout_main));
			assertFalse(polling(10));
			click("返回");
			assertEquals(View.VISIBLE, visibility(R.id.layout_main));
			assertEquals(View.GONE, visibility(pages[i]));
			assertTrue(polling(10));
		}
	}

	@Test
	public void statusQueriesShowTheReplyField() {
		start();
		click("状态");
		String[][] queries = { { "蒸发温度", "蒸发温度: 8℃" }, { "冷凝温度", "冷凝温度: 45℃" }, { "运行状态", "运行状态: 待机中" },
				{ "滤网时间", "滤网使用时间: 120h" }, { "加速度值", "加速度值: 2.5 m/s^2" }, { "节能状态", "节能状态: 无效" } };
		for (String[] query : queries) {
			click(query[0]);
			awaitText(R.id.tv_status_show_value, query[1]);
		}
	}

	@Test
	public void compressorStateIsReadOverModbus() {
		// Register 0x14 is read with a Modbus read, and its raw value is shown.
		controller.registers.put(0x14, 3);
		start();
		click("状态");
		click("压缩机状态");
		awaitText(R.id.tv_status_show_value, "压缩机状态: 3");
	}
}
