package com.welvomex.HomeWidget.Selection04;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: places the widget on a phone with a few apps and prints what it shows. Run with
 * mvn -q test -Dtest=WidgetStart (the weather shows when stubs/WeatherServer.java is running).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceShadow.class)
public class WidgetStart {
	@Test
	public void start() {
		WidgetHost host = new WidgetHost();
		host.installApps();
		host.placeWidget();
		StringBuilder out = new StringBuilder();
		host.print(host.widget(), out);
		System.out.print(out);
	}
}
