/*
 * Parameter settings screen that only shows its layout and dims the root background.
 */
package cn.dorvotec.liftair;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * 设置参数界面
 *
 */
public class ParamSetActivity extends Activity {
	private LinearLayout ll_activity_param_set;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_param_set);
		
		ll_activity_param_set = (LinearLayout) findViewById(R.id.ll_activity_param_set);
		// Alpha 100 of 255 leaves the background about 39% opaque.
		ll_activity_param_set.getBackground().setAlpha(100);
	}
}
