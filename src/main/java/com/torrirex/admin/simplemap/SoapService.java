/*
 * The public methods only fix the server method name and the element name of each argument, and
 * call() does all the work. It reads SERVICE_URL on every call, so tests can point it at their own
 * server before any screen runs. Network errors, error statuses and a missing result element are
 * thrown to the caller; the screens shown here call from AsyncTasks that catch them and leave the
 * answer null. The returned text is what those screens parse as JSON.
 */
package com.torrirex.admin.simplemap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Client of the tracking server's SOAP 1.1 service. Each call posts an envelope whose body
 * names the method with one element per parameter, and returns the text of <MethodResult>.
 */
public class SoapService
{
	/** Address of the service; by default the stand-in server (stubs/server) on this machine. */
	public static String SERVICE_URL = "http://localhost:8080/TrackingService.asmx";
	private static final String NAMESPACE = "http://tempuri.org/";

	public String Login(String userName, String password) throws Exception {
		return call("Login", "UserName", userName, "Password", password);
	}

	public String TrackCallVehicle(String customerId) throws Exception {
		return call("TrackCallVehicle", "CustomerId", customerId);
	}

	public String TrackVehicleByVNo(String regNo) throws Exception {
		return call("TrackVehicleByVNo", "RegNo", regNo);
	}

	public String GetSummaryhistory(String regNo, String fromDate, String toDate) throws Exception {
		return call("GetSummaryhistory", "RegNo", regNo, "FromDate", fromDate, "ToDate", toDate);
	}

	public String GetTrackVehiclehistory(String regNo, String fromDate, String toDate,
			String interval, String customerId) throws Exception {
		return call("GetTrackVehiclehistory", "RegNo", regNo, "FromDate", fromDate, "ToDate", toDate,
				"Interval", interval, "CustomerId", customerId);
	}

	public String callSetInterval(String trackerId, String seconds) throws Exception {
		return call("SetInterval", "TrackerId", trackerId, "Interval", seconds);
	}

	/** Posts the method with its parameters, given as name and value pairs. */
	private String call(String method, String... params) throws Exception {
		StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
				.append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// params must hold name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at params[i + 1]. A null value becomes an empty element
		// through escape().
		for (int i = 0; i < params.length; i += 2) {
			envelope.append('<').append(params[i]).append('>').append(escape(params[i + 1]))
					.append("</").append(params[i]).append('>');
		}
		envelope.append("</").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection connection = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAP 1.1 action header is the namespace followed by the method name, in double
			// quotes.
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(envelope.toString().getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws IOException here when the server answers with an error
			// status, so such an answer never reaches the parsing below.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop; with a non-empty
			// buffer it does not return 0.
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			String response = answer.toString("UTF-8");
			String open = "<" + method + "Result>", close = "</" + method + "Result>";
			// The first opening tag and the first closing tag are used. A missing closing tag
			// gives end -1, which is below start and throws just like a missing opening tag.
			int start = response.indexOf(open), end = response.indexOf(close);
			if (start < 0 || end < start) {
				throw new Exception("No " + method + "Result in the answer");
			}
			return unescape(response.substring(start + open.length(), end));
		} finally {
			connection.disconnect();
		}
	}

	private static String escape(String text) {
		// & is replaced first; replacing it last would turn the &lt; just produced into &amp;lt;.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		// &amp; is undone last, so a value that held the literal text "&lt;" arrives as "&amp;lt;"
		// and comes back as "&lt;" rather than "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
