package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends ControllerTestBase {

	@Test
	public void statusPollShowsTheControllerState() {
		start();
		advance(1000);
		awaitImage(R.id.show_num1, R.drawable.led2);
		assertEquals(R.drawable.led5, image(main.findViewById(R.id.show_num2)));
	}
}
