package com.selvovex.taxi.driver.lit.HelperClasses.Net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Finds the device's public IPv4 address. The given urls are asked last, in order. Passing none
 * means there is no web lookup.
 */
public class ExternalIpResolver {

	private Context context;
	private String[] ipUrls = null;

	public ExternalIpResolver(Context context, String... urls) {
		this.context = context;
		this.ipUrls = urls;
	}

	/** Returns the ipv4 of the wifi, or null if it is not connected or the address is private */
	private String getWifiIp() {
		// first we check the wifi connection
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi.isConnected()) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The int holds the first octet in its lowest byte, so 0x0101A8C0 formats as
			// 192.168.1.1.
			int ip = wifiInfo.getIpAddress();

			String ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff),
					(ip >> 24 & 0xff));
			// A private address (10/8, 172.16/12, 192.168/16) gives null, which makes getExternalIp
			// move on to the next source.
			if (ipString.startsWith("192.168") || ipString.startsWith("10.") || ipString.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*")) {

				return null;
			} else {
				return ipString;

			}
		}

		return null;
	}

	/** Returns the first non-loopback, non-private ipv4 of the network interfaces */
	private String networkInterfaceIp() {
		try {
			// With several qualifying addresses, the first one in enumeration order is returned.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					DebugLogger.debug("The addresses " + inetAddress.getHostAddress());

					// return the first address that satisfies the conditions
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {

						if (!inetAddress.isSiteLocalAddress()) {
							return inetAddress.getHostAddress().toString();
						}

					}
				}
			}
		} catch (SocketException ex) {
			// On a socket error this returns null, so the web lookup runs.
			DebugLogger.error("Socket exception", ex);
		}

		return null;
	}

	/**
	 * Call to fetch the external ip address
	 */
	private String getIpFromWeb() {
		String response = null;

		// Every url is tried until one succeeds, since a single attempt may
		// fail because of a bad connection
		if (ipUrls != null) {
			for (String urlString : ipUrls) {
				DebugLogger.info("Fetching address from ip " + urlString);
				try {
					URL url = new URL(urlString);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					// Connecting to each service is limited to 7 seconds before the next url is
					// tried.
					urlConnection.setConnectTimeout(7000);
					// The reader, and with it the connection's stream, is closed on every path
					try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
						DebugLogger.debug("Response code is " + urlConnection.getResponseCode());
						// Only bodies with a declared length under 1024 bytes are accepted. A response
						// without a length reports -1 and is rejected. Lines are joined without
						// separators.
						if (urlConnection.getContentLength() != -1 && urlConnection.getContentLength() < 1024) {
							String inputLine;
							StringBuffer sbResponse = new StringBuffer();
							while ((inputLine = in.readLine()) != null) {
								sbResponse.append(inputLine);
							}

							response = sbResponse.toString();
							DebugLogger.info("Fetched the ip " + response);
							return response;
						} else {
							DebugLogger.error("Wrong response");
						}
					}
				} catch (MalformedURLException e) {
					DebugLogger.error("wrong url", e);
				} catch (IOException e) {
					DebugLogger.error("io error", e);
				}
			}
		}
		// Null when no url is given or every url fails.
		return response;
	}

	/**
	 * Returns the external ip, trying the wifi address first, then the
	 * network interfaces and finally the configured urls.
	 */
	public String getExternalIp() {
		// The web lookup runs only when both local sources give null, since it costs a network
		// round trip per url.
		String ip = getWifiIp();

		if (ip == null) {
			ip = networkInterfaceIp();
			if (ip == null) {
				ip = getIpFromWeb();
			}
		}

		return ip;
	}
}
