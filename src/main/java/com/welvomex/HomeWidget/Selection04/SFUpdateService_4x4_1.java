/*
 * Builds the RemoteViews for a 4x4 home-screen widget that combines a clock, a date, status icons
 * for Wi-Fi, Bluetooth and GPS, a weather panel and rows of app shortcut buttons. makeData draws
 * the clock and date from the current time with theme-specific digit and letter images, sets the
 * status icons and click actions, and starts the UpdateWeather service once the configured number
 * of hours has passed since BaseTime. updateWeather fetches an XML feed for the stored location,
 * ReceiveParsing fills the CurrentWeather, ForecastWeather and icon-index fields, and
 * updateViewData turns that shared state into text and images. setPreferApp and refreshApp resolve
 * favourite apps from resource arrays and preferences, dockToggle shows or hides the dock panels,
 * and updateView pushes a result to the widgets of SFAppWidgetProvider_4x4_1.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The choice of layout by clock theme is repeated in makeData, updateViewData, setPreferApp,
 * refreshApp and dockToggle, so a new theme needs the same branch in all five methods or the views
 * they build will target different layouts.
 */
public class SFUpdateService_4x4_1 extends SFabsUpdateService {
	/**
	 * Request address built in updateWeather as the weather_url string followed directly by the
	 * stored location text, with nothing placed between them.
	 */
	String ConWeatherUrl;
	URL RecWeatherUrl;
	/**
	 * Current conditions by position: 0 city name, 1 the "Weather data at" line, 2 condition text,
	 * 3 Fahrenheit temperature, 4 Celsius temperature, 5 humidity text. The slots stay null until
	 * a feed supplies them.
	 */
	String CurrentWeather[] = new String[6];
	/**
	 * Forecast rows, one per forecast_conditions block up to four; column 0 day of week, 1 low, 2
	 * high, 3 condition text.
	 */
	String ForecastWeather[][] = new String[4][4];
	/**
	 * Index into weather_index and the large icon arrays for the current condition; it starts at 0
	 * and keeps its last value if a later feed has no icon tag.
	 */
	int CurrentimageID;
	/**
	 * Per forecast row, an index into day_small produced by ConvertImageResource.
	 */
	int ForecastimageID[] = new int[4];
	String dftWeatherUrl;
	/**
	 * unit_system attribute of the feed; "US" makes updateViewData read temperatures as Fahrenheit
	 * and "SI" as Celsius. It stays null until a feed has been parsed, which updateViewData checks
	 * first.
	 */
	String Unit_System;
	/**
	 * "Day" or "Night", set from the local hour of the feed's current_date_time; it picks
	 * day_large or night_large for the current icon.
	 */
	String DayNight = "Day";
	/**
	 * Time in milliseconds at which makeData last started the weather service; at 0 the first call
	 * with a positive period always starts it, because any current time exceeds the period.
	 */
	long BaseTime = 0;
	
	/**
	 * Icon base names whose position is the index into day_large, night_large and day_small; there
	 * are 21 names, indexes 0 to 20.
	 */
	String weather_index[] = {
			"sunny", "mostly_sunny", "cloudy", "mostly_cloudy", "chance_of_rain",
			"chance_of_storm", "rain", "chance_of_snow", "snow", "flurries",
			"thunderstorm", "mist", "chance_of_tstorm" , "partly_cloudy", "storm",
			"sleet", "icy", "dust", "fog", "haze", "smoke"};
			
	/**
	 * Same order as weather_index plus one extra entry at index 21 for names that match nothing,
	 * so all three icon arrays must stay aligned with weather_index.
	 */
	int day_large[] = {
			R.drawable.sunny_day_large, R.drawable.mostly_sunny_day_large,
			R.drawable.cloudy_day_large, R.drawable.mostly_cloudy_day_large, R.drawable.chance_of_rain_day_large,
			R.drawable.chance_of_storm_day_large, R.drawable.rain_day_large, R.drawable.chance_of_snow_day_large,
			R.drawable.snow_day_large, R.drawable.flurries_day_large, R.drawable.thunderstorm_day_large,
			R.drawable.mist_day_large, R.drawable.chance_of_tstorm_day_large , R.drawable.partly_cloudy_day_large,
			R.drawable.storm_day_large, R.drawable.sleet_day_large, R.drawable.icy_day_large,
			R.drawable.dust_day_large, R.drawable.fog_day_large, R.drawable.haze_day_large,
			R.drawable.smoke_day_large, R.drawable.na_large};

	/**
	 * Night versions in the same order, used for the current condition when DayNight is "Night".
	 */
	int night_large[] = {
			R.drawable.sunny_night_large, R.drawable.mostly_sunny_night_large,
			R.drawable.cloudy_night_large, R.drawable.mostly_cloudy_night_large, R.drawable.chance_of_rain_night_large,
			R.drawable.chance_of_storm_night_large, R.drawable.rain_night_large, R.drawable.chance_of_snow_night_large,
			R.drawable.snow_night_large, R.drawable.flurries_night_large, R.drawable.thunderstorm_night_large,
			R.drawable.mist_night_large, R.drawable.chance_of_tstorm_night_large , R.drawable.partly_cloudy_night_large,
			R.drawable.storm_night_large, R.drawable.sleet_night_large, R.drawable.icy_night_large,
			R.drawable.dust_night_large, R.drawable.fog_night_large, R.drawable.haze_night_large,
			R.drawable.smoke_night_large, R.drawable.na_large};
	
	/**
	 * Small icons for the forecast rows, which always use the day set whatever DayNight says.
	 */
	int day_small[] = {
			R.drawable.sunny_day_small, R.drawable.mostly_sunny_day_small,
			R.drawable.cloudy_day_small, R.drawable.mostly_cloudy_day_small, R.drawable.chance_of_rain_day_small,
			R.drawable.chance_of_storm_day_small, R.drawable.rain_day_small, R.drawable.chance_of_snow_day_small,
			R.drawable.snow_day_small, R.drawable.flurries_day_small, R.drawable.thunderstorm_day_small,
			R.drawable.mist_day_small, R.drawable.chance_of_tstorm_day_small , R.drawable.partly_cloudy_day_small,
			R.drawable.storm_day_small, R.drawable.sleet_day_small, R.drawable.icy_day_small,
			R.drawable.dust_day_small, R.drawable.fog_day_small, R.drawable.haze_day_small,
			R.drawable.smoke_day_small, R.drawable.na_small};

	/**
	 * View ids of the four forecast rows; position i shows ForecastWeather[i] and
	 * ForecastimageID[i].
	 */
	int arrDay[] = {R.id.textNext1Day, R.id.textNext2Day, R.id.textNext3Day, R.id.textNext4Day};
	int arrLow[] = {R.id.textNext1Low, R.id.textNext2Low, R.id.textNext3Low, R.id.textNext4Low};
	int arrHigh[] = {R.id.textNext1High, R.id.textNext2High, R.id.textNext3High, R.id.textNext4High};
	int arrCondition[] = {R.id.textNext1Condition, R.id.textNext2Condition, R.id.textNext3Condition, R.id.textNext4Condition}; 
	int arrIcon[] = {R.id.imageNext1Condition, R.id.imageNext2Condition, R.id.imageNext3Condition, R.id.imageNext4Condition};
	
	/**
	 * Icon views of the twelve favourite slots, matched by position to the entries of app_array_1
	 * in setPreferApp and refreshApp.
	 */
	int appIconsView[] = {
			R.id.imageApp0, R.id.imageApp1, R.id.imageApp2, R.id.imageApp3,
			R.id.imageApp4, R.id.imageApp5, R.id.imageApp6, R.id.imageApp7,
			R.id.imageApp8, R.id.imageApp9, R.id.imageApp10, R.id.imageApp11
	};
	/**
	 * Label views of the same twelve slots, in the same order as appIconsView.
	 */
	int appTextView[] = {
		R.id.textApp0,R.id.textApp1,R.id.textApp2,R.id.textApp3,R.id.textApp4,R.id.textApp5,
		R.id.textApp6,R.id.textApp7,R.id.textApp8,R.id.textApp9,R.id.textApp10,R.id.textApp11
	};
	
