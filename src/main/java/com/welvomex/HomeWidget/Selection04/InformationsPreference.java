/*
 * Adds a preference row that, when tapped, shows a dialog with the app icon, name and info text,
 * plus an OK button that just dismisses it.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class InformationsPreference extends Preference {
    public InformationsPreference(Context context) {
        super(context);
    }

    public InformationsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformationsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        showInformation(getContext());
    }

    /**
     * Being static, it can be called with any Context, without a preference instance.
     */
    public static void showInformation(Context context) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.app_name)
                .setMessage(R.string.info_text)
                .setNeutralButton("OK", null)
                .show();
    }
}
