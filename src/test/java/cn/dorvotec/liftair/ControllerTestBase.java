package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import device.WifiController;

/**
 * Runs the app as its users do, from LauncherActivity on, against the controller stand-in on this
 * machine, and closes both after each test.
 */
public abstract class ControllerTestBase {
	protected WifiController controller;
	protected MainActivity main;

	/** Start values of the stand-in, as key=value. */
	protected String[] controllerValues() {
		return new String[0];
	}

	@Before
	public void startController() throws Exception {
		controller = new WifiController(502, controllerValues());
		RuntimeEnvironment.getApplication().getSharedPreferences("params", Context.MODE_PRIVATE).edit()
				.putString("server.ip", "127.0.0.1").commit();
	}

	@After
	public void stopController() throws Exception {
		if (main != null) {
			((TcpClient) ReflectionHelpers.getField(main, "client")).disConnect();
		}
		controller.close();
	}

	/** LauncherActivity, and after 3 s the MainActivity that it opens, linked to the stand-in. */
	protected MainActivity start() {
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		advance(3000);
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.get().isFinishing());
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		await(() -> field("isConnected"));
		return main;
	}

	protected <T> T field(String name) {
		return ReflectionHelpers.getField(main, name);
	}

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
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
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
