/*
 * Activity that asks the user for an easy-connection ID, looks it up with an EasyConnectionWorker
 * and returns the found device's address to the caller. onCreate wires the Done and Cancel buttons
 * and pre-fills the ID field from the "Unique_ID" extra. Pressing Done starts a worker that
 * reports back through mEasyConnectionHandler. On success the activity finishes with
 * RESULT_FIRST_USER and the device ID, host, port and connection type as extras; on failure it
 * shows an alert and stays open so the user can edit the ID and press Done again. Cancel finishes
 * with RESULT_CANCELED.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class SimpleConnectorActivity extends Activity implements View.OnClickListener {

	public final static  int ActivityID = 1001;	
	TextView mDescription = null;
	EditText mEasyConnectionID = null;
	String mUniqueID = "";
	String mHostname = "";
	int mPort = 0;
	EasyConnectionWorker mChecker = null;
	
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.easy_connection_done)
		{
			// A new worker is built on every Done press and given the handler before start, so
			// each attempt reports through the same handler.
			mChecker = new EasyConnectionWorker();
			if ( mChecker != null )
			{
				mChecker.setHandler(mEasyConnectionHandler);
				if ( mEasyConnectionID != null )
				{
				// Upper-casing makes lowercase input match the same ID, in any phone language.
				mUniqueID= mEasyConnectionID.getText().toString().toUpperCase(Locale.ROOT);
				mChecker.setUniqueID(mUniqueID);
				// The worker also receives the static MobileCMSLib.gOem value alongside the
				// upper-cased ID.
				mChecker.setOem(MobileCMSLib.gOem);
				mChecker.start();
				}
				else
					Log.e("EasyConn", "mEasyConnectionID is missing ");
			}
		}
		else if ( v.getId() == R.id.easy_connection_cancel )
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_connector);
		Button titleBtn = null;
		
		titleBtn = (Button) findViewById(R.id.easy_connection_cancel);
		if ( titleBtn != null)
			titleBtn.setOnClickListener(this);
		
		titleBtn = (Button) findViewById(R.id.easy_connection_done);
		if ( titleBtn != null)
			titleBtn.setOnClickListener(this);
		mDescription= (TextView)findViewById(R.id.easy_connection_description2);
		if ( mDescription == null) 
			Log.e("EasyConn", "ERROR easy connection easy_connection_description is missig");
		mEasyConnectionID= (EditText)findViewById(R.id.easy_connection_uniqueid);
		if ( mEasyConnectionID == null) 
			Log.e("EasyConn", "ERROR easy connection easy_connection_uniqueid is missig");
		else
			UpdateDescription();
		
		Intent intent = getIntent();
		if ( intent != null )
		{
			mUniqueID = intent.getStringExtra("Unique_ID");
			mHostname = intent.getStringExtra("Unique_hostname");
			// A missing port extra gives 0, and a missing or empty ID leaves the field as the
			// layout defined it.
			mPort = intent.getIntExtra("Unique_port", 0);		
			if ( (mUniqueID != null) && (mUniqueID.length() != 0) && (mEasyConnectionID != null) )
				mEasyConnectionID.setText(mUniqueID);
		}
		
		
		mChecker = new EasyConnectionWorker();
		if ( mChecker != null )
		{
			mChecker.setHandler(mEasyConnectionHandler);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.simple_connector, menu);
		return true;
	}
	
	
	/**
	 * Built in a field initializer, so the Handler binds to the Looper of the thread creating the
	 * activity, the main thread, which lets handleMessage finish the activity and show dialogs
	 * directly.
	 */
	Handler mEasyConnectionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ( msg.what == EasyConnectionWorker.QueryResult )
			{
				// An arg1 of 1 means the device was found, with an EasyData in obj; 0 means
				// failure; any other value or message type is ignored.
				if ( msg.arg1 == 1 )
				{
					Log.d("easy2c", "connect ok");
					EasyConnectionWorker.EasyData data= (EasyConnectionWorker.EasyData)msg.obj;
					Intent intent = new Intent();
					intent.putExtra("Unique_ID", data.mDeviID );
					intent.putExtra("Unique_hostname", data.mExternalHost );
					intent.putExtra("Unique_port", data.mExternalPort );
					intent.putExtra("mConnectionType", data.mConnectionType );					
					setResult(RESULT_FIRST_USER,intent);
					finish();	
				}
				else if ( msg.arg1 == 0 )
				{
					Log.d("easy2c", "connect error");
					alertMessage(getString(R.string.str_try_to_access));
					Log.d("check connect", "SimpleConnectorAct Created");					
				}
			}
		}
	};
	
	private void alertMessage(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void UpdateDescription()
	{
		if ( mDescription != null )
			mDescription.setText(R.string.str_easyconnection_description);
	}
}
