/*
 * Tests of the fault list and the parameter page. The fault list polls with message 17, adds a row
 * only for a fault time not seen before, looks up each code's description in the catalogue and
 * shows the fault time shifted by the clock offset. The parameter page reads a value into the
 * input hint, refuses empty, unselected or non-integer input with a toast before any request goes
 * out (requestCode 8), and its dialogs write values straight to registers. The row helpers build
 * each list row from the adapter rather than from the screen.
 */
package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParamFaultTest extends ControllerTestBase {

	private String row(int position, int id) {
		ListView list = main.getListView();
		// getView with no recycled view builds a fresh row, so this works even if the ListView has
		// not laid out its rows.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private int rows() {
		return main.getListView().getAdapter().getCount();
	}

	private EditText input() {
		return main.findViewById(R.id.param_input);
	}

	@Test
	public void faultListPollsShowsRowsAndClears() throws Exception {
		controller.state.put("errCode", "E3");
		controller.state.put("errTime", "2612011230");
		start();
		click("状态");
		click("故障列表");
		assertEquals(View.VISIBLE, visibility(R.id.layout_fault));
		assertEquals(View.GONE, visibility(R.id.layout_status));
		await(() -> rows() == 1);
		assertEquals("1", row(0, R.id.tv_fault_num));
		assertEquals("E3", row(0, R.id.tv_fault_code));
		assertEquals("冷凝温度超温保护", row(0, R.id.tv_fault_desc));
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row(0, R.id.tv_fault_time)).getTime();
		long fault = new SimpleDateFormat("yyMMddHHmm").parse("2612011230").getTime();
		assertTrue(shown >= fault && shown < fault + 120000);

		// the same fault again adds no row; a new one does
		advance(5000);
		// requestCode 0 means the poll's reply has been handled, so the row count below reflects a
		// repeated fault.
		await(() -> (int) field("requestCode") == 0);
		assertEquals(1, rows());
		// A new fault time on the same code E3 counts as a new fault and adds a second row.
		controller.state.put("errTime", "2612011300");
		click("刷新");
		await(() -> rows() == 2);
		assertEquals("E3", row(1, R.id.tv_fault_code));
		click("清除");
		assertEquals(0, rows());
		// Clearing empties the list and also stops the fault poll.
		assertFalse(polling(17));
		click("返回");
		assertEquals(View.VISIBLE, visibility(R.id.layout_status));
		assertEquals(View.GONE, visibility(R.id.layout_fault));
	}

	@Test
	public void noFaultAddsNoRowAndAnUnknownCodeHasNoDescription() {
		start();
		click("状态");
		click("故障列表");
		awaitImage(R.id.switch_wifi_conn, R.drawable.switch_wifi_conn_on);
		assertEquals(0, rows());
		controller.state.put("errCode", "E9");
		click("刷新");
		await(() -> rows() == 1);
		assertEquals("E9", row(0, R.id.tv_fault_code));
		// E9 is not in the E1 to E7 catalogue, so its description is empty.
		assertEquals("", row(0, R.id.tv_fault_desc));
	}

	@Test
	public void parametersAreReadIntoTheHintAndSet() {
		start();
		click("参数");
		click("节能时间");
		await(() -> "10".equals(input().getHint().toString()));
		input().setText("15");
		click("设置");
		awaitState("paraSaveTime", "15");

		click("WIFI");
		awaitText(R.id.tv_param_show1, "当前WIFI热点名称: LIFTAIR");
		// A WiFi name may hold a space and is sent unchanged.
		input().setText("LIFT 2");
		click("设置");
		awaitState("wifiName", "LIFT 2");
		click("重置");
		assertEquals("", input().getText().toString());
	}

	@Test
	public void parameterInputIsRefusedWhenEmptyUnselectedOrNotAnInteger() {
		start();
		click("参数");
		// With empty input the check fails before the parameter choice is looked at.
		click("设置");
		assertEquals("输入无效", ShadowToast.getTextOfLatestToast());
		assertNotEquals(8, (int) field("requestCode"));
		input().setText("5");
		click("设置");
		assertEquals("请选择需要设置的参数", ShadowToast.getTextOfLatestToast());
		assertNotEquals(8, (int) field("requestCode"));
		click("加速度差");
		input().setText("5.5");
		click("设置");
		assertEquals("输入错误: 请输入整数", ShadowToast.getTextOfLatestToast());
		assertNotEquals(8, (int) field("requestCode"));
	}

	@Test
	public void parameterDialogsWriteTheirRegisters() {
		String[] buttons = { "加速度差(N/KG)", "节能时间(min)", "节能选择", "达温开关", "清洗滤网(h)", "压缩机延时时间(min)" };
		// The registers that the six dialogs write, in the order of the buttons.
		int[] registers = { 0x0D, 0x2D, 0x32, 0x31, 0x3F, 0x49 };
		start();
		click("参数");
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("" + (300 + i));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			awaitRegister(registers[i], 300 + i);
		}
		click(buttons[0]);
		// Empty dialog input is refused with a toast once the dialog closes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "输入错误，数据无效".equals(ShadowToast.getTextOfLatestToast()));
	}
}
