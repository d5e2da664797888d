/*
 * Splash screen that shows its layout for three seconds, then starts MainActivity and finishes
 * itself. A delayed message on handler drives the switch. exitHandler and the exit flag make Back
 * need two presses within two seconds before the default handling runs.
 */
package cn.dorvotec.liftair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

public class LauncherActivity extends Activity {
	/**
	 * True only during the two seconds after a first Back press; exitHandler clears it when
	 * message 1 arrives.
	 */
	private boolean exit = false;

	private static final int SHOW_MAIN_ACTIVITY_DELAY_TIME = 3 * 1000;
	private Handler handler;
	 	@SuppressLint("HandlerLeak")
		private Handler exitHandler = new Handler() {
	        @Override
	        public void handleMessage (Message msg) {
	            if (msg.what == 1)
	            {
	            	exit = false;
	            }
	        }
	    };

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);

		/*启动等待时间*/
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				startActivity(new Intent(LauncherActivity.this, MainActivity.class));
				finish();
			}
		};
		
		// The handler ignores the message code, so this single delayed message is what opens
		// MainActivity.
		handler.sendEmptyMessageDelayed(0, SHOW_MAIN_ACTIVITY_DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early, with Back twice, cancels the opening of MainActivity.
		handler.removeMessages(0);
		super.onDestroy();
	}
	

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean back = false;
	
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !exit) {
			back = true;
			exit = true;
			Toast.makeText(this, "再按一次就退出应用", Toast.LENGTH_SHORT).show();
			
			exitHandler.sendEmptyMessageDelayed(1, 2 * 1000);
		}else {
			// A second Back inside the two-second window, or any other key, goes to the default
			// Activity handling.
			back = super.onKeyUp(keyCode, event);
		}
		return back;
	}

}
