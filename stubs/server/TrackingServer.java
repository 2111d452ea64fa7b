/*
 * Stand-in for the vehicle-tracking server, which can't be had here. It answers the SOAP 1.1
 * calls of the app's SoapService, computing each answer from a plain text data file that it
 * reads again on every call:
 *
 *   java stubs/server/TrackingServer.java stubs/server/tracking-data.txt [port]   (port 8080)
 *
 * Lines of the data file, fields split by '|' ('#' starts a comment):
 *   user|name|password|customerId|isAsset
 *   vehicle|customerId|regNo|trackerId|company
 *   point|trackerId|yyyy/MM/dd HH:mm:ss|latitude|longitude|speed|ignition (on/off)|battery|GPS state|address
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers every path with one handler. It parses the SOAP envelope and takes the first element
 * inside Body as the call, with that element's child elements as named arguments. answer() then
 * computes the reply from the data file, which it reads again on each call. The intervals map is
 * the only state kept between calls.
 */
public class TrackingServer {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final Path dataFile;
	/** Reporting intervals set through SetInterval, by tracker id. */
	private final Map<String, String> intervals = new ConcurrentHashMap<>();
	private HttpServer server;

	public TrackingServer(Path dataFile) {
		this.dataFile = dataFile;
	}

	public static void main(String[] args) throws Exception {
		int port = new TrackingServer(Paths.get(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Tracking stand-in listening on http://localhost:" + port + "/");
	}

	/** Starts on the given port (0 for a free one) and returns the port. */
	public int start(int port) throws IOException {
		// Listens on localhost only; a backlog of 0 leaves the queue length to the system.
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			String reply;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Namespace awareness is needed for getElementsByTagNameNS and getLocalName below;
				// without it getLocalName gives null for every element.
				factory.setNamespaceAware(true);
				Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()
						.getElementsByTagNameNS("*", "Body").item(0);
				Element call = firstElement(body.getFirstChild());
				Map<String, String> args = new HashMap<>();
				// firstElement skips the whitespace text between tags; if two arguments have the
				// same name, the later one wins.
				for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
					args.put(e.getLocalName(), e.getTextContent());
				}
				String method = call.getLocalName();
				// Whatever answer() returns, whether JSON or plain words, is escaped and wrapped:
				// for Login that is LoginResult inside LoginResponse, and likewise for each
				// method.
				reply = "<" + method + "Response><" + method + "Result>" + xml(answer(method, args)) + "</"
						+ method + "Result></" + method + "Response>";
			} catch (Exception e) {
				// Any exception, such as an unknown method or a date that does not parse, becomes
				// an HTTP 500 with a SOAP fault that carries the exception's text.
				status = 500;
				reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e))
						+ "</faultstring></soap:Fault>";
			}
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply
					+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The interval last set for the tracker, or null. */
	public String getInterval(String trackerId) {
		return intervals.get(trackerId);
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private String answer(String method, Map<String, String> args) throws IOException {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				// A '#' counts only in the first column. The -1 limit keeps trailing empty fields,
				// so a point with an empty address still has p[9] as an empty string instead of an
				// array that is one field shorter.
				lines.add(line.split("\\|", -1));
			}
		}
		switch (method) {
		case "Login":
			for (String[] u : lines) {
				if (u[0].equals("user") && u[1].equals(args.get("UserName")) && u[2].equals(args.get("Password"))) {
					return json("CustomerId", u[3], "IsAsset", u[4]);
				}
			}
			return error("Invalid user name or password");
		case "TrackCallVehicle": {
			List<String> vehicles = new ArrayList<>();
			for (String[] v : lines) {
				if (v[0].equals("vehicle") && v[1].equals(args.get("CustomerId"))) {
					vehicles.add(json("RegNo", v[2]));
				}
			}
			// ArrayList.toString writes its items as [a, b], which is already a JSON array when
			// the items are JSON objects.
			return vehicles.isEmpty() ? error("No vehicle found") : "{\"VehicleMaster\": " + vehicles + "}";
		}
		case "TrackVehicleByVNo": {
			String[] v = vehicle(lines, args.get("RegNo"), null);
			if (v == null) {
				return error("Vehicle not found");
			}
			// Takes every point of the tracker, from the epoch to the largest date; after sorting,
			// the last one is the latest.
			List<String[]> points = points(lines, v[3], new Date(0), new Date(Long.MAX_VALUE));
			if (points.isEmpty()) {
				return error("No location received yet");
			}
			String[] p = points.get(points.size() - 1);
			return "{\"VehicleMaster\": [" + json("trackername", v[3], "RegNo", v[2], "Companyname", v[4],
					"dlat", p[3], "dlong", p[4], "mydatetime", p[2], "BatteryBackup", p[7], "speed", p[5],
					"ignition", p[6], "LastPacketReceived", p[2], "bGPS", p[8], "Address", p[9]) + "]}";
		}
		case "GetSummaryhistory":
			return summary(lines, args);
		case "GetTrackVehiclehistory": {
			String[] v = vehicle(lines, args.get("RegNo"), args.get("CustomerId"));
			if (v == null) {
				return error("Vehicle not found");
			}
			long interval = Long.parseLong(args.get("Interval").trim()) * 1000;
			StringBuilder track = new StringBuilder();
			long last = Long.MIN_VALUE;
			for (String[] p : points(lines, v[3], date(args.get("FromDate")), date(args.get("ToDate")))) {
				long time = date(p[2]).getTime();
				// Keeps the first point, then each point at least Interval seconds after the last
				// one kept. For example, 600 s over points at 08:00, 08:05 and 08:10 keeps 08:00
				// and 08:10. Each kept point is written as latitude,longitude,time, and points are
				// joined by ~!~.
				if (last == Long.MIN_VALUE || time - last >= interval) {
					track.append(track.length() == 0 ? "" : "~!~").append(p[3]).append(',').append(p[4])
							.append(',').append(p[2]);
					last = time;
				}
			}
			return track.length() == 0 ? error("No data in this range") : json("TrackHistory", track.toString());
		}
		case "SetInterval":
			for (String[] v : lines) {
				if (v[0].equals("vehicle") && v[3].equals(args.get("TrackerId"))) {
					// Only digits pass, so an empty or negative interval is refused. The check
					// runs only after the tracker is found, and SetInterval answers with plain
					// words, not JSON.
					if (!args.get("Interval").matches("\\d+")) {
						return "Invalid interval";
					}
					intervals.put(v[3], args.get("Interval"));
					return "Successfully";
				}
			}
			return "Unknown tracker";
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/**
	 * Between two following points the time counts as driving (ignition on and moving), idle
	 * (on and still) or standing (off), by the state at the first of them.
	 */
	private String summary(List<String[]> lines, Map<String, String> args) {
		String[] v = vehicle(lines, args.get("RegNo"), null);
		if (v == null) {
			return error("Vehicle not found");
		}
		Date from = date(args.get("FromDate")), to = date(args.get("ToDate"));
		// This check and the 31-day one answer with plain text, not an error object. A span of
		// exactly 31 days still passes.
		if (from.after(to)) {
			return "From date can not be greater than To date";
		}
		if (to.getTime() - from.getTime() > 31 * DAY) {
			return "Maximum 31 days are allowed in one report";
		}
		List<String[]> points = points(lines, v[3], from, to);
		if (points.isEmpty()) {
			return error("No data in this range");
		}
		// Each gap between two following points goes to one bucket by the first point's state.
		// Distance is summed over every gap whatever the state, so the last point adds only to the
		// maximum speed.
		long drive = 0, idle = 0, stand = 0;
		double km = 0, maxSpeed = 0;
		for (int i = 0; i < points.size(); i++) {
			String[] p = points.get(i);
			double speed = Double.parseDouble(p[5]);
			maxSpeed = Math.max(maxSpeed, speed);
			if (i + 1 < points.size()) {
				String[] next = points.get(i + 1);
				long span = date(next[2]).getTime() - date(p[2]).getTime();
				// Anything but on, in any letter case and trimmed of spaces, counts as standing.
				if (!p[6].trim().equalsIgnoreCase("on")) {
					stand += span;
				} else if (speed > 0) {
					drive += span;
				} else {
					idle += span;
				}
				km += distance(Double.parseDouble(p[3]), Double.parseDouble(p[4]), Double.parseDouble(next[3]),
						Double.parseDouble(next[4]));
			}
		}
		// The average covers driving time only: 6.88 km in 2,400,000 ms gives 6.88 / (2400000 /
		// 3600000) = 10.32, written as 10.3. With no driving it is 0 rather than a division by
		// zero.
		double averageSpeed = drive == 0 ? 0 : km / (drive / 3600000.0);
		// stime and offtime both carry standing time, and itime and idletime both carry idle time.
		// ontime is drive plus idle, and ttime is all three. Locale.US keeps a dot as the decimal
		// separator.
		return "{\"SummaryReport\": [" + json("stime", hours(stand), "offtime", hours(stand), "dtime", hours(drive),
				"ontime", hours(drive + idle), "itime", hours(idle), "idletime", hours(idle), "ttime",
				hours(drive + idle + stand), "startjourney", points.get(0)[2], "endjourney",
				points.get(points.size() - 1)[2], "mspeed", String.format(Locale.US, "%.1f", maxSpeed), "aspeed",
				String.format(Locale.US, "%.1f", averageSpeed), "totalkms", String.format(Locale.US, "%.2f", km))
				+ "]}";
	}

	/** The vehicle line of that number, of that customer when one is given. */
	private static String[] vehicle(List<String[]> lines, String regNo, String customerId) {
		// The first matching line wins; without a customer id, a vehicle with that number matches
		// whatever its customer.
		for (String[] v : lines) {
			if (v[0].equals("vehicle") && v[2].equals(regNo) && (customerId == null || v[1].equals(customerId))) {
				return v;
			}
		}
		return null;
	}

	/** The tracker's points from from to to, in time order. */
	private static List<String[]> points(List<String[]> lines, String trackerId, Date from, Date to) {
		List<String[]> points = new ArrayList<>();
		for (String[] p : lines) {
			if (p[0].equals("point") && p[1].equals(trackerId) && !date(p[2]).before(from) && !date(p[2]).after(to)) {
				points.add(p);
			}
		}
		// List.sort is stable, so points with the same time keep their order in the file. Both
		// ends of the range above are inclusive.
		points.sort((a, b) -> date(a[2]).compareTo(date(b[2])));
		return points;
	}

	/** Parses dates as the app writes them too, unpadded and with two spaces: 2026/12/5  9:5:00. */
	private static Date date(String text) {
		try {
			// Single pattern letters accept padded and unpadded numbers alike. Collapsing runs of
			// whitespace turns the app's two spaces into the single space the pattern expects.
			return new SimpleDateFormat("yyyy/M/d H:m:s").parse(text.trim().replaceAll("\\s+", " "));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Great-circle distance in km. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Truncates to whole minutes and prints hours:minutes with the hours not capped at 24, so
	 * 2,400,000 ms gives 0:40 and 5,400,000 ms gives 1:30.
	 */
	private static String hours(long millis) {
		long minutes = millis / 60000;
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}

	private static String error(String message) {
		return json("error", message);
	}

	/**
	 * Takes keys and values in turn and writes a flat object of string values. Only backslashes
	 * and double quotes are escaped, backslashes first so the backslash added before a quote is
	 * not doubled.
	 */
	private static String json(String... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.append(i == 0 ? "" : ", ").append('"').append(keysAndValues[i]).append("\": \"")
					.append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}

	private static String xml(String text) {
		// The & goes first; done later, it would turn the & of an earlier &lt; into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
