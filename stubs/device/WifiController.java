/*
 * Stand-in for the lift air conditioner's Wi-Fi controller, the device that the app drives; not
 * its firmware. It holds a plain state and answers the app's two protocols on one port of
 * 127.0.0.1 (502 unless given), telling each connection apart by its first byte: "G" is one HTTP
 * GET, answered by a JSON object and closed; ":" is a Modbus ASCII link, one frame per CR LF.
 * Start values come as key=value arguments: state fields by name, registers by number.
 *
 * Run: java stubs/device/WifiController.java [port] [key=value ...]
 */
package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiController {
	private static final String[] MAIN = { "statusPower", "tempRoom", "statusMode", "fanRoom", "setTemp" };
	private static final String[] PARAMS = { "paraAutoSave", "paraSaveTime", "paraAcc", "paraEvap", "paraFilter",
			"wifiName" };
	/** The fields that each request code answers with. */
	private static final Map<String, String[]> REPLIES = Map.of("01", MAIN, "06", MAIN, "04", PARAMS, "08", PARAMS,
			"03", new String[] { "tempEvap", "tempCond", "statusRun", "statusFilter", "statusAcc", "statusAutoSave" },
			"05", new String[] { "time", "errCode", "errTime" });
	/** The request=06 parameters and the field that each one sets. */
	private static final Map<String, String> SETTERS = Map.of("setOnOff", "statusPower", "setMode", "statusMode",
			"setTemp", "setTemp", "setFan", "fanRoom");
	private static final String[] DEFAULTS = { "statusPower=2", "tempRoom=253", "statusMode=2", "fanRoom=3",
			"setTemp=25", "tempEvap=8", "tempCond=45", "statusRun=0", "statusFilter=120", "statusAcc=2.5",
			"statusAutoSave=0", "paraAutoSave=0", "paraSaveTime=10", "paraAcc=3", "paraEvap=5", "paraFilter=0",
			"wifiName=LIFTAIR", "errCode=E0" };

	public final Map<String, String> state = new ConcurrentHashMap<>();
	public final Map<Integer, Integer> registers = new ConcurrentHashMap<>();
	/** Every Modbus frame received, as its hex digits, in the order of arrival. */
	public final List<String> frames = new CopyOnWriteArrayList<>();
	private final Set<Socket> links = ConcurrentHashMap.newKeySet();
	private final ServerSocket server = new ServerSocket();
	private final Thread acceptor = new Thread(this::accept);
	private volatile boolean closing;

	public WifiController(int port, String... values) throws IOException {
		state.put("errTime", now());
		for (String value : DEFAULTS) {
			set(value);
		}
		for (String value : values) {
			set(value);
		}
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		acceptor.start();
	}

	public static void main(String[] args) throws IOException {
		boolean port = args.length > 0 && args[0].matches("\\d+");
		new WifiController(port ? Integer.parseInt(args[0]) : 502, Arrays.copyOfRange(args, port ? 1 : 0, args.length));
		System.out.println("controller stand-in on 127.0.0.1:" + (port ? args[0] : "502"));
	}

	/**
	 * Stops listening and closes every open link. A thread in accept() holds the port open until it
	 * leaves the call, so this waits for it; a link accepted after closing began is not served.
	 */
	public void close() throws IOException, InterruptedException {
		closing = true;
		server.close();
		acceptor.join();
		for (Socket link : links) {
			link.close();
		}
	}

	private void set(String keyValue) {
		String[] kv = keyValue.split("=", 2);
		if (kv[0].matches("\\d+")) {
			registers.put(Integer.parseInt(kv[0]), Integer.parseInt(kv[1]));
		} else {
			state.put(kv[0], kv[1]);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyMMddHHmm").format(new Date());
	}

	private void accept() {
		try {
			while (true) {
				Socket link = server.accept();
				links.add(link);
				if (!closing) {
					new Thread(() -> serve(link)).start();
				}
			}
		} catch (IOException closed) {
			// close() ends the loop
		}
	}

	private void serve(Socket link) {
		try (Socket s = link) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			int first = in.read();
			if (first == 'G') {
				String requestLine = in.readLine();
				for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
					// the headers are read and left unused
				}
				byte[] body = http(requestLine).getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
						+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(body);
			} else if (first == ':') {
				for (String frame = in.readLine(); frame != null; frame = in.readLine()) {
					String hex = frame.replace(":", "");
					frames.add(hex);
					out.write(modbus(hex).getBytes(StandardCharsets.US_ASCII));
				}
			}
		} catch (IOException e) {
			// the link was closed
		} finally {
			links.remove(link);
		}
	}

	/** Applies one GET's query to the state and returns the fields that its request code answers. */
	private String http(String requestLine) {
		String query = requestLine.replaceFirst("^[^?]*\\??", "").replaceFirst(" .*", "");
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String code = params.remove("request");
		if ("06".equals(code)) {
			params.forEach((k, v) -> state.put(SETTERS.getOrDefault(k, k), v));
		} else if ("08".equals(code)) {
			state.putAll(params);
		}
		StringBuilder json = new StringBuilder();
		for (String field : REPLIES.getOrDefault(code, new String[0])) {
			String value = "time".equals(field) ? now() : state.get(field);
			json.append(json.length() == 0 ? "{" : ",").append('"').append(field).append("\":\"")
					.append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.length() == 0 ? "{}" : json.append('}').toString();
	}

	/** Answers one frame, given as its hex digits with the LRC last. */
	private String modbus(String hex) {
		// No LRC or slave address is checked here, so every frame gets a reply; a Modbus ASCII
		// device discards a frame whose LRC fails and answers no address but its own.
		int[] b = new int[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		int address = b[2] << 8 | b[3];
		int[] reply;
		if (b[1] == 0x03) {
			// Any count is answered here, 0 included; a Modbus device answers a count outside 1 to
			// 125 with exception 3.
			int count = b[5];
			reply = new int[3 + 2 * count];
			reply[0] = b[0];
			reply[1] = b[1];
			reply[2] = 2 * count;
			for (int i = 0; i < count; i++) {
				int value = registers.getOrDefault(address + i, 0);
				reply[3 + 2 * i] = value >> 8;
				reply[4 + 2 * i] = value & 0xFF;
			}
		} else if (b[1] == 0x06) {
			registers.put(address, b[4] << 8 | b[5]);
			reply = Arrays.copyOf(b, 6);
		} else if (b[1] == 0x10 && b[6] == 2 * b[5] && b.length == 8 + b[6]) {
			// the registers that the frame carries, between its byte count and its LRC
			for (int i = 7; i + 2 < b.length; i += 2) {
				registers.put(address + (i - 7) / 2, b[i] << 8 | b[i + 1]);
			}
			reply = Arrays.copyOf(b, 6);
		} else {
			// an unknown function (1), or a 0x10 write whose counts disagree with its data (3)
			reply = new int[] { b[0], b[1] | 0x80, b[1] == 0x10 ? 3 : 1 };
		}
		StringBuilder frame = new StringBuilder(":");
		int lrc = 0;
		for (int value : reply) {
			frame.append(String.format("%02X", value));
			lrc += value;
		}
		return frame.append(String.format("%02X", -lrc & 0xFF)).append("\r\n").toString();
	}
}
