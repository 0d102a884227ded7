/*
 * Keeps a home-screen widget's RemoteViews current from a started service; subclasses build the
 * views through the abstract methods and push them with updateView. onCreate reads the stored
 * wifi, bluetooth and GPS status codes, builds the first-time shortcut view or the refreshed one,
 * then the status view, and registers one receiver for time, screen, configuration, radio and
 * app-defined broadcasts. The receiver, under a shared lock, first stores any new radio status
 * code in the default shared preferences, then picks one refresh path by action. These stored
 * codes are the state shared between the receiver, getNetworkPref and makeData.
 */
package com.welvomex.HomeWidget.Selection04;

import java.util.List;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

public abstract class SFabsUpdateService extends Service {
	/**
	 * The receiver synchronizes on this object, so only one broadcast at a time writes preferences
	 * and rebuilds views.
	 */
	private Object lock = new Object();
	/**
	 * findAlpha returns a letter's position in this array, so "a" maps to 0 and "z" to 25.
	 */
	String[] Alpha ={
			"a","b","c","d","e","f","g","h","i","j","k","l","m","n",
			"o","p","q","r","s","t","u","v","w","x","y","z"};
	/**
	 * Indexed 0 to 6 by getDayofWeek; the month tables below are indexed 0 to 11, and each
	 * s-suffixed table holds a second string set with the same indexing.
	 */
	int[] sdayofweek={
			R.string.dayofweek_0,R.string.dayofweek_1,R.string.dayofweek_2,
			R.string.dayofweek_3,R.string.dayofweek_4,R.string.dayofweek_5,
			R.string.dayofweek_6};
	int[] sdayofweeks={
			R.string.dayofweek_s0,R.string.dayofweek_s1,R.string.dayofweek_s2,
			R.string.dayofweek_s3,R.string.dayofweek_s4,R.string.dayofweek_s5,
			R.string.dayofweek_s6};
	int[] smonthofyear={
			R.string.monthofyear_0,R.string.monthofyear_1,R.string.monthofyear_2,
			R.string.monthofyear_3,R.string.monthofyear_4,R.string.monthofyear_5,
			R.string.monthofyear_6,R.string.monthofyear_7,R.string.monthofyear_8,
			R.string.monthofyear_9,R.string.monthofyear_10,R.string.monthofyear_11,
	};
	int[] smonthofyears={
			R.string.monthofyear_s0,R.string.monthofyear_s1,R.string.monthofyear_s2,
			R.string.monthofyear_s3,R.string.monthofyear_s4,R.string.monthofyear_s5,
			R.string.monthofyear_s6,R.string.monthofyear_s7,R.string.monthofyear_s8,
			R.string.monthofyear_s9,R.string.monthofyear_s10,R.string.monthofyear_s11,
	};
	/**
	 * Indexed 0 to 11 by getTextColor; the entries without a Color constant are opaque ARGB
	 * values.
	 */
	int[] colortable={
			Color.BLACK,Color.WHITE,Color.GRAY,0xff8b4513,
			Color.RED,0xffffa500,Color.YELLOW,0xff008000,
			Color.BLUE,0xff800080,0xffff69b4,0xffff1493
	};
	/**
	 * The receiver and onStart read and write status keys through this field, which getClickAction
	 * assigns to the default shared preferences.
	 */
	protected SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) 
    {  
 	   Log.d(getString(R.string.nameheader)+" "+getString(R.string.namefooter), "onBind");
    	// Returning null refuses binding, so the service runs only when started.
    	return null;  
    }  
    

	@Override 
	public void onCreate() 
	{
		// Read before any view is built so makeData gets the last stored codes; with nothing
		// stored these are 3, 2 and 2, the off codes.
		int wifi_status = getNetworkPref("wifi");
		int blue_status = getNetworkPref("bluetooth");
		int GPS_status = getNetworkPref("gps");
	 
		/*First Time application exec*/
 	    Log.d(getString(R.string.nameheader)+" "+getString(R.string.namefooter), "onCreate");
		super.onCreate();  
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String checkpref = sprefs.getString("app1_0Label", "");
		/*refresh Shortcut*/
		if(checkpref.equals("")){
			updateView(setPreferApp());
		} else {
			updateView(refreshApp());
		}
		/*refresh Data*/
		updateView(makeData(wifi_status,blue_status,GPS_status));
		
		IntentFilter intentFilter = new IntentFilter();
		// ACTION_TIME_TICK is delivered only to receivers registered in code, so this registration
		// cannot be moved to a manifest receiver.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        /*Wifi Interface*/
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		/*Bluetooth Interface*/
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        /*GPS Interface*/
		intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		
		// Each app-defined action is the intentheader string plus a footer; the receiver compares
		// against the same concatenations, so both sides must change together.
		intentFilter.addAction(getString(R.string.intentheader)+getString(R.string.namefooter));
		intentFilter.addAction(getString(R.string.intentheader)+getString(R.string.dockfooter));
		intentFilter.addAction(getString(R.string.intentheader)+getString(R.string.dockweather));
		intentFilter.addAction(getString(R.string.intentheader)+getString(R.string.appfooter));
		intentFilter.addAction(getString(R.string.intentheader)+getString(R.string.weatherfooter));
        /*Weather*/
		intentFilter.addAction(getString(R.string.intentheader)+getString(R.string.weatherfooter_r));
        /*AppHanger*/
		intentFilter.addAction(getString(R.string.intentheader)+getString(R.string.appahangefooter));
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Editor editor = prefs.edit();
		// Resetting the weather-complete flag to 0 makes onStart and the receiver skip
		// updateViewData until it is set to 1 again.
		editor.putInt(getString(R.string.key_weather_complete),0);
		editor.commit();	
		
   	 	Log.d(getString(R.string.nameheader)+" "+getString(R.string.namefooter), "onDestroy");
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{  
		super.onStart(intent, startId);
    	Log.d(getString(R.string.nameheader)+" "+getString(R.string.namefooter), "onStart");
		// Only a stored 1 redraws the data view; 0 or no value leaves the views as they are.
		int weather_complete = prefs.getInt(getString(R.string.key_weather_complete), 0);
		if(weather_complete == 1){
			updateView(updateViewData());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
    	Log.d(getString(R.string.nameheader)+" "+getString(R.string.namefooter), "onStartCommand");
		// Sends new-style start requests through onStart so both entry points do the same work;
		// START_STICKY asks the system to recreate the service after it is killed.
		onStart(intent, startId);
		return START_STICKY;
	}
	/**
	 * Start AppHanger
	 * 
	 * PendingIntent getClickAction */
	protected PendingIntent getClickAction(String appName,Context context,int appNum){
	    PendingIntent Call = null; 
		// Also overwrites the shared prefs field that the receiver and onStart use.
		prefs = PreferenceManager.getDefaultSharedPreferences(context); 
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// appNum 2 targets a service, every other value an activity; both read the component from
		// appName + "Package" and appName + "Activity".
		if(appNum == 2){
			String PackageName = prefs.getString(appName+"Package", "");
			String ActivityName = prefs.getString(appName+"Activity", "");
			intent.setClassName(PackageName, ActivityName);
			// With appName "app1_0" the component comes from the keys "app1_0Package" and
			// "app1_0Activity"; the PendingIntent is built first and returned only if the intent
			// resolves.
			Call = PendingIntent.getService(context,0, intent, 0);	 
			if(checkIntentService(context,intent))
				return Call;
			else
				return null;
		}else{
		    String PackageName = prefs.getString(appName+"Package", "");
		    String ActivityName = prefs.getString(appName+"Activity", "");
			intent.setClassName(PackageName, ActivityName);
			Call = PendingIntent.getActivity(context,0, intent, 0);	
			 if(checkIntent(context,intent))
			    return Call;
			 else
				return null;
		}
	}
	 public boolean checkIntent(Context context, Intent intent) {
		  PackageManager packageManager = context.getPackageManager();
		  // Resolves the explicit intent among installed activities; an uninstalled package or an
		  // empty stored name gives an empty list and so false.
		  List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
		    PackageManager.MATCH_DEFAULT_ONLY);

		  if (list.size() > 0) {
		   return true;
		  } else {
		   return false;
		  }
		 }
	 public boolean checkIntentService(Context context, Intent intent) {
		  PackageManager packageManager = context.getPackageManager();
		  // Same check as checkIntent, but against services, for the appNum 2 path.
		  List<ResolveInfo> list = packageManager.queryIntentServices(intent,
		    PackageManager.MATCH_DEFAULT_ONLY);

		  if (list.size() > 0) {
		   return true;
		  } else {
		   return false;
		  }
		 }
	/**Wifi State onWifiStateChanged
	 * 
	 * [Function]protected int onWifiStateChanged(int wifi_state)
	 */
	protected int onWifiStateChanged(int wifi_state){
		int widget_status;
		// The result comes from isWifiEnabled at call time, not from the argument: 2 when the
		// radio is on, 3 when off; the receiver stores 1 for a connected network.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(wifiManager.isWifiEnabled())
		{
			widget_status=2;
		}else{
			widget_status=3;
		}
		return widget_status;
	}
	/**ONOFF_GPS check getGpsState (configuration)
	 * 
	 * [Function] static boolean getGpsState
	 */
	 static boolean getGpsState(final Context context) {
		// True when the comma-separated LOCATION_PROVIDERS_ALLOWED setting contains the GPS
		// provider name.
		return Settings.System.getString(context.getContentResolver(),
		Settings.System.LOCATION_PROVIDERS_ALLOWED).contains(
		LocationManager.GPS_PROVIDER);
	}

	protected int findAlpha(String letter)
	{
		int i;
		int index=0;
		// Stops at the first match; a letter not in Alpha returns 0, the same as "a".
		for(i=0;i<Alpha.length;i++)
		{
			if(Alpha[i].equals(letter))
			{
				index = i;
			break;
			}
		}
		return index;
	}
	/*
	 * Network Prefer 
	 * getNetworkPref
	 */
	public int getNetworkPref(String NetID) {
		// An unknown NetID returns 0; each known id falls back to its off code when nothing is
		// stored.
		int ret=0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(NetID.equals("wifi")){
			ret = prefs.getInt(getString(R.string.key_wifi_stat),3);
		} else if(NetID.equals("bluetooth")){
			ret = prefs.getInt(getString(R.string.key_bluetooth_stat),2);
		} else if(NetID.equals("gps")){
			ret = prefs.getInt(getString(R.string.key_gps_stat),2);
		}
		return ret;
	}
	protected String getDayofWeek(int day)
	{
		// day must be 0 to 6 and month 0 to 11 in these four lookups, or the array access throws.
		return getString(sdayofweek[day]);
	}
	protected String getMonth(int month)
	{
		return getString(smonthofyear[month]);
	}
	protected String getDayofWeeks(int day)
	{
		return getString(sdayofweeks[day]);
	}
	protected String getMonths(int month)
	{
		return getString(smonthofyears[month]);
	}
	protected int getTextColor(int id,boolean night)
	{
		// The result depends only on id, which must be 0 to 11.
		return colortable[id];
	}
	public abstract void updateView(RemoteViews refresh);
	public abstract RemoteViews refreshApp();
	public abstract RemoteViews setPreferApp();
	public abstract RemoteViews updateViewData();
	public abstract RemoteViews updateWeather();
	public abstract RemoteViews dockToggle();
	public abstract RemoteViews makeData(int aWifiStats,int BlueStats,int GpsStats);
	
	protected final BroadcastReceiver receiver = new UpdateReceiver();

	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) 
		{
			String action= intent.getAction();
			int wifi_status,blue_status,GPS_status;
			// Radio handling below runs for every action, ahead of the refresh chain, so a status
			// written here is already stored when that chain reads it back.
			synchronized(lock)
			{
				if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
					NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// A connected state writes 1; any other state writes 2 or 3 as the radio is on
					// or off.
					if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED)){
						wifi_status=1;
					}else{
						wifi_status=onWifiStateChanged(WifiManager.WIFI_STATE_UNKNOWN);
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(getString(R.string.key_wifi_stat),wifi_status);
					editor.commit();
				}else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
					int intentwifi = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
					wifi_status = onWifiStateChanged(intentwifi);
					Editor editor = prefs.edit();
					editor.putInt(getString(R.string.key_wifi_stat),wifi_status);
					editor.commit();
				}
			/* Blue State*/
				if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
		    		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// The adapter is asked directly instead of reading the intent's state extra: 1
					// when enabled, 2 otherwise.
					if(btAdapter.isEnabled())
					{blue_status=1;}
					else
					{blue_status=2;}
					Editor editor = prefs.edit();
					editor.putInt(getString(R.string.key_bluetooth_stat),blue_status);
					editor.commit();
				}
				/* GPS State*/
					if(action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)){
						// 1 when GPS is among the allowed providers, otherwise 2.
						GPS_status=getGpsState(context)?1:2;
						Editor editor = prefs.edit();
						editor.putInt(getString(R.string.key_gps_stat),GPS_status);
						editor.commit();
					}
					/*intentWidget */
					Log.i(getString(R.string.nameheader)+" "+getString(R.string.namefooter), "Update broadcast received.");
					/*Refresh Data*/
					if((getString(R.string.intentheader)+getString(R.string.weatherfooter)).equals(action)){
						updateView(updateWeather());
					}else if((getString(R.string.intentheader)+getString(R.string.weatherfooter_r)).equals(action)){
						/*between-times Update */
						updateView(updateViewData());
					}else if(Intent.ACTION_CONFIGURATION_CHANGED.equals(action)){
						// A configuration change redraws everything, with the data view only when
						// weather is marked complete.
						int weather_complete = prefs.getInt(getString(R.string.key_weather_complete), 0);
						if(weather_complete == 1){
							updateView(updateViewData());
						}
						wifi_status = getNetworkPref("wifi");
				 		blue_status = getNetworkPref("bluetooth");
				 		GPS_status = getNetworkPref("gps");
						// The codes are re-read from preferences, so a change written above is
						// included.
						updateView(refreshApp());
						updateView(makeData(wifi_status,blue_status,GPS_status));
			       	/* App-Hangar */
					}else if((getString(R.string.intentheader)+getString(R.string.appahangefooter)).equals(action)){
						wifi_status = getNetworkPref("wifi");
				 		blue_status = getNetworkPref("bluetooth");
				 		GPS_status = getNetworkPref("gps");
						updateView(refreshApp());
						updateView(makeData(wifi_status,blue_status,GPS_status));
					}else if(((getString(R.string.intentheader)+getString(R.string.dockfooter)).equals(action))||
					         ((getString(R.string.intentheader)+getString(R.string.dockweather)).equals(action))||
					         ((getString(R.string.intentheader)+getString(R.string.appfooter)).equals(action)) 
					         ){
						// Dock and app actions rebuild the shortcuts and the dock toggle but leave
						// the status view alone.
						updateView(refreshApp());
						updateView(dockToggle());
					}else{
						if(Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)){
							// A 1 here means ScreenOff zeroed the timeout; the first screen on or
							// off event writes back the saved timeout (15000 ms if none was saved)
							// and resets the flag so the restore happens once.
							int screenoff = prefs.getInt(getString(R.string.key_ScreenOff), 0);
							if(screenoff == 1){
							    int screenofftime = prefs.getInt(getString(R.string.key_ScreenOff_Time), 15000);
							    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenofftime);
							    screenoff = 0;
							    SharedPreferences.Editor editor = prefs.edit();
							    editor.putInt(getString(R.string.key_ScreenOff), screenoff);
							    editor.commit();
						    }
						}
						int weather_complete = prefs.getInt(getString(R.string.key_weather_complete), 0);
						// Weather data is redrawn on screen on only, not on screen off.
						if(weather_complete == 1 && Intent.ACTION_SCREEN_ON.equals(action)){
							updateView(updateViewData());
						}
						wifi_status = getNetworkPref("wifi");
				 		blue_status = getNetworkPref("bluetooth");
				 		GPS_status = getNetworkPref("gps");
	        			updateView(refreshApp());
						updateView(makeData(wifi_status,blue_status,GPS_status));
					}
			}
		}
	}
}
