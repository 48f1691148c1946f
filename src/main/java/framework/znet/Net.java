/*
 * Sends form fields by POST body or GET query with HttpURLConnection and returns the response body
 * decoded as UTF-8. Both verbs build the field text with encode, open the connection with
 * HttpConfig's timeouts, and read the body through read, which disconnects whether it succeeds or
 * fails. Only a timeout while the body is being read comes back as text. A timeout while
 * connecting, thrown from getOutputStream or connect, propagates to the caller.
 */
package framework.znet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP for the pay SDK: form fields in, body text out. A read timeout returns the
 * exception's text, which HttpHelper checks for; other failures throw.
 */
public class Net {

	public static String doPost(String url, Map<String, Object> params) throws Exception {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		byte[] body = encode(params).getBytes("UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		return read(conn);
	}

	public static String doGet(String url, Map<String, Object> params) throws Exception {
		String query = encode(params);
		if (query.length() > 0) {
			// Joins onto an existing query: "a?x=1" plus "y=2" gives "a?x=1&y=2".
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("GET");
		conn.connect();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpConfig.CONNECTION_TIMEOUT);
		conn.setReadTimeout(HttpConfig.SO_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String encode(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Null values are left out entirely, so {a=null, b=1} encodes as "b=1".
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Both key and value are URL-encoded, and non-strings go through String.valueOf:
				// 12.5 becomes "12.5" and a space becomes "+".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// HttpURLConnection throws here for error statuses of 400 and above, and that
			// exception propagates since only timeouts are caught.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (SocketTimeoutException e) {
			return e.toString();
		} finally {
			conn.disconnect();
		}
	}
}
