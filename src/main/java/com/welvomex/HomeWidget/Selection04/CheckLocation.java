/*
 * Lets the user type a weather location, check it against a weather feed, and save it only once it
 * has been checked. Pressing Find tests for a Wi-Fi or mobile connection, fetches the feed URL
 * with the typed text appended, and parses the reply with ReceiveParsing. The outcome sets
 * findLocationFlag and foundLocation and recolors the status text. Pressing Save reads those two
 * fields, so Find must succeed first; it then writes the location to the default preferences and
 * sends a broadcast. With no connection, Find closes the screen.
 */
package com.welvomex.HomeWidget.Selection04;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckLocation extends Activity {

    /**
     * True only after the latest Find parsed a reply with no problem_cause tag; Save requires it.
     */
    boolean findLocationFlag = false;
    /**
     * The text that last passed Find; a failed Find leaves it unchanged, but the cleared flag
     * blocks Save anyway.
     */
    String foundLocation;
    /**
     * Assigned in the Find handler before the connectivity checks, which return false while it is
     * still null.
     */
    ConnectivityManager NetConnectMgr;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_location);

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Prefills the field with the saved location, or location_1 if none has been saved yet.
        String OrgLocation = sharedpreferences.getString(getString(R.string.key_weather_location), getString(R.string.location_1));

        EditText editLocation = (EditText) findViewById(R.id.editLocation);
        editLocation.setText(OrgLocation);

        TextView textLocation = (TextView) findViewById(R.id.textLocation);
        textLocation.setTextColor(Color.YELLOW);
        textLocation.setText(getString(R.string.location_find));

        Button findlocation = (Button) findViewById(R.id.buttonFind);
        findlocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Toast.makeText(CheckLocation.this, "Check Location from Google...", Toast.LENGTH_SHORT).show();

                // Must be set before ChkConnectWifi and ChkConnectMobile run, since both read this
                // field.
                NetConnectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                boolean WifiState = ChkConnectWifi();
                boolean MobileState = ChkConnectMobile();

                // Either connection type is enough to try the request.
                if (WifiState == true || MobileState == true) {
                    try {
                        EditText editLocation = (EditText) findViewById(R.id.editLocation);
                        String Location = editLocation.getText().toString();

                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);

                        XmlPullParser xpp = factory.newPullParser();

                        String dftWeatherUrl = getString(R.string.weather_url);
                        // The typed text is appended directly to the base URL taken from
                        // resources.
                        String ConWeatherUrl = dftWeatherUrl + Location;
                        URL RecWeatherUrl = new URL(ConWeatherUrl);

                        InputStream in = RecWeatherUrl.openStream();

                        // The reply is decoded with the EUC-KR charset.
                        xpp.setInput(in, "euc-kr");
                        boolean ParseReturn = false;
                        // Empty text still opens the request but skips parsing, so ParseReturn
                        // stays false and the error text is shown.
                        if(!Location.equals(""))
                            ParseReturn = ReceiveParsing(xpp);
                        in.close();

                        if (ParseReturn) {
                            TextView textLocation = (TextView) findViewById(R.id.textLocation);
                            textLocation.setText(getString(R.string.location_found));
                            textLocation.setTextColor(0xff33ff00);
                            findLocationFlag = true;
                            // Remembers exactly which text passed, so Save can reject text edited
                            // after Find.
                            foundLocation = Location;
                        } else {
                            TextView textLocation = (TextView) findViewById(R.id.textLocation);
                            textLocation.setText(getString(R.string.location_error));
                            textLocation.setTextColor(Color.RED);
                            findLocationFlag = false;
                        }
                    } catch (Exception e) {
                        // A failed request or read counts as not found.
                        TextView textLocation = (TextView) findViewById(R.id.textLocation);
                        textLocation.setText(getString(R.string.location_error));
                        textLocation.setTextColor(Color.RED);
                        findLocationFlag = false;
                    }
                } else {
                    Toast.makeText(CheckLocation.this, "No network connection!", Toast.LENGTH_SHORT).show();
                    // Without a connection the screen is closed rather than left open with an
                    // error.
                    finish();
                }

            }
        });

        // Same default preferences that supplied the initial location, so a saved value is what
        // the field shows the next time the screen opens.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is created once here and reused by every Save press.
        final SharedPreferences.Editor editor = prefs.edit();

        Button savelocation = (Button) findViewById(R.id.buttonSave);
        savelocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Toast.makeText(CheckLocation.this, "Saving location...", Toast.LENGTH_SHORT).show();

                EditText editLocation = (EditText) findViewById(R.id.editLocation);
                String Location = editLocation.getText().toString();
                // Set only by a successful Find and cleared by a failed one. The text saved must
                // still be the one that Find found.
                if (true == findLocationFlag && Location.equals(foundLocation)) {
                    editor.putString(getString(R.string.key_weather_location), Location);
                    // commit writes synchronously, so the value is stored before the broadcast
                    // goes out.
                    editor.commit();

                    // The action is the intentheader and weatherfooter resources joined; the
                    // intent carries no extras.
                    Intent intent = new Intent(getString(R.string.intentheader) + getString(R.string.weatherfooter));
                    sendBroadcast(intent);

                    TextView textLocation = (TextView) findViewById(R.id.textLocation);
                    textLocation.setText(getString(R.string.location_save));
                    textLocation.setTextColor(Color.BLUE);
                } else {
                    // For example, Find succeeds for "A", then the user edits the field to "B" and
                    // presses Save: the flag is true but "B" differs from foundLocation, so
                    // nothing is saved and location_error1 is shown.
                    TextView textLocation = (TextView) findViewById(R.id.textLocation);
                    textLocation.setText(getString(R.string.location_error1));
                    textLocation.setTextColor(0xffff9933);
                }
            }
        });

    }

    /**
     * Scans the whole pull stream, at any depth, for a start tag named problem_cause. A reply
     * containing a problem_cause element yields false, one without it yields true, and a document
     * that fails to parse yields false through the catch.
     */
    private boolean ReceiveParsing(XmlPullParser ReceiveStream) {
        // Starts true: the location counts as found unless a problem_cause start tag appears or the
        // document fails to parse.
        boolean find_location = true;
        try {
            // Starts from the parser's current event, which is START_DOCUMENT right after
            // setInput.
            int eventType = ReceiveStream.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String sTag = ReceiveStream.getName();
                        // A single occurrence is enough; later tags can't set it back to true,
                        // though the loop still reads to the end.
                        if (sTag.equals("problem_cause")) {
                            find_location = false;
                        }
                        break;
                }
                eventType = ReceiveStream.next();
            }
            return find_location;
        } catch (Exception e) {
            find_location = false;
        }
        return find_location;
    }

    /**
     * Reports whether Wi-Fi is connected; it returns false when the manager is unset or when any
     * exception is thrown while querying.
     */
    boolean ChkConnectWifi() {
        boolean bConnect = false;
        try{
            if (NetConnectMgr == null) {
                bConnect = false;
            } else {
                NetworkInfo niTemp = NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                bConnect = niTemp.isConnected();
            }
        }catch(Exception e){
        }

        return bConnect;
    }

    /**
     * Works like ChkConnectWifi, but for the mobile network type.
     */
    boolean ChkConnectMobile() {
        boolean bConnect = false;
        try{
            if (NetConnectMgr == null) {
                bConnect = false;
            } else {
                NetworkInfo niTemp = NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                bConnect = niTemp.isConnected();
            }
        }catch(Exception e){
        }

        return bConnect;
    }
}
