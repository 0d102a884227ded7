/*
 * Robolectric tests for fetching and showing the weather. Each test starts a local WeatherFeed and
 * installs the fake apps. It fixes the default zone to GMT+09:00 and restores it afterwards.
 * network() sets the Wi-Fi and mobile states, and fetch() sends the update broadcast. Assertions
 * count requests on the feed and read the widget's texts and images after host.run has finished.
 * The location tests drive CheckLocation's find and save buttons against known and unknown places.
 */
package com.welvomex.HomeWidget.Selection04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The weather: automatic and on-demand update, units, the update time, and the location screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceShadow.class)
public class WeatherTest {
	/**
	 * Expected images for the four forecast days, in the order of WeatherFeed.ICONS.
	 */
	static final int[] FORECAST_ICONS = {R.drawable.sunny_day_small, R.drawable.snow_day_small,
			R.drawable.fog_day_small, R.drawable.na_small};
	final WidgetHost host = new WidgetHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	/**
	 * Captured before setup changes it, so stop() can put back the real zone.
	 */
	final TimeZone zone = TimeZone.getDefault();
	WeatherFeed feed;

	@Before
	public void serveWeather() throws IOException {
		feed = new WeatherFeed(host.app);
		host.installApps();
		// With the feed time at 03:25 UTC, +9 hours gives the 12:25 shown.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
	}

	@After
	public void stop() {
		feed.close();
		TimeZone.setDefault(zone);
	}

	/**
	 * Sets both network types on each call, connected or disconnected. A later call fully replaces
	 * the earlier state.
	 */
	void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	void fetch() {
		// The action is built from two string resources and delivered with host.run, just like a
		// system broadcast.
		host.broadcast(new Intent(host.app.getString(R.string.intentheader) + host.app.getString(R.string.weatherfooter)));
	}

	@Test
	public void onceThePeriodHasPassedTheWidgetFetchesAndShowsTheWeather() {
		network(true, false);
		host.placeWidget();
		assertEquals(1, feed.requests.get());
		assertEquals("Seoul", host.text(R.id.textCity));
		// Only the hour changes: 03 + 9 = 12, while the date shown is today's.
		assertEquals("Weather data at : " + new SimpleDateFormat("MM-dd").format(new Date()) + " 12:25",
				host.text(R.id.textUpdateTime));
		assertEquals("Rain", host.text(R.id.textCurCondition));
		assertEquals("10\u00b0C", host.text(R.id.textCurTemp_c));
		assertEquals("Humidity: 80%", host.text(R.id.textCurHumidity));
		assertEquals(R.drawable.rain_day_large, host.image(R.id.imageCurCondition));
		int[] days = {R.id.textNext1Day, R.id.textNext2Day, R.id.textNext3Day, R.id.textNext4Day};
		int[] icons = {R.id.imageNext1Condition, R.id.imageNext2Condition, R.id.imageNext3Condition, R.id.imageNext4Condition};
		for (int i = 0; i < 4; i++) {
			assertEquals("D" + i, host.text(days[i]));
			assertEquals(FORECAST_ICONS[i], host.image(icons[i]));
		}
		assertEquals("5", host.text(R.id.textNext1Low));
		// The low appears as a bare number, and the high carries the slash and the unit.
		assertEquals("/15\u00b0C", host.text(R.id.textNext1High));
		assertEquals("C3", host.text(R.id.textNext4Condition));

		host.broadcast(new Intent(Intent.ACTION_TIME_TICK));
		// TIME_TICK within the update period leaves the request count at 1.
		assertEquals("within the period nothing is fetched", 1, feed.requests.get());
	}

	@Test
	public void mobileDataAloneIsEnoughAndWithNeitherNothingIsFetched() {
		network(false, true);
		host.placeWidget();
		assertEquals(1, feed.requests.get());

		network(false, false);
		host.widget().findViewById(R.id.buttonUpdate).performClick();
		host.run();
		// With neither network, the button makes no request and leaves complete at 0.
		assertEquals(1, feed.requests.get());
		assertEquals(0, prefs.getInt(host.app.getString(R.string.key_weather_complete), -1));
	}

	@Test
	public void theUpdateButtonFetchesTheWeather() {
		// "0" stops the fetch at placement, so the city stays empty until the button is pressed.
		host.set(R.string.key_weather_update, "0");
		network(true, false);
		host.placeWidget();
		assertEquals(0, feed.requests.get());
		assertEquals("", host.text(R.id.textCity));

		host.widget().findViewById(R.id.buttonUpdate).performClick();
		host.run();
		assertEquals(1, feed.requests.get());
		assertEquals("Seoul", host.text(R.id.textCity));
	}

	@Test
	public void temperaturesShowInTheChosenUnitFromEitherUnitSystem() {
		network(true, false);
		host.placeWidget();
		// Columns are feed unit system, unit setting, current temperature, second-day low and
		// high. The result depends only on the unit setting.
		String[][] cases = {{"US", "0", "10\u00b0C", "5", "/15\u00b0C"}, {"US", "1", "50\u00b0F", "41", "/59\u00b0F"},
				{"SI", "0", "10\u00b0C", "5", "/15\u00b0C"}, {"SI", "1", "50\u00b0F", "41", "/59\u00b0F"}};
		for (String[] c : cases) {
			feed.unitSystem = c[0];
			host.set(R.string.key_weather_unit, c[1]);
			fetch();
			assertEquals(c[2], host.text(R.id.textCurTemp_c));
			assertEquals(c[3], host.text(R.id.textNext2Low));
			assertEquals(c[4], host.text(R.id.textNext2High));
		}
	}

