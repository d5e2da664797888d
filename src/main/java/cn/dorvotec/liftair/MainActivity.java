/*
 * Drives an air-conditioning unit over Wi-Fi from one activity whose main, timer, status and
 * parameter pages, plus a fault list, are switched by changing layout visibility. Commands and
 * queries travel two ways: HTTP GET requests through OkHttpUtils, whose single MyCallback parses
 * each JSON reply according to the shared requestCode and status fields, and Modbus frames built
 * by Modbus.packageData and written through TcpClient. Most results reach the views as messages on
 * handler, whose what code selects the text or images to update. While the main page is shown, a
 * self-rescheduling message polls status every 5 seconds, and the fault list polls the same way.
 * Mode, set temperature, fan speed and timer settings are kept in the "params" SharedPreferences
 * file.
 */
package cn.dorvotec.liftair;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.dorvotec.liftair.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

@SuppressLint("ShowToast")
public class MainActivity extends ListActivity {

	/**
	 * Read timeout in milliseconds for every HTTP request; a device that does not answer within 2
	 * seconds sends the call to MyCallback.onError, which switches the Wi-Fi icon to its off
	 * image.
	 */
	public static final long READ_TIMEOUT = 2000L;
	
	/**
	 * Code of the most recent HTTP request, read by MyCallback.onResponse to choose how to parse
	 * the reply. Because it is one field, a reply is parsed by whatever code is current when it
	 * arrives: if the 5-second poll sets 1 while a status query (3) is still pending, the status
	 * reply takes the main-page branch. Codes 1, 3, 4 and 5 are reset to 0 after handling; 2, 6
	 * and 8 have no branch and stay set.
	 */
	private int requestCode = 0;
	/**
	 * Chooses which JSON field a request-3 reply is read from: 1 tempEvap, 2 tempCond, 3
	 * statusRun, 4 statusFilter, 5 statusAcc, 6 statusAutoSave. Set by the onStatus* handlers and
	 * onFilterRunTime, and reset to 0 once the reply is posted.
	 */
	private int status = 0;

	/**
	 * Page identifiers held in pageMode. Besides navigation, only the FILTER_TIME and 411 handlers
	 * read pageMode, to decide whether a reply goes to the status text or the parameter text; on
	 * the other pages those replies are dropped.
	 */
	private static final byte PAGE_MAIN = 1;
	private static final byte PAGE_TIMER = 2;
	private static final byte PAGE_STATUS = 3;
	private static final byte PAGE_PARAM = 4;
	private byte pageMode = PAGE_MAIN;

	/**
	 * Default device host, replaced in onCreate by the "server.ip" preference when one is stored.
	 * The same port serves both the HTTP url and the TcpClient link.
	 */
	private static final String SERVER_IP = "192.168.4.1";
	private static final int TCP_PORT = 502;

	/**
	 * Name of the one SharedPreferences file holding mode, fan speed, set temperature, weekday
	 * timers, the timer switch flags and times, and the optional server host.
	 */
	private static final String SP_NAME = "params";

	/**
	 * TCP link used for every Modbus frame; created in onCreate with handler, so its connect and
	 * disconnect messages update isConnected.
	 */
	private TcpClient client;

	private ImageView switch_wifi_conn;
	private ImageView switch_device;
	private ImageView show_num1, show_num2, show_num3;
	private ImageView set_num1, set_num2;
	private ImageView fan_speed;
	private ImageView mode_auto, mode_cold, mode_fan;

	private TextView timer_monday_time_on, timer_monday_time_off;
	private TextView timer_tuesday_time_on, timer_tuesday_time_off;
	private TextView timer_wednesday_time_on, timer_wednesday_time_off;
	private TextView timer_thursday_time_on, timer_thursday_time_off;
	private TextView timer_friday_time_on, timer_friday_time_off;
	private TextView timer_saturday_time_on, timer_saturday_time_off;
	private TextView timer_sunday_time_on, timer_sunday_time_off;

	private LinearLayout layout_main;
	private LinearLayout layout_timer;
	private LinearLayout layout_status;
	private LinearLayout layout_param;
	private LinearLayout layout_fault;
	private TextView tv_status_show_value;
	private TextView tv_param_show1 = null;
	private TextView tv_param_show2 = null;

	private ListView lv_fault_list;

	/**
	 * Second index of timer_hour_min: slot 0 is the switch-on time, slot 1 the switch-off time.
	 */
	private static final byte ON = 0;
	private static final byte OFF = 1;

	/**
	 * First index of timer_hour_min and TIMER_SET_NAME, counting from Monday.
	 * updateServerCurrentTime uses a separate Sunday-first count taken from Calendar.
	 */
	private static final byte MONDAY = 0;
	private static final byte TUESDAY = 1;
	private static final byte WEDNESDAY = 2;
	private static final byte THURSDAY = 3;
	private static final byte FRIDAY = 4;
	private static final byte SATURDAY = 5;
	private static final byte SUNDAY = 6;

	/**
	 * Third index of timer_hour_min.
	 */
	private static final byte HOUR = 0;
	private static final byte MINUTE = 1;

