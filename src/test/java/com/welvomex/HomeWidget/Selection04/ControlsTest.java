/*
 * Robolectric tests for the widget's controls, run with WidgetServiceShadow. Before each test, a
 * local WeatherFeed is started, the fake apps are installed and the widget is placed. Each test
 * then taps widget views, builds the activities they start, or delivers broadcasts. It checks the
 * widget's views, the default preferences and system settings. The click helper always follows the
 * tap with host.run, so broadcasts and started services finish before any assertion.
 */
package com.welvomex.HomeWidget.Selection04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The widget's controls: settings, docks, screen off, removal, and the redraw on a widget update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceShadow.class)
public class ControlsTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own host, widget id and
	 * service map.
	 */
	final WidgetHost host = new WidgetHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	WeatherFeed feed;

	/**
	 * The feed has to be listening before placeWidget, because placing the widget can fetch
	 * weather during its run.
	 */
	@Before
	public void placeWidgetWithWeather() throws IOException {
		feed = new WeatherFeed(host.app);
		host.installApps();
		host.placeWidget();
	}

	@After
	public void stop() {
		// stop(0) frees the feed's address so the next test's feed can bind it again.
		feed.close();
	}

	String string(int id) {
		return host.app.getString(id);
	}

	void click(int id) {
		// The click may send broadcasts or start services. run() delivers them, so the widget
		// checked next is already redrawn.
		host.widget().findViewById(id).performClick();
		host.run();
	}

	String startedActivity() {
		// Each call takes the next intent off Robolectric's queue. Two calls in a row therefore
		// return two different started activities.
		return shadowOf(host.app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShowTheirValuesAndAChangeRedrawsTheWidget() {
		click(R.id.buttonConfig);
		assertEquals(ForumWidgetConfig.class.getName(), startedActivity());
		ForumWidgetConfig settings = Robolectric.buildActivity(ForumWidgetConfig.class).setup().get();
		assertEquals("HomeWidget Selection04 - 1.0", settings.getTitle().toString());
		ListPreference clock = (ListPreference) settings.findPreference(string(R.string.key_clock));
		assertEquals("Digits A", clock.getSummary().toString());
		assertEquals("Seoul", settings.findPreference(string(R.string.key_weather_location)).getSummary().toString());

		// Setting the values saves them. host.run then lets the app's reaction reach the widget.
		clock.setValue(string(R.string.clock_6));
		((ListPreference) settings.findPreference(string(R.string.key_main))).setValue(string(R.string.main_2));
		((ListPreference) settings.findPreference(string(R.string.key_timecolor))).setValue("4");
		host.run();
		assertEquals("Text", clock.getSummary().toString());
		assertNotNull(host.widget().findViewById(R.id.textTime));
		assertEquals(Color.RED, ((android.widget.TextView) host.widget().findViewById(R.id.textTime)).getCurrentTextColor());
		assertEquals(R.drawable.theme_2, host.image(R.id.buttonConfig));
		assertEquals("Seoul", host.text(R.id.textCity));

		// Clicking the location preference must start CheckLocation. Clicking the information
		// preference must show a dialog.
		settings.findPreference(string(R.string.key_weather_location)).performClick(settings.getPreferenceScreen());
		assertEquals(CheckLocation.class.getName(), startedActivity());
		settings.findPreference(string(R.string.key_information)).performClick(settings.getPreferenceScreen());
		// Returns the dialog shown most recently, which is the one the information click just
		// opened.
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.info_text), shadowOf(info).getMessage().toString());
		assertEquals(string(R.string.app_name), shadowOf(info).getTitle().toString());
		assertEquals("OK", info.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void backHomeAndPowerCloseTheSettings() {
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_POWER}) {
			// A fresh activity is built for each key, because the previous one is already
			// finishing.
			ForumWidgetConfig settings = Robolectric.buildActivity(ForumWidgetConfig.class).setup().get();
			assertTrue(settings.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(settings.isFinishing());
		}
	}

	@Test
	public void dockButtonsShowAndHideTheDocks() {
		// Hidden docks are expected as INVISIBLE, not GONE.
		int v = View.VISIBLE, h = View.INVISIBLE;
		// Each row holds the tapped view followed by the expected visibility of the three docks.
		// The state carries over, so row order matters. From all hidden, buttonDock shows
		// AppDock0, and the condition image swaps it for WeatherDock. buttonDock while AppDock0 is
		// shown hides everything. Two taps on the condition image show and then hide WeatherDock.
		int[][] steps = { // button tapped, then AppDock0, AppDock1 and WeatherDock
				{R.id.buttonDock, v, h, h}, {R.id.imageCurCondition, h, h, v}, {R.id.buttonDock, v, h, h},
				{R.id.buttonAppToggle0, h, v, h}, {R.id.buttonAppToggle1, v, h, h}, {R.id.buttonDock, h, h, h},
				{R.id.imageCurCondition, h, h, v}, {R.id.imageCurCondition, h, h, h}};
		for (int[] step : steps) {
			click(step[0]);
			assertEquals(step[1], host.widget().findViewById(R.id.AppDock0).getVisibility());
			assertEquals(step[2], host.widget().findViewById(R.id.AppDock1).getVisibility());
			assertEquals(step[3], host.widget().findViewById(R.id.WeatherDock).getVisibility());
		}
	}

	@Test
	public void screenOffBlacksOutAndTheNextScreenEventRestoresTheTimeoutOnce() throws Exception {
		ContentResolver settings = host.app.getContentResolver();
		// A known timeout of 30000 lets the test see it saved in preferences and restored later.
		Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		click(R.id.buttonScreenoff);
		assertEquals(ScreenOff.class.getName(), startedActivity());

		// Only create() runs, so the overlay can be checked before the activity resumes and
		// pauses.
		ActivityController<ScreenOff> screen = Robolectric.buildActivity(ScreenOff.class).create();
		ShadowWindowManagerImpl windows = Shadow.extract(screen.get().getSystemService(Context.WINDOW_SERVICE));
		List<View> views = windows.getViews();
		// The overlay is expected to be the last window view added.
		View overlay = views.get(views.size() - 1);
		assertEquals(Color.BLACK, ((ColorDrawable) overlay.getBackground()).getColor());
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
		// Screen off sets the timeout to 0, stores the flag 1 and keeps the old 30000 in
		// preferences.
		assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(1, prefs.getInt(string(R.string.key_ScreenOff), 0));
		assertEquals(30000, prefs.getInt(string(R.string.key_ScreenOff_Time), 0));

		// Pausing removes the overlay and finishes the activity.
		screen.start().resume().pause();
		assertFalse(windows.getViews().contains(overlay));
		assertTrue(screen.get().isFinishing());

		// SCREEN_ON puts 30000 back and clears the flag. With the flag at 0, the later SCREEN_OFF
		// leaves the hand-set 5000 alone, so the restore happens once.
		host.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(0, prefs.getInt(string(R.string.key_ScreenOff), 1));
		Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 5000);
		host.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(5000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void removingTheLastWidgetStopsTheService() {
		// After placement, the weather is marked complete and a TIME_TICK receiver is registered.
		assertEquals(1, prefs.getInt(string(R.string.key_weather_complete), 0));
		assertTrue(shadowOf(host.app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		// DISABLED is handed straight to the provider, as when the last widget is removed. run()
		// then destroys any service that was stopped.
		host.widgetProvider().onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		host.run();
		assertEquals(0, prefs.getInt(string(R.string.key_weather_complete), 1));
		assertFalse(shadowOf(host.app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
	}

	@Test
	public void aWidgetUpdateRedrawsTheFetchedWeatherOnlyOnceItIsComplete() {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {host.widgetId});
		assertEquals("10\u00b0C", host.text(R.id.textCurTemp_c));
		// Unit "1" is expected to mean Fahrenheit. Setting complete to 0 makes the update below
		// keep the old temperature.
		prefs.edit().putString(string(R.string.key_weather_unit), "1").putInt(string(R.string.key_weather_complete), 0).commit();
		host.widgetProvider().onReceive(host.app, update);
		host.run();
		assertEquals("10\u00b0C", host.text(R.id.textCurTemp_c));

		prefs.edit().putInt(string(R.string.key_weather_complete), 1).commit();
		host.widgetProvider().onReceive(host.app, update);
		host.run();
		// Once complete is 1, the same update redraws from the stored data and shows temp_f, 50.
		assertEquals("50\u00b0F", host.text(R.id.textCurTemp_c));
	}
}