	@Test
	public void theUpdateTimeIsLocalAndWrapsIntoTheDay() {
		network(true, false);
		host.placeWidget();
		// Zone, feed hour, shown hour, current icon.
		Object[][] cases = {{"GMT-05:00", "02", "21", R.drawable.rain_night_large},
				{"GMT+09:00", "15", "0", R.drawable.rain_night_large},
				{"GMT+09:00", "20", "5", R.drawable.rain_night_large},
				{"GMT+00:00", "12", "12", R.drawable.rain_day_large}};
		for (Object[] c : cases) {
			TimeZone.setDefault(TimeZone.getTimeZone((String) c[0]));
			feed.time = "2026-12-16 " + c[1] + ":25:00 +0000";
			fetch();
			assertTrue(host.text(R.id.textUpdateTime), host.text(R.id.textUpdateTime).endsWith(" " + c[2] + ":25"));
			assertEquals(c[3], host.image(R.id.imageCurCondition));
		}
	}

	@Test
	public void offlineAtPlacementASettingsChangeRedrawsTheWidgetWithoutWeather() {
		// Offline at placement means no weather was fetched. A settings change still redraws the
		// clock and apps.
		network(false, false);
		host.placeWidget();
		ForumWidgetConfig settings = Robolectric.buildActivity(ForumWidgetConfig.class).setup().get();
		((ListPreference) settings.findPreference(host.app.getString(R.string.key_clock))).setValue(host.app.getString(R.string.clock_6));
		host.run();
		assertNotNull(host.widget().findViewById(R.id.textTime));
		assertEquals(R.drawable.wifi_off1, host.image(R.id.imageView1));
		assertEquals("Phone", host.text(R.id.textApp0));
		assertEquals("", host.text(R.id.textCity));
	}

	@Test
	public void withTheWeatherServiceUnreachableScreenOnRedrawsTheWidgetWithoutWeather() {
		network(true, false);
		// The feed is closed before placement, so the fetch fails, yet complete is still expected
		// to be 1.
		feed.close();
		host.placeWidget();
		assertEquals(1, prefs.getInt(host.app.getString(R.string.key_weather_complete), 0));
		// favorite_2 is expected to switch the button images to dumy_button_2.
		host.set(R.string.key_favorite, "favorite_2");
		host.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(R.drawable.dumy_button_2, host.image(R.id.button0));
		assertNotEquals(0, host.image(R.id.ImageViewMin2));
		assertEquals(R.drawable.gps_off1, host.image(R.id.imageView3));
		assertEquals("", host.text(R.id.textCity));
		assertEquals("", host.text(R.id.textCurTemp_c));
	}

	Activity locationScreen() {
		return Robolectric.buildActivity(CheckLocation.class).setup().get();
	}

	/**
	 * Types the place, taps Find, and returns the status text it shows.
	 */
	String find(Activity screen, String place) {
		((EditText) screen.findViewById(R.id.editLocation)).setText(place);
		screen.findViewById(R.id.buttonFind).performClick();
		return WidgetHost.text(screen, R.id.textLocation);
	}

	@Test
	public void findTellsAKnownPlaceFromAnUnknownOne() {
		network(true, false);
		Activity screen = locationScreen();
		// The field starts with the stored or default location, Seoul.
		assertEquals("Seoul", ((EditText) screen.findViewById(R.id.editLocation)).getText().toString());
		assertEquals(host.app.getString(R.string.location_found), find(screen, "Tokyo"));
		assertEquals(host.app.getString(R.string.location_error), find(screen, "Atlantis"));
	}

	@Test
	public void saveAfterAFoundPlaceStoresItAndTheWidgetShowsItsWeather() {
		network(true, false);
		host.placeWidget();
		Activity screen = locationScreen();
		find(screen, "Tokyo");
		screen.findViewById(R.id.buttonSave).performClick();
		host.run();
		assertEquals("Tokyo", prefs.getString(host.app.getString(R.string.key_weather_location), ""));
		assertEquals(host.app.getString(R.string.location_save), WidgetHost.text(screen, R.id.textLocation));
		assertEquals("Tokyo", host.text(R.id.textCity));
	}

	@Test
	public void saveWithoutAFoundPlaceStoresNothing() {
		network(true, false);
		Activity screen = locationScreen();
		screen.findViewById(R.id.buttonSave).performClick();
		assertEquals(host.app.getString(R.string.location_error1), WidgetHost.text(screen, R.id.textLocation));
		find(screen, "Tokyo");
		find(screen, "Atlantis");
		screen.findViewById(R.id.buttonSave).performClick();
		assertEquals(host.app.getString(R.string.location_error1), WidgetHost.text(screen, R.id.textLocation));
		find(screen, "Tokyo");
		feed.close();
		assertEquals(host.app.getString(R.string.location_error), find(screen, "Tokyo"));
		screen.findViewById(R.id.buttonSave).performClick();
		assertEquals(host.app.getString(R.string.location_error1), WidgetHost.text(screen, R.id.textLocation));
		assertFalse(prefs.contains(host.app.getString(R.string.key_weather_location)));
	}

	@Test
	public void withoutNetworkTheLocationScreenCloses() {
		// With no network, Find closes the screen before any request reaches the feed.
		network(false, false);
		Activity screen = locationScreen();
		find(screen, "Tokyo");
		assertTrue(screen.isFinishing());
		assertEquals(0, feed.requests.get());
	}
}