	/**
	 * Builds the non-weather part of the widget: layout and image sets by theme, button
	 * backgrounds, status icons, clock and date, the periodic weather start and the click actions.
	 * Status codes 1, 2 and 3 for Wi-Fi and 1 and 2 for Bluetooth and GPS pick an image; any other
	 * value leaves that view as the layout draws it.
	 */
	@Override
	public RemoteViews makeData(int wifi_status, int blue_status, int GPS_status) {
		RemoteViews rview = null;
		
		// Three-letter names indexed by Date.getMonth, where January is 0, and by Date.getDay,
		// where Sunday is 0; each letter goes through findAlpha, whose result indexes alphabet.
		String [] monthofyear = {
				"jan", "feb", "mar", "apr", "may", "jun",
				"jul", "aug", "sep", "oct", "nov", "dec"};
		
		String [] dayofweek = {
				"sun", "mon", "tue", "wed", "thu", "fri",
				"sat"};
		
		// Click targets matched by position to app_array_1, so that array may hold at most twelve
		// names or the index runs past this array.
		int app1_View_Ids[] = {
			R.id.button0,R.id.button1,R.id.button2,R.id.button3,R.id.button4,R.id.button5,
			R.id.button6,R.id.button7,R.id.button8,R.id.button9,R.id.button10,R.id.button11
		};
		// Targets for app_array_2 by position; five entries, so that array may hold at most five
		// names.
		int app2_View_Ids[] = {
				R.id.imageCurCondition, R.id.buttonDock, R.id.buttonAppToggle0, R.id.buttonAppToggle1, R.id.buttonUpdate
		};
		// Targets for app_array_3 by position, again at most five names.
		int app3_View_Ids[] = {
				R.id.buttonConfig, R.id.buttonScreenoff,  R.id.imageView1, R.id.imageView2, R.id.imageView3
		};
		// Targets for app_array_4 by position, at most two names.
		int app4_View_Ids[] = {
				R.id.buttonAlarm, R.id.buttonBrower
		};		
		
		// The same twelve buttons, all given the one background image chosen by the favourite
		// theme.
		int appIcon_View_Ids[] = {
				R.id.button0,R.id.button1,R.id.button2,R.id.button3,R.id.button4,R.id.button5,
				R.id.button6,R.id.button7,R.id.button8,R.id.button9,R.id.button10,R.id.button11
			};
		
		// Order must match every mainIcon array below: browser, theme, open_app and screenoff
		// images for the browser, config, dock and screen-off buttons.
		int mainIcon_View_Ids[] = {
			R.id.buttonBrower,R.id.buttonConfig,R.id.buttonDock,R.id.buttonScreenoff	
		};
		// Image sets stay null unless a theme branch fills them; clock_4 and clock_5 set no
		// BigNumber because big digits are drawn only for clock_1 to clock_3, and the last branch
		// sets none.
		int alphabet[] = null;
		int BigNumber[] = null;
		int SmallNumber[] = null;
		int mainIcon[] = null;
		int appIcon = 0;
		int slash = 0;
		
		// 현재 날자/시간을 불러온다.
		Date date = new Date();
		
		//SharedPreferences 인스턴스 생성 
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
		// Preference String Values
		String theme_main = prefs.getString(getString(R.string.key_main), getString(R.string.main_1));
		// Clock theme name; it selects the layout, the image sets and whether time and date are
		// drawn as images or as text.
		String theme_clock = prefs.getString(getString(R.string.key_clock), getString(R.string.clock_1));
		String theme_favorite = prefs.getString(getString(R.string.key_favorite), getString(R.string.favorite_1));
		// Hours between weather refreshes, stored as text and parsed below; a value of 0 or less
		// turns the automatic refresh off.
		String s_UpdatePeriod = prefs.getString(getString(R.string.key_weather_update), "1");
		
		// Preference Boolean Values
		boolean flag12h = prefs.getBoolean(getString(R.string.key_hourformat),true);
			
		// Colors are stored as number strings and parsed only in the text-clock branch, together
		// with the date pattern.
		String colortime = prefs.getString(getString(R.string.key_timecolor), getString(R.string.dft_color));
		String colordate = prefs.getString(getString(R.string.key_datecolor), getString(R.string.dft_color));
		String dateFormat = prefs.getString(getString(R.string.key_dateformat), getString(R.string.dft_dateformat));
		
		// 메인 View/Icon/Alphabet 테마 설정 
		if (theme_clock.equals(getString(R.string.clock_1))) {
			// clock_1 to clock_3 share one layout and differ only in their digit, letter and
			// separator images, with suffixes a, b and c.
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_1_1);
			BigNumber = new int[] {R.drawable.b0_a, R.drawable.b1_a,
					R.drawable.b2_a, R.drawable.b3_a,
					R.drawable.b4_a, R.drawable.b5_a,
					R.drawable.b6_a, R.drawable.b7_a,
					R.drawable.b8_a, R.drawable.b9_a,
			};
			SmallNumber = new int[] {R.drawable.s0_a, R.drawable.s1_a,
					R.drawable.s2_a, R.drawable.s3_a,
					R.drawable.s4_a, R.drawable.s5_a,
					R.drawable.s6_a, R.drawable.s7_a,
					R.drawable.s8_a, R.drawable.s9_a, 
			};
			alphabet = new int[] {R.drawable.sa_a, R.drawable.sb_a,
					R.drawable.sc_a, R.drawable.sd_a,
					R.drawable.se_a, R.drawable.sf_a,
					R.drawable.sg_a, R.drawable.sh_a,
					R.drawable.si_a, R.drawable.sj_a,
					R.drawable.sk_a, R.drawable.sl_a,
					R.drawable.sm_a, R.drawable.sn_a,
					R.drawable.so_a, R.drawable.sp_a,
					R.drawable.sq_a, R.drawable.sr_a,
					R.drawable.ss_a, R.drawable.st_a,
					R.drawable.su_a, R.drawable.sv_a,
					R.drawable.sw_a, R.drawable.sx_a,
					R.drawable.sy_a, R.drawable.sz_a
			};
			slash = R.drawable.s_sp_a;
		}	
		else if (theme_clock.equals(getString(R.string.clock_2))) {
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_1_1);
			BigNumber = new int[] {R.drawable.b0_b, R.drawable.b1_b,
					R.drawable.b2_b, R.drawable.b3_b,
					R.drawable.b4_b, R.drawable.b5_b,
					R.drawable.b6_b, R.drawable.b7_b,
					R.drawable.b8_b, R.drawable.b9_b,
			};
			SmallNumber = new int[] {R.drawable.s0_b, R.drawable.s1_b,
					R.drawable.s2_b, R.drawable.s3_b,
					R.drawable.s4_b, R.drawable.s5_b,
					R.drawable.s6_b, R.drawable.s7_b,
					R.drawable.s8_b, R.drawable.s9_b, 
			};
			alphabet = new int[] {R.drawable.sa_b, R.drawable.sb_b,
					R.drawable.sc_b, R.drawable.sd_b,
					R.drawable.se_b, R.drawable.sf_b,
					R.drawable.sg_b, R.drawable.sh_b,
					R.drawable.si_b, R.drawable.sj_b,
					R.drawable.sk_b, R.drawable.sl_b,
					R.drawable.sm_b, R.drawable.sn_b,
					R.drawable.so_b, R.drawable.sp_b,
					R.drawable.sq_b, R.drawable.sr_b,
					R.drawable.ss_b, R.drawable.st_b,
					R.drawable.su_b, R.drawable.sv_b,
					R.drawable.sw_b, R.drawable.sx_b,
					R.drawable.sy_b, R.drawable.sz_b
			};
			slash = R.drawable.s_sp_b;
		}
		else if (theme_clock.equals(getString(R.string.clock_3))) {
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_1_1);
			BigNumber = new int[] {R.drawable.b0_c, R.drawable.b1_c,
					R.drawable.b2_c, R.drawable.b3_c,
					R.drawable.b4_c, R.drawable.b5_c,
					R.drawable.b6_c, R.drawable.b7_c,
					R.drawable.b8_c, R.drawable.b9_c,
			};
			SmallNumber = new int[] {R.drawable.s0_c, R.drawable.s1_c,
					R.drawable.s2_c, R.drawable.s3_c,
					R.drawable.s4_c, R.drawable.s5_c,
					R.drawable.s6_c, R.drawable.s7_c,
					R.drawable.s8_c, R.drawable.s9_c, 
			};
			alphabet = new int[] {R.drawable.sa_c, R.drawable.sb_c,
					R.drawable.sc_c, R.drawable.sd_c,
					R.drawable.se_c, R.drawable.sf_c,
					R.drawable.sg_c, R.drawable.sh_c,
					R.drawable.si_c, R.drawable.sj_c,
					R.drawable.sk_c, R.drawable.sl_c,
					R.drawable.sm_c, R.drawable.sn_c,
					R.drawable.so_c, R.drawable.sp_c,
					R.drawable.sq_c, R.drawable.sr_c,
					R.drawable.ss_c, R.drawable.st_c,
					R.drawable.su_c, R.drawable.sv_c,
					R.drawable.sw_c, R.drawable.sx_c,
					R.drawable.sy_c, R.drawable.sz_c
			};
			slash = R.drawable.s_sp_c;
		}
		else if (theme_clock.equals(getString(R.string.clock_4))) {
			// clock_4 reuses the b letters and small digits on its own layout; no big digits are
			// needed because its clock is not drawn from images here.
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_1);
			SmallNumber = new int[] {R.drawable.s0_b, R.drawable.s1_b,
					R.drawable.s2_b, R.drawable.s3_b,
					R.drawable.s4_b, R.drawable.s5_b,
					R.drawable.s6_b, R.drawable.s7_b,
					R.drawable.s8_b, R.drawable.s9_b, 
			};
			alphabet = new int[] {R.drawable.sa_b, R.drawable.sb_b,
					R.drawable.sc_b, R.drawable.sd_b,
					R.drawable.se_b, R.drawable.sf_b,
					R.drawable.sg_b, R.drawable.sh_b,
					R.drawable.si_b, R.drawable.sj_b,
					R.drawable.sk_b, R.drawable.sl_b,
					R.drawable.sm_b, R.drawable.sn_b,
					R.drawable.so_b, R.drawable.sp_b,
					R.drawable.sq_b, R.drawable.sr_b,
					R.drawable.ss_b, R.drawable.st_b,
					R.drawable.su_b, R.drawable.sv_b,
					R.drawable.sw_b, R.drawable.sx_b,
					R.drawable.sy_b, R.drawable.sz_b
			};
			slash = R.drawable.s_sp_b;
		}
		else if (theme_clock.equals(getString(R.string.clock_5))) {
			// clock_5 is the same arrangement with the c image set and a second layout.
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_2);
			SmallNumber = new int[] {R.drawable.s0_c, R.drawable.s1_c,
					R.drawable.s2_c, R.drawable.s3_c,
					R.drawable.s4_c, R.drawable.s5_c,
					R.drawable.s6_c, R.drawable.s7_c,
					R.drawable.s8_c, R.drawable.s9_c, 
			};
			alphabet = new int[] {R.drawable.sa_c, R.drawable.sb_c,
					R.drawable.sc_c, R.drawable.sd_c,
					R.drawable.se_c, R.drawable.sf_c,
					R.drawable.sg_c, R.drawable.sh_c,
					R.drawable.si_c, R.drawable.sj_c,
					R.drawable.sk_c, R.drawable.sl_c,
					R.drawable.sm_c, R.drawable.sn_c,
					R.drawable.so_c, R.drawable.sp_c,
					R.drawable.sq_c, R.drawable.sr_c,
					R.drawable.ss_c, R.drawable.st_c,
					R.drawable.su_c, R.drawable.sv_c,
					R.drawable.sw_c, R.drawable.sx_c,
					R.drawable.sy_c, R.drawable.sz_c
			};
			slash = R.drawable.s_sp_c;
		}
		else {
			// Any other clock theme gets the third layout and no image sets; for clock_6 the time
			// and date are written as text further down.
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_3_1);			
		}
		
		// Favourite theme picks one background for all twelve favourite buttons; anything other
		// than favourite_1 or favourite_2 gets the third image.
		if (theme_favorite.equals(getString(R.string.favorite_1))) {
			appIcon = R.drawable.dumy_button_1;
		}
		else if (theme_favorite.equals(getString(R.string.favorite_2))) {
			appIcon = R.drawable.dumy_button_2;				
		}
		else {
			appIcon = R.drawable.dumy_button_3;
		}					
		
		// Main theme picks four images in the order of mainIcon_View_Ids; unknown values fall back
		// to the third set.
		if (theme_main.equals(getString(R.string.main_1))) {
			mainIcon = new int[] {R.drawable.browser_1, R.drawable.theme_1,
					R.drawable.open_app_1, R.drawable.screenoff_1,
			};
		}
		else if (theme_main.equals(getString(R.string.main_2))) {
			mainIcon = new int[] {R.drawable.browser_2, R.drawable.theme_2,
					R.drawable.open_app_2, R.drawable.screenoff_2,
			};				
		}
		else {
			mainIcon = new int[] {R.drawable.browser_3, R.drawable.theme_3,
					R.drawable.open_app_3, R.drawable.screenoff_3,
			};
		}
		
		/*****************************************
		* 즐겨찾기 어플리케이션의 버튼 설정
		*****************************************/
		for (int i = 0; i < appIcon_View_Ids.length; i++) {
			// Every favourite button gets the same background; the app icons themselves are drawn
			// into imageApp views by setPreferApp and refreshApp.
			rview.setImageViewResource(appIcon_View_Ids[i], appIcon);
		}
		
		/*****************************************
		 * 메인 기능 버튼 설정
		*****************************************/
		for (int i = 0; i < mainIcon_View_Ids.length; i++) {
			// mainIcon[i] belongs to mainIcon_View_Ids[i]; both arrays have four entries.
			rview.setImageViewResource(mainIcon_View_Ids[i], mainIcon[i]);
		}
		
		/*****************************************
		* WiFi의 연결 상태 설정 
		*****************************************/
		if (wifi_status == 1) {
			// Wi-Fi status 1 shows connected, 2 switched on, 3 switched off.
			rview.setImageViewResource(R.id.imageView1, R.drawable.wifi_connect1);
		}
		else if (wifi_status == 2) {
			rview.setImageViewResource(R.id.imageView1, R.drawable.wifi_on1);
		}
		else if (wifi_status == 3) {
			rview.setImageViewResource(R.id.imageView1, R.drawable.wifi_off1);
		}

		/*****************************************
		* Bluetooth의 연결 상태 설정 
		*****************************************/
		if (blue_status == 1) {
			// Bluetooth status 1 shows on and 2 off.
			rview.setImageViewResource(R.id.imageView2, R.drawable.bluetooth_on1);
		}
		else if (blue_status == 2) {
			rview.setImageViewResource(R.id.imageView2, R.drawable.bluetooth_off1);
		}
				
		/*****************************************
		* GPS의 연결 상태 설정 
		*****************************************/
		if (GPS_status == 1) {
			// GPS status 1 shows on and 2 off.
			rview.setImageViewResource(R.id.imageView3, R.drawable.gps_on1);
		}
		else if (GPS_status == 2) {
			rview.setImageViewResource(R.id.imageView3, R.drawable.gps_off1);
		}

		/*****************************************
		* 시간을 설정 
		*****************************************/	
		if (theme_clock.equals(getString(R.string.clock_1)) || theme_clock.equals(getString(R.string.clock_2)) || theme_clock.equals(getString(R.string.clock_3))) {
			// Splits the hour into two digit images H1 and H2, which index BigNumber and so must
			// each be 0 to 9.
			int h = date.getHours();
			
			int H1, H2;
			if (flag12h) {
				// In 12-hour mode midnight shows as 12 (H1 1, H2 2), hours 1 to 12 stay, and 13 to
				// 23 drop by 12, so 15 becomes 0 and 3; 9 becomes 0 and 9 with a leading zero
				// image.
				if (h <= 12) {
					if (h == 0) {
						H1 = 1;
						H2 = 2;
					}
					else {
						if (h < 10) {
							H1 = 0;
							H2 = h;
						}
						else {
							H1=h/10;
							H2=h%10;
						}
					}
				}
				else {
					h = h - 12;
					if (h < 10) {
						H1 = 0;
						H2 = h;
					}
					else {
						H1=h/10;
						H2=h%10;
					}						
				}
			}
			else {
				// In 24-hour mode the hour is split as is; 0 gives 0 and 0, 7 gives 0 and 7, 23
				// gives 2 and 3.
				if (h == 0) {
					H1 = 0;
					H2 = 0;						
				}
				else {
					if (h < 10) {
						H1 = 0;
						H2 = h;
					}
					else {
						H1=h/10;
						H2=h%10;
					}						
				}
			}
			
			// BigNumber positions are the digits 0 to 9 in order.
			rview.setImageViewResource(R.id.ImageViewHour1, BigNumber[H1]);
			rview.setImageViewResource(R.id.ImageViewHour2, BigNumber[H2]);
			
			// Minutes always take two digit images; 5 gives 0 and 5, 42 gives 4 and 2.
			int min = date.getMinutes();
			if (min < 10) {
				rview.setImageViewResource(R.id.ImageViewMin1, BigNumber[0]);
				rview.setImageViewResource(R.id.ImageViewMin2, BigNumber[min]);
			}
			else {
				int M1 = min / 10;
				int M2 = min % 10;
				rview.setImageViewResource(R.id.ImageViewMin1, BigNumber[M1]);
				rview.setImageViewResource(R.id.ImageViewMin2, BigNumber[M2]);
			}							
			// Separator image between the hour and minute digits of the chosen theme.
			rview.setImageViewResource(R.id.ImageViewSP1, slash);					
		}
		
		/*****************************************
		* 날자/요일을 설정 
		*****************************************/			
		if (theme_clock.equals(getString(R.string.clock_6)) != true) {
			// Month letters: March is 2 here and spells m, a, r through findAlpha into alphabet.
			int m = date.getMonth();
			int mon[] = new int[3];
			for(int i = 0; i <= 2; i++) {
				int li = findAlpha(monthofyear[m].substring(i, i+1));
				mon[i] = alphabet[li];
			}
			rview.setImageViewResource(R.id.ImageViewMonth1, mon[0]);
			rview.setImageViewResource(R.id.ImageViewMonth2, mon[1]);
			rview.setImageViewResource(R.id.ImageViewMonth3, mon[2]);

			// Weekday letters the same way, with Sunday as 0.
			int d = date.getDay();
			int day[] = new int[3];
			for(int i = 0; i <= 2; i++) {
				int li = findAlpha(dayofweek[d].substring(i, i+1));
				day[i] = alphabet[li];
			}
			rview.setImageViewResource(R.id.ImageViewDay1, day[0]);
			rview.setImageViewResource(R.id.ImageViewDay2, day[1]);
			rview.setImageViewResource(R.id.ImageViewDay3, day[2]);
			
			int dt1, dt2;
			
			// Day of month 1 to 31 as two small digit images; 7 gives 0 and 7, 23 gives 2 and 3.
			int dt = date.getDate();  
			if (dt < 10) {
				rview.setImageViewResource(R.id.ImageViewDate1, SmallNumber[0]);
				rview.setImageViewResource(R.id.ImageViewDate2, SmallNumber[dt]);
			}
			else {
				dt1 = dt / 10;
				dt2 = dt % 10;
				rview.setImageViewResource(R.id.ImageViewDate1, SmallNumber[dt1]);
				rview.setImageViewResource(R.id.ImageViewDate2, SmallNumber[dt2]);
			}							
		}
		
		/*****************************************
		* 시간 text format 설정 
		*****************************************/		
		else {
			// 시간/분을 12시간 형식으로 변환 
			int h = date.getHours();				
			// AM or PM is chosen from the 24-hour value before conversion, so 0 to 11 give ampm_0
			// and 12 to 23 give ampm_1.
			String setAMPM;
			if (h < 12)
				setAMPM = getString(R.string.ampm_0);	
			else
				setAMPM = getString(R.string.ampm_1);	
				
			// 12-hour conversion: 0 becomes 12, 13 to 23 lose 12, and 1 to 12 stay.
			if(flag12h) {
				if (h <= 12) {
					if (h == 0)
						h = 12;
				}
				else
					h = h - 12;
			}

			// String으로 시을 format한 후 textview에 attach 			
			String textHours = Integer.toString(h);
			// Only the 24-hour midnight hour gets a leading zero, giving "00"; other single-digit
			// hours stay one character, so 9:05 shows as "9:05".
			if (h == 0) {
				if(flag12h != true)
					textHours = "0" + textHours;
			}			
			
			// String으로 분을 format한 후 textview에 attach 
			int min = date.getMinutes();
			// Minutes are padded to two characters, so 5 becomes "05".
			String textMin = Integer.toString(min);
			if (min < 10)
				textMin = "0" + textMin;
			
			// String으로 시, 분을 textview에 attach
			String textTime = textHours + ":" + textMin;
			
			// String으로 날자를 format한 후 textview에 attach 				
			String textDate = makeDateFormat(dateFormat, date);
			
			rview.setTextViewText(R.id.textTime, textTime);
			rview.setTextViewText(R.id.textAmPm, setAMPM);
			rview.setTextViewText(R.id.textDate, textDate);
			
			// Integer.parseInt throws NumberFormatException if a stored color is not a whole
			// number.
			int colortimen = Integer.parseInt(colortime);
			int colordaten = Integer.parseInt(colordate);	
			
			int colortime1 = getTextColor(colortimen,true);
			int colordate1 = getTextColor(colordaten,true);			
			
			// AM/PM uses the time color; the date has its own.
			rview.setTextColor(R.id.textTime, colortime1);
			rview.setTextColor(R.id.textDate, colordate1);
			rview.setTextColor(R.id.textAmPm, colortime1);
		}
		
		/*****************************************
		* 기상정보 update 설정 
		*****************************************/		
		int n_UpdatePeriod = Integer.parseInt(s_UpdatePeriod);
		// Period in milliseconds is hours times 3,600,000, e.g. 3 hours gives 10,800,000; the
		// product is computed in int before widening, which stays exact up to 596 hours.
		if (n_UpdatePeriod > 0)	{
			long l_UpdatePeriod = n_UpdatePeriod*3600*1000;
						
			long CurTime = date.getTime();
			// The service starts only after more than a full period has passed since BaseTime, so
			// most clock redraws skip it.
			if ((CurTime - BaseTime) > l_UpdatePeriod) {
				// 서비스 update를 시작한다.
				Intent m_timer = new Intent(this, UpdateWeather.class);
				// Stopping first means a running instance is ended and a fresh one started, rather
				// than the start reaching an already running service.
				stopService(m_timer);
				startService(m_timer);
				// BaseTime is the time of this start, so the next start comes one period later.
				BaseTime = CurTime;
			}
		}
		
		/*****************************************
		* 어플리케이션의 click action을 설정 
		*****************************************/		
		Resources res = getResources();
		// Each name in the four app arrays gets a click action from getClickAction with its group
		// number 1 to 4; a null result sets no click handler on that view.
		String applications[] = res.getStringArray(R.array.app_array_1);
		for (int app_num = 0; app_num < applications.length ; app_num++) {
			String connectForumName = applications[app_num];
			PendingIntent piForumApp = getClickAction(connectForumName, this, 1);
			if (piForumApp != null) {
				rview.setOnClickPendingIntent(app1_View_Ids[app_num], piForumApp );
			}					
		}	
	
		applications = res.getStringArray(R.array.app_array_2);
		for (int app_num = 0; app_num < applications.length ; app_num++) {
			String connectForumName = applications[app_num];
			PendingIntent piForumApp = getClickAction(connectForumName, this, 2);
			if (piForumApp != null) {
				rview.setOnClickPendingIntent(app2_View_Ids[app_num], piForumApp );
			}					
		}	
	
		applications = res.getStringArray(R.array.app_array_3);
		for (int app_num = 0; app_num < applications.length ; app_num++) {
			String connectForumName = applications[app_num];
			PendingIntent piForumApp = getClickAction(connectForumName, this, 3);
			if (piForumApp != null) {
				rview.setOnClickPendingIntent(app3_View_Ids[app_num], piForumApp );
			}					
		}	
		
		applications = res.getStringArray(R.array.app_array_4);
		for (int app_num = 0; app_num < applications.length ; app_num++) {
			String connectForumName = applications[app_num];
			PendingIntent piForumApp = getClickAction(connectForumName, this, 4);
			if (piForumApp != null) {
				rview.setOnClickPendingIntent(app4_View_Ids[app_num], piForumApp );
			}					
		}	
		return rview;
	}

	/**
	 * Fetches the feed for the stored location, parses it into the fields and returns the weather
	 * views from updateViewData. Any exception in fetching or parsing leaves the result null, and
	 * the completion flag is written either way.
	 */
	@Override
	public RemoteViews updateWeather() {
		RemoteViews rview = null;
		
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String OrgLocation = mySharedPreferences.getString(getString(R.string.key_weather_location), getString(R.string.location_1));

		try {
			XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
			xppf.setNamespaceAware(true);
			XmlPullParser xpp = xppf.newPullParser();

			dftWeatherUrl = getString(R.string.weather_url);
			// The location text is appended as is; this code applies no URL encoding to it.
			ConWeatherUrl = dftWeatherUrl + OrgLocation;
			
			// Create new URL Using Default URL + Location
			RecWeatherUrl = new URL(ConWeatherUrl);
				
			// Open Connection
			InputStream in = RecWeatherUrl.openStream();
				
			// Parsing
			xpp.setInput(in, "euc-kr");
			// Parsing reads the stream to its end, declared as euc-kr, before it is closed.
			ReceiveParsing(xpp);
			in.close();
			
			// updateViewData reads only the fields ReceiveParsing just filled, so it must run
			// after parsing.
			rview = updateViewData();
		}
		catch(Exception e) {
		
		}

		// weather update를 완료 후 내부 flag에 완료를 쓴다.
		SharedPreferences.Editor prefeditor = prefs.edit();
		// key_weather_complete is set to 1 after every attempt, including one that failed and
		// returns null.
		prefeditor.putInt(getString(R.string.key_weather_complete), 1);
		prefeditor.commit();
		
		return rview;
	}

	/**
	 * Walks the pull-parser events once; a start tag of forecast_information, current_conditions
	 * or forecast_conditions sets that section's flag and the matching end tag clears it. Inside a
	 * section, known tags give their first attribute as the value. Each closing
	 * forecast_conditions moves to the next forecast row.
	 */
	private void ReceiveParsing(XmlPullParser ReceiveStream) {
		String sTag;
		String sValue;
		
		// data값이 있는지 확인하기 위한 flag 값 
		boolean bForecast_infor = false;
		boolean bcurrent_condition = false;
		boolean bForecast_condition = false;
		
		int forecastCount = 0;
		// 현재 date/time을 읽는다.
		Date date = new Date();
		
		// Offset comes from the device's time zone at the current moment, daylight saving
		// included.
		int Timeoffset = date.getTimezoneOffset();
		
		// getTimezoneOffset gives UTC minus local time in minutes, so UTC+9 yields -540, which
		// this turns into +540 minutes, and UTC+5:30 into +330.
		Timeoffset = Timeoffset * -1;
		
		// Month and day for the update line come from the device clock, not from the feed; the
		// month is made 1-based for display.
		int Curmonth = date.getMonth();
		Curmonth++;
		
		int Curdate = date.getDate();

		
		try {
			// parsing data을 읽는다.
			int eventType = ReceiveStream.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Start tag이면 모든 tag를 불러온다.
						sTag = ReceiveStream.getName();
						// The root weather tag is passed over so it sets no flag.
						if (sTag.equals("weather") != true) {
							if(sTag.equals("forecast_information"))
								bForecast_infor = true;
							else if(sTag.equals("current_conditions"))
								bcurrent_condition = true;
							else if(sTag.equals("forecast_conditions"))
								bForecast_condition = true;
						}

						// If several flags were set at once, forecast_information wins over
						// current_conditions, which wins over forecast_conditions.
						if (bForecast_infor == true)	{
							if (sTag.equals("city")) {
								// City text is cut at its last comma, e.g. "Springfield, IL" keeps
								// "Springfield"; a comma at position 0 or none keeps the whole
								// text.
								sValue = ReceiveStream.getAttributeValue(0);
								int nNum = sValue.lastIndexOf(",");
								if(nNum > 0)
									sValue = sValue.substring(0,nNum);								
								CurrentWeather[0] = sValue;
							}
							else if (sTag.equals("current_date_time")) {
								sValue = ReceiveStream.getAttributeValue(0);
								// The value is cut twice at its last colon. The first cut drops
								// the seconds and anything after them; the second finds the split
								// between hour and minute. For a value ending "03:25:00 +0000",
								// shour is "03" and sminute is "25", and with an offset of +9 the
								// text shows hour 12.
								int nNum = sValue.lastIndexOf(":");
								if(nNum > 0)
									sValue = sValue.substring(0,nNum);
								
								int eNum = sValue.lastIndexOf(":");
								
								// Month and day are padded to two digits, so 3 becomes "03".
								String Smonth;
								if (Curmonth < 10) 
									Smonth = "0" + Integer.toString(Curmonth);
								else
									Smonth = Integer.toString(Curmonth);

								String Sdate;
								if (Curdate < 10) 
									Sdate = "0" + Integer.toString(Curdate);
								else
									Sdate = Integer.toString(Curdate);

								String sminute = sValue.substring(eNum+1);
								String shour = sValue.substring(eNum-2,eNum);
								
								int nhour = Integer.parseInt(shour);
								
								// The feed time is taken as UTC and shifted to local time, wrapped
								// into the day, e.g. 20:25 + 9 h becomes 5:25 and 2:25 - 5 h 21:25.
								int nminute = (nhour * 60 + Integer.parseInt(sminute) + Timeoffset + 1440) % 1440;
								nhour = nminute / 60;
								// Minutes of the shifted time are padded again, so 5 becomes "05";
								// the hour is not padded.
								sminute = (nminute % 60 < 10 ? "0" : "") + Integer.toString(nminute % 60);
								
								// Day covers local hours 7 through 18; every other hour counts as
								// night.
								if(nhour >= 7 && nhour < 19)
									DayNight = "Day";
								else
									DayNight = "Night";
									
								shour = Integer.toString(nhour);

								// Result reads "Weather data at : " then month-day and the local
								// hour and minute, e.g. with hour 12 and minute 25 the time part
								// is "12:25".
								sValue = "Weather data at : " + Smonth + "-"  + Sdate + " " + shour + ":" + sminute ;
								
								CurrentWeather[1] = sValue;
							}
							else if (sTag.equals("unit_system")) {
								sValue = ReceiveStream.getAttributeValue(0);
								// Decides in updateViewData whether temperatures are read as
								// Fahrenheit or Celsius.
								Unit_System = sValue;
							}
						}
						else if (bcurrent_condition == true) {
							if (sTag.equals("condition")) {
								sValue = ReceiveStream.getAttributeValue(0);
								CurrentWeather[2] = sValue;
							}
							else if (sTag.equals("temp_f")) {
								sValue = ReceiveStream.getAttributeValue(0);
								CurrentWeather[3] = sValue;
							}
							else if (sTag.equals("temp_c")) {
								sValue = ReceiveStream.getAttributeValue(0);
								CurrentWeather[4] = sValue;
							}
							else if (sTag.equals("humidity")) {
								sValue = ReceiveStream.getAttributeValue(0);
								CurrentWeather[5] = sValue;
							}
							else if (sTag.equals("icon")) {
								sValue = ReceiveStream.getAttributeValue(0);
								// The icon path becomes an index into the icon arrays; 21 marks a
								// name not in weather_index.
								CurrentimageID = ConvertImageResource(sValue);
							}		
						}
						else if (bForecast_condition == true) {
							// Only the first four forecast blocks are stored; later ones still
							// advance forecastCount but write nothing.
							if (forecastCount < 4) {
								if (sTag.equals("day_of_week")) {
									sValue = ReceiveStream.getAttributeValue(0);
									ForecastWeather[forecastCount][0] = sValue;
								}
								else if (sTag.equals("low")) {
									sValue = ReceiveStream.getAttributeValue(0);									
									ForecastWeather[forecastCount][1] = sValue;
								}
								else if (sTag.equals("high")) {
									sValue = ReceiveStream.getAttributeValue(0);									
									ForecastWeather[forecastCount][2] = sValue;
								}
								else if (sTag.equals("icon")) {
									sValue = ReceiveStream.getAttributeValue(0);
									ForecastimageID[forecastCount] = ConvertImageResource(sValue);
								}
								else if (sTag.equals("condition")) {
									sValue = ReceiveStream.getAttributeValue(0);
									ForecastWeather[forecastCount][3] = sValue;
								}
							}
						}
						break;
					case XmlPullParser.END_TAG :
						sTag = ReceiveStream.getName();
						if (sTag.equals("weather") != true)	{
							if(sTag.equals("forecast_information"))
								bForecast_infor = false;
							else if(sTag.equals("current_conditions"))
								bcurrent_condition = false;
							else if(sTag.equals("forecast_conditions")) {
								bForecast_condition = false;
								// The row index advances only on the closing tag, so all values of
								// one block land in the same row.
								forecastCount++;
							}
						}
						break;
				}
				// The loop ends at END_DOCUMENT; an exception ends it early and keeps whatever
				// fields were already filled.
				eventType = ReceiveStream.next();
			}
		}
		catch(Exception e) {
			
		}
	}

	// Convert Image Source path to Image Resources			
	public int ConvertImageResource(String sClimate) {
		// Maps an icon path to an index: takes the text after the last slash, drops the extension
		// and looks it up in weather_index, e.g. "images/rain.gif" gives "rain" and index 6. A
		// path with no slash is used whole.
		int nImageID = 0;
		int j = 0;
		boolean findImage = false;
		
		String sSearchStr = sClimate.substring(sClimate.lastIndexOf("/")+1);
		
		int nNum = sSearchStr.lastIndexOf(".");
		
		sSearchStr = sSearchStr.substring(0,nNum);
		
		// On a match the loop stops; otherwise j ends at 20, the last index, and the name gets 21,
		// the extra entry in each icon array.
		for (int i=0; i<weather_index.length ; i++) {
			if(sSearchStr.equals(weather_index[i]))	{
				nImageID = i;
				findImage = true;
				break;
			}			
			j = i;
		}
		
		if(findImage != true)
			nImageID = j+1;
		
		return nImageID;
	}


	/**
	 * Redraws the weather panel from the parsed fields on the layout of the current clock theme.
	 * The unit preference "0" shows Celsius and "1" Fahrenheit, converting when the feed's unit
	 * system differs; any other value leaves CurrentW empty and the forecast temperature texts
	 * null.
	 */
	@Override
	public RemoteViews updateViewData() {
		RemoteViews rview = null ;
		String CurrentW = "";
		String ForecastW[][] = new String[4][2];
		int ctemp;
		
		// Until a feed has been parsed there is nothing to draw: null, as from a failed fetch.
		if (Unit_System == null)
			return null;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference String Values
		String unit = prefs.getString(getString(R.string.key_weather_unit), "0");
		String theme_clock = prefs.getString(getString(R.string.key_clock), getString(R.string.clock_1));
	
		if (theme_clock.equals(getString(R.string.clock_1)) || theme_clock.equals(getString(R.string.clock_2)) || theme_clock.equals(getString(R.string.clock_3)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_1_1);
		else if (theme_clock.equals(getString(R.string.clock_4)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_1);
		else  if (theme_clock.equals(getString(R.string.clock_5)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_2);
		else
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_3_1);

		if (Unit_System.equals("US")) {
			if(unit.equals("0"))	{
				// Fahrenheit to Celsius in integer arithmetic, truncated toward zero: 75 gives
				// 43*5/9 = 23, and 30 gives -10/9 = -1.
				ctemp = (Integer.parseInt(CurrentWeather[3]) -32)*5/9;
				CurrentW = Integer.toString(ctemp) + "\u00B0C";	
			
				for (int i=0; i<4; i++) {
					// Forecast low becomes the first text and high the second, prefixed by a slash
					// so the row reads like "18/24°C".
					ForecastW[i][0] = Integer.toString(((Integer.parseInt(ForecastWeather[i][1]) -32)*5/9));
					ForecastW[i][1] = "/" + Integer.toString(((Integer.parseInt(ForecastWeather[i][2]) -32)*5/9)) + "\u00B0C";
				}
			}
			else if(unit.equals("1"))	{
				// Feed and preference agree, so the Fahrenheit text is shown unchanged.
				CurrentW = CurrentWeather[3] + "\u00B0F";
				
				for (int i=0; i<4; i++) {
					ForecastW[i][0] = ForecastWeather[i][1];
					ForecastW[i][1] = "/" + ForecastWeather[i][2] + "\u00B0F";
				}
			}
		}
		else if (Unit_System.equals("SI")) {
			if(unit.equals("0"))	{
				// Feed and preference agree, so the Celsius text is shown unchanged.
				CurrentW = CurrentWeather[4] + "\u00B0C";	
			
				for (int i=0; i<4; i++) {
					ForecastW[i][0] = ForecastWeather[i][1];
					ForecastW[i][1] = "/" + ForecastWeather[i][2] + "\u00B0C";
				}
			}
			else if(unit.equals("1"))	{
				ctemp = Integer.parseInt(CurrentWeather[4]);
				// Celsius to Fahrenheit the same way: 23 gives 207/5 = 41 plus 32 = 73, and -1
				// gives -9/5 = -1 plus 32 = 31.
				ctemp = (ctemp * 9)/5 + 32;
				CurrentW = Integer.toString(ctemp) + "\u00B0F";
			
				for (int i=0; i<4; i++) {
					ForecastW[i][0] = Integer.toString(((Integer.parseInt(ForecastWeather[i][1])*9)/5 + 32));
					ForecastW[i][1] = "/" + Integer.toString(((Integer.parseInt(ForecastWeather[i][2])*9)/5 + 32)) + "\u00B0F";
				}
			}		
		}
		
		// City, update line, condition and humidity come straight from the feed text.
		rview.setTextViewText(R.id.textCity, CurrentWeather[0]);	// City 
		rview.setTextViewText(R.id.textUpdateTime, CurrentWeather[1]);		// Updated time
		rview.setTextViewText(R.id.textCurCondition, CurrentWeather[2]);	// Condition
		rview.setTextViewText(R.id.textCurTemp_c, CurrentW);		// Temperature(C/F)
		rview.setTextViewText(R.id.textCurHumidity, CurrentWeather[5]);		// Current Humidity
			
		// The large current icon follows DayNight; the forecast icons below always use the day
		// set.
		if (DayNight.equals("Day"))
			rview.setImageViewResource(R.id.imageCurCondition, day_large[CurrentimageID]);
		else
			rview.setImageViewResource(R.id.imageCurCondition, night_large[CurrentimageID]);
		
		for (int i=0; i<4; i++) {
			rview.setTextViewText(arrDay[i], ForecastWeather[i][0]);
			rview.setTextViewText(arrLow[i], ForecastW[i][0]);
			rview.setTextViewText(arrHigh[i], ForecastW[i][1]);
			rview.setTextViewText(arrCondition[i], ForecastWeather[i][3]);
			rview.setImageViewResource(arrIcon[i], day_small[ForecastimageID[i]]);
		}

		return rview;
	}

	/**
	 * For each of the four app groups and each slot name in a group, tries the slot's package and
	 * activity pairs in order and keeps the first one the check accepts. The chosen label, package
	 * and activity are stored under the slot name plus "Label", "Package" and "Activity"; group 1
	 * also draws the app icon and label. The views are created on the first pass and returned.
	 */
	@Override
	public RemoteViews setPreferApp() {
		RemoteViews rview = null;
		String key;
		
		Resources res = getResources();
		for (int app_id=1; app_id < 5 ; app_id++) {
			String applications[];
			int thepackages[];
			int theactivities[];

			if (app_id == 1) {
				applications = res.getStringArray(R.array.app_array_1);
				// thepackages[i] and theactivities[i] name the candidate arrays for slot i;
				// package j pairs with activity j, so each pair of arrays must have the same
				// length.
				thepackages = new int[] {R.array.package_array_1_0, R.array.package_array_1_1,
											 R.array.package_array_1_2, R.array.package_array_1_3,
											 R.array.package_array_1_4, R.array.package_array_1_5,
											 R.array.package_array_1_6, R.array.package_array_1_7,
											 R.array.package_array_1_8, R.array.package_array_1_9,
											 R.array.package_array_1_10, R.array.package_array_1_11};
				theactivities = new int[] {R.array.appactivity_array_1_0, R.array.appactivity_array_1_1,
											 R.array.appactivity_array_1_2, R.array.appactivity_array_1_3,
											 R.array.appactivity_array_1_4, R.array.appactivity_array_1_5,
											 R.array.appactivity_array_1_6, R.array.appactivity_array_1_7,
											 R.array.appactivity_array_1_8, R.array.appactivity_array_1_9,
											 R.array.appactivity_array_1_10, R.array.appactivity_array_1_11};
			}
			else if (app_id == 2) {
				applications = res.getStringArray(R.array.app_array_2);
				thepackages = new int[] {R.array.package_array_2_0, R.array.package_array_2_1,
											 R.array.package_array_2_2, R.array.package_array_2_3,
											 R.array.package_array_2_4};
				theactivities = new int[] {R.array.appactivity_array_2_0, R.array.appactivity_array_2_1,
											 R.array.appactivity_array_2_2, R.array.appactivity_array_2_3,
											 R.array.appactivity_array_2_4};
			}
			else if (app_id == 3) {
				applications = res.getStringArray(R.array.app_array_3);
				thepackages = new int[] {R.array.package_array_3_0, R.array.package_array_3_1,
											 R.array.package_array_3_2, R.array.package_array_3_3,
											 R.array.package_array_3_4};
				theactivities = new int[] {R.array.appactivity_array_3_0, R.array.appactivity_array_3_1,
											 R.array.appactivity_array_3_2, R.array.appactivity_array_3_3,
											 R.array.appactivity_array_3_4};				
			}
			else {
				applications = res.getStringArray(R.array.app_array_4);
				thepackages = new int[] {R.array.package_array_4_0, R.array.package_array_4_1};
				theactivities = new int[] {R.array.appactivity_array_4_0, R.array.appactivity_array_4_1};		
			}
			

			// Preference String Values
			prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());								
			String theme_clock = prefs.getString(getString(R.string.key_clock), getString(R.string.clock_1));

			// The view is created only in the first pass; groups 2 to 4 draw nothing and only
			// update preferences.
			if (app_id == 1) {
				if (theme_clock.equals(getString(R.string.clock_1)) || theme_clock.equals(getString(R.string.clock_2)) || theme_clock.equals(getString(R.string.clock_3)))
					rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_1_1);
				else if (theme_clock.equals(getString(R.string.clock_4)))
					rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_1);
				else if (theme_clock.equals(getString(R.string.clock_5)))
					rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_2);
				else
					rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_3_1);
			}
			
			int i = 0;
			boolean checkapp;
			
			// One Intent is reused; setClassName replaces its component for each candidate.
			Intent intent = new Intent(Intent.ACTION_MAIN);
				
			PackageManager pm = getPackageManager();
			ApplicationInfo ai = null;
			for(i=0;i<applications.length; i++) {
				String[] ipackages;
				String[] iactivities;
				
				ipackages = res.getStringArray(thepackages[i]);
				iactivities = res.getStringArray(theactivities[i]);
				
				checkapp = false;
				for(int j=0;j<ipackages.length; j++) {
					//To get the package name and activity name .				 
					intent.setClassName(ipackages[j], iactivities[j]);

					if (app_id == 2) {
						// Group 2 candidates are checked as services, all other groups through
						// checkIntent.
						checkapp = checkIntentService(getBaseContext(), intent);
					}
					else {
				    	checkapp = checkIntent(getBaseContext(), intent);
					}
					
					if (checkapp) {					    	
				    	try {
							ai = pm.getApplicationInfo(ipackages[j], 0);
							if (app_id == 1) {
								Resources App_Res = pm.getResourcesForApplication(ai);
								Bitmap FavorAppIcon = BitmapFactory.decodeResource(App_Res, ai.icon);
								rview.setImageViewBitmap(appIconsView[i], FavorAppIcon);
								// Labels longer than eight characters are cut to eight, so
								// "Calculator" shows as "Calculat".
								String LabelText = (String) pm.getApplicationLabel(ai);
								if(LabelText.length() > 8)
									LabelText = LabelText.substring(0, 8);
								rview.setTextViewText(appTextView[i], LabelText);

							}
						}
		        		catch (final PackageManager.NameNotFoundException e) {
		        			// A package that cannot be found still counts as a match, so the loop
		        			// stops on it but no preferences are written for the slot.
		        			ai = null;
		        		}
						
		        		if(null != ai) {
							// Keys are the slot name from the app array plus a suffix, which
							// refreshApp reads back through the "Package" key.
							SharedPreferences.Editor prefseditor = prefs.edit();
							
							// Application Name update
							key = applications[i] + "Label" ;
							prefseditor.putString(key, (String) pm.getApplicationLabel(ai));
							
							// Application Package update 
							key = applications[i] + "Package" ;
							prefseditor.putString(key, ipackages[j]);
							
							// Application Activity update
							key = applications[i] + "Activity" ;
							prefseditor.putString(key, iactivities[j]);
							
							prefseditor.commit();
							}
						// The first accepted candidate ends the search, so earlier entries in a
						// slot's arrays take priority.
						break;
					}
				}
				
				// No candidate passed: groups 1 and 4 store "No App" for the slot, while groups 2
				// and 3 keep whatever was stored before.
				if (!checkapp) {
					if (app_id == 1) {
						// Group 1 also shows the widget's own icon with the "No App" label.
						rview.setImageViewResource(appIconsView[i], R.drawable.icon);
						rview.setTextViewText(appTextView[i], "No App");
						
						SharedPreferences.Editor prefseditor = prefs.edit();
						
						// Application Name update
						key = applications[i] + "Label" ;
						prefseditor.putString(key, "No App");
						
						// Application Package update 
						key = applications[i] + "Package" ;
						prefseditor.putString(key, "No App");
						
						// Application Activity update
						key = applications[i] + "Activity" ;
						prefseditor.putString(key, "No App");
						prefseditor.commit();
						}					
					if (app_id == 4) {
						SharedPreferences.Editor prefseditor = prefs.edit();
						
						// Application Name update
						key = applications[i] + "Label" ;
						prefseditor.putString(key, "No App");
						
						// Application Package update 
						key = applications[i] + "Package" ;
						prefseditor.putString(key, "No App");
						
						// Application Activity update
						key = applications[i] + "Activity" ;
						prefseditor.putString(key, "No App");
						prefseditor.commit();
					}
				}
			}
		}
		return rview;
	}



	/**
	 * Redraws the twelve favourite icons and labels from the packages stored by setPreferApp, on
	 * the layout of the current clock theme. A package that cannot be found is printed and its
	 * slot is left as the layout draws it.
	 */
	@Override
	public RemoteViews refreshApp() {
		
		Resources res = getResources();
		String applications[] = res.getStringArray(R.array.app_array_1);
		
		// Preference String Values
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());								
		String theme_clock = prefs.getString(getString(R.string.key_clock), getString(R.string.clock_1));

		RemoteViews rview = null;
		
		if (theme_clock.equals(getString(R.string.clock_1)) || theme_clock.equals(getString(R.string.clock_2)) || theme_clock.equals(getString(R.string.clock_3)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_1_1);
		else if (theme_clock.equals(getString(R.string.clock_4)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_1);
		else if (theme_clock.equals(getString(R.string.clock_5)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_2);
		else
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_3_1);
		
		
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		for(int i =0;i<applications.length; i++) {
			String App_Package = prefs.getString(applications[i] + "Package", "");
		
		    try {
		        ai = pm.getApplicationInfo(App_Package, 0);
				Resources App_Res = pm.getResourcesForApplication(ai);
				Bitmap FavorAppIcon = BitmapFactory.decodeResource(App_Res, ai.icon);
				rview.setImageViewBitmap(appIconsView[i], FavorAppIcon);

				
				String LabelText = (String) pm.getApplicationLabel(ai);
				// Labels are cut to eight characters, as in setPreferApp.
				if(LabelText.length() > 8)
					LabelText = LabelText.substring(0, 8);
				rview.setTextViewText(appTextView[i], LabelText);
		    }
		    catch (PackageManager.NameNotFoundException e) {
		     e.printStackTrace();
		    }
    
		}
		return rview;
	}


	/**
	 * Shows or hides the dock panels from three stored integers. app_dock 0 hides both app docks;
	 * otherwise app_dock_no 0 shows AppDock0 and any other value shows AppDock1. weather_dock 0
	 * hides the weather dock and any other value shows it.
	 */
	@Override
	public RemoteViews dockToggle() {
		RemoteViews rview = null;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Preference Integer Values
		int app_dock = prefs.getInt(getString(R.string.key_app_dock), 0);
		int app_dock_no = prefs.getInt(getString(R.string.key_app_dock_no), 0);
		int weather_dock = prefs.getInt(getString(R.string.key_weather_dock), 0);
		
		// Preference String Values
		String theme_clock = prefs.getString(getString(R.string.key_clock), getString(R.string.clock_1));
	
		if (theme_clock.equals(getString(R.string.clock_1)) || theme_clock.equals(getString(R.string.clock_2)) || theme_clock.equals(getString(R.string.clock_3)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_1_1);
		else if (theme_clock.equals(getString(R.string.clock_4)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_1);
		else  if (theme_clock.equals(getString(R.string.clock_5)))
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_2_2);
		else
			rview = new RemoteViews(getPackageName(), R.layout.sfappwidget_provider_4x4_3_1);
		
		if(app_dock == 0) {
			rview.setViewVisibility(R.id.AppDock0, View.INVISIBLE);
			rview.setViewVisibility(R.id.AppDock1, View.INVISIBLE);
		}
		else {
			if (app_dock_no == 0) {
				rview.setViewVisibility(R.id.AppDock1, View.INVISIBLE);
				rview.setViewVisibility(R.id.AppDock0, View.VISIBLE);
			}
			else {
				rview.setViewVisibility(R.id.AppDock0, View.INVISIBLE);
				rview.setViewVisibility(R.id.AppDock1, View.VISIBLE);
			}
		}
		
		if(weather_dock == 0) 
			rview.setViewVisibility(R.id.WeatherDock, View.INVISIBLE);
		else
			rview.setViewVisibility(R.id.WeatherDock, View.VISIBLE);
		
		return rview;
	}

	/**
	 * Formats the text-clock date line from one of the supported patterns; hidden dates and
	 * unknown patterns give an empty string. The day number comes from SimpleDateFormat "d", so it
	 * is never zero-padded.
	 */
	protected String makeDateFormat(String pattern, Date date) {
		int index1, index2;
		int nDigit;
		String part1, part2;		
		String value = "";

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if (prefs.getBoolean(getString(R.string.key_dateHide), false)) 
			return value;

		nDigit = date.getDate();
		
		SimpleDateFormat todayformate = new SimpleDateFormat("d");
		value = todayformate.format(date);

		// Month name, day number with a suffix, then weekday, using getMonth and getDayofWeek.
		if(pattern.equals("MM dd EE")) {
			index1 = date.getMonth();
			part1 = getMonth(index1);
			
			index2 = date.getDay();
			part2 = getDayofWeek(index2);
			
			value = part1 + " " + value + "\uc77c " + part2;
		}
		else if (pattern.equals("EEEE, dd MMMM")) {
			index1 = date.getDay();
			part1 = getDayofWeek(index1);
			
			index2 = date.getMonth();
			part2 = getMonth(index2);
			
			value = part1 + ", " + value + " " + part2;
		}
		else if (pattern.equals("EE, dd MM")) {
			index1 = date.getDay();
			part1 = getDayofWeeks(index1);
			
			index2 = date.getMonth();
			part2 = getMonths(index2);
			
			// The suffix is chosen from the day number: 1, 21 and 31 get st, 2 and 22 nd, 3 and 23
			// rd, and all other days th.
			if (nDigit > 20)
				nDigit = nDigit % 10;
			if (nDigit ==1)
				value = part1 + ", " + value + "st " + part2;
			else if (nDigit ==2)
				value = part1 + ", " + value + "nd " + part2;
			else if (nDigit ==3)
				value = part1 + ", " + value + "rd " + part2;
			else
				value = part1 + ", " + value + "th " + part2;
		}
		else {
			if (pattern.equals("dd-MM-yyyy")) {
				// The two numeric patterns are handed to SimpleDateFormat directly, with
				// zero-padded day and month.
				value = new SimpleDateFormat(pattern).format(date);
			
			}
			else if (pattern.equals("yyyy-MM-dd")) {
				value = new SimpleDateFormat(pattern).format(date);
			}
			else {
				// Any other pattern shows no date.
				value = "";
			}
		}
		return value;
	}

	
	/**
	 * Sends the views to every widget of the SFAppWidgetProvider_4x4_1 provider at once.
	 */
	@Override
	public void updateView(RemoteViews rview) {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		ComponentName widget = new ComponentName(this, SFAppWidgetProvider_4x4_1.class);
		manager.updateAppWidget(widget, rview);
	}
}
