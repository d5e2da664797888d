/*
 * Shows the password-check layout; the cancel and OK handlers both just close the screen.
 */
package cn.dorvotec.liftair;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class PwdCheckActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_check);
	}
	
	public void onCancle(View v) {
		finish();
	}
	
	public void OnOk(View v) {
		finish();
	}
}
