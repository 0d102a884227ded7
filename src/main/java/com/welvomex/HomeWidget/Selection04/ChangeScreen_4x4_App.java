/*
 * Started service that flips the integer preference key_app_dock_no: a stored 0, or no value,
 * becomes 1, and any other value becomes 0. It commits, broadcasts an action named intentheader
 * plus appfooter to any receiver of that action, then stops itself; onBind returns null, so it
 * cannot be bound.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class ChangeScreen_4x4_App extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(getString(R.string.nameheader) + " " + getString(R.string.appfooter), "onBind");
		return null;
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int app_dock_no = prefs.getInt(getString(R.string.key_app_dock_no), 0);
		
		if (app_dock_no == 0)
			app_dock_no = 1;
		else
			app_dock_no = 0;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(getString(R.string.key_app_dock_no), app_dock_no);
		editor.commit();
		
		sendBroadcast(new Intent(getString(R.string.intentheader) + getString(R.string.appfooter)));
		
		this.stopService(intent);
	}
}
