/*
 * Robolectric tests that drive the placed home widget through WidgetHost and check what it draws
 * and stores. Before each test the weather is switched off, apps are installed and the widget is
 * placed, so every test starts from the seeded favourites. A test changes a setting, through
 * host.set or a direct preferences edit, then sends a broadcast (customize or a system action) and
 * reads back the images, texts and stored statuses. Images are compared as drawable ids, or as
 * resource entry names through name, and the default time zone is put back after every test.
 */
package com.welvomex.HomeWidget.Selection04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The placed widget: favourites, clock and date, status icons and the broadcasts it answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceShadow.class)
public class WidgetTest {
	final WidgetHost host = new WidgetHost();
	/**
	 * The default preferences of the host's app, where the widget's favourites and the wifi,
	 * bluetooth and gps statuses are read from.
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
	/**
	 * Captured when each test instance is built, so restoreZone can undo any zone change made
	 * during that test.
	 */
	final TimeZone zone = TimeZone.getDefault();

	@Before
	public void placeWidget() {
		// The weather has tests of its own; here it is switched off.
		host.set(R.string.key_weather_update, "0");
		// Apps are installed before placing, because placing seeds the favourites from what is
		// installed (Phone ends up in app1_0).
		host.installApps();
		host.placeWidget();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	void customize() {
		// The action is the two strings joined; sending it makes the widget redraw after a
		// preference change, which is why every test calls it right after editing a setting.
		host.broadcast(new Intent(host.app.getString(R.string.intentheader) + host.app.getString(R.string.namefooter)));
	}

	@Test
	public void placingSeedsFavouritesAndShowsThemWithClockDateStatusAndClickActions() {
		// Slot 0 is seeded with an installed app, and slot 1, with nothing to fill it, gets the
		// "No App" placeholder and the default icon.
		assertEquals("Phone", prefs.getString("app1_0Label", ""));
		assertEquals("com.android.contacts.DialtactsActivity", prefs.getString("app1_0Activity", ""));
		assertEquals("No App", prefs.getString("app1_1Label", ""));
		assertEquals(UpdateWeather.class.getName(), prefs.getString("app2_4Activity", ""));
		assertEquals("Phone", host.text(R.id.textApp0));
		assertNotNull(((android.widget.ImageView) host.widget().findViewById(R.id.imageApp0)).getDrawable());
		assertEquals("No App", host.text(R.id.textApp1));
		assertEquals(R.drawable.icon, host.image(R.id.imageApp1));

		Date now = new Date();
		int[] big = {R.drawable.b0_a, R.drawable.b1_a, R.drawable.b2_a, R.drawable.b3_a, R.drawable.b4_a,
				R.drawable.b5_a, R.drawable.b6_a, R.drawable.b7_a, R.drawable.b8_a, R.drawable.b9_a};
		int[] small = {R.drawable.s0_a, R.drawable.s1_a, R.drawable.s2_a, R.drawable.s3_a, R.drawable.s4_a,
				R.drawable.s5_a, R.drawable.s6_a, R.drawable.s7_a, R.drawable.s8_a, R.drawable.s9_a};
		// Only the last digit of each value is checked: at minute 47 the second minute image must
		// be b7_a, and on day 23 the second date image s3_a.
		assertEquals(big[now.getMinutes() % 10], host.image(R.id.ImageViewMin2));
		assertEquals(small[now.getDate() % 10], host.image(R.id.ImageViewDate2));
		String month = new SimpleDateFormat("MMM", Locale.US).format(now).toLowerCase(Locale.US);
		// Month images are named by the first letter of the short month, so a month beginning with
		// m expects sm_a.
		assertEquals("s" + month.charAt(0) + "_a", name(host.image(R.id.ImageViewMonth1)));
		// With nothing enabled in the test environment, all three status icons start in their off
		// state.
		assertEquals(R.drawable.wifi_off1, host.image(R.id.imageView1));
		assertEquals(R.drawable.bluetooth_off1, host.image(R.id.imageView2));
		assertEquals(R.drawable.gps_off1, host.image(R.id.imageView3));

		host.widget().findViewById(R.id.button0).performClick();
		assertEquals("com.android.contacts.DialtactsActivity",
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		host.widget().findViewById(R.id.buttonConfig).performClick();
		assertEquals(ForumWidgetConfig.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		host.widget().findViewById(R.id.button1).performClick();
		// The "No App" slot starts nothing.
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void redrawsOnTimeTickTimeAndZoneChangeScreenOnOffAndConfigurationChange() {
		String[] actions = {Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
				Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_CONFIGURATION_CHANGED};
		for (int i = 0; i < actions.length; i++) {
			// The favourite alternates between actions, so a broadcast that did not redraw would
			// leave the previous button image and fail the check.
			String favorite = i % 2 == 0 ? "favorite_2" : "favorite_3";
			host.set(R.string.key_favorite, favorite);
			host.broadcast(new Intent(actions[i]));
			// The action name is the assertion message, so a failure names the broadcast that did
			// not redraw.
			assertEquals(actions[i], favorite.equals("favorite_2") ? R.drawable.dumy_button_2 : R.drawable.dumy_button_3,
					host.image(R.id.button0));
		}
	}

	@Test
	public void wifiBroadcastsStoreTheStatusAndShowItsIcon() {
		WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		host.broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		// Wifi statuses as stored: enabled is 2, connected is 1 and disabled is 3; getInt falls
		// back to 0 when nothing was stored.
		assertEquals(2, prefs.getInt(host.app.getString(R.string.key_wifi_stat), 0));
		assertEquals(R.drawable.wifi_on1, host.image(R.id.imageView1));

		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The connected state only arrives in the EXTRA_NETWORK_INFO extra of the network
		// broadcast, and it replaces the enabled status.
		host.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		assertEquals(1, prefs.getInt(host.app.getString(R.string.key_wifi_stat), 0));
		assertEquals(R.drawable.wifi_connect1, host.image(R.id.imageView1));

		wifi.setWifiEnabled(false);
		host.broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		assertEquals(3, prefs.getInt(host.app.getString(R.string.key_wifi_stat), 0));
		assertEquals(R.drawable.wifi_off1, host.image(R.id.imageView1));
	}

	@Test
	public void bluetoothBroadcastsStoreTheStatusAndShowItsIcon() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		host.broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		// Bluetooth stores 1 for on and 2 for off, read from the default adapter when the state
		// broadcast arrives.
		assertEquals(1, prefs.getInt(host.app.getString(R.string.key_bluetooth_stat), 0));
		assertEquals(R.drawable.bluetooth_on1, host.image(R.id.imageView2));

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		host.broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertEquals(2, prefs.getInt(host.app.getString(R.string.key_bluetooth_stat), 0));
		assertEquals(R.drawable.bluetooth_off1, host.image(R.id.imageView2));
	}

	@Test
	public void gpsBroadcastsStoreTheStatusAndShowItsIcon() {
		// The gps status follows whether the allowed providers list contains gps: "network,gps"
		// gives 1, "network" alone gives 2.
		Settings.System.putString(host.app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "network,gps");
		host.broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertEquals(1, prefs.getInt(host.app.getString(R.string.key_gps_stat), 0));
		assertEquals(R.drawable.gps_on1, host.image(R.id.imageView3));

		Settings.System.putString(host.app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "network");
		host.broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertEquals(2, prefs.getInt(host.app.getString(R.string.key_gps_stat), 0));
		assertEquals(R.drawable.gps_off1, host.image(R.id.imageView3));
	}

	/**
	 * A view with no image gives id 0, which maps to "" so themes without that image can be
	 * compared as empty names.
	 */
	String name(int drawable) {
		return drawable == 0 ? "" : host.app.getResources().getResourceEntryName(drawable);
	}

	@Test
	public void everyClockThemeDrawsWithItsLayoutAndImages() {
		// Theme, then the image set of its digits and letters: clock_4 and clock_5 draw only the date.
		String[][] themes = {{"clock_1", "a"}, {"clock_2", "b"}, {"clock_3", "c"}, {"clock_4", "b"}, {"clock_5", "c"}, {"clock_6", ""}};
		WidgetHost.hourIs(13);
		for (String[] theme : themes) {
			host.set(R.string.key_clock, theme[0]);
			customize();
			// The comparison is on strings: clock_1 to clock_3 sort before clock_4 and draw digit
			// images; the rest do not.
			boolean digits = theme[0].compareTo("clock_4") < 0;
			assertEquals(digits ? "b1_" + theme[1] : "", name(host.image(R.id.ImageViewHour2)));
			assertEquals(digits ? "s_sp_" + theme[1] : "", name(host.image(R.id.ImageViewSP1)));
			// The regular expression drops everything up to the last underscore, so sm_b leaves b;
			// with no month image the empty name matches clock_6's empty set.
			assertEquals(theme[1], name(host.image(R.id.ImageViewMonth1)).replaceAll(".*_", ""));
			assertEquals(theme[0].equals("clock_4") || theme[0].equals("clock_5"), host.widget().findViewById(R.id.analogClock1) != null);
			assertEquals(theme[0].equals("clock_6"), host.widget().findViewById(R.id.textTime) != null);
		}
	}

	@Test
	public void digitClockShowsTwelveOrTwentyFourHours() {
		// Each case is hour, 12-hour setting, first and second hour image: hour 0 in 12-hour shows
		// 1 and 2, hour 15 shows 0 and 3, and in 24-hour the same hours show 00 and 15.
		int[][] cases = {{0, 1, R.drawable.b1_a, R.drawable.b2_a}, {15, 1, R.drawable.b0_a, R.drawable.b3_a},
				{0, 0, R.drawable.b0_a, R.drawable.b0_a}, {15, 0, R.drawable.b1_a, R.drawable.b5_a}};
		for (int[] c : cases) {
			WidgetHost.hourIs(c[0]);
			prefs.edit().putBoolean(host.app.getString(R.string.key_hourformat), c[1] == 1).commit();
			customize();
			assertEquals(c[2], host.image(R.id.ImageViewHour1));
			assertEquals(c[3], host.image(R.id.ImageViewHour2));
		}
	}

	@Test
	public void textClockShowsHoursAmPmAndColours() {
		host.set(R.string.key_clock, host.app.getString(R.string.clock_6));
		host.set(R.string.key_timecolor, "4");
		host.set(R.string.key_datecolor, "8");
		// The text clock writes a 12-hour hour without a leading zero (13 gives "1:") and a
		// 24-hour hour with two digits (0 gives "00:"); hour 12 is PM.
		String[][] cases = {{"0", "true", "12:", "AM"}, {"13", "true", "1:", "PM"}, {"12", "true", "12:", "PM"},
				{"0", "false", "00:", "AM"}, {"13", "false", "13:", "PM"}};
		for (String[] c : cases) {
			WidgetHost.hourIs(Integer.parseInt(c[0]));
			prefs.edit().putBoolean(host.app.getString(R.string.key_hourformat), Boolean.parseBoolean(c[1])).commit();
			customize();
			String minutes = String.format("%02d", new Date().getMinutes());
			assertEquals(c[2] + minutes, host.text(R.id.textTime));
			assertEquals(c[3], host.text(R.id.textAmPm));
		}
		// The colours are checked once after the loop, as set by the two colour settings above.
		assertEquals(Color.RED, ((TextView) host.widget().findViewById(R.id.textTime)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) host.widget().findViewById(R.id.textAmPm)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) host.widget().findViewById(R.id.textDate)).getCurrentTextColor());
	}

	@Test
	public void textClockShowsTheFiveDatePatternsOrHidesTheDate() {
		host.set(R.string.key_clock, host.app.getString(R.string.clock_6));
		Date now = new Date();
		String day = new SimpleDateFormat("d", Locale.US).format(now);
		// Only the exact days 1, 2 and 3 get st, nd and rd; day 12, for example, gets th.
		String suffix = day.equals("1") ? "st" : day.equals("2") ? "nd" : day.equals("3") ? "rd" : "th";
		String[][] cases = {
				{"MM dd EE", new SimpleDateFormat("MMMM", Locale.US).format(now) + " " + day + "\uc77c "
						+ new SimpleDateFormat("EEEE", Locale.US).format(now)},
				{"EEEE, dd MMMM", new SimpleDateFormat("EEEE, d MMMM", Locale.US).format(now)},
				{"EE, dd MM", new SimpleDateFormat("EEE, d", Locale.US).format(now) + suffix + " "
						+ new SimpleDateFormat("MMM", Locale.US).format(now)},
				{"dd-MM-yyyy", new SimpleDateFormat("dd-MM-yyyy").format(now)},
				{"yyyy-MM-dd", new SimpleDateFormat("yyyy-MM-dd").format(now)}};
		for (String[] c : cases) {
			host.set(R.string.key_dateformat, c[0]);
			customize();
			assertEquals(c[1], host.text(R.id.textDate));
		}
		// With the hide setting on, the date text is emptied whatever pattern is chosen.
		prefs.edit().putBoolean(host.app.getString(R.string.key_dateHide), true).commit();
		customize();
		assertEquals("", host.text(R.id.textDate));
	}

	@Test
	public void everyFieldOfRNamesTheResourceThatAaptGaveItsNumber() throws IllegalAccessException {
		Resources res = host.app.getResources();
		int fields = 0;
		// Each nested class of R is a resource type and each public field holds an id, so the id
		// must resolve back to that type name and that field name.
		for (Class<?> type : R.class.getClasses())
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(field.getName(), res.getResourceEntryName(id));
				fields++;
			}
		// Guards against the loops passing with no fields at all.
		assertNotEquals(0, fields);
	}
}