	/**
	 * Preference keys for the saved weekday timers, in the same order as the day constants, so
	 * TIMER_SET_NAME[MONDAY] is "MONDAY".
	 */
	private static final String[] TIMER_SET_NAME = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY",
			"SATURDAY", "SUNDAY" };

	/**
	 * Dialog hints used by the onParam* handlers through showDialog, indexed by the PARAM_SET_*
	 * constants that follow; the two lists must stay in the same order.
	 */
	private static final String[] PARAM_SET_NAME = { "加速度差(N/KG)", "节能时间(min)", "节能选择", "达温开关", "清洗滤网(h)", "压缩机延时时间(min)" };

	private static final byte PARAM_SET_ACC = 0;
	private static final byte PARAM_SET_ENERGY_SAVE_TIME = 1;
	private static final byte PARAM_SET_ENERGY_SAVE_SELECT = 2;
	private static final byte PARAM_SET_TEMP_SWITCH = 3;
	private static final byte PARAM_SET_FILTER = 4;
	private static final byte PARAM_SET_COMPRESS = 5;

	/**
	 * Preference keys for the three main-page settings.
	 */
	private static final String SET_TEMP = "set_temp";
	private static final String FAN_SPEED = "fan_speed";
	private static final String MODE = "mode";

	private static final String PARAM_SET_PWD = "root";

	/**
	 * Entries of the repeat-cycle dialog in onTimerCycle. The chosen position is mapped there to a
	 * separate cycle code, so reordering this list changes which code each entry selects.
	 */
	private String[] contents = { "无", "工作日", "每天", "每周一至周六", "每周六", "每周日", "每周末" };

	/**
	 * Armed by the first back press in onKeyUp and cleared two seconds later by exitHandler.
	 */
	private boolean exit;

	/**
	 * Rows of the fault list drawn by FaultAdapter. Rows are appended only by the AIR_FAULT
	 * message and removed only by onFaultClear.
	 */
	private List<Fault> faults = new ArrayList<Fault>();
	/** Code and time of the fault in the last row, so that a repeated reply adds no row. */
	private String lastFault;
	private FaultAdapter adapter = new FaultAdapter();

	/**
	 * LED digit images indexed 0 to 9 by each decimal digit of the room temperature in the
	 * MAIN_PAGE_STATUS handler.
	 */
	private int[] displayNum = { R.drawable.led0, R.drawable.led1, R.drawable.led2, R.drawable.led3, R.drawable.led4,
			R.drawable.led5, R.drawable.led6, R.drawable.led7, R.drawable.led8, R.drawable.led9, };

	/**
	 * Set-point digit images indexed by setTemp / 10 and setTemp % 10; for 25 these are setNum[2]
	 * and setNum[5].
	 */
	private int[] setNum = { R.drawable.set_num0, R.drawable.set_num1, R.drawable.set_num2, R.drawable.set_num3,
			R.drawable.set_num4, R.drawable.set_num5, R.drawable.set_num6, R.drawable.set_num7, R.drawable.set_num8,
			R.drawable.set_num9, };

	/**
	 * Weekday timers as [day][ON or OFF][HOUR or MINUTE]. setTimer fills a slot when a time is
	 * picked; SaveTimerToSP and timeOnOffSet read the whole day. All entries start at 0, so a day
	 * sent before any pick goes out as 0:0 for both times.
	 */
	private int[][][] timer_hour_min = new int[7][2][2];

	/**
	 * Current mode code. It is restored from preferences in onCreate and then replaced by whatever
	 * statusMode each status poll reports, so onMode cycles from the device's value.
	 */
	private int mode = 2; // MODE_COLD
	private final int MODE_AUTO = 1;
	private final int MODE_COLD = 2;
	private final int MODE_FAN = 6;

	/**
	 * Set point in degrees, shown as two digits. The buttons keep it within
	 * setTempMin..setTempMax; the status poll replaces it with the device's setTemp.
	 */
	private int setTemp = 25;
	private final int setTempMin = 17;
	private final int setTempNormal = 25;
	private final int setTempMax = 30;

	/**
	 * Fan codes run from fastest to slowest, so raising the speed lowers the number: onFanUp steps
	 * 3 to 2 to 1 and onFanDown steps 1 to 2 to 3. FAN_AUTO is reached only from stored or
	 * reported values.
	 */
	private final int FAN_AUTO = 0;
	private final int FAN_HIGH = 1;
	private final int FAN_MID = 2;
	private final int FAN_LOW = 3;
	private int setFanSpeed = FAN_LOW;

	/**
	 * isConnected follows the TcpClient messages. isDeviceOpened follows statusPower from the
	 * status poll and chooses the command onSwitchDevice sends.
	 */
	private boolean isConnected = false;
	private boolean isDeviceOpened = false;

	/**
	 * Fault code to description, filled in onCreate. A code missing from the map gives the Fault
	 * row a null description.
	 */
	private Map<String, String> errors = new HashMap<String, String>();

	/**
	 * Single callback shared by every HTTP request; it tells replies apart only through
	 * requestCode and status.
	 */
	private MyCallback callback = new MyCallback();

	/**
	 * Created in onCreate. Carries the TcpClient state messages, the callback's parsed replies and
	 * the two self-rescheduling polls to the code that updates the views.
	 */
	private Handler handler;
	private ProgressDialog dialog;

	/**
	 * Rebuilt in onCreate from the stored host; this initial value applies only before that.
	 */
	private String url = "http://" + SERVER_IP + ":" + TCP_PORT;

	/**
	 * Flipped only by onMondayTimeSet, where it picks the timer_switch background.
	 */
	boolean timerSwitchClosed = false;

	// clears the "press back again to exit" state
	@SuppressLint("HandlerLeak")
	private Handler exitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 1 is the one onKeyUp schedules two seconds after the first back press.
			if (msg.what == 1) {
				exit = false;
			}
		};
	};

	/**
	 * Connects when not connected, otherwise disconnects. isConnected changes only when the
	 * TcpClient message reaches handler, so a second tap before then repeats the same call.
	 */
	public void onSwitchWifiConn(View v) {
		if (!isConnected) {
			client.connect();
		} else {
			client.disConnect();
		}
	}

	@SuppressLint("ShowToast")
	public void onSwitchDevice(View v) {
		// isDeviceOpened is not changed here. Only the status poll (message 27) updates it, so two
		// taps before the next poll send the same command twice.
		if (!isDeviceOpened) {
			// The switch image changes before any reply arrives. The next status poll sets it from
			// statusPower, so a command the device did not carry out is shown again as it was.
			switch_device.setImageResource(R.drawable.switch_device_on);
			
			requestCode = 6;
			// setOnOff 1 opens and 2 closes, the same values the MAIN_PAGE_STATUS handler reads
			// from statusPower.
			OkHttpUtils
		.get()
		.url(url)
		.addParams("request", "06")
		.addParams("setOnOff", "1")

		.build()
		.readTimeOut(READ_TIMEOUT)
		.execute(callback);
			//send data "1" // open
		} else {
			switch_device.setImageResource(R.drawable.switch_device_off);
			
			requestCode = 6;
			OkHttpUtils
		.get()
		.url(url)
		.addParams("request", "06")
		.addParams("setOnOff", "2")

		.build()
		.readTimeOut(READ_TIMEOUT)
		.execute(callback);

			//send data "2" // close
		}
	}

	/**
	 * Cycles AUTO(1) -> COLD(2) -> FAN(6) -> AUTO. Any other stored value, for example one
	 * reported by the device, goes to AUTO. The mode is saved and the request sent here; the mode
	 * icons refresh on the next status poll.
	 */
	public void onMode(View v) {
		if (mode == MODE_AUTO) {
			mode = MODE_COLD;
		} else if (mode == MODE_COLD) {
			mode = MODE_FAN;
		} else {
			mode = MODE_AUTO;
		}

		// Saved before the request goes out, so the chosen mode is restored at the next start even
		// when the request fails.
		SaveModeToSP(mode);
		
		requestCode = 6;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "06")
	.addParams("setMode", "" + mode)

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onTempUp(View v) {
		// At setTempMax the method returns before touching the display, preferences or device, so
		// a tap at 30 sends nothing.
		if (setTemp < setTempMax) {
			setTemp++;
		} else {
			return;
		}

		// Splits the new value into tens and units; 25 going up becomes 26, showing setNum[2] and
		// setNum[6].
		set_num1.setImageResource(setNum[setTemp / 10]);
		set_num2.setImageResource(setNum[setTemp % 10]);

		SaveSetTempToSP(setTemp);
		
		requestCode = 6;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "06")
	.addParams("setTemp", "" + setTemp)

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onTempDown(View v) {
		// At setTempMin (17) the tap is ignored and nothing is sent.
		if (setTemp > setTempMin) {
			setTemp--;
		} else {
			return;
		}

		set_num1.setImageResource(setNum[setTemp / 10]);
		set_num2.setImageResource(setNum[setTemp % 10]);

		SaveSetTempToSP(setTemp);
		
		requestCode = 6;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "06")
	.addParams("setTemp", "" + setTemp)

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onFanUp(View v) {
		// Faster means a smaller code: from FAN_LOW (3) one tap gives FAN_MID (2), the next
		// FAN_HIGH (1), and further taps return early. From FAN_AUTO (0) the check fails too, so
		// this button cannot leave auto.
		if (setFanSpeed > FAN_HIGH) {
			setFanSpeed--;
		} else {
			return;
		}
		showFanSpeedImageView(setFanSpeed);
		SaveFanSpeedToSP(setFanSpeed);
		// set fan speed to server
		
		requestCode = 6;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "06")
	.addParams("setFan", "" + setFanSpeed)

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onFanDown(View v) {
		// Slower means a larger code, stopping at FAN_LOW (3). From FAN_AUTO (0) a tap moves to
		// FAN_HIGH (1), the only way these buttons leave auto.
		if (setFanSpeed < FAN_LOW) {
			setFanSpeed++;
		} else {
			return;
		}
		showFanSpeedImageView(setFanSpeed);
		SaveFanSpeedToSP(setFanSpeed);
		// set fan speed to server
		
		requestCode = 6;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "06")
	.addParams("setFan", "" + setFanSpeed)

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onTimer(View v) {
		// The fault layout is not touched by any page switch; only onLayoutFaultReturn hides it.
		layout_main.setVisibility(View.GONE);
		layout_timer.setVisibility(View.VISIBLE);
		layout_status.setVisibility(View.GONE);
		layout_param.setVisibility(View.GONE);

		pageMode = PAGE_TIMER;

		// disable update main page time
		handler.removeMessages(MSG.UPDATE_MAIN_PAGE);
	}

	public void onStatus(View v) {
		layout_main.setVisibility(View.GONE);
		layout_timer.setVisibility(View.GONE);
		layout_status.setVisibility(View.VISIBLE);
		layout_param.setVisibility(View.GONE);

		// Clears the last reading so an old value is not shown before a new query answers.
		tv_status_show_value.setText("");

		pageMode = PAGE_STATUS;

		// disable update main page time
		handler.removeMessages(MSG.UPDATE_MAIN_PAGE);
	}

	public void onParam(View v) {
		layout_main.setVisibility(View.GONE);
		layout_timer.setVisibility(View.GONE);
		layout_status.setVisibility(View.GONE);
		layout_param.setVisibility(View.VISIBLE);

		pageMode = PAGE_PARAM;

		// Every parameter icon goes back to its normal image, and both help texts stay hidden
		// until one of the onParam*X handlers picks a parameter.
		param_energy_mode_x.setImageResource(R.drawable.param_energy_mode_normal);
		param_energy_save_x.setImageResource(R.drawable.param_energy_save_normal);
		param_acc_value_x.setImageResource(R.drawable.param_acc_value_normal);
		param_hot_temp_x.setImageResource(R.drawable.param_hot_temp_normal);
		param_filter_time_x.setImageResource(R.drawable.param_filter_time_normal);
		param_wifi_x.setImageResource(R.drawable.param_wifi_normal);
		param_input.setText("");
		// Numeric input is restored because onParamWifiX switches the field to text.
		param_input.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		tv_param_show1.setVisibility(View.GONE);
		tv_param_show2.setVisibility(View.GONE);

		// With 0, onSetParam refuses to send until a parameter is chosen.
		currentParamMode = 0;

		// disable update main page time
		handler.removeMessages(MSG.UPDATE_MAIN_PAGE);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initial fault const string
		errors.put("E0", "");
		// The E0 entry above has an empty description; AIR_FAULT skips E0 before this map is read,
		// so E0 never becomes a row.
		errors.put("E1", "制冷系统低压保护");
		errors.put("E2", "蒸发温度低温保护");
		errors.put("E3", "冷凝温度超温保护");
		errors.put("E4", "冷凝温度传感器坏");
		errors.put("E5", "蒸发温度传感器坏");
		errors.put("E6", "回风温度传感器坏");
		errors.put("E7", "1小时连续3次低压保护");

		// initial widgets
		switch_wifi_conn = (ImageView) findViewById(R.id.switch_wifi_conn);
		switch_device = (ImageView) findViewById(R.id.switch_device);
		show_num1 = (ImageView) findViewById(R.id.show_num1);
		show_num2 = (ImageView) findViewById(R.id.show_num2);
		show_num3 = (ImageView) findViewById(R.id.show_num3);
		set_num1 = (ImageView) findViewById(R.id.set_num1);
		set_num2 = (ImageView) findViewById(R.id.set_num2);
		fan_speed = (ImageView) findViewById(R.id.fan_speed);
		mode_auto = (ImageView) findViewById(R.id.mode_auto);
		mode_cold = (ImageView) findViewById(R.id.mode_cold);
		mode_fan = (ImageView) findViewById(R.id.mode_fan);

		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		layout_timer = (LinearLayout) findViewById(R.id.layout_timer);
		layout_status = (LinearLayout) findViewById(R.id.layout_status);
		layout_param = (LinearLayout) findViewById(R.id.layout_param);
		layout_fault = (LinearLayout) findViewById(R.id.layout_fault);
		tv_status_show_value = (TextView) findViewById(R.id.tv_status_show_value);
		timer_monday_time_on = (TextView) findViewById(R.id.timer_monday_time_on);
		timer_monday_time_off = (TextView) findViewById(R.id.timer_monday_time_off);
		timer_tuesday_time_on = (TextView) findViewById(R.id.timer_tuesday_time_on);
		timer_tuesday_time_off = (TextView) findViewById(R.id.timer_tuesday_time_off);
		timer_wednesday_time_on = (TextView) findViewById(R.id.timer_wednesday_time_on);
		timer_wednesday_time_off = (TextView) findViewById(R.id.timer_wednesday_time_off);
		timer_thursday_time_on = (TextView) findViewById(R.id.timer_thursday_time_on);
		timer_thursday_time_off = (TextView) findViewById(R.id.timer_thursday_time_off);
		timer_friday_time_on = (TextView) findViewById(R.id.timer_friday_time_on);
		timer_friday_time_off = (TextView) findViewById(R.id.timer_friday_time_off);
		timer_saturday_time_on = (TextView) findViewById(R.id.timer_saturday_time_on);
		timer_saturday_time_off = (TextView) findViewById(R.id.timer_saturday_time_off);
		timer_sunday_time_on = (TextView) findViewById(R.id.timer_sunday_time_on);
		timer_sunday_time_off = (TextView) findViewById(R.id.timer_sunday_time_off);

		// ListActivity expects a ListView with the android.R.id.list id; the fault list is that
		// view.
		lv_fault_list = (ListView) findViewById(android.R.id.list);
		tv_set_timer_cycle = (TextView) findViewById(R.id.tv_set_timer_cycle);
		lv_fault_list.setAdapter(adapter);
		
				// These must be found here, before onParam or any onParam*X handler uses them.
				param_energy_mode_x = (ImageView) findViewById(R.id.param_energy_mode_x);
				param_energy_save_x = (ImageView) findViewById(R.id.param_energy_save_x);
				param_acc_value_x = (ImageView) findViewById(R.id.param_acc_value_x);
				param_hot_temp_x = (ImageView) findViewById(R.id.param_hot_temp_x);
				param_filter_time_x = (ImageView) findViewById(R.id.param_filter_time_x);
				param_wifi_x = (ImageView) findViewById(R.id.param_wifi_x);
				param_input = (EditText) findViewById(R.id.param_input);
				tv_param_show1 = (TextView) findViewById(R.id.tv_param_show1);
				tv_param_show2 = (TextView) findViewById(R.id.tv_param_show2);

		// init db
		DBHelper dbHelper = new DBHelper(this);
		// Nothing is read: the database is opened and closed at once, so the call serves only
		// whatever DBHelper does when a database is opened.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.close();

		// initial mode, setTemp, setFanSpeed from SP
		mode = ReadModeFromSP();
		setTemp = ReadSetTempFromSP();
		setFanSpeed = ReadFanSpeedFromSP();

		showModeImageView(mode); // update UI

		set_num1.setImageResource(setNum[setTemp / 10]);
		set_num2.setImageResource(setNum[setTemp % 10]); // update UI

		showFanSpeedImageView(setFanSpeed); // update UI

		
		// initial handler
		handler = new Handler() {
			@Override
			@SuppressLint({ "ShowToast", "SimpleDateFormat" })
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG.SUCCESS_CONNECT_SERVER:
					isConnected = true;
					break;
				case MSG.DIS_CONNECT_SERVER:
					isConnected = false;
					break;
				case MSG.AIR_FAULT:
					try {
						// The obj is the Errors object built by MyCallback for request 5.
						Errors err = (Errors) msg.obj;
						String errCode = err.getErrCode();
						String strBaseTime = err.getTime();
						String strErrTime = err.getErrTime();
						// "E0", a null code and the fault of the last row again add no row. Any
						// exception, for example from Tools.getErrorDate, drops the entry without
						// a row.
						if (errCode != null && !errCode.equals("E0") && !(errCode + strErrTime).equals(lastFault)) {
							
							// Each new fault code and time appends a row. Rows are only removed
							// by onFaultClear.
							lastFault = errCode + strErrTime;
							faults.add(new Fault(1, errCode, errors.get(errCode),
									Tools.getErrorDate(strBaseTime, strErrTime)));
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						break;
					}
					break;
				case MSG.UPDATE_MAIN_PAGE: {
					// query main page status, repeated every 5 seconds
					requestCode = 1;
					OkHttpUtils
				.get()
				.url(url)
				.addParams("request", "01")

				.build()
				.readTimeOut(READ_TIMEOUT)
				.execute(callback);

					// Re-posting after the request keeps one poll every 5 seconds. onTimer,
					// onStatus and onParam remove the pending copy, and the three return handlers
					// start it again at once.
					handler.sendEmptyMessageDelayed(MSG.UPDATE_MAIN_PAGE, 5 * 1000);
				}
					break;
				// Status replies from MyCallback: each case formats arg1, or obj for acceleration,
				// into the single status line, which holds only the latest reading.
				case MSG.STATUS_QUERY_HOT_TEMP:
					tv_status_show_value.setText("蒸发温度: " + msg.arg1 + "℃");
					break;
				case MSG.STATUS_QUERY_COLD_TEMP:
					tv_status_show_value.setText("冷凝温度: " + msg.arg1 + "℃");
					break;
				case MSG.STATUS_QUERY_RUN_STATUS:
					// Run state codes 0, 1, 3 and 4 have their own texts; 2 and any other value
					// fall to the unknown-state text.
					switch (msg.arg1) {
					case 0:
						tv_status_show_value.setText("运行状态: 待机中");
						break;
					case 1:
						tv_status_show_value.setText("运行状态: 启动中");
						break;
					case 3:
						tv_status_show_value.setText("运行状态: 运行中");
						break;
					case 4:
						tv_status_show_value.setText("运行状态: 停机中");
						break;
					default:
						tv_status_show_value.setText("运行状态: 未知状态");
						break;
					}
					break;
				case MSG.STATUS_QUERY_ACC_VALUE:
					// obj is the Double from getDoubleValue, printed with its decimal part, for
					// example 3.5.
					tv_status_show_value.setText("加速度值: " + msg.obj + " m/s^2");
					break;
				case MSG.STATUS_QUERY_SWITCH_MODE:
					tv_status_show_value.setText("开关方式: " + msg.arg1);
					break;
				case MSG.STATUS_QUERY_COMPRESS_STATUS:
					tv_status_show_value.setText("压缩机状态: " + msg.arg1);
					break;
				case MSG.FAULTS_LIST:
					// query fault history, repeated every 5 seconds
					requestCode = 5;
					OkHttpUtils
				.get()
				.url(url)
				.addParams("request", "05")

				.build()
				.readTimeOut(READ_TIMEOUT)
				.execute(callback);

					// Same self-rescheduling pattern as message 10. It is stopped by onFaultClear,
					// onLayoutFaultReturn and onDestroy.
					handler.sendEmptyMessageDelayed(MSG.FAULTS_LIST, 5 * 1000);
					break;
				case MSG.TIMER_SUNDAY:
				case MSG.TIMER_MONDAY:
				case MSG.TIMER_TUESDAY:
				case MSG.TIMER_WEDNESDAY:
				case MSG.TIMER_THURSDAY:
				case MSG.TIMER_FRIDAY:
				case MSG.TIMER_SATURDAY:
					// arg1 packs the on time in its high byte and the off time in its low byte,
					// each as 10-minute steps since midnight, the layout timeOnOffSet writes. A
					// high byte of 45 gives 45 / 6 = 7 hours and 45 % 6 * 10 = 30 minutes, so
					// "7:30"; a low byte of 126 gives "21:0", with minutes unpadded.
					int hour = ((msg.arg1 >> 8) & 0x00FF) / 6;
					int min = ((msg.arg1 >> 8) & 0x00FF) % 6 * 10;

					String timerOn = hour + ":" + min;

					hour = ((msg.arg1) & 0x00FF) / 6;
					min = ((msg.arg1) & 0x00FF) % 6 * 10;

					String timerOff = hour + ":" + min;

					Toast.makeText(MainActivity.this, "定时开=" + timerOn + ";定时关=" + timerOff, Toast.LENGTH_SHORT).show();
					break;
				case MSG.FILTER_TIME:
					// The filter hours go to the page now shown; on the main or timer page the
					// reply is dropped.
					if (pageMode == PAGE_STATUS) {
						tv_status_show_value.setText("滤网使用时间: " + msg.arg1 + "h");
					} else if (pageMode == PAGE_PARAM) {
						tv_param_show1.setText("滤网已经使用 " + msg.arg1 + " 小时");
					}
					break;
				case MSG.STATUS_ESAVE:
					// statusAutoSave 1 shows the first text; any other value, 0 included, shows
					// the second.
					tv_status_show_value.setText("节能状态: " + (msg.arg1 == 1 ? "有效" : "无效"));
					break;
				case MSG.MAIN_PAGE_STATUS:
					// Built by MyCallback from a request-1 reply.
					Status mainPageStatus = (Status) msg.obj;
					
					int tempRoom = mainPageStatus.getTempRoom();
					// Three digits, hundreds first: a tempRoom of 253 shows 2, 5 and 3.
					int num1 = tempRoom / 100;
					int num2 = (tempRoom / 10) % 10;
					int num3 = (tempRoom) % 10;
					
					show_num1.setImageResource(displayNum[num1]);
					show_num2.setImageResource(displayNum[num2]);
					show_num3.setImageResource(displayNum[num3]);
					
					int statusPower = mainPageStatus.getStatusPower();
					// Only 1 (on) and 2 (off) are recognised. Any other value leaves the switch
					// image and isDeviceOpened unchanged.
					if (statusPower == 1) {
						switch_device.setImageResource(R.drawable.switch_device_on);
						isDeviceOpened = true;
					} else if (statusPower == 2) {
						switch_device.setImageResource(R.drawable.switch_device_off);
						isDeviceOpened = false;
					}
					
					int statusMode = mainPageStatus.getStatusMode();
					// Stored even when it matches no case below; then the mode icons keep their
					// previous state and the next onMode tap goes to AUTO.
					mode = statusMode;
					switch (statusMode) {
					case MODE_AUTO:
						mode_auto.setImageResource(R.drawable.mode_auto_focus);
						mode_cold.setImageResource(R.drawable.mode_cold_normal);
						mode_fan.setImageResource(R.drawable.mode_fan_normal);
						break;
					case MODE_COLD:
						mode_auto.setImageResource(R.drawable.mode_auto_normal);
						mode_cold.setImageResource(R.drawable.mode_cold_focus);
						mode_fan.setImageResource(R.drawable.mode_fan_normal);
						break;
					case MODE_FAN:
						mode_auto.setImageResource(R.drawable.mode_auto_normal);
						mode_cold.setImageResource(R.drawable.mode_cold_normal);
						mode_fan.setImageResource(R.drawable.mode_fan_focus);
						break;
					default:
						break;
					}
					
					int fanRoom = mainPageStatus.getFanRoom();
					// setFanSpeed takes the reported value, so the fan buttons step from it.
					// FAN_AUTO is not in this switch, unlike showFanSpeedImageView, so a reported
					// 0 leaves the icon unchanged.
					setFanSpeed = fanRoom;
					switch (fanRoom) {
					case FAN_HIGH:
						fan_speed.setImageResource(R.drawable.fan_speed4);
						break;
					case FAN_MID:
						fan_speed.setImageResource(R.drawable.fan_speed3);
						break;
					case FAN_LOW:
						fan_speed.setImageResource(R.drawable.fan_speed2);
						break;
					default:
						break;
					}
					
					// The reported set point replaces the local one, so onTempUp and onTempDown
					// continue from the device's value; it is not written to preferences.
					setTemp = mainPageStatus.getSetTemp();
					set_num1.setImageResource(setNum[setTemp / 10]);
					set_num2.setImageResource(setNum[setTemp % 10]);
					
					break;
				case 351:
					// Run state text alone, without a label; values other than 0, 1, 3 and 4 leave
					// the previous text.
					if (msg.arg1 == 0) {
						tv_status_show_value.setText("待机中");
					} else if (msg.arg1 == 1) {
						tv_status_show_value.setText("启动中");
					} else if (msg.arg1 == 3) {
						tv_status_show_value.setText("运行中");
					} else if (msg.arg1 == 4) {
						tv_status_show_value.setText("停机中");
					}
					break;
				case 411:
					// Bit 15 of arg1 chooses the text. ((arg1 >> 15) & 0x01) is always 0 or 1, so
					// one branch always runs; arg1 0x8000 gives 1.
					if (pageMode == PAGE_STATUS) {
						if (((msg.arg1 >> 15) & 0x01) == 1) {
							tv_status_show_value.setText("自动节能无效");
						} else if (((msg.arg1 >> 15) & 0x01) == 0) {
							tv_status_show_value.setText("自动节能有效");
						}
					} else if (pageMode == PAGE_PARAM) {
						if (((msg.arg1 >> 15) & 0x01) == 1) {
							tv_param_show1.setText("节能选择: 自动节能无效");
						} else if (((msg.arg1 >> 15) & 0x01) == 0) {
							tv_param_show1.setText("节能选择: 自动节能有效");
						}
					}
					break;
				case 4611:
					tv_param_show1.setText("蒸发温度保护值: " + msg.arg1);
					break;
				case 4711:
					// Divided by 10 as a double, so an arg1 of 35 shows 3.5.
					tv_param_show1.setText("加速度差值: " + (double) msg.arg1 / 10);
					break;
				case 6211:
					tv_param_show1.setText("节能时间设定值: " + msg.arg1);
					break;
				default:
					break;
				}
			};
		};

		// The host comes from the "server.ip" preference when present, and url and client are both
		// built from it, so the HTTP and TCP channels reach the same device.
		String host = getSharedPreferences(SP_NAME, MODE_PRIVATE).getString("server.ip", SERVER_IP);
		url = "http://" + host + ":" + TCP_PORT;
		client = new TcpClient(host, TCP_PORT, handler);
		client.connect();

		// First poll one second after start; each run then posts the next.
		handler.sendEmptyMessageDelayed(MSG.UPDATE_MAIN_PAGE, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops both polls and the link, which hold this activity through the handler.
		handler.removeMessages(MSG.UPDATE_MAIN_PAGE);
		handler.removeMessages(MSG.FAULTS_LIST);
		client.disConnect();
		super.onDestroy();
	}

	/**
	 * Highlights the icon for the given mode and dims the others; an unknown code leaves all three
	 * as they were.
	 */
	private void showModeImageView(int mode) {
		switch (mode) {
		case MODE_AUTO:
			mode_auto.setImageResource(R.drawable.mode_auto_focus);
			mode_cold.setImageResource(R.drawable.mode_cold_normal);
			mode_fan.setImageResource(R.drawable.mode_fan_normal);
			break;
		case MODE_COLD:
			mode_auto.setImageResource(R.drawable.mode_auto_normal);
			mode_cold.setImageResource(R.drawable.mode_cold_focus);
			mode_fan.setImageResource(R.drawable.mode_fan_normal);
			break;
		case MODE_FAN:
			mode_auto.setImageResource(R.drawable.mode_auto_normal);
			mode_cold.setImageResource(R.drawable.mode_cold_normal);
			mode_fan.setImageResource(R.drawable.mode_fan_focus);
			break;
		default:
			break;
		}
	}

	/**
	 * Higher speed uses a higher-numbered image: FAN_HIGH shows fan_speed4, FAN_LOW fan_speed2,
	 * and FAN_AUTO fan_speed1.
	 */
	private void showFanSpeedImageView(int fanSpeed) {
		// change the UI
		switch (fanSpeed) {
		case FAN_AUTO:
			fan_speed.setImageResource(R.drawable.fan_speed1);
			break;
		case FAN_HIGH:
			fan_speed.setImageResource(R.drawable.fan_speed4);
			break;
		case FAN_MID:
			fan_speed.setImageResource(R.drawable.fan_speed3);
			break;
		case FAN_LOW:
			fan_speed.setImageResource(R.drawable.fan_speed2);
			break;
		default:
			break;
		}
	}

	/**
	 * Each Save*ToSP method uses commit, which writes before returning on the calling UI thread,
	 * so the value is stored before the HTTP request is sent.
	 */
	private void SaveModeToSP(int mode) {
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(MODE, mode);
		editor.commit();
	}

	/**
	 * Falls back to MODE_COLD when no mode has been saved; the fan and temperature readers below
	 * fall back to FAN_LOW and setTempNormal (25).
	 */
	private int ReadModeFromSP() {
		return getSharedPreferences(SP_NAME, MODE_PRIVATE).getInt(MODE, MODE_COLD);
	}

	private void SaveFanSpeedToSP(int fanSpeed) {
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(FAN_SPEED, fanSpeed);
		editor.commit();
	}

	private int ReadFanSpeedFromSP() {
		return getSharedPreferences(SP_NAME, MODE_PRIVATE).getInt(FAN_SPEED, FAN_LOW);
	}

	private void SaveSetTempToSP(int setTemp) {
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SET_TEMP, setTemp);
		editor.commit();
	}

	private int ReadSetTempFromSP() {
		return getSharedPreferences(SP_NAME, MODE_PRIVATE).getInt(SET_TEMP, setTempNormal);
	}

	/**
	 * Stores the day as "onH:onM-offH:offM" without zero padding, for example "7:30-21:0", under
	 * the day's name from TIMER_SET_NAME.
	 */
	private void SaveTimerToSP(int index) {
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String timeValue = new StringBuilder().append(timer_hour_min[index][ON][HOUR])
				.append(":").append(timer_hour_min[index][ON][MINUTE])
				.append("-").append(timer_hour_min[index][OFF][HOUR])
				.append(":").append(timer_hour_min[index][OFF][MINUTE])
				.toString();

		editor.putString(TIMER_SET_NAME[index], timeValue);
		editor.commit();
	}

	/**
	 * All six status buttons send the same request 03 and differ only in status, which picks the
	 * one field MyCallback reads from the reply.
	 */
	public void onStatusHotTemp(View v) {
		requestCode = 3;
		status = 1;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "03")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onStatusColdTemp(View v) {
		requestCode = 3;
		status = 2;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "03")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onStatusRunState(View v) {
		requestCode = 3;
		status = 3;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "03")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onStatusCompressState(View v) {
		// Modbus read frame: unit 1, function 0x03, start register Address.COMPRESS_STATUS,
		// quantity 2. It goes over TcpClient rather than HTTP, so no requestCode is set.
		byte[] data = new byte[] {0x01,0x03,0x00,Address.COMPRESS_STATUS,0x00,0x02};
		char[] d = Modbus.packageData(data);
		client.sendRequest(new String(d));
	}

	public void onFilterRunTime(View v) {
		requestCode = 3;
		status = 4;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "03")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onStatusAccValue(View v) {
		requestCode = 3;
		status = 5;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "03")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onStatusSwitchMode(View v) {
		requestCode = 3;
		status = 6;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "03")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	public void onStatusHelp(View v) {
		startActivity(new Intent(this, HelpLookupActivity.class));
	}

	/**
	 * Shows the main page again and sends UPDATE_MAIN_PAGE at once, so the status refreshes
	 * without waiting and the 5-second poll resumes.
	 */
	public void onStatusPageReturn(View v) {
		layout_main.setVisibility(View.VISIBLE);
		layout_timer.setVisibility(View.GONE);
		layout_status.setVisibility(View.GONE);
		layout_param.setVisibility(View.GONE);

		pageMode = PAGE_MAIN;

		// enable update main page time
		handler.sendEmptyMessage(MSG.UPDATE_MAIN_PAGE);
	}

	//**********************TimerSet start************************

	private void setTimer(final TextView tv, final byte index, final int onoff) {
		// The text must be "HH:MM"; a text without a colon or with non-digits throws from the
		// array index or parseInt before the dialog opens. The picker therefore starts at the time
		// last shown.
		String[] times = tv.getText().toString().split(":");
		int hour = Integer.parseInt(times[0]);
		int min = Integer.parseInt(times[1]);

		TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				// round minutes up to the next multiple of 10; 60 carries into the hour
				int roundedMinute = ((minute + 9) / 10) * 10;
				// Worked cases: 9:41 rounds to 9:50; 23:55 rounds to 60, which becomes 0:00 with
				// the hour wrapped to 0; a minute already on a multiple of 10 stays.
				if (roundedMinute == 60) {
					roundedMinute = 0;
					hourOfDay = (hourOfDay + 1) % 24;
				}
				
				String tHour = "" + hourOfDay;
				String tMin = "" + roundedMinute;
				
				// Two-digit padding keeps the "HH:MM" shape this method parses next time, for
				// example 7:0 shown as 07:00.
				if (hourOfDay < 10) {
					tHour = "0" + hourOfDay;
				}
				
				if (roundedMinute < 10) {
					tMin = "0" + roundedMinute;
				}
				
				tv.setText(tHour + ":" + tMin);
				// Only the array is updated; nothing is saved or sent until the day's set button
				// calls SaveTimerToSP and timeOnOffSet.
				timer_hour_min[index][onoff][HOUR] = hourOfDay;
				timer_hour_min[index][onoff][MINUTE] = roundedMinute;
			}
		}, hour, min, true);
		
		timePicker.show();
	}
	
	// respond to the button event of each day
	public void onTimerMondayTimeOn(View v) {
		// Each day's on and off buttons pass its TextView, day index and ON or OFF to setTimer.
		setTimer(timer_monday_time_on, MONDAY, ON);
	}

	public void onTimerMondayTimeOff(View v) {
		setTimer(timer_monday_time_off, MONDAY, OFF);
	}

	public void onTimerTuesdayTimeOn(View v) {
		setTimer(timer_tuesday_time_on, TUESDAY, ON);
	}

	public void onTimerTuesdayTimeOff(View v) {
		setTimer(timer_tuesday_time_off, TUESDAY, OFF);
	}

	public void onTimerWednesdayTimeOn(View v) {
		setTimer(timer_wednesday_time_on, WEDNESDAY, ON);
	}

	public void onTimerWednesdayTimeOff(View v) {
		setTimer(timer_wednesday_time_off, WEDNESDAY, OFF);
	}

	public void onTimerThursdayTimeOn(View v) {
		setTimer(timer_thursday_time_on, THURSDAY, ON);
	}

	public void onTimerThursdayTimeOff(View v) {
		setTimer(timer_thursday_time_off, THURSDAY, OFF);
	}

	public void onTimerFridayTimeOn(View v) {
		setTimer(timer_friday_time_on, FRIDAY, ON);
	}

	public void onTimerFridayTimeOff(View v) {
		setTimer(timer_friday_time_off, FRIDAY, OFF);
	}

	public void onTimerSaturdayTimeOn(View v) {
		setTimer(timer_saturday_time_on, SATURDAY, ON);
	}

	public void onTimerSaturdayTimeOff(View v) {
		setTimer(timer_saturday_time_off, SATURDAY, OFF);
	}

	public void onTimerSundayTimeOn(View v) {
		setTimer(timer_sunday_time_on, SUNDAY, ON);
	}

	public void onTimerSundayTimeOff(View v) {
		setTimer(timer_sunday_time_off, SUNDAY, OFF);
	}

	public void timeOnOffSet(int index, int addr) {
		// Converts each time into a 10-minute slot of the day, hour * 6 + minute / 10, range 0 to
		// 143 so it fits one byte: 7:30 gives 45 and 21:00 gives 126. Four Modbus write frames
		// follow in a fixed order, spaced 50 ms apart: the first fixed write, the clock sync from
		// updateServerCurrentTime, the second fixed write, then the day's register with the on
		// slot as high byte and the off slot as low byte.
		int timesetOn = timer_hour_min[index][ON][HOUR] * 6 + timer_hour_min[index][ON][MINUTE] / 10;
		int timesetOff = timer_hour_min[index][OFF][HOUR] * 6 + timer_hour_min[index][OFF][MINUTE] / 10;

		Log.e("TAG", timesetOn + ":" + timesetOff);

		// Function 0x06 writes a single register; each frame is unit, function, register high,
		// register low, value high, value low.
		byte[] data = new byte[] { 0x01, 0x06, 0x00, 0x4B, 0x00, 0x5D, };
		client.sendRequest(new String(Modbus.packageData(data)));

		// SystemClock.sleep runs on the UI thread of the click, so the whole sequence holds the
		// screen for about 150 ms.
		SystemClock.sleep(50);
		updateServerCurrentTime();
		SystemClock.sleep(50);

		// CmdTimeWrite
		byte[] data2 = new byte[] { 0x01, 0x06, 0x00, 0x4E, 0x00, 0x5E };
		client.sendRequest(new String(Modbus.packageData(data2)));
		SystemClock.sleep(50);

		// CmdTimeSet Index
		byte[] data3 = new byte[] { 0x01, 0x06, 0x00, (byte) addr, (byte) (timesetOn & 0x00FF),
				(byte) (timesetOff & 0x00FF) };
		client.sendRequest(new String(Modbus.packageData(data3)));
	}
	// respond to each button to set the time of each day
	public void onMondayTimeSet(View v) {
		// Saves before sending, so the preference holds the times even if the link is down.
		SaveTimerToSP(MONDAY);

		timeOnOffSet(MONDAY, Address.TIMER_MONDAY);

		// Only the Monday button flips the timer_switch image; the other days leave it alone.
		timerSwitchClosed = !timerSwitchClosed;
		if (timerSwitchClosed) {
			findViewById(R.id.timer_switch).setBackgroundResource(R.drawable.timer_switch_close);
		} else {
			findViewById(R.id.timer_switch).setBackgroundResource(R.drawable.timer_switch_open);
		}
	}

	public void onMondayTimeQuery(View v) {
		// Modbus read of 2 registers, function 0x03, starting at the day's timer address, sent
		// over TcpClient.
		byte[] data = new byte[] { 0x01, 0x03, 0x00, Address.TIMER_MONDAY, 0x00, 0x02 };

		String msg1 = new String(Modbus.packageData(data));

		client.sendRequest(msg1);
	}

	public void onTuesdayTimeSet(View v) {
		SaveTimerToSP(TUESDAY);

		timeOnOffSet(TUESDAY, Address.TIMER_TUESDAY);
	}

	public void onTuesdayTimeQuery(View v) {
		byte[] data = new byte[] { 0x01, 0x03, 0x00, Address.TIMER_TUESDAY, 0x00, 0x02 };

		String msg1 = new String(Modbus.packageData(data));

		client.sendRequest(msg1);
	}

	public void onWednesdayTimeSet(View v) {
		SaveTimerToSP(WEDNESDAY);

		timeOnOffSet(WEDNESDAY, Address.TIMER_WEDNESDAY);
	}

	public void onWednesdayTimeQuery(View v) {
		byte[] data = new byte[] { 0x01, 0x03, 0x00, Address.TIMER_WEDNESDAY, 0x00, 0x02 };

		String msg1 = new String(Modbus.packageData(data));

		client.sendRequest(msg1);
	}

	public void onThursdayTimeSet(View v) {
		SaveTimerToSP(THURSDAY);
		
		timeOnOffSet(THURSDAY, Address.TIMER_THURSDAY);
	}

	public void onThursdayTimeQuery(View v) {
		byte[] data = new byte[] { 0x01, 0x03, 0x00, Address.TIMER_THURSDAY, 0x00, 0x02 };

		String msg1 = new String(Modbus.packageData(data));

		client.sendRequest(msg1);
	}

	public void onFridayTimeSet(View v) {
		SaveTimerToSP(FRIDAY);
		
		timeOnOffSet(FRIDAY, Address.TIMER_FRIDAY);

	}

	public void onFridayTimeQuery(View v) {
		byte[] data = new byte[] { 0x01, 0x03, 0x00, Address.TIMER_FRIDAY, 0x00, 0x02 };

		String msg1 = new String(Modbus.packageData(data));

		client.sendRequest(msg1);
	}

	public void onSaturdayTimeSet(View v) {
		SaveTimerToSP(SATURDAY);
		
		timeOnOffSet(SATURDAY, Address.TIMER_SATURDAY);
	}

	public void onSaturdayTimeQuery(View v) {
		byte[] data = new byte[] { 0x01, 0x03, 0x00, Address.TIMER_SATURDAY, 0x00, 0x02 };

		String msg1 = new String(Modbus.packageData(data));

		client.sendRequest(msg1);
	}

	public void onSundayTimeSet(View v) {
		SaveTimerToSP(SUNDAY);
		
		timeOnOffSet(SUNDAY, Address.TIMER_SUNDAY);
	}

	public void onSundayTimeQuery(View v) {
		byte[] data = new byte[] { 0x01, 0x03, 0x00, Address.TIMER_SUNDAY, 0x00, 0x02 };

		String msg1 = new String(Modbus.packageData(data));

		client.sendRequest(msg1);
	}

	// **********************TimerSet end************************

	// **********************ParamSet start************************

	public void onTimerPageReturn(View v) {
		layout_main.setVisibility(View.VISIBLE);
		layout_timer.setVisibility(View.GONE);
		layout_status.setVisibility(View.GONE);
		layout_param.setVisibility(View.GONE);

		pageMode = PAGE_MAIN;

		// enable update main page time
		handler.sendEmptyMessage(MSG.UPDATE_MAIN_PAGE);
	}

	/**
	 * Asks for one integer and writes it to the device register tied to index with a Modbus
	 * write-single-register frame (function 0x06). The value is split high byte first: 300 goes
	 * out as 0x01 and 0x2C. Values outside 0 to 65535 keep only their low 16 bits through the byte
	 * casts.
	 */
	private void showDialog(final int index, String hint) {
		final EditText et_param_value = new EditText(MainActivity.this);
		et_param_value.setHint(hint);
		et_param_value.setInputType(InputType.TYPE_CLASS_NUMBER);

		new AlertDialog.Builder(MainActivity.this).setView(et_param_value)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					@SuppressLint("ShowToast")
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Empty or non-numeric text throws NumberFormatException, caught below
							// to show the input-error toast without sending.
							int value = Integer.parseInt(et_param_value.getText().toString());
							switch (index) {
							case PARAM_SET_ACC: {
								byte[] data = new byte[] { 0x01, 0x06, 0x00, Address.ACC_VALUE2, (byte) (value >> 8),
										(byte) (value), };
								String msg = new String(Modbus.packageData(data));
								client.sendRequest(msg);
							}
								break;
							case PARAM_SET_ENERGY_SAVE_TIME: {
								byte[] data = new byte[] { 0x01, 0x06, 0x00, Address.SAVE_TIME, (byte) (value >> 8),
										(byte) (value), };
								String msg = new String(Modbus.packageData(data));
								client.sendRequest(msg);
							}
								break;
							case PARAM_SET_ENERGY_SAVE_SELECT: {
								byte[] data = new byte[] { 0x01, 0x06, 0x00, Address.SAVE_MODE, (byte) (value >> 8),
										(byte) (value), };
								String msg = new String(Modbus.packageData(data));
								client.sendRequest(msg);
							}
								break;
							case PARAM_SET_TEMP_SWITCH: {
								byte[] data = new byte[] { 0x01, 0x06, 0x00, Address.SWITCH_TEMP, (byte) (value >> 8),
										(byte) (value), };
								String msg = new String(Modbus.packageData(data));
								client.sendRequest(msg);
							}
								break;
							case PARAM_SET_FILTER: {
								byte[] data = new byte[] { 0x01, 0x06, 0x00, Address.FILTER_CLR, (byte) (value >> 8),
										(byte) (value), };
								String msg = new String(Modbus.packageData(data));
								client.sendRequest(msg);
							}
								break;
							// This register is given as the literal 0x49 rather than an Address
							// constant.
							case PARAM_SET_COMPRESS: {
								byte[] data = new byte[] { 0x01, 0x06, 0x00, 0x49, (byte) (value >> 8),
										(byte) (value), };
								String msg = new String(Modbus.packageData(data));
								client.sendRequest(msg);
							}
								break;
							default:
								break;
							}
						} catch (Exception e) {
							Toast.makeText(MainActivity.this, "输入错误，数据无效", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	
	
	/**
	 * These six handlers each open showDialog with their PARAM_SET_* index and the matching hint.
	 */
	public void onParamAccValue(View v) {
		showDialog(PARAM_SET_ACC, PARAM_SET_NAME[PARAM_SET_ACC]);
	}

	public void onParamEnergySave(View v) {
		showDialog(PARAM_SET_ENERGY_SAVE_TIME, PARAM_SET_NAME[PARAM_SET_ENERGY_SAVE_TIME]);
	}

	public void onParamEnergyMode(View v) {
		showDialog(PARAM_SET_ENERGY_SAVE_SELECT, PARAM_SET_NAME[PARAM_SET_ENERGY_SAVE_SELECT]);
	}

	public void onParamTempSwitch(View v) {
		showDialog(PARAM_SET_TEMP_SWITCH, PARAM_SET_NAME[PARAM_SET_TEMP_SWITCH]);
	}

	public void onParamFilter(View v) {
		showDialog(PARAM_SET_FILTER, PARAM_SET_NAME[PARAM_SET_FILTER]);
	}

	public void onParamCompressDelayTime(View v) {
		showDialog(PARAM_SET_COMPRESS, PARAM_SET_NAME[PARAM_SET_COMPRESS]);
	}
	
	public void onParamFaultList(View v) {
		// The fault layout replaces the status layout, and the first fault query goes out at once;
		// the FAULTS_LIST handler then repeats it every 5 seconds.
		layout_status.setVisibility(View.GONE);
		layout_fault.setVisibility(View.VISIBLE);

		handler.sendEmptyMessage(MSG.FAULTS_LIST);
	}

	// **********************FaultSet start************************

	public void onFaultFlush(View v) {
		// Restarts the poll, so that a running one does not go on beside it.
		handler.removeMessages(MSG.FAULTS_LIST);
		handler.sendEmptyMessage(MSG.FAULTS_LIST);
	}

	public void onFaultClear(View v) {
		faults.clear();
		// Clearing lastFault lets the same fault code and time be added again by the next reply.
		lastFault = null;

		adapter.notifyDataSetChanged();

		handler.removeMessages(MSG.FAULTS_LIST);
	}

	public void onLayoutFaultReturn(View v) {
		layout_fault.setVisibility(View.GONE);
		layout_status.setVisibility(View.VISIBLE);

		// With the poll stopped here, faults are collected only while the list is shown.
		handler.removeMessages(MSG.FAULTS_LIST);
	}

	// **********************FaultSet end************************

	public void onParamPageReturn(View v) {
		// Like the other return handlers, this restarts the main poll with an immediate message.
		layout_main.setVisibility(View.VISIBLE);
		layout_timer.setVisibility(View.GONE);
		layout_status.setVisibility(View.GONE);
		layout_param.setVisibility(View.GONE);

		pageMode = PAGE_MAIN;

		// enable update main page time
		handler.sendEmptyMessage(MSG.UPDATE_MAIN_PAGE);
	}

	// **********************ParamSet end************************

	private void updateServerCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		// Calendar counts Sunday as 1, so subtracting one gives Sunday 0 through Saturday 6, a
		// different count from the Monday-first constants above.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		int h = (calendar.get(Calendar.HOUR_OF_DAY) * 60);
		int m = calendar.get(Calendar.MINUTE);

		// Minutes since midnight, 0 to 1439. Wednesday 14:05 gives dayOfWeek 3 and t 845, sent as
		// 0x00 0x03 0x03 0x4D.
		int t = h + m;

		// A Modbus write-multiple-registers frame (function 0x10) of two registers, four bytes. The
		// day of week and the minutes each go big-endian, high byte first.
		byte[] data = new byte[] { 0x01, 0x10, 0x00, Address.TIME_BASE, 0x00, 0x02, 0x04, (byte) (dayOfWeek >> 8 & 0x00FF),
				(byte) (dayOfWeek & 0x00FF), (byte) (t >> 8 & 0x00FF), (byte) (t & 0x00FF), };
		String msg = new String(Modbus.packageData(data));
		client.sendRequest(msg);
	}

	@Override
	@SuppressLint("ShowToast")
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The first back press only warns and arms exit. A second press within two seconds,
			// before exitHandler clears exit, falls through to the default handling.
			if (!exit) {
				exit = true;
				Toast.makeText(this, "再按一次就退出应用", Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(1, 2 * 1000);
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * State for the single on/off timer of the timer page. isSetTime, toggled by onSetTimerOn2,
	 * gates the cycle and time pickers; cycle, onhour, onmin, offhour and offmin keep the last
	 * choices.
	 */
	private TextView tv_set_timer_cycle;
	private int cycle = 0;
	private int onhour = 0, onmin = 0;
	private int offhour = 0, offmin = 0;
	private boolean isSetTime = false;

	public void onTimerCycle(View v) {
		// Ignored until onSetTimerOn2 has enabled editing.
		if (!isSetTime) {
			return;
		}
		new AlertDialog.Builder(this).setTitle("").setItems(contents, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 选择了条目以后获取到用户选择的是第几个条目
				switch (which) {
				// Positions map to codes 0, 1, 7, 3, 2, 6, 4; the third entry, for example, gives
				// cycle 7.
				case 0:
					cycle = 0;
					break;
				case 1:
					cycle = 1;
					break;
				case 2:
					cycle = 7;
					break;
				case 3:
					cycle = 3;
					break;
				case 4:
					cycle = 2;
					break;
				case 5:
					cycle = 6;
					break;
				case 6:
					cycle = 4;
					break;
				default:
					cycle = 0;
					break;
				}
				// The chosen text is shown and logged with the current on and off times; nothing
				// is sent or saved here.
				tv_set_timer_cycle.setText(contents[which]);
				
				TextView onText = (TextView) findViewById(R.id.tv_set_timer_on);
				TextView offText = (TextView) findViewById(R.id.tv_set_timer_off);
				Log.i("MainActivity", contents[which] + "--" + onText.getText() + "--" + offText.getText());
			}
		}).create().show();
	}

	public void onTimerXOn(View v) {
		if (!isSetTime) {
			return;
		}
		final TextView tv = (TextView) findViewById(R.id.tv_set_timer_on);
		String[] times = tv.getText().toString().split(":");
		// A field still showing "--:--" splits into two "--" parts, which become 07:00 as the
		// picker's start.
		if ("--".equals(times[0])) {
			times[0] = "07";
		}
		if ("--".equals(times[1])) {
			times[1] = "00";
		}
		int hour = Integer.parseInt(times[0]);
		int min = Integer.parseInt(times[1]);

		TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String tHour = "" + hourOfDay;
				String tMin = "" + minute;

				// Written without padding, for example 7:5, which still splits and parses on the
				// next open. Unlike setTimer, minutes are not rounded.
				tv.setText(tHour + ":" + tMin);

				onhour = hourOfDay;
				onmin = minute;
				
				SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
				boolean isTimerOn = sp.getBoolean("timer.on", false);
				
				// The saved time is updated only while the on timer is active; otherwise
				// onSetTimerOn stores it when it enables the timer.
				if (isTimerOn) {
					sp.edit().putString("timer.on.set", "" + hourOfDay + ":" + minute).commit();
				}
			}
		}, hour, min, true);

		timePicker.show();
	}

	public void onTimerXOff(View v) {
		if (!isSetTime) {
			return;
		}
		final TextView tv = (TextView) findViewById(R.id.tv_set_timer_off);
		String[] times = tv.getText().toString().split(":");
		// Same as onTimerXOn, with 21:00 as the start for an unset field.
		if ("--".equals(times[0])) {
			times[0] = "21";
		}
		if ("--".equals(times[1])) {
			times[1] = "00";
		}
		int hour = Integer.parseInt(times[0]);
		int min = Integer.parseInt(times[1]);

		TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String tHour = "" + hourOfDay;
				String tMin = "" + minute;

				tv.setText(tHour + ":" + tMin);

				offhour = hourOfDay;
				offmin = minute;
				
				SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
				boolean isTimerOn = sp.getBoolean("timer.on", false);
				
				if (isTimerOn) {
					sp.edit().putString("timer.off.set", "" + hourOfDay + ":" + minute).commit();
				}
			}
		}, hour, min, true);

		timePicker.show();
	}

	public void onSetTimerOn2(View v) {
		// Request 02 has no branch in MyCallback, so its reply only turns the Wi-Fi icon on.
		requestCode = 2;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "02")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
		
		// Each tap toggles whether the cycle, on and off pickers accept taps; the button image
		// shows the new state.
		isSetTime = !isSetTime;
		
		Button tv_set_timer_on_btn = (Button) findViewById(R.id.tv_set_timer_on_btn);
		
		if (isSetTime) {
			tv_set_timer_on_btn.setBackgroundResource(R.drawable.timer_switch_open);
		} else {
			tv_set_timer_on_btn.setBackgroundResource(R.drawable.timer_switch_close);
		}
	}
	
	@SuppressLint("ShowToast")
	public void onSetTimerOn(View v) {
		Button tv_set_timer_on_btn = (Button) findViewById(R.id.tv_set_timer_on_btn);
		
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		boolean isTimerOn = sp.getBoolean("timer.on", false);
		
		TextView tvOn = (TextView) findViewById(R.id.tv_set_timer_on);
		TextView tvOff = (TextView) findViewById(R.id.tv_set_timer_off);

		String t = tvOn.getText().toString();
		
		// Both times must have been picked; "--:--" on either side stops with a toast before the
		// flag changes.
		if ("--:--".equals(t)) {
			Toast.makeText(this, "无效的时间值", Toast.LENGTH_SHORT).show();
			return;
		}

		String t2 = tvOff.getText().toString();
		
		if ("--:--".equals(t2)) {
			Toast.makeText(this, "无效的时间值", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The flag is flipped before the branch, so isTimerOn still holds the previous state and
		// decides which frames are sent.
		sp.edit().putBoolean("timer.on", !isTimerOn).commit();
		
		// Turning off writes 0 to registers 0x30 and 0x31, 20 ms apart.
		if (isTimerOn) {
			tv_set_timer_on_btn.setBackgroundResource(R.drawable.timer_switch_close);
			
			byte[] data = new byte[] { 0x01, 0x06, 0x00, 0x30, 0x00, 0x00 };
			client.sendRequest(new String(Modbus.packageData(data)));
			
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			data = new byte[] { 0x01, 0x06, 0x00, 0x31, 0x00, 0x00 };
			client.sendRequest(new String(Modbus.packageData(data)));
			
		} else {
			// Turning on saves both times, writes the current minute of the day to register 0x32,
			// then writes the on and off times as 10-minute slots to 0x30 and 0x31. At 14:05, with
			// on 7:30 and off 21:0, the values are 845, 45 and 126.
			tv_set_timer_on_btn.setBackgroundResource(R.drawable.timer_switch_open);
			
			sp.edit().putString("timer.on.set", t).commit();
			sp.edit().putString("timer.off.set", t2).commit();
			
			// current time in minutes of the day
			Calendar calendar = Calendar.getInstance();
			int h = calendar.get(Calendar.HOUR_OF_DAY);
			int m = calendar.get(Calendar.MINUTE);

			int ms = h * 60 + m;
			
			byte[] data = new byte[] { 0x01, 0x06, 0x00, 0x32, (byte) (ms >> 8), (byte) (ms), };
			client.sendRequest(new String(Modbus.packageData(data)));

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			
			// A parse failure or an interrupted sleep skips the remaining frames with no message;
			// the 0x32 write has already gone out.
			try {
				String[] ts = t.split(":");
				int hour = Integer.parseInt(ts[0]);
				int min = Integer.parseInt(ts[1]);
				
				// (hour * 60 + min) / 10 equals the hour * 6 + minute / 10 slot that timeOnOffSet
				// uses.
				int tm = (hour * 60 + min) / 10;
				data = new byte[] { 0x01, 0x06, 0x00, 0x30, (byte) (tm >> 8), (byte) (tm), };
				client.sendRequest(new String(Modbus.packageData(data)));
				
				Thread.sleep(20);
				
				ts = t2.split(":");
				hour = Integer.parseInt(ts[0]);
				min = Integer.parseInt(ts[1]);
				
				tm = (hour * 60 + min) / 10;
				data = new byte[] { 0x01, 0x06, 0x00, 0x31, (byte) (tm >> 8), (byte) (tm), };
				client.sendRequest(new String(Modbus.packageData(data)));
			} catch (Exception e) {
			}
			
		}
	}

	@SuppressLint("ShowToast")
	public void onSetTimerOff(View v) {
		Button tv_set_timer_off_btn = (Button) findViewById(R.id.tv_set_timer_off_btn);
		
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		boolean isTimerOff = sp.getBoolean("timer.off", false);
		
		TextView tvOff = (TextView) findViewById(R.id.tv_set_timer_off);

		String t = tvOff.getText().toString();
		
		if ("--:--".equals(t)) {
			Toast.makeText(this, "无效的时间值", Toast.LENGTH_SHORT).show();
			return;
		}

		// Flipped before the branch, so isTimerOff holds the previous state. Switching off only
		// changes the button image and sends no frame.
		sp.edit().putBoolean("timer.off", !isTimerOff).commit();
		
		if (isTimerOff) {
			tv_set_timer_off_btn.setBackgroundResource(R.drawable.timer_switch_close);
		} else {
			// Turning on saves the off time and writes it to register 0x31 alone, for example
			// 22:30 as slot 135.
			tv_set_timer_off_btn.setBackgroundResource(R.drawable.timer_switch_open);
			
			sp.edit().putString("timer.off.set", t).commit();
			
			try {
				String[] ts = t.split(":");
				int hour = Integer.parseInt(ts[0]);
				int min = Integer.parseInt(ts[1]);
				
				int tm = (hour * 60 + min) / 10;
				byte[] data = new byte[] { 0x01, 0x06, 0x00, 0x31, (byte) (tm >> 8), (byte) (tm), };
				client.sendRequest(new String(Modbus.packageData(data)));
				
			} catch (Exception e) {
			}
			
		}
	}
	
	private EditText param_input;
	private ImageView param_energy_mode_x;
	private ImageView param_energy_save_x;
	private ImageView param_acc_value_x;
	private ImageView param_hot_temp_x ;
	private ImageView param_filter_time_x;
	private ImageView param_wifi_x;

	// 0: none, 1: energy mode, 2: energy save time, 3: acceleration, 4: evaporation temp, 5: filter time, 6: wifi name
	private int currentParamMode = 0;

	/**
	 * Each onParam*X handler highlights its own icon, dims the other five, fills the two help
	 * texts, records currentParamMode and sends request 04; MyCallback then shows the device's
	 * value for that mode as the input hint. This one keeps any text already typed, because
	 * param_input is not cleared here.
	 */
	public void onParamEnergyModeX(View v) {
		param_energy_mode_x.setImageResource(R.drawable.param_energy_mode_focus);
		param_energy_save_x.setImageResource(R.drawable.param_energy_save_normal);
		param_acc_value_x.setImageResource(R.drawable.param_acc_value_normal);
		param_hot_temp_x.setImageResource(R.drawable.param_hot_temp_normal);
		param_filter_time_x.setImageResource(R.drawable.param_filter_time_normal);
		param_wifi_x.setImageResource(R.drawable.param_wifi_normal);
		param_input.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		
		tv_param_show1.setVisibility(View.VISIBLE);
		tv_param_show2.setVisibility(View.VISIBLE);
		tv_param_show1.setText("节能选择: --");
		tv_param_show2.setText("0: 自动节能有效 | 1: 自动节能无效");
		
		param_input.setHint("请输入0或1: 非0即为1");
		
		currentParamMode = 1;
		
		requestCode = 4;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "04")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}

	/**
	 * Mode 2; the reply's paraSaveTime becomes the hint.
	 */
	public void onParamEnergySaveX(View v) {
		param_energy_mode_x.setImageResource(R.drawable.param_energy_mode_normal);
		param_energy_save_x.setImageResource(R.drawable.param_energy_save_focus);
		param_acc_value_x.setImageResource(R.drawable.param_acc_value_normal);
		param_hot_temp_x.setImageResource(R.drawable.param_hot_temp_normal);
		param_filter_time_x.setImageResource(R.drawable.param_filter_time_normal);
		param_wifi_x.setImageResource(R.drawable.param_wifi_normal);
		
		param_input.setInputType(EditorInfo.TYPE_CLASS_NUMBER);	
		
		tv_param_show1.setVisibility(View.VISIBLE);
		tv_param_show2.setVisibility(View.VISIBLE);
		tv_param_show1.setText("节能时间设定值: ");
		tv_param_show2.setText("单位: min | 最小值: 1 | 最大值: 30");
		
		param_input.setText("");
		param_input.setHint("请输入1~30之间的整数");
		
		currentParamMode = 2;
		
		requestCode = 4;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "04")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);		
	}

	/**
	 * Mode 3; the reply's paraAcc becomes the hint.
	 */
	public void onParamAccValueX(View v) {
		param_energy_mode_x.setImageResource(R.drawable.param_energy_mode_normal);
		param_energy_save_x.setImageResource(R.drawable.param_energy_save_normal);
		param_acc_value_x.setImageResource(R.drawable.param_acc_value_focus);
		param_hot_temp_x.setImageResource(R.drawable.param_hot_temp_normal);
		param_filter_time_x.setImageResource(R.drawable.param_filter_time_normal);
		param_wifi_x.setImageResource(R.drawable.param_wifi_normal);
		param_input.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		
		tv_param_show1.setVisibility(View.VISIBLE);
		tv_param_show2.setVisibility(View.VISIBLE);
		tv_param_show1.setText("加速度差值: 判断电梯运行条件");
		tv_param_show2.setText("单位: m/s^2 | 最小值: 2 | 最大值:9");
		
		param_input.setText("");
		param_input.setHint("请输入2~9之间的整数");
		
		currentParamMode = 3;
		
		requestCode = 4;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "04")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);		
	}

	/**
	 * Mode 4; the reply's paraEvap becomes the hint.
	 */
	public void onParamHotTempX(View v) {
		param_energy_mode_x.setImageResource(R.drawable.param_energy_mode_normal);
		param_energy_save_x.setImageResource(R.drawable.param_energy_save_normal);
		param_acc_value_x.setImageResource(R.drawable.param_acc_value_normal);
		param_hot_temp_x.setImageResource(R.drawable.param_hot_temp_focus);
		param_filter_time_x.setImageResource(R.drawable.param_filter_time_normal);
		param_wifi_x.setImageResource(R.drawable.param_wifi_normal);
		param_input.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		
		tv_param_show1.setVisibility(View.VISIBLE);
		tv_param_show2.setVisibility(View.VISIBLE);
		tv_param_show1.setText("蒸发温度保护值: 预防温度过低产生结冰");
		tv_param_show2.setText("单位: ℃ | 最小值: 3 | 最大值: 9");
		
		param_input.setText("");
		param_input.setHint("请输入3~9之间的整数值");
		
		currentParamMode = 4;
		
		requestCode = 4;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "04")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);		
	}

	/**
	 * Mode 5; the reply's paraFilter becomes the hint.
	 */
	public void onParamFilterTimeX(View v) {
		param_energy_mode_x.setImageResource(R.drawable.param_energy_mode_normal);
		param_energy_save_x.setImageResource(R.drawable.param_energy_save_normal);
		param_acc_value_x.setImageResource(R.drawable.param_acc_value_normal);
		param_hot_temp_x.setImageResource(R.drawable.param_hot_temp_normal);
		param_filter_time_x.setImageResource(R.drawable.param_filter_time_focus);
		param_wifi_x.setImageResource(R.drawable.param_wifi_normal);
		param_input.setInputType(EditorInfo.TYPE_CLASS_NUMBER);

		tv_param_show1.setVisibility(View.VISIBLE);
		tv_param_show2.setVisibility(View.VISIBLE);
		tv_param_show1.setText("滤网使用时间清零");
		tv_param_show2.setText("0: 无效 | 1: 清零有效");
		
		param_input.setText("");
		param_input.setHint("请输入0");
		
		currentParamMode = 5;
		
		requestCode = 4;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "04")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);		
	}

	/**
	 * Switches the field to text input. For mode 6 the reply's wifiName goes into tv_param_show1
	 * instead of the hint, and any text already typed is kept.
	 */
	public void onParamWifiX(View v) {
		param_energy_mode_x.setImageResource(R.drawable.param_energy_mode_normal);
		param_energy_save_x.setImageResource(R.drawable.param_energy_save_normal);
		param_acc_value_x.setImageResource(R.drawable.param_acc_value_normal);
		param_hot_temp_x.setImageResource(R.drawable.param_hot_temp_normal);
		param_filter_time_x.setImageResource(R.drawable.param_filter_time_normal);
		param_wifi_x.setImageResource(R.drawable.param_wifi_focus);

		param_input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		tv_param_show1.setVisibility(View.VISIBLE);
		tv_param_show2.setVisibility(View.VISIBLE);
		tv_param_show2.setText("只支持8个字符或数字");
		
		param_input.setHint("");
		
		currentParamMode = 6;
		
		requestCode = 4;
		OkHttpUtils
	.get()
	.url(url)
	.addParams("request", "04")

	.build()
	.readTimeOut(READ_TIMEOUT)
	.execute(callback);
	}
	
	@SuppressLint("ShowToast")
	public void onSetParam(View v) {
		String value = param_input.getText().toString();
		
		// Empty input is rejected before the mode check, so the missing-selection toast appears
		// only once something is typed.
		if (value == null || "".equals(value)) {
			Toast.makeText(this, "输入无效", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (currentParamMode == 0) {
			Toast.makeText(this, "请选择需要设置的参数", Toast.LENGTH_LONG).show();
			return;
		}
		
		Log.i("MainActivity", "value = " + value);
		
		// Modes 1 to 5 must parse as an integer, but the typed string is sent unchanged, so "007"
		// passes and goes out as "007". Only the integer form is checked here, not the ranges
		// shown in the hints. Mode 6 sends any text.
		if (currentParamMode >= 1 
				&& currentParamMode <= 5) {
			try {
				Integer.parseInt(value);
			} catch (Exception e) {
				Toast.makeText(this, "输入错误: 请输入整数", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// Every case sends request 08 with one named parameter. MyCallback has no branch for 8, so
		// only the Wi-Fi icon reacts to the reply, and the hint keeps the old value until the
		// parameter is picked again.
		switch (currentParamMode) {
		case 1:
			requestCode = 8;
			OkHttpUtils
    .get()
    .url(url)
    .addParams("request", "08")
	.addParams("paraAutoSave", value)

    .build()
	.readTimeOut(READ_TIMEOUT)
    .execute(callback);
			break;
			
		case 2:
			requestCode = 8;
			OkHttpUtils
    .get()
    .url(url)
    .addParams("request", "08")
	.addParams("paraSaveTime", value)

    .build()
	.readTimeOut(READ_TIMEOUT)
    .execute(callback);
			break;
			
		case 3:
			requestCode = 8;
			OkHttpUtils
    .get()
    .url(url)
    .addParams("request", "08")
	.addParams("paraAcc", value)

    .build()
	.readTimeOut(READ_TIMEOUT)
    .execute(callback);
			break;
			
		case 4:
			requestCode = 8;
			OkHttpUtils
    .get()
    .url(url)
    .addParams("request", "08")
	.addParams("paraEvap", value)

    .build()
	.readTimeOut(READ_TIMEOUT)
    .execute(callback);
			break;
			
		case 5:
			requestCode = 8;
			OkHttpUtils
    .get()
    .url(url)
    .addParams("request", "08")
	.addParams("paraFilter", value)

    .build()
	.readTimeOut(READ_TIMEOUT)
    .execute(callback);
			break;
			
		case 6:
			requestCode = 8;
			OkHttpUtils
    .get()
    .url(url)
    .addParams("request", "08")
	.addParams("wifiName", value)

    .build()
	.readTimeOut(READ_TIMEOUT)
    .execute(callback);
			break;
			
		default:
			break;
		}
	}

	public void onResetParam(View v) {
		param_input.setText("");
	}

	/**
	 * Rows come straight from faults by position; getItem and getItemId return fixed values, so
	 * nothing should rely on them. Every text is set on each call, so a recycled convertView shows
	 * no stale row.
	 */
	class FaultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return faults.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MainActivity.this, R.layout.item_fault, null);
			}

			TextView tv_fault_num = (TextView) convertView.findViewById(R.id.tv_fault_num);
			TextView tv_fault_code = (TextView) convertView.findViewById(R.id.tv_fault_code);
			TextView tv_fault_desc = (TextView) convertView.findViewById(R.id.tv_fault_desc);
			TextView tv_fault_time = (TextView) convertView.findViewById(R.id.tv_fault_time);

			// Rows are numbered from 1: position 0 shows "1".
			tv_fault_num.setText(position + 1 + "");
			tv_fault_code.setText(faults.get(position).getFaultCode());
			tv_fault_desc.setText(faults.get(position).getFaultDesc());
			tv_fault_time.setText(faults.get(position).getFaultTime());
			return convertView;
		}
	}
	
	/**
	 * onError only logs and turns the Wi-Fi icon off. onResponse parses the body as a JSON object
	 * and branches on requestCode; fastjson's getIntValue gives 0 and getString gives null for a
	 * missing key.
	 */
	class MyCallback extends StringCallback {
		private final String TAG = MainActivity.class.getSimpleName();
		
		@Override
		public void onError(Call call, Exception e) {
			Log.i(TAG, "error: " + e.getMessage());
			switch_wifi_conn.setImageResource(R.drawable.switch_wifi_conn_off);
		}

		@Override
		public void onResponse(String msg) {
			Log.i(TAG, msg);
			
			JSONObject ojson = JSON.parseObject(msg);
			if (requestCode == 3) {
				Message message = Message.obtain();
				switch (status) {
				case 1:
					message.what = MSG.STATUS_QUERY_HOT_TEMP;
					message.arg1 = ojson.getIntValue("tempEvap");
					break;
				case 2:
					message.what = MSG.STATUS_QUERY_COLD_TEMP;
					message.arg1 = ojson.getIntValue("tempCond");
					break;
				case 3:
					message.what = MSG.STATUS_QUERY_RUN_STATUS;
					message.arg1 = ojson.getIntValue("statusRun");
					break;
				case 4:
					message.what = MSG.FILTER_TIME;
					message.arg1 = ojson.getIntValue("statusFilter");
					break;
				case 5:
					message.what = MSG.STATUS_QUERY_ACC_VALUE;
					message.obj = ojson.getDoubleValue("statusAcc");
					break;
				case 6:
					message.what = MSG.STATUS_ESAVE;
					message.arg1 = ojson.getIntValue("statusAutoSave");
					break;

				default:
					break;
				}
				// The message is sent even when status matched no case, and then carries what 0.
				// Resetting status and requestCode afterwards means a second reply to the same
				// request falls to no branch.
				handler.sendMessage(message);
				
				requestCode = 0;
				status = 0;
			} else if (requestCode == 1) {
				int statusPower = ojson.getIntValue("statusPower");
				
				int tempRoom = ojson.getIntValue("tempRoom");
				
				int statusMode = ojson.getIntValue("statusMode");
				
				int fanRoom = ojson.getIntValue("fanRoom");
				int setTemp = ojson.getIntValue("setTemp");
				
				// The five values travel in one Status object, so the handler redraws the whole
				// main page from a single reply.
				Status mainPageStatus = new Status(statusPower, tempRoom, statusMode, fanRoom, setTemp);
				
				Message message = Message.obtain(); 
				
				message.what = MSG.MAIN_PAGE_STATUS;
				
				message.obj = mainPageStatus;
				
				handler.sendMessage(message);
				
				requestCode = 0;
			} else if (requestCode == 5) {
				// time, errCode and errTime go to the handler unparsed; the AIR_FAULT case turns
				// them into a row and drops null codes, E0 and repeats.
				Errors err = new Errors();
				
				String time = ojson.getString("time");
				String errCode = ojson.getString("errCode");
				String errTime = ojson.getString("errTime");
				
				err.setTime(time);
				err.setErrCode(errCode);
				err.setErrTime(errTime);
				
				Message message = Message.obtain(); 
				message.what = MSG.AIR_FAULT;
				message.obj = err;
				
				handler.sendMessage(message);
				
				requestCode = 0;
			} else if (requestCode == 4) {
				// The reply carries all six parameters. currentParamMode, read when the reply
				// arrives, picks the one shown, so if the user has since picked another parameter,
				// that parameter's value is shown.
				String paraAutoSave = ojson.getString("paraAutoSave");
				String paraSaveTime = ojson.getString("paraSaveTime");
				String paraAcc = ojson.getString("paraAcc");
			    String paraEvap = ojson.getString("paraEvap");
			    String paraFilter = ojson.getString("paraFilter");
			    String wifiName = ojson.getString("wifiName");
			    
			    switch (currentParamMode) {
				case 1:
					param_input.setHint(paraAutoSave);
					
					break;
					
				case 2:
					param_input.setHint(paraSaveTime);
					
					break;
					
				case 3:
					param_input.setHint(paraAcc);
					
					break;
					
				case 4:
					param_input.setHint(paraEvap);
					
					break;
					
				case 5:
					param_input.setHint(paraFilter);
					
					break;
					
				case 6:
					tv_param_show1.setText("当前WIFI热点名称: " + wifiName);
					
					break;
					
				default:
					break;
				}
				
				requestCode = 0;
			} 
			
			// Reached by every parsed reply, including codes 2, 6 and 8, which have no branch
			// above.
			switch_wifi_conn.setImageResource(R.drawable.switch_wifi_conn_on);
		}
		
	}
}
