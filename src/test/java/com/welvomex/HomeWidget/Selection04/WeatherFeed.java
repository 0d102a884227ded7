/*
 * Serves weather XML over the JDK HttpServer at the host and port of the weather_url resource, so
 * the app's fetches reach the test. Each request increments requests. The place is the text after
 * the first '=' in the query. xml reads time and unitSystem on every request, so a test can change
 * them between fetches. close must be called to free the port.
 */
package com.welvomex.HomeWidget.Selection04;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tests' own weather XML, served at weather_url's address: Seoul and Tokyo are known places,
 * any other gets a problem_cause. Forecast day i has the icon ICONS[i].
 */
class WeatherFeed {
	/**
	 * WeatherTest expects these to show, in order, the sunny, snow, fog and na_small images.
	 */
	static final String[] ICONS = {"sunny", "snow", "fog", "no_such_weather"};
	String time = "2026-12-16 03:25:00 +0000";
	String unitSystem = "US";
	/**
	 * Atomic because the handler runs on server threads while the test thread reads the count.
	 */
	final AtomicInteger requests = new AtomicInteger();
	final HttpServer server;

	WeatherFeed(Context context) throws IOException {
		URL url = new URL(context.getString(R.string.weather_url));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String query = exchange.getRequestURI().getQuery();
			// For example, a query "q=Seoul" yields "Seoul". The body is encoded as EUC-KR.
			byte[] body = xml(query.substring(query.indexOf('=') + 1)).getBytes("EUC-KR");
			// The content length is the byte count after encoding.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	String xml(String place) {
		if (!place.equals("Seoul") && !place.equals("Tokyo"))
			return "<weather><problem_cause data=\"\"/></weather>";
		// Current conditions always carry both 50°F and 10°C. Forecast lows and highs are 41/59
		// for "US" and 5/15 otherwise, which are the same temperatures in the two scales.
		boolean us = unitSystem.equals("US");
		StringBuilder x = new StringBuilder("<weather><forecast_information><city data=\"" + place + ", Asia\"/>"
				+ "<current_date_time data=\"" + time + "\"/><unit_system data=\"" + unitSystem + "\"/></forecast_information>"
				+ "<current_conditions><condition data=\"Rain\"/><temp_f data=\"50\"/><temp_c data=\"10\"/>"
				+ "<humidity data=\"Humidity: 80%\"/><icon data=\"/images/rain.gif\"/></current_conditions>");
		for (int i = 0; i < 4; i++)
			x.append("<forecast_conditions><day_of_week data=\"D" + i + "\"/><low data=\"" + (us ? 41 : 5)
					+ "\"/><high data=\"" + (us ? 59 : 15) + "\"/><icon data=\"/images/" + ICONS[i]
					+ ".gif\"/><condition data=\"C" + i + "\"/></forecast_conditions>");
		return x.append("</weather>").toString();
	}

	void close() {
		server.stop(0);
	}
}
