/*
 * Started service that toggles key_app_dock between 0 and 1 (no value counts as 0) and turns
 * key_weather_dock off by changing a stored 1 into 0. Both values go out in one commit before the
 * broadcast of intentheader plus dockfooter, and the service then stops itself; onBind returns
 * null.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class ChangeScreen_4x4_Dock extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(getString(R.string.nameheader) + " " + getString(R.string.dockfooter), "onBind");
		return null;
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int app_weather = prefs.getInt(getString(R.string.key_weather_dock), 0);
		
		// Other weather values pass through unchanged.
		if (app_weather == 1)
			app_weather = 0;
		
		int app_dock = prefs.getInt(getString(R.string.key_app_dock), 0);
		
		if (app_dock == 0)
			app_dock = 1;
		else
			app_dock = 0;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getString(R.string.key_weather_dock), app_weather);
		editor.putInt(getString(R.string.key_app_dock), app_dock);
		editor.commit();
		
		sendBroadcast(new Intent(getString(R.string.intentheader) + getString(R.string.dockfooter)));
		
		this.stopService(intent);
	}
}
