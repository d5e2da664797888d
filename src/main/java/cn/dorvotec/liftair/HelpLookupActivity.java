/*
 * Inflates the help layout and does nothing else; the tests expect its pdfView to be shown once
 * the activity is set up.
 */
package cn.dorvotec.liftair;

import android.app.Activity;
import android.os.Bundle;

/**
 * 帮助查看界面
 *
 */
public class HelpLookupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_lookup);
	}
}
