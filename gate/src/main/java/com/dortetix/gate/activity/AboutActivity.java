/*
 * Screen that shows the app version, formatted into the app_version string resource, with the
 * action bar's up arrow closing it.
 */
package com.dortetix.gate.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.R;

public class AboutActivity extends ActionBarActivity{
	private GateApplication mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mApplication=(GateApplication) getApplication();
		ActionBar actionbar=getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		String version=mApplication.getVersion(this);
		String titletext=getResources().getString(R.string.app_version);
		((TextView)findViewById(R.id.versionname)).setText(String.format(titletext,version));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the activity, and the item is still passed on to the default
		// handling.
		if(item.getItemId()==android.R.id.home){
			AboutActivity.this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
