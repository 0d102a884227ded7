// Stand-in for the weather service that the widget once read and that can't be had any more: a
// small HTTP server on this machine. GET /weather?place=NAME answers, in EUC-KR, with the XML that
// SFUpdateService_4x4_1 and CheckLocation parse, worked out from the table of places below, in the
// US unit system; any other place gets a problem_cause. Start it with
// java stubs/WeatherServer.java [port]   (port 8765 by default, the one weather_url names).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

public class WeatherServer {
	/** City; current condition, icon, °F and humidity; then low, high, icon and condition of four days. */
	static final String[][] PLACES = {
		{"Seoul, Korea", "Clear", "sunny", "30", "40",
			"20", "35", "sunny", "Clear", "22", "38", "partly_cloudy", "Partly Cloudy",
			"25", "36", "snow", "Snow", "18", "30", "cloudy", "Cloudy"},
		{"Tokyo, Japan", "Light rain", "rain", "48", "85",
			"42", "51", "rain", "Rain", "40", "52", "chance_of_rain", "Chance of Rain",
			"39", "55", "mostly_sunny", "Mostly Sunny", "41", "54", "sunny", "Clear"},
		{"London, England", "Fog", "fog", "41", "93",
			"37", "45", "fog", "Fog", "36", "44", "mist", "Mist",
			"35", "46", "cloudy", "Cloudy", "38", "47", "chance_of_rain", "Chance of Rain"},
		{"Sydney, Australia", "Thunderstorm", "thunderstorm", "82", "70",
			"68", "84", "thunderstorm", "Thunderstorm", "66", "80", "chance_of_tstorm", "Chance of TStorm",
			"65", "78", "partly_cloudy", "Partly Cloudy", "67", "83", "sunny", "Clear"}};

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/weather", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String place = query != null && query.startsWith("place=")
					? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : "";
			byte[] body = answer(place, ZonedDateTime.now(ZoneOffset.UTC)).getBytes("EUC-KR");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=euc-kr");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Weather stand-in on http://localhost:" + port + "/weather?place=");
	}

	static String answer(String place, ZonedDateTime now) {
		String[] p = null;
		for (String[] row : PLACES)
			if (row[0].substring(0, row[0].indexOf(',')).equalsIgnoreCase(place.trim()))
				p = row;
		if (p == null)
			return "<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<weather><problem_cause data=\"\"/></weather>\n";
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<weather>\n");
		x.append("<forecast_information>").append(tag("city", p[0]))
			.append(tag("current_date_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " +0000"))
			.append(tag("unit_system", "US")).append("</forecast_information>\n");
		int f = Integer.parseInt(p[3]);
		x.append("<current_conditions>").append(tag("condition", p[1])).append(tag("temp_f", p[3]))
			.append(tag("temp_c", Long.toString(Math.round((f - 32) * 5 / 9.0))))
			.append(tag("humidity", "Humidity: " + p[4] + "%")).append(tag("icon", icon(p[2])))
			.append("</current_conditions>\n");
		for (int day = 0; day < 4; day++) {
			int i = 5 + day * 4;
			x.append("<forecast_conditions>")
				.append(tag("day_of_week", now.plusDays(day).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US)))
				.append(tag("low", p[i])).append(tag("high", p[i + 1])).append(tag("icon", icon(p[i + 2])))
				.append(tag("condition", p[i + 3])).append("</forecast_conditions>\n");
		}
		return x.append("</weather>\n").toString();
	}

	static String icon(String name) {
		return "/images/weather/" + name + ".gif";
	}

	static String tag(String name, String value) {
		return "<" + name + " data=\"" + value + "\"/>";
	}
}
