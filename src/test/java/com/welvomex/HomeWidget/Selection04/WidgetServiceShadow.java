package com.welvomex.HomeWidget.Selection04;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the system's app widget service, which Robolectric lacks: the ComponentName form
 * of updateAppWidget, which the widget's updateView uses, updates every placed widget of that
 * provider. A null RemoteViews leaves what the widgets show as it is.
 */
@Implements(AppWidgetManager.class)
public class WidgetServiceShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		if (views != null)
			updateAppWidget(getAppWidgetIds(provider), views);
	}
}
