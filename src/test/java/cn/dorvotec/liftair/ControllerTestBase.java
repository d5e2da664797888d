package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import device.WifiController;

/**
 * Runs the app as its users do, from LauncherActivity on, against the controller stand-in on this
 * machine, and closes both after each test.
 */
public abstract class ControllerTestBase {
	protected WifiController controller;
	protected MainActivity main;
	protected ActivityController<MainActivity> mainController;

	@Before
	public void startController() throws Exception {
		controller = new WifiController(502);
		// commit rather than apply, so the address is written before any activity reads it.
		prefs().edit().putString("server.ip", "127.0.0.1").commit();
	}

	@After
	public void stopController() throws Exception {
		// main is null when a test never called start(); then there is no client to close.
		if (main != null) {
			((TcpClient) field("client")).disConnect();
		}
		controller.close();
	}

	/** LauncherActivity, and after 3 s the MainActivity that it opens, linked to the stand-in. */
	protected MainActivity start() {
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		// The splash opens MainActivity only after 3000 ms of looper time, so a shorter advance
		// leaves no started intent.
		advance(3000);
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.get().isFinishing());
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = mainController.get();
		// The connect finishes on another thread, so start() returns only once MainActivity
		// reports the link open.
		await(() -> field("isConnected"));
		return main;
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("params", Context.MODE_PRIVATE);
	}

	protected void click(String text) {
		click(main.getWindow().getDecorView(), text);
	}

	/** Clicks the shown view under root with this word, or the clickable view that holds it. */
	protected static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull(text, view);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Hidden subtrees are skipped whole; pages that share labels such as "返回" or "设置" would
		// otherwise match the wrong button.
		if (!view.isShown()) {
			return null;
		}
		// The text must match exactly, so "加速度差" does not match a view labelled "加速度差(N/KG)".
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Opens the time picker behind a view and picks a time in it. */
	protected static void pick(View view, int hour, int minute) {
		view.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	protected int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	/**
	 * True while a message with this what is queued on MainActivity's handler, which is how the
	 * tests see whether a poll is scheduled (10 for the main page, 17 for the fault list).
	 */
	protected boolean polling(int what) {
		return ((Handler) field("handler")).hasMessages(what);
	}

	protected <T> T field(String name) {
		return ReflectionHelpers.getField(main, name);
	}

	/**
	 * Moves the main looper's clock ahead, running every task posted within that time, such as the
	 * splash delay or the 5-second polls.
	 */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, as replies come in from other threads. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static int image(ImageView view) {
		// A view with no drawable yields 0, which never equals a real resource id.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	protected static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected void awaitText(int viewId, String text) {
		await(() -> text.equals(((TextView) main.findViewById(viewId)).getText().toString()));
	}

	protected void awaitImage(int viewId, int drawableId) {
		await(() -> image(main.findViewById(viewId)) == drawableId);
	}

	protected void awaitState(String key, String value) {
		await(() -> value.equals(controller.state.get(key)));
	}

	protected void awaitRegister(int address, int value) {
		await(() -> controller.registers.getOrDefault(address, -1) == value);
	}
}
