/*
 * Keeps one TCP connection on a background thread and uses it to exchange text frames that start
 * with ':' and end with CR LF, encoded as UTF-8. sendRequest only stores the string and marks it
 * pending under the object's lock. The thread started by connect picks it up, drains stale input,
 * writes the request, waits for a reply through a Selector and hands the pair to processResponse.
 * processResponse checks framing and matching header characters, decodes register values for
 * function code 3, and reports them, like connection events, only as Handler messages. connect
 * must run before stored requests are sent, and disConnect ends the loop.
 */
package cn.dorvotec.liftair;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class TcpClient {
	
	private static final int TIME_OUT_CONNECT = 5000; // 5 seconds to connect
	//:(address)(function code)(data)LRC(CR)(LF) 至少13个字符, 9个字节
	public static int CMD_MIN_LEN = 13; // 13 characters
	private Selector selector = null;
	private SocketChannel sc = null;
	private Charset charset = null;

	private boolean isRunning = true;// 系统标志
	/**
	 * Starts true, so the loop sends nothing until sendRequest clears it; the loop sets it true
	 * again before sending, so each stored request goes out in one pass.
	 */
	private boolean isSent = true;
	/**
	 * Holds the latest string from sendRequest and is not cleared after sending; a newer call made
	 * before the loop reaches it replaces it unsent.
	 */
	private String request = "";

	// server ip and port
	private String serverHostIp = "";
	private int serverTcpPort = 0;

	/**
	 * Only output path: connection events and every decoded value are posted here, and the posting
	 * happens from the socket thread.
	 */
	private Handler handler = null;

	public TcpClient(String serverHostIp, int serverTcpPort, Handler handler) {
		this.serverHostIp = serverHostIp;
		this.serverTcpPort = serverTcpPort;
		this.handler = handler;
		this.charset = Charset.forName("utf-8");
	}

	// connect server
	public void connect() {
		// All socket work runs on this thread. Any exception sends 2 and finally always closes the
		// link and sends 3, so a failure yields 2 then 3.
		new Thread() {
			public void run() {
				try {
					// Connects in blocking mode with the timeout, then switches to non-blocking
					// before register, as NIO requires for a selector registration; replies are
					// then awaited in select.
					selector = Selector.open();
					sc = SocketChannel.open();
					sc.socket().connect(
							new InetSocketAddress(serverHostIp, serverTcpPort),
							TIME_OUT_CONNECT);
					sc.configureBlocking(false);
					sc.register(selector, SelectionKey.OP_READ);
					handler.sendEmptyMessage(MSG.SUCCESS_CONNECT_SERVER);
					isRunning = true;

					while (isRunning) {
						// The lock is held for the whole pass, including up to three one-second
						// selects in sendRequest0, so a concurrent sendRequest waits until the
						// pass ends.
						synchronized (TcpClient.this) {
							// With nothing pending, the lock is released and the loop goes
							// straight back to check again.
							if (isSent) {
								continue;
							}
							isSent = true;

							// 先读，丢弃上一次读到的内容
							ByteBuffer buff = ByteBuffer.allocate(256);
							buff.clear();
							// In non-blocking mode this returns at once with whatever is queued,
							// at most 256 bytes, so late bytes of an earlier reply are not taken
							// as the next response.
							sc.read(buff);
							buff.flip();
							
							// The request field is read while the lock is still held, so it cannot
							// change between sending and parsing.
							String response = sendRequest0(request);
							Log.e("DEBUG", "request-->" + request);
							Log.e("DEBUG", "response-->" + response);
							if (response != null && !response.isEmpty()) {
								processResponse(request, response);
							}
						}
					}

				} catch (Exception e) {
					// Reached by a failed or timed-out connect, or by any exception thrown later
					// in the loop, including one from processResponse.
					handler.sendEmptyMessage(MSG.FAIL_CONNECT_SERVER);// connect fail
				}finally{
					// The selector and the socket are closed before 3 is sent.
					try {
						selector.close();
						sc.close();
					} catch (Exception e) {
					}
					handler.sendEmptyMessage(MSG.DIS_CONNECT_SERVER);// disconnect
				}
			}
		}.start();
	}

	// 关闭连接
	public void disConnect() {
		// Only stops the loop after its current pass; the thread then closes the link and sends 3.
		isRunning = false;
	}

	// send request&receive response
	public void sendRequest(String request) {
		// Null or empty strings are ignored and leave any pending request in place.
		if (request != null && !request.isEmpty()) {
			synchronized (this) {
				this.request = request;
				isSent = false;
			}
		}
	}

	/**
	 * Writes the request and waits for data up to three times in all, and the first round that
	 * yields any text ends the loop. Because each round writes again, a reply slower than one
	 * second can leave the device with the same request two or three times.
	 */
	private String sendRequest0(String request) throws Exception {
		if(request == null || request.isEmpty()){
			return null;
		}

		String response = "";
		int retryCount = 2;	// retries after the first attempt
		do {
			sc.write(charset.encode(request));
			
			// Waits up to 1000 ms for the reply; the keys that it selects are read below.
			selector.select(1000);

			// Only sc is registered with this selector. Its readable data is read until a read
			// returns 0 or end of stream, and the decoded text replaces response.
			for (SelectionKey sk : selector.selectedKeys()) {
				if (!sk.isReadable()) {
					continue;
				}
				SocketChannel channel = (SocketChannel) sk.channel();
				ByteBuffer buffer = ByteBuffer.allocate(256);
				buffer.clear();
				String str = "";
				// 第一次读之前调用计算，才能保证读取新数据
				while (channel.read(buffer) > 0) {
					channel.read(buffer);
					buffer.flip();
					str += charset.decode(buffer);
				}
				response = str;
			}
			// Emptied, so that the next select reports the channel anew.
			selector.selectedKeys().clear();
		
		} while (response.isEmpty() && retryCount-- > 0);

		// Returns an empty string, not null, when all rounds are silent, and the caller's isEmpty
		// check then skips parsing.
		return response;
	}

	// process request and response
	public boolean processResponse(String request, String response) {
		// Null or empty input is rejected before any length or index is taken.
		if (request == null || request.isEmpty() || response == null
				|| response.isEmpty()) {
			return false; // 从机响应命令有错误
		}

		int lenRequest = request.length();
		int lenResponse = response.length();

		if (lenRequest < CMD_MIN_LEN || lenResponse < CMD_MIN_LEN) {
			return false; // 从机不响应命令
		}

		// match start character and trailing CR LF
		if (request.charAt(0) != ':'
				|| request.charAt(lenRequest - 2) != '\r'
				|| request.charAt(lenRequest - 1) != '\n') {
			return false;
		}
		if (response.charAt(0) != ':'
				|| response.charAt(lenResponse - 2) != '\r'
				|| response.charAt(lenResponse - 1) != '\n') {
			return false;
		}

		// match (address)(function code)
		if (request.charAt(1) != response.charAt(1)
				|| request.charAt(2) != response.charAt(2)
				|| request.charAt(3) != response.charAt(3)
				|| request.charAt(4) != response.charAt(4)) {
			return false; // 从机响应命令有错误
		}

		// Characters 1 and 2 are compared above as the address and 3 and 4 as the function code;
		// masking with 0xff keeps each decoded value in 0..255 whatever sign twoCharsJoinByte
		// returns.
		int functionCode = Modbus.twoCharsJoinByte(request.charAt(3),request.charAt(4)) & 0xff;
		int addressH = Modbus.twoCharsJoinByte(request.charAt(5),request.charAt(6));
		int addressL = Modbus.twoCharsJoinByte(request.charAt(7),request.charAt(8));
		
		addressH &= 0xff;
		addressL &= 0xff;
		// The starting register comes from request characters 5 to 8, high byte first: addressH 1
		// and addressL 2 give 258. Dispatch below depends on this request value, not on anything
		// echoed in the response.
		int registerAddress = addressH * 256 + addressL;
		
		// 读寄存器从机响应信息
		if (functionCode == 3) {
			// Two bytes, four characters, per register, so byteCount/2 values are read starting at
			// character 7.
			int byteCount = Modbus.twoCharsJoinByte(response.charAt(5),
					response.charAt(6));
			byteCount &= 0xff;
			// Each register is two bytes, so an odd count cannot split into whole registers and is
			// rejected.
			if (byteCount < 0 || byteCount % 2 != 0) {
				return false; // 从机响应命令有错误
			}
			// 提取响应的16进制位，即寄存器的值

			int[] registers = new int[byteCount / 2];
			// Register i occupies response characters 7+4i to 10+4i, high byte first; for i = 1
			// that is 11 to 14, and bytes 0x01 and 0x2C give 300. A response shorter than
			// byteCount implies makes charAt throw, which on the socket thread ends the
			// connection.
			for (int i = 0; i < byteCount / 2; i++) {
				int hb = Modbus.twoCharsJoinByte(
						response.charAt(7 + i * 4), response.charAt(8 + i * 4));
				int lb = Modbus.twoCharsJoinByte(
						response.charAt(9 + i * 4), response.charAt(10 + i * 4));
				hb &= 0xff;
				lb &= 0xff;

				registers[i] = hb * 256 + lb;
			}

			// 谁发的请求,就分别处理
			if (registerAddress == Address.MAIN_ACTUAL_VALUE) {
				// Only a five-register reply is decoded; any other count returns without posting
				// anything.
				switch (registers.length) {
				case 5:
					// 机组1开关机情况
					if ((registers[0] >> 8 & 0xff) == 1) {
						handler.sendEmptyMessage(MSG.LIFT_AIR_OPENED);// 运行
					} else if ((registers[0] >> 8 & 0xff) == 2) {
						handler.sendEmptyMessage(MSG.LIFT_AIR_CLOSED);// 关机
					}
					// 机组1实时回风温度寄存器
					Message message1 = Message.obtain();
					message1.what = MSG.ACTUAL_TEMP_VALUE;
					message1.arg1 = registers[3];
					// Delays of 20, 40, 60 and 80 ms queue these messages after the undelayed
					// power message and in a fixed order.
					handler.sendMessageDelayed(message1, 20);//数据进行处理
					// 机组1风机频率调节写入寄存器
					int nFanRoom = registers[1] >> 8 & 0xf;
					Message message2 = Message.obtain();
					message2.what = MSG.ACTUAL_FAN_SPEED;
					message2.arg1 = nFanRoom;
					handler.sendMessageDelayed(message2, 40);//数据进行处理
					// 机组1模式调节写入寄存器
					int nStatusMode = (registers[1] & 0xff) & 0xf;
					Message message3 = Message.obtain();
					message3.what = MSG.ACTUAL_MODE;
					message3.arg1 = nStatusMode;
					handler.sendMessageDelayed(message3, 60);//数据进行处理
					// 机组1告警输入寄存器
					int nFaultInfoTemp1 = registers[4] & 0xff;
					if (nFaultInfoTemp1 != 0) {
						Message message4 = Message.obtain();
						message4.what = MSG.AIR_FAULT;
						message4.arg1 = nFaultInfoTemp1;
						handler.sendMessageDelayed(message4, 80);//数据进行处理
					}
					break;
				default:
					return false;
				}
				return false;

			} else if (registerAddress == Address.HOT_TEMP) {
				// 其它模式设定温度寄存器
				Message message = Message.obtain();
				// This branch and the later single-value branches pass registers[0] unchanged as
				// arg1; a reply with byteCount 0 leaves the array empty, so that index throws.
				message.what = MSG.STATUS_QUERY_HOT_TEMP;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			} else if (registerAddress == 41) {
				// 机组2开关机情况
				Message message = Message.obtain();
				// Uses a literal what code instead of an MSG constant, so the receiving handler
				// must test the same number; the same holds for register addresses 35, 47 and 46
				// and for SAVE_TIME.
				message.what = 411;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;
				
			} else if (registerAddress == 35) {
				// 机组2开关机情况
				Message message = Message.obtain();
				message.what = 351;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;
				
			} else if (registerAddress == Address.COLD_TEMP) {
				// 其它模式设定回风温度寄存器
				Message message = Message.obtain();
				message.what = MSG.STATUS_QUERY_COLD_TEMP;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			} else if (registerAddress == Address.RUN_STATUS) {
				// 机组2模式调节写入寄存器
				Message message = Message.obtain();
				message.what = MSG.STATUS_QUERY_RUN_STATUS;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			} else if (registerAddress == Address.ACC_VALUE) {
				// 机组2风低速风温调节写入寄存器
				Message message = Message.obtain();
				message.what = MSG.STATUS_QUERY_ACC_VALUE;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}else if (registerAddress == 47) {
				// 机组3开关机情况
				Message message = Message.obtain();
				message.what = 4711;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;
				
			}
			else if (registerAddress == 46) {
				// 机组3开关机情况
				Message message = Message.obtain();
				message.what = 4611;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;
				
			}
			else if (registerAddress == Address.SAVE_TIME) {
				// 机组4开关机情况
				Message message = Message.obtain();
				message.what = 6211;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;
				
			}else if (registerAddress == Address.FILTER_TIME) {
				// 机组2实时回风温度寄存器
				Message message = Message.obtain();
				message.what = MSG.FILTER_TIME;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			} else if (registerAddress == Address.SWITCH_MODE) {
				// 机组1模式调节写入寄存器
				Message message = Message.obtain();
				message.what = MSG.STATUS_QUERY_SWITCH_MODE;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			} else if (registerAddress == Address.COMPRESS_STATUS) {
				// 机组2模式调节写入寄存器
				Message message = Message.obtain();
				message.what = MSG.STATUS_QUERY_COMPRESS_STATUS;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			} else if (registerAddress == Address.FAULT) {
				// 机组1告警输入寄存器
				int nFaultInfoTemp2 = registers[0] & 0xff;
				if (nFaultInfoTemp2 != 0) {
					Message message4 = Message.obtain();
					message4.what = MSG.AIR_FAULT;
					message4.arg1 = nFaultInfoTemp2;
					handler.sendMessageDelayed(message4, 0);//数据进行处理
				}
				return false;

			}else if (registerAddress == Address.TIMER_SUNDAY) {
				// 周日定时时间段
				Message message = Message.obtain();
				message.what = MSG.TIMER_SUNDAY;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}else if (registerAddress == Address.TIMER_MONDAY) {
				// 机组1剩余除尘时间
				Message message = Message.obtain();
				message.what = MSG.TIMER_MONDAY;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}else if (registerAddress == Address.TIMER_TUESDAY) {
				// 机组2剩余除尘时间
				Message message = Message.obtain();
				message.what = MSG.TIMER_TUESDAY;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}else if (registerAddress == Address.TIMER_WEDNESDAY) {
				// 机组3剩余除尘时间
				Message message = Message.obtain();
				message.what = MSG.TIMER_WEDNESDAY;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}else if (registerAddress == Address.TIMER_THURSDAY) {
				// 机组4剩余除尘时间
				Message message = Message.obtain();
				message.what = MSG.TIMER_THURSDAY;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}else if (registerAddress == Address.TIMER_FRIDAY) {
				// 除尘状态
				Message message = Message.obtain();
				message.what = MSG.TIMER_FRIDAY;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}else if (registerAddress == Address.TIMER_SATURDAY) {
				// 除尘请求
				Message message = Message.obtain();
				message.what = MSG.TIMER_SATURDAY;
				message.arg1 = registers[0];
				handler.sendMessage(message);
				return false;

			}
			// A function-3 reply for a start address not listed above is parsed and then dropped
			// without a message.
			return false;
		}

		// 写寄存器从机响应信息
		else if (functionCode == 6) {
			
		}

		else if (functionCode == 16) {
			// 检查所写的错误
			if (request.charAt(5) != response.charAt(5)
					|| request.charAt(6) != response.charAt(6)
					|| request.charAt(7) != response.charAt(7)
					|| request.charAt(8) != response.charAt(8)) {
				// Taken when the echoed start address in characters 5 to 8 differs from the
				// request; a write reply posts no message either way.
				return false; // 从机响应命令有错误
			}

		}
		// Other function codes, including 6, pass the header checks but produce no message.
		return false;
	}
}
