package com.android.Game11Bits;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

/**
 * Checks the main expansion file: with the full file the game moves on, without it the player is
 * told which file is missing.
 */
public class LoaderActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		File obb = new File(BaseActivity.getMainOBBPath());
		if (obb.exists() && obb.length() == GLHelper.getIntResource(this, "obb_size")) {
			BaseActivity.OnChildActivityFinished(true);
			finish();
		} else {
			Log.w("LoaderActivity", "missing expansion file " + obb.getPath());
			TextView message = new TextView(this);
			message.setText("Missing game data file: " + obb.getPath());
			setContentView(message);
		}
	}
}
