/*
 * Background thread that checks a device unique ID, queries the device through a DeviceClient, and
 * posts a single QueryResult message to the handler. arg1 is 1 with an EasyData in obj when the
 * query is accepted. It is 0 with no obj otherwise, including for a null or badly sized ID. The
 * setters must run before start, since run reads the fields once.
 */
package com.branotro.MobileCMSLib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class  EasyConnectionWorker extends Thread 
{
	public static final String UPNPServer = "http://upnp-server.example:8080/GetUpnpInfo.jsp?";

	Handler	mHandler = null;
	String 	mUniqueID = "";
	String 	mOem = "syvalin";
	boolean	mfgUpnpOnly = false; 
	public  DeviceInfo deviceInfo = new DeviceInfo();

	/**
	 * One message is built per worker and filled in by run; every path through run sends it when a
	 * handler is set.
	 */
	Message message = new Message();
	public static final int QueryResult = 100;
	
	public class EasyData {
		public String mDeviID;
		public String myHost;
		public String mExternalHost;
		public int mExternalPort;
		public String myIP;
		public String mInternalHost;
		public int    mInteernlaPort;
		public String mUser;
		public String mPassword;
		public int mConnectionType = 0;
		public String extra;
	}	
	
	int result = 0;

	public void run() {

		message.what = QueryResult;
        message.arg1 = 0;
        
		if (null != mUniqueID) {
	    	// The trimmed ID must be 3 to 10 characters long: "AB" is rejected and "ABC123"
	    	// passes.
	    	if ( mUniqueID.isEmpty() == true || mUniqueID.trim().length() < 3 ||  mUniqueID.trim().length() > 10 ) {
	    		if (mHandler != null) 
	    			mHandler.sendMessage(message);
	    		return;
	       	} else {
	       		
				EasyData easyData = new EasyData();
				
				// The device is queried only when not in P2P or UPnP-only mode
				if (easyData.mConnectionType != 1 && mfgUpnpOnly == false) {
					try 				
					{ 
						Device device = new Device();
						device.mHost = " ";
						device.mHostname = " ";
						device.mUsername = " ";
						device.mPassword = " ";
						device.mSerial = mUniqueID;
						device.mEasyConnection = mUniqueID; 
						device.mConnectionType = 2;
					
						DeviceClient client = new DeviceClient();
						client.initialize();
						client.setDevice(device);
					
						DeviceInfo deviceInfo = new DeviceInfo();  		
						int queryInfo = client.queryInfo(deviceInfo);
						Log.d("easy2c" , "queryInfo return : " + queryInfo);

						// The result is taken when queryInfo returns 0 or the client reports a
						// nonzero status; the external host and port come from the hole-punching
						// fields of the queried DeviceInfo.
						if ( queryInfo == 0 || client.getStatusCode() != 0 ) 
						{
							easyData.mDeviID 		   = mUniqueID ;
							easyData.mExternalHost      = deviceInfo.mHolePunchingLastExternIP; 
							easyData.mExternalPort      = deviceInfo.mHolePunchingLastExternPort; 

							easyData.mConnectionType	   = device.mConnectionType;
							message.obj  = easyData;

							Log.d("easy2c" , "Device Unique ID : " + easyData.mDeviID);
							Log.d("easy2c" , "Device Query IP : " + easyData.mExternalHost);
							Log.d("easy2c" , "Device Query PORT : " + easyData.mExternalPort);
							Log.d("easy2c" , "Device Query Connect Type : " + easyData.mConnectionType);

							message.arg1 = 1;
						} 
    				
						// Exceptions in this block are caught just below, so the handler is still
						// notified after a failed query.
						client.terminate();
					} catch (Exception e) {} 
				}
				
				if (mHandler != null) {
					Log.d("easy2c" , "sendMessage!!!! " );
					mHandler.sendMessage(message);
				}
	       	}
		} else {
				if (mHandler != null) 
					mHandler.sendMessage(message);
				return;
		}
	}

	public void setHandler(Handler handler) {
		 mHandler = handler;
	}

	/**
	 * deviceID must be non-null; it is stored upper-cased.
	 */
	public void setUniqueID(String deviceID) {
		 mUniqueID  = deviceID.toUpperCase();
	}
	public void setOem (String oem) 
	{
		 mOem  		= oem.toLowerCase();
	}
	public void setUpnpOnly (boolean onlyUpnp) 
	{
		 mfgUpnpOnly  		= onlyUpnp;
	}

}
