/*
 * Robolectric tests for the favourite-apps editor and the launcher list that fills one slot. Each
 * test sets key_weather_update to "0", so placing the widget fetches no weather, and installs the
 * fake apps. Tests build ChangeApplication and ApplicationList with the intents each one starts,
 * following the editor to the list and back again. They check the seeded slot keys, the
 * "CurAppName" prefix, and the redrawn widget button.
 */
package com.welvomex.HomeWidget.Selection04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The favourite-apps editor and the app list that fills a slot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceShadow.class)
public class FavoritesTest {
	final WidgetHost host = new WidgetHost();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

	@Before
	public void phone() {
		// No WeatherFeed runs in these tests, so automatic weather fetching is turned off.
		host.set(R.string.key_weather_update, "0");
		host.installApps();
	}

	/**
	 * Builds a fresh row (convertView null) for a position and reads one text view from it. The
	 * same helper serves both the grid and the list.
	 */
	static String label(AdapterView<?> list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	@Test
	public void openingTheEditorSeedsTheSlotsAndShowsThem() {
		Activity editor = Robolectric.buildActivity(ChangeApplication.class).setup().get();
		// Opening the editor stores defaults for empty slots, such as Phone in app1_0 and "No App"
		// in app1_1.
		assertEquals("Phone", prefs.getString("app1_0Label", ""));
		assertEquals("No App", prefs.getString("app1_1Package", ""));
		assertEquals(ScreenOff.class.getName(), prefs.getString("app3_1Activity", ""));
		AdapterView<?> grid = editor.findViewById(R.id.GridView01);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("Phone", label(grid, 0, R.id.icon_text));
		assertEquals("No App", label(grid, 1, R.id.icon_text));
		// The row built for position 0 is passed back as convertView. A reused row must still show
		// slot 1's text.
		View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("No App", ((TextView) recycled.findViewById(R.id.icon_text)).getText().toString());
		assertNotNull(((ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.icon_image)).getDrawable());
		assertEquals("Clock", WidgetHost.text(editor, R.id.textMain1));
		assertEquals("Browser", WidgetHost.text(editor, R.id.textMain2));
	}

	@Test
	public void eitherMainButtonOpensTheAppListForItsSlot() {
		int[] buttons = {R.id.buttonMain1, R.id.buttonMain2};
		// Main buttons 1 and 2 are expected to select slots app4_0 and app4_1.
		for (int i = 0; i < 2; i++) {
			Activity editor = Robolectric.buildActivity(ChangeApplication.class).setup().get();
			editor.findViewById(buttons[i]).performClick();
			assertEquals("app4_" + i, prefs.getString("CurAppName", ""));
			assertEquals(ApplicationList.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
			assertTrue(editor.isFinishing());
		}
	}

	@Test
	public void pickingAnAppPutsItIntoTheSlotOnTheEditorAndTheWidget() {
		host.placeWidget();
		Activity editor = Robolectric.buildActivity(ChangeApplication.class).setup().get();
		AdapterView<?> grid = editor.findViewById(R.id.GridView01);
		// Clicking grid position 1 with no view selects slot app1_1.
		grid.performItemClick(null, 1, 0);
		assertEquals("app1_1", prefs.getString("CurAppName", ""));

		// The list is built from the intent the editor started, just as the system would launch
		// it.
		Activity list = Robolectric.buildActivity(ApplicationList.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		AdapterView<?> apps = list.findViewById(R.id.launcherList);
		// The order of the list is not fixed by the test, so it searches by label. If Calculator
		// were absent, the search would run past the end.
		int calculator = 0;
		while (!label(apps, calculator, R.id.tvName).equals("Calculator"))
			calculator++;
		// TextView01 holds the package name, not the label.
		assertEquals("com.android.calculator2", label(apps, calculator, R.id.TextView01));
		apps.performItemClick(null, calculator, 0);
		// Delivers the redraw broadcast the list sent after committing.
		host.run();
		assertEquals("com.android.calculator2.Calculator", prefs.getString("app1_1Activity", ""));

		Intent back = shadowOf(list).getNextStartedActivity();
		assertEquals(ChangeApplication.class.getName(), back.getComponent().getClassName());
		editor = Robolectric.buildActivity(ChangeApplication.class, back).setup().get();
		assertEquals("Calculator", label((AdapterView<?>) editor.findViewById(R.id.GridView01), 1, R.id.icon_text));

		// The widget is expected to show the label cut to eight characters.
		assertEquals("Calculat", host.text(R.id.textApp1));
		assertNotEquals(R.drawable.icon, host.image(R.id.imageApp1));
		host.widget().findViewById(R.id.button1).performClick();
		assertEquals("com.android.calculator2.Calculator",
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}
}
