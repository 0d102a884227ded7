/*
 * Ties the widget to SFUpdateService_4x4_1. The service is started when the first widget instance
 * is added and on every update request, and stopped when the last instance is removed.
 */
package com.welvomex.HomeWidget.Selection04;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class SFAppWidgetProvider_4x4_1 extends AppWidgetProvider {


    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Intent intent = new Intent(context, SFUpdateService_4x4_1.class);
        context.stopService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Intent intent = new Intent(context, SFUpdateService_4x4_1.class);
        context.startService(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Repeated start requests reach the already running service rather than creating another
        // one.
        Intent intent = new Intent(context, SFUpdateService_4x4_1.class);
        context.startService(intent);
    }
}
