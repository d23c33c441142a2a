/*
 * Builds and sends signed GET requests to the SDK server and returns each response body as text.
 * The static url_head, gameid and secretkey must be set before any request, because sdkRequest
 * reads them on every call to build both the URL and the key. http_pay and http_devli only name a
 * page and pass alternating name/value pairs. sdkRequest joins those pairs into a query string and
 * signs the raw values. It then hands the URL to http1, which reads the body or throws on any
 * status other than 200.
 */
package com.belrador.gamesdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * GETs to the push server and the SDK server. Each SDK server request carries gameid and a key,
 * the MD5 of its values in order followed by secretkey.
 */
public class HttpUtils {
	/**
	 * Page names are appended straight after this prefix with no separator, so the prefix must end
	 * with its own slash.
	 */
	public static String url_head = "";
	public static int gameid;
	/**
	 * Only used inside the hashed text after the values; it never appears in the URL itself.
	 */
	public static String secretkey = "";

	/**
	 * Returns the lowercase hex of the MD5 over the UTF-8 bytes, two digits per byte, so the
	 * result is always 32 characters. %02x keeps leading zeros: byte 0x0a becomes "0a" and byte -1
	 * becomes "ff".
	 */
	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the GET and returns the answer's body; throws when the server can't be reached or fails. */
	public static String http1(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** url_head + page + "?gameid=..&name=value..&key=MD5(gameid + values + secretkey)" */
	static String sdkRequest(String page, String... namesAndValues) throws Exception {
		StringBuilder url = new StringBuilder(url_head + page + "?gameid=" + gameid);
		StringBuilder signed = new StringBuilder().append(gameid);
		// Arguments alternate name and value, so the array needs an even length. A null value is
		// sent and signed as empty. The URL carries the encoded value but the hash uses the raw
		// one: failreason "User cancelled" appears as User+cancelled in the URL and as "User
		// cancelled" in the signed text.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
			url.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
			signed.append(value);
		}
		// With gameid 5, values u1 and hero, and secretkey s3, the key is MD5 of "5u1heros3".
		return http1(url.append("&key=").append(MD5(signed + secretkey)).toString());
	}

	/**
	 * status goes last and is sent and signed as its decimal text.
	 */
	public static String http_pay(String uid, String rolename, String sid, String sku, String price,
			String orderid, String failreason, int status) throws Exception {
		return sdkRequest("pay.php", "uid", uid, "rolename", rolename, "sid", sid, "sku", sku, "price", price,
				"orderid", orderid, "failreason", failreason, "status", String.valueOf(status));
	}

	public static String http_devli(String orderid, String uid, String packname, String productid,
			String token) throws Exception {
		return sdkRequest("delivery.php", "orderid", orderid, "uid", uid, "packname", packname,
				"productid", productid, "token", token);
	}
}
