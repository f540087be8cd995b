/*
 * Form that saves a new account number and password into the application's user info, marks the
 * account as changed and returns the number to the caller as a RESULT_OK extra.
 */
package com.dortetix.gate.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.R;

public class ChangeNumberActivity extends ActionBarActivity{

	private GateApplication mApplication;
	private EditText mNumberInput;
	private EditText mPasswordInput;
	private String mNumber;
	private String mPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_number);
		mApplication=(GateApplication) getApplication();
		ActionBar actionbar=getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		mNumberInput=(EditText) findViewById(R.id.number_input);
		mPasswordInput=(EditText) findViewById(R.id.password_input);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			ChangeNumberActivity.this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Only button_ok is acted on, and nothing is saved unless both fields are non-empty.
	 */
	public void onClick(View v){
		if(v.getId()==R.id.button_ok){
			mNumber=mNumberInput.getText().toString();
			mPassword=mPasswordInput.getText().toString();
			if(TextUtils.isEmpty(mNumber)||TextUtils.isEmpty(mPassword)){
				Toast.makeText(this, "请填写完整的号码信息", Toast.LENGTH_SHORT).show();
				return;
			}
			//隐藏软键盘
		      ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						     InputMethodManager.HIDE_NOT_ALWAYS);
			// Once the keyboard is hidden, the number and password replace the stored local
			// account values.
			mApplication.recordUserinfo(GateApplication.LOCALNAMESAVEKEY,mNumber);
			mApplication.recordUserinfo(GateApplication.LOCALPWDSAVEKEY,mPassword);
			mApplication.isAccountChange=true;
			Bundle bundle=new Bundle();
			bundle.putString("number", mNumber);
			// The launching intent is reused as the result, with the number added under "number".
			setResult(RESULT_OK, getIntent().putExtras(bundle));
			finish();
		}
	}
}
