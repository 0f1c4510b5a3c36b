package com.syvalin.TouchCMSLite;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash layout for a moment, then finishes so the launcher moves on.
 */
public class SplashActivity extends Activity {

	private static final int SplashTime = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, SplashTime);
	}
}
