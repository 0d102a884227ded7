/*
 * Runs on each start request to check whether Wi-Fi or mobile data is connected. If neither is
 * connected, it writes 0 under the weather-complete key in the default shared preferences.
 * Otherwise it sends a broadcast whose action is built from two string resources, so a receiver
 * can go on with the weather update. Either way the service then asks to stop itself. Both check
 * methods read the ConnectivityManager field, so it must be assigned before they run.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class UpdateWeather extends Service {

	/**
	 * Assigned in onStart just before the checks; each check returns false while it is null.
	 */
	ConnectivityManager NetConnectMgr;
	
    @Override
    public IBinder onBind(Intent intent) {

        Log.d( getString(R.string.nameheader) + " " + getString(R.string.weatherfooter), "onBind");
        // Returning null means clients cannot bind, so the service is only driven by start
        // requests.
        return null;
    }

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Toast.makeText(this, "Weather Update from Google...", Toast.LENGTH_LONG).show(); 
		
		boolean DoWifi = false;
		boolean DoMobile = false;

		NetConnectMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		DoWifi = ChkConnectWifi();
		DoMobile = ChkConnectMobile();
		// Either network type being connected is enough to send the broadcast.
		if (DoWifi == false && DoMobile == false )
		{
			Toast.makeText(this, "No network connection!", Toast.LENGTH_SHORT).show(); 
			// 
			// mark the weather update as not complete
			//
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();
			// Storing 0 marks the update as not complete; commit writes it synchronously before
			// the stop request.
			editor.putInt(getString(R.string.key_weather_complete), 0);
			editor.commit();			
			//
			// stop this service...
			//
			this.stopService(intent);
			
		}
		else
		{
			// broadcast that the weather update can go on...
			
	        Intent bintent = new Intent( getString(R.string.intentheader) + getString(R.string.weatherfooter) );
			this.sendBroadcast(bintent);		
			
			// stop this service...
			//
			this.stopService(intent);
		}
	}


    boolean ChkConnectWifi() 
	{

		boolean blnConnect = false;
		NetworkInfo NetInfo = null;
		try{
	        if (NetConnectMgr==null) 
	        {
	           blnConnect = false;
	        }
	        else
	        {
	        	NetInfo = NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        // If getNetworkInfo returns null, isConnected throws, and the catch below leaves
		        // the result false.
		        if (NetInfo.isConnected()) 
		        	blnConnect = true;
		    }
		}
		catch( Exception ex ) {
			// do nothing...
		}
        return(blnConnect);

	}

	boolean ChkConnectMobile()
	{

		boolean blnConnect = false;
		NetworkInfo NetInfo = null;
		try{
	        if (NetConnectMgr==null) 
	        {
	           blnConnect = false;
	        }
	        else{
	        	NetInfo = NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        // The same null case applies here: the caught exception leaves the result false.
		        if (NetInfo.isConnected()) 
		        	blnConnect = true;
		    }
		}
		catch( Exception ex ) {
			// do nothing...
		}
        return(blnConnect);

	}

}
