/*
 * Lets the user choose which favourite slot to reassign. When the preference "app1_0Label" is
 * empty, onCreate first seeds default shared preferences: for every slot of four resource-defined
 * groups, it stores the label, package and activity of the first candidate that resolves on the
 * device. refresh_screen then copies group 1 into label and icon arrays that ImageAdapter shows in
 * a grid, and group 4 into two label views. A grid tap or either button writes the chosen slot key
 * under "CurAppName", starts the activity named by string resources and finishes this one; that
 * preference is the only data handed over.
 */
package com.welvomex.HomeWidget.Selection04;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class ChangeApplication extends Activity {
	/**
	 * Sizes the group 1 arrays and is the grid's item count, so R.array.app_array_1 may hold at
	 * most twelve names. More would overflow App_Label in refresh_screen; fewer leave grid cells
	 * with a null label and icon.
	 */
	final int MAX_APP_COUNT = 12;
	/**
	 * Sizes the Main_* arrays, so R.array.app_array_4 may hold at most two names, which are shown
	 * by textMain1 and textMain2.
	 */
	final int MAX_MAIN_COUNT = 2;
	GridView grid_main;
	String[] App_Label = new String[MAX_APP_COUNT];
	String[] App_Package = new String[MAX_APP_COUNT];
	String[] App_Activity = new String[MAX_APP_COUNT];
	Bitmap[] FavorAppIcon = new Bitmap[MAX_APP_COUNT];
	
	String[] Main_Label = new String[MAX_MAIN_COUNT];
	String[] Main_Package = new String[MAX_MAIN_COUNT];
	String[] Main_Activity = new String[MAX_MAIN_COUNT];
	
	int[] appIconsView = new int[]{R.id.imageApp0, R.id.imageApp1, R.id.imageApp2, R.id.imageApp3, 
			   R.id.imageApp4, R.id.imageApp5, R.id.imageApp6, R.id.imageApp7,
			   R.id.imageApp8, R.id.imageApp9, R.id.imageApp10, R.id.imageApp11};
	
	int[] appTextView = new int[]{R.id.textApp0, R.id.textApp1, R.id.textApp2, R.id.textApp3, 
			   R.id.textApp4, R.id.textApp5, R.id.textApp6, R.id.textApp7,
			   R.id.textApp8, R.id.textApp9, R.id.textApp10, R.id.textApp11};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favor_applist);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Only the first group 1 slot is tested; once it has any value the whole seeding pass is
        // skipped, even if other slots were never written.
        String checkpref = prefs.getString("app1_0Label", "");
        
        // Nothing stored yet: save the first installed candidate for every slot
        if (checkpref.equals(""))
        {
        	Resources res = getResources();
        	String[] applications;
        	int[] appPackages;
        	int[] appActivities;
        	
        	// Groups 1 to 4 differ only in which resource arrays they use: group 1 has twelve
        	// slots, groups 2 and 3 five each, and group 4 two. For slot i, appPackages[i] and
        	// appActivities[i] name parallel arrays of candidate packages and activities in
        	// priority order.
        	for (int group = 1; group < 5; group++) {
        		if (group == 1)
        		{
        			applications = res.getStringArray(R.array.app_array_1);
					appPackages = new int[]{R.array.package_array_1_0, R.array.package_array_1_1, 
							R.array.package_array_1_2, R.array.package_array_1_3, 
							R.array.package_array_1_4, R.array.package_array_1_5,
							R.array.package_array_1_6, R.array.package_array_1_7, 
							R.array.package_array_1_8, R.array.package_array_1_9, 
							R.array.package_array_1_10, R.array.package_array_1_11};
					appActivities = new int[]{R.array.appactivity_array_1_0, R.array.appactivity_array_1_1, 
							R.array.appactivity_array_1_2, R.array.appactivity_array_1_3, 
							R.array.appactivity_array_1_4, R.array.appactivity_array_1_5,
							R.array.appactivity_array_1_6, R.array.appactivity_array_1_7, 
							R.array.appactivity_array_1_8, R.array.appactivity_array_1_9, 
							R.array.appactivity_array_1_10, R.array.appactivity_array_1_11};
        		}
			    else if (group == 2)
			    {
			    	applications = res.getStringArray(R.array.app_array_2);
					appPackages = new int[]{R.array.package_array_2_0, R.array.package_array_2_1, 
							R.array.package_array_2_2, R.array.package_array_2_3, R.array.package_array_2_4};
					appActivities = new int[]{R.array.appactivity_array_2_0, R.array.appactivity_array_2_1, 
							R.array.appactivity_array_2_2, R.array.appactivity_array_2_3, R.array.appactivity_array_2_4};
			    	
			    }
				else if (group == 3)
				{
					applications = res.getStringArray(R.array.app_array_3);
					appPackages = new int[]{R.array.package_array_3_0, R.array.package_array_3_1, 
							R.array.package_array_3_2, R.array.package_array_3_3, R.array.package_array_3_4};
					appActivities = new int[]{R.array.appactivity_array_3_0, R.array.appactivity_array_3_1, 
							R.array.appactivity_array_3_2, R.array.appactivity_array_3_3, R.array.appactivity_array_3_4};
				}
				else
				{
					applications = res.getStringArray(R.array.app_array_4);
					appPackages = new int[]{R.array.package_array_4_0, R.array.package_array_4_1};
					appActivities = new int[]{R.array.appactivity_array_4_0, R.array.appactivity_array_4_1};
				}
				
				prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				Intent queryintent = new Intent(Intent.ACTION_MAIN);
				PackageManager pm = getPackageManager();
				ApplicationInfo appinfo;
				
				// applications.length must not exceed the group's appPackages length, or
				// appPackages[i] throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < applications.length; i++) {
					String[] packagearray = res.getStringArray(appPackages[i]);
					String[] activityarray = res.getStringArray(appActivities[i]);
					boolean checkapp = false;
					
					// Each activity array must be at least as long as its package array, since
					// entry j of both describes one candidate.
					for (int j = 0; j < packagearray.length; j++)
					{
						// setClassName changes this same intent, so one intent is reused for every
						// candidate.
						queryintent.setClassName(packagearray[j], activityarray[j]);
						// the second group holds services, the others activities
						if (group == 2)
							checkapp = checkIntentService(getBaseContext(), queryintent);
						else
							checkapp = checkIntent(getBaseContext(), queryintent);
						
						// The first resolvable candidate wins and the break skips the rest. If
						// getApplicationInfo still fails, nothing is saved, yet checkapp stays
						// true, so the No App fallback below is not written either.
						if (checkapp) {
							try {
								appinfo = pm.getApplicationInfo(packagearray[j], 0);
							}
							catch (PackageManager.NameNotFoundException nnf)
							{
								appinfo = null;
							}
							
							if (appinfo != null) {
								SharedPreferences.Editor editor = prefs.edit();
								// For a slot named S the keys are SLabel, SPackage and SActivity;
								// refresh_screen reads the same three keys back.
								editor.putString(applications[i] + "Label", (String) pm.getApplicationLabel(appinfo));
								editor.putString(applications[i] + "Package", packagearray[j]);
								editor.putString(applications[i] + "Activity", activityarray[j]);
								editor.commit();
							}
							break;
						}
					}

					// Only groups 1 and 4 get a No App placeholder; a group 2 or 3 slot with no
					// resolvable candidate keeps no keys at all.
					if (!checkapp) {
						if (group == 1)
						{
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(applications[i] + "Label", "No App");
							editor.putString(applications[i] + "Package", "No App");
							editor.putString(applications[i] + "Activity", "No App");
							editor.commit();
						}
						
						if (group == 4)
						{
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(applications[i] + "Label", "No App");
							editor.putString(applications[i] + "Package", "No App");
							editor.putString(applications[i] + "Activity", "No App");
							editor.commit();
						}
					}
        		}
        	}
        }
        
        // Both loads must come before the adapter and the label lines below, which read App_Label,
        // FavorAppIcon and Main_Label.
        refresh_screen(1);
        refresh_screen(4);
        
        grid_main = (GridView) findViewById(R.id.GridView01);
		grid_main.setAdapter(new ImageAdapter(this));
		
 		grid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				Intent intent;
				String CurAppName;
						intent = new Intent();
						// Grid positions 0 to 11 map to keys app1_0 to app1_11; a tap on the
						// fourth cell, position 3, stores app1_3.
						CurAppName = "app1_" + Integer.toString(position);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("CurAppName", CurAppName);
						editor.commit();
						
						// The intent carries no extras: the chosen slot reaches the next activity
						// only through the committed CurAppName preference.
						intent.setClassName(getString(R.string.package_name), getString(R.string.applist_activity_name));
						startActivity(intent);
						// finish removes this screen, so going back from the started activity does
						// not return here.
						finish();
			}
		});
        
        TextView tv;
        String labelname;
		
		tv = (TextView) findViewById(R.id.textMain1);
		labelname = Main_Label[0];
		tv.setText(labelname);
		
		tv = (TextView) findViewById(R.id.textMain2);
		labelname = Main_Label[1];
		tv.setText(labelname);
		
		Button button = (Button) findViewById(R.id.buttonMain1);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent;
				String CurAppName;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				intent = new Intent();
				// The first button always selects the first group 4 slot, app4_0; the second
				// button below selects app4_1.
				CurAppName = "app4_" + Integer.toString(0);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("CurAppName", CurAppName);
				editor.commit();
								
				intent.setClassName(getString(R.string.package_name), getString(R.string.applist_activity_name));
				startActivity(intent);
				finish();
			}
		});
		
		button = (Button) findViewById(R.id.buttonMain2);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent;
				String CurAppName;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				intent = new Intent();
				CurAppName = "app4_" + Integer.toString(1);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("CurAppName", CurAppName);
				editor.commit();
								
				intent.setClassName(getString(R.string.package_name), getString(R.string.applist_activity_name));
				startActivity(intent);
				finish();
			}
		});
    }

	/**
	 * When group is 1, this loads group 1 into App_* and FavorAppIcon. Any other value loads group
	 * 4 into Main_*, which holds only MAX_MAIN_COUNT entries.
	 */
	public void refresh_screen(int group)
	{
		Resources res = getResources();
		String[] applications;
		PackageManager pm = getPackageManager();
		ApplicationInfo ai;
		
		if (group == 1) {
			applications = res.getStringArray(R.array.app_array_1);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			// The loop runs over app_array_1, not MAX_APP_COUNT; a key never written reads back as
			// an empty string.
			for (int i = 0; i < applications.length; i++) {
        		App_Label[i] = prefs.getString(applications[i] + "Label", "");
            	App_Package[i] = prefs.getString(applications[i] + "Package", "");
            	App_Activity[i] = prefs.getString(applications[i] + "Activity", "");
            	
				// An uninstalled package or the No App placeholder makes getApplicationInfo throw
				// NameNotFoundException, so the slot shows this app's own R.drawable.icon instead.
				try {
					ai = pm.getApplicationInfo(App_Package[i], 0);
					Resources resources = pm.getResourcesForApplication(ai);
					FavorAppIcon[i] = BitmapFactory.decodeResource(resources, ai.icon);
				}
				catch (PackageManager.NameNotFoundException nnf) {
					FavorAppIcon[i] = BitmapFactory.decodeResource(res, R.drawable.icon);
				}
			}
		}
		else {
			applications = res.getStringArray(R.array.app_array_4);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			for (int i = 0; i < applications.length; i++) {
	    		Main_Label[i] = prefs.getString(applications[i] + "Label", "");
	    		Main_Package[i] = prefs.getString(applications[i] + "Package", "");
	    		Main_Activity[i] = prefs.getString(applications[i] + "Activity", "");
	    	}
		}
	}
    
	
	/**
	 * GridView adapter
	 */
	public class ImageAdapter extends BaseAdapter {
		public static final int ACTIVITY_CREATE = 10;
		Context mContext;
		
		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Always twelve cells, however many group 1 slots refresh_screen filled.
		 */
		public int getCount() {
			return MAX_APP_COUNT;
		}

		/**
		 * getItem and getItemId carry no data; the click listener in onCreate uses only the
		 * position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				// Inflated with a null parent, so the root's layout attributes from the XML are
				// not applied.
				view = inflater.inflate(R.layout.favor_itemlist, null);
			}
			else {
				view = convertView;
			}
			
			// Label and icon are set on a new and on a recycled view alike.
			TextView tv = (TextView) view.findViewById(R.id.icon_text);
			tv.setText(App_Label[position]);

			ImageView iv = (ImageView) view.findViewById(R.id.icon_image);
			iv.setImageBitmap(FavorAppIcon[position]);
			
			return view;
		}
		
	}
    
	/**
	 * Returns true when PackageManager resolves the intent to at least one activity; onCreate sets
	 * an explicit package and class on the intent first, so this tests that one component.
	 */
	private boolean checkIntent(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = 
			packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}
	
	/**
	 * Same test as checkIntent, but against services; onCreate uses it for group 2 candidates.
	 */
	private boolean checkIntentService(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = 
			packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}
}
