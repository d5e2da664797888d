/*
 * Tests of the protocol layer without the UI. Modbus.packageData builds ASCII frames, ':' then hex
 * then the LRC then CRLF. TcpClient connects, sends and reports through a Handler. The private
 * handler records every message as "what=arg1", so a test can check the order in which TcpClient
 * reports. processResponse checks a reply against its request and routes each register to a
 * message, and the Tools and DateTimeUtils helpers shift a fault time by the controller's clock
 * offset.
 */
package cn.dorvotec.liftair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dorvotec.liftair.utils.DateTimeUtils;
import cn.dorvotec.liftair.utils.Tools;

import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest extends ControllerTestBase {
	/** The handler messages as "what=arg1", in the order that they arrive. */
	private final List<String> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what + "=" + msg.arg1);
		}
	};

	/**
	 * Takes ints so that bytes over 0x7F can be written plainly, narrowing each to a byte before
	 * framing.
	 */
	private static String frame(int... bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = (byte) bytes[i];
		}
		return new String(Modbus.packageData(data));
	}

	@Test
	public void modbusAsciiFramesCarryTheirLrc() {
		// LRC is the two's complement of the byte sum: 01+03+00+14+00+02 = 0x1A, and its negation
		// is 0xE6.
		assertEquals(":010300140002E6\r\n", frame(0x01, 0x03, 0x00, 0x14, 0x00, 0x02));
		// With no bytes the sum is 0, so the LRC is 00.
		assertEquals(":00\r\n", frame());
		assertEquals((byte) 0xFC, Modbus.LRC(new byte[] { 0x01, 0x03 }));
		assertEquals("0AEF", Modbus.byte2HexStr(new byte[] { 0x0A, (byte) 0xEF }));
		assertEquals((byte) 0xEF, Modbus.twoCharsJoinByte('E', 'f'));
		// A non-hex character maps to 0, and lowercase 'f' is read like 'F'.
		assertEquals(0, Modbus.hexCharToValue('x'));
	}

	@Test
	public void tcpClientConnectsSendsParsesRepliesAndDisconnects() {
		controller.registers.put(0x14, 7);
		TcpClient client = new TcpClient("127.0.0.1", 502, handler);
		client.connect();
		// 1=0 reports that the connect succeeded.
		await(() -> messages.contains("1=0"));
		String read = frame(0x01, 0x03, 0x00, 0x14, 0x00, 0x02);
		client.sendRequest(read);
		// A reply to a read of register 0x14 comes as message 16 with the register value in arg1.
		await(() -> messages.contains("16=7"));
		// Function 06 writes one register: 0x012C = 300 into 0x30.
		String write = frame(0x01, 0x06, 0x00, 0x30, 0x01, 0x2C);
		client.sendRequest(write);
		awaitRegister(0x30, 300);
		// each request is written once
		assertEquals(List.of(read.trim().substring(1), write.trim().substring(1)), controller.frames);
		client.disConnect();
		await(() -> messages.contains("3=0"));
		// A clean disconnect sends only 3=0; 2=0 is the failure report.
		assertFalse(messages.contains("2=0"));
		assertFalse(((SocketChannel) ReflectionHelpers.getField(client, "sc")).isOpen());
		assertFalse(((Selector) ReflectionHelpers.getField(client, "selector")).isOpen());
	}

	@Test
	public void tcpClientReportsAFailedConnection() throws Exception {
		controller.close();
		new TcpClient("127.0.0.1", 502, handler).connect();
		await(() -> messages.size() == 2);
		// A refused connect reports failure (2) and then the closed link (3), in that order.
		assertEquals(List.of("2=0", "3=0"), messages);
	}

	@Test
	public void processResponseChecksTheFrameAndRoutesEachRegister() {
		TcpClient client = new TcpClient("127.0.0.1", 502, handler);
		// A read of five registers from 0x28; the reply byte count 0x0A is 5 times 2.
		String readMain = frame(0x01, 0x03, 0x00, 0x28, 0x00, 0x05);
		client.processResponse(readMain,
				frame(0x01, 0x03, 0x0A, 0x01, 0x00, 0x02, 0x06, 0x00, 0x00, 0x00, 0xFD, 0x00, 0x03));
		advance(100);
		// The registers become messages 4, 6, 7, 8 and 9; 0x0206 splits into its high byte 2 and
		// low byte 6, and 0x00FD arrives as 253.
		assertEquals(List.of("4=0", "6=253", "7=2", "8=6", "9=3"), messages);

		messages.clear();
		String readSunday = frame(0x01, 0x03, 0x00, 0x4F, 0x00, 0x02);
		client.processResponse(readSunday, frame(0x01, 0x03, 0x04, 0x2D, 0x7E, 0x00, 0x00));
		// These replies are all rejected with no message: a wrong start character, function 06 for
		// a 03 request, byte count 3 where 4 is due, and a cut-off frame.
		client.processResponse(readSunday, frame(0x01, 0x03, 0x04, 0x2D, 0x7E, 0x00, 0x00).replace(':', ';'));
		client.processResponse(readSunday, frame(0x01, 0x06, 0x04, 0x2D, 0x7E, 0x00, 0x00));
		client.processResponse(readSunday, frame(0x01, 0x03, 0x03, 0x2D, 0x7E, 0x00, 0x00));
		client.processResponse(readSunday, ":01030\r\n");
		// one register: two bytes
		client.processResponse(frame(0x01, 0x03, 0x00, 0x14, 0x00, 0x01), frame(0x01, 0x03, 0x02, 0x00, 0x05));
		advance(100);
		assertEquals(List.of("18=" + (45 << 8 | 126), "16=5"), messages);
	}

	@Test
	public void faultTimeIsShiftedByTheClockOffset() throws Exception {
		// GregorianCalendar months start at 0, so 11 is December; yyMMddHHmm "2612011230" is that
		// day at 12:30.
		assertEquals(new GregorianCalendar(2026, 11, 1, 12, 30).getTime(), Tools.str2Date("2612011230"));
		// A string too short for the pattern ends in a RuntimeException, not null.
		assertThrows(RuntimeException.class, () -> Tools.str2Date("2612"));

		// the controller's clock runs 90 minutes behind the phone's
		String controllerNow = new SimpleDateFormat("yyMMddHHmm").format(new Date(System.currentTimeMillis() - 90 * 60000));
		long fault = Tools.str2Date("2612011230").getTime();
		SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String time : new String[] { Tools.getErrorDate(controllerNow, "2612011230"),
				DateTimeUtils.getErrorTime(controllerNow, "2612011230") }) {
			long at = shown.parse(time).getTime();
			// The fault is shown 90 minutes later; the extra minute allows for the clock minute
			// turning over while the test runs.
			assertTrue(time, at >= fault + 90 * 60000 && at < fault + 92 * 60000);
		}
	}
}
