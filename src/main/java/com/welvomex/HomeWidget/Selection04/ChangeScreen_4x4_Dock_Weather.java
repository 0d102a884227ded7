/*
 * Mirror of the dock toggle: key_weather_dock flips between 0 and 1, with no value counting as 0,
 * while a key_app_dock of 1 is forced to 0. One commit writes both before the intentheader plus
 * dockweather broadcast, after which the service stops itself; binding returns null.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class ChangeScreen_4x4_Dock_Weather extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(getString(R.string.nameheader) + " " + getString(R.string.dockweather), "onBind");
		return null;
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int app_dock = prefs.getInt(getString(R.string.key_app_dock), 0);
		
		// Any app_dock value other than 1 is written back unchanged.
		if (app_dock == 1)
			app_dock = 0;
		
		int app_weather = prefs.getInt(getString(R.string.key_weather_dock), 0);
		
		if (app_weather == 0)
			app_weather = 1;
		else
			app_weather = 0;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getString(R.string.key_app_dock), app_dock);
		editor.putInt(getString(R.string.key_weather_dock), app_weather);
		editor.commit();
		
		sendBroadcast(new Intent(getString(R.string.intentheader) + getString(R.string.dockweather)));
		
		this.stopService(intent);
	}
}
