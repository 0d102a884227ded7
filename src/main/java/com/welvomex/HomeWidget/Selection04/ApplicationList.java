/*
 * Lists every activity that answers MAIN with the LAUNCHER category, one row each with its icon,
 * package name and label. The adapter and the click listener both index the same apps list by row
 * position. A tap writes the app label, package and activity class under three keys built from the
 * stored "CurAppName" prefix, commits them, and only then sends the redraw broadcast. It then
 * opens the favourites activity named by resources and closes itself.
 */
package com.welvomex.HomeWidget.Selection04;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the launchable apps. Picking one stores it in the slot that ChangeApplication saved under
 * "CurAppName", asks the widget to redraw its favourites and goes back to the favourites screen.
 */
public class ApplicationList extends Activity {
	/**
	 * Filled once in onCreate before the adapter is attached. Rows and clicks both map a position
	 * straight to an entry, so the list must not change while it is shown.
	 */
	List<ResolveInfo> apps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applistmain);

		// Declared final so the anonymous adapter and listener can use it to load icons and
		// labels.
		final PackageManager pm = getPackageManager();
		Intent queryintent = new Intent(Intent.ACTION_MAIN);
		queryintent.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = pm.queryIntentActivities(queryintent, 0);

		ListView list = (ListView) findViewById(R.id.launcherList);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return apps.size();
			}

			public Object getItem(int position) {
				return apps.get(position);
			}

			// The position doubles as the id. The click handler reads only the position.
			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when offered, and itemlist is inflated only when
				// convertView is null. All three fields are set below, so nothing from the row's
				// earlier entry stays.
				View view = convertView;
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.itemlist, parent, false);
				ResolveInfo info = apps.get(position);
				((ImageView) view.findViewById(R.id.ivIcon)).setImageDrawable(info.loadIcon(pm));
				((TextView) view.findViewById(R.id.TextView01)).setText(info.activityInfo.packageName);
				((TextView) view.findViewById(R.id.tvName)).setText(info.loadLabel(pm));
				return view;
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The label comes from the owning application, not this activity, so it can differ
				// from the row's label. The activity class name is what gets launched later.
				ActivityInfo ai = apps.get(position).activityInfo;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				// With no prefix stored, the keys become plain "Label", "Package" and "Activity".
				String CurAppName = prefs.getString("CurAppName", "");

				SharedPreferences.Editor editor = prefs.edit();
				// For example, the prefix "app1_1" gives "app1_1Label", "app1_1Package" and
				// "app1_1Activity".
				editor.putString(CurAppName + "Label", pm.getApplicationLabel(ai.applicationInfo).toString());
				editor.putString(CurAppName + "Package", ai.packageName);
				editor.putString(CurAppName + "Activity", ai.name);
				// commit() writes synchronously, so the values are stored before the broadcast
				// below asks for a redraw.
				editor.commit();

				sendBroadcast(new Intent(getString(R.string.intentheader) + getString(R.string.appahangefooter)));

				Intent intent = new Intent();
				intent.setClassName(getString(R.string.package_name), getString(R.string.favorlist_activity_name));
				startActivity(intent);
				// Finishing here means Back from the favourites screen does not return to this
				// list.
				finish();
			}
		});
	}
}
