package com.almelin.android.listnote.activity;

import android.app.Activity;

import com.almelin.analytics.Analytics;

/**
 * What every screen shares: it is tracked as a screen view each time it comes to the front.
 */
public class BaseActivity extends Activity {

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen(this);
	}
}
