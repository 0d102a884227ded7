package com.welvomex.HomeWidget.Selection04;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does what the phone does around the widget: installs a few apps, places the widget through its
 * provider, runs each service that is started and delivers broadcasts.
 */
public class WidgetHost {
	/** Package, launcher activity and label of the apps that the phone has. */
	static final String[][] PHONE_APPS = {
			{"com.android.contacts", "com.android.contacts.DialtactsActivity", "Phone"},
			{"com.android.browser", "com.android.browser.BrowserActivity", "Browser"},
			{"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
			{"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"},
			{"com.android.settings", "com.android.settings.Settings", "Settings"},
			{"com.android.settings", "com.android.settings.Settings$WifiSettingsActivity", "Settings"},
			{"com.android.settings", "com.android.settings.Settings$BluetoothSettingsActivity", "Settings"},
			{"com.android.settings", "com.android.settings.Settings$LocationSettingsActivity", "Settings"}};

	final Application app = RuntimeEnvironment.getApplication();
	final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	int widgetId;

	void installApps() {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		for (String[] a : PHONE_APPS) {
			ApplicationInfo ai = new ApplicationInfo();
			ai.packageName = a[0];
			ai.nonLocalizedLabel = a[2];
			ai.icon = android.R.drawable.sym_def_app_icon;
			PackageInfo pi = new PackageInfo();
			pi.packageName = a[0];
			pi.applicationInfo = ai;
			pm.installPackage(pi);
			ShadowPackageManager.resources.put(a[0], app.getResources());
			ComponentName cn = new ComponentName(a[0], a[1]);
			ActivityInfo info = pm.addActivityIfNotPresent(cn);
			info.applicationInfo = ai;
			if (a[1].indexOf('$') < 0) {
				IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
				filter.addCategory(Intent.CATEGORY_LAUNCHER);
				pm.addIntentFilterForActivity(cn, filter);
			}
		}
	}

	/** Sets the default time zone so that the local hour is now h; the caller restores it. */
	static void hourIs(int h) {
		int offset = ((h - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
	}

	/** Places the widget: the provider is enabled, then told to update, as the launcher does. */
	void placeWidget() {
		widgetId = shadowOf(AppWidgetManager.getInstance(app))
				.createWidget(SFAppWidgetProvider_4x4_1.class, R.layout.sfappwidget_provider_4x4_1_1);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
		widgetProvider().onReceive(app, update);
		run();
	}

	SFAppWidgetProvider_4x4_1 widgetProvider() {
		return (SFAppWidgetProvider_4x4_1) shadowOf(AppWidgetManager.getInstance(app)).getAppWidgetProviderFor(widgetId);
	}

	/** Delivers broadcasts and runs started services, and stops stopped ones, until all is quiet. */
	@SuppressWarnings("unchecked")
	void run() {
		int startId = 0;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			Intent stopped = shadowOf(app).getNextStoppedService();
			if (started == null && stopped == null)
				return;
			if (started != null) {
				String name = started.getComponent().getClassName();
				ServiceController<? extends Service> service = running.get(name);
				if (service == null) {
					try {
						service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
					running.put(name, service);
				}
				service.withIntent(started).startCommand(0, ++startId);
			}
			if (stopped != null) {
				ServiceController<? extends Service> service = running.remove(stopped.getComponent().getClassName());
				if (service != null)
					service.destroy();
			}
		}
	}

	/** Sends a broadcast as the system would and lets the widget answer it. */
	void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		run();
	}

	/** Stores a string setting as the settings screen would, without its broadcasts. */
	void set(int key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	View widget() {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
	}

	String text(int id) {
		return String.valueOf(((TextView) widget().findViewById(id)).getText());
	}

	/** The resource that an image view of the widget shows, or 0 for a bitmap or nothing. */
	int image(int id) {
		ImageView view = (ImageView) widget().findViewById(id);
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Prints each text and image that is shown, by view and resource name. */
	void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String name = view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : null;
		if (view instanceof TextView && name != null)
			out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ImageView && name != null) {
			int res = image(view.getId());
			out.append(name).append(": ").append(res != 0 ? app.getResources().getResourceEntryName(res)
					: ((ImageView) view).getDrawable() != null ? "(app icon)" : "(none)").append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), out);
	}
}
