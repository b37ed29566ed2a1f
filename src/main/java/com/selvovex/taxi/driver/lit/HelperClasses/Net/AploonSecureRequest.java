/*
 * Fetches URLs over HTTP, or over HTTPS with a socket factory built once in the constructor from a
 * CA certificates file. getRequest and secureGet return the open response stream and store its
 * content type in a field that getContent reads afterwards. secureGetRequest instead reads the
 * whole body as UTF-8 text and returns it. Headers queued with addHeader are sent only by
 * secureGetRequest and are cleared when that call ends, so they must be added again before each
 * call. Every failure is logged and rethrown as AploonNetException.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Net;

import android.content.Context;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;
import com.selvovex.taxi.driver.lit.HelperClasses.Security.AploonSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class AploonSecureRequest {

	/**
	 * Built once in the constructor and set on each HTTPS connection; the plain getRequest does
	 * not use it.
	 */
	private SSLSocketFactory sslSocketFactory = null;
	private ArrayList<Header> headers = new ArrayList<AploonSecureRequest.Header>();
	/**
	 * Content type of the last response from getRequest or secureGet; secureGetRequest leaves it
	 * unchanged.
	 */
	private String content;

	public AploonSecureRequest(Context context, String cacertsFile) throws AploonNetException {
		super();
		// Preparing the secure socket
		try {
			// A failure here is logged and rethrown wrapped, so a constructed instance always has
			// a socket factory.
			this.sslSocketFactory = new HttpSSLSocketFactory(context, cacertsFile);
		} catch (AploonSecurityException e) {
			DebugLogger.error("Problem creating socket factory", e);
			throw new AploonNetException(e);
		}
	}

	public InputStream getRequest(String urlString) throws AploonNetException {

		DebugLogger.info("THe get is " + urlString);

		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			// The stream is returned open, so the caller must read it and close it.
			InputStream ins = urlConnection.getInputStream();
			content = urlConnection.getContentType();
			return ins;
		} catch (MalformedURLException e) {
			DebugLogger.error("Malformed url", e);
			throw new AploonNetException(e);
		} catch (IOException e) {
			DebugLogger.error("Io except url", e);
			throw new AploonNetException(e);
		}
	}

	public InputStream secureGet(String urlString) throws AploonNetException {
		DebugLogger.info("THe get is " + urlString);

		try {
			URL url = new URL(urlString);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setSSLSocketFactory(sslSocketFactory);
			InputStream ins = urlConnection.getInputStream();
			content = urlConnection.getContentType();
			return ins;
		} catch (MalformedURLException e) {
			DebugLogger.error("Malformed url", e);
			throw new AploonNetException(e);
		} catch (IOException e) {
			DebugLogger.error("Io except url", e);
			throw new AploonNetException(e);
		}
	}
	
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String secureGetRequest(String urlString) throws AploonNetException {

		try {
			URL url = new URL(urlString);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setSSLSocketFactory(sslSocketFactory);
			
			try {
				if (!headers.isEmpty()) {
					for (int i = 0; i < headers.size(); i++) {
						Header h = headers.get(i);
						urlConnection.setRequestProperty(h.name, h.value);
					}
				}

				// The reader, and with it the response stream, is closed on success and on a read error
				try (InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream(), "UTF8")) {
					StringWriter writer = new StringWriter();
					// The body is copied in chunks of up to 4096 chars until read returns -1 at
					// the end of the stream.
					char[] buffer = new char[4096];
					int n;
					while (-1 != (n = isr.read(buffer)))
						writer.write(buffer, 0, n);

					return writer.toString();
				}

			} finally {
				if (!headers.isEmpty()) {
					for (int i = headers.size() - 1; i == 0; i--) {
						headers.remove(i);
					}
				}
				// The list is emptied whether the request succeeded or threw, so headers added
				// with addHeader apply to one secureGetRequest call only.
				headers.clear();
			}

		} catch (MalformedURLException e) {
			DebugLogger.error("Malformed url", e);
			throw new AploonNetException(e);
		} catch (IOException e) {
			DebugLogger.error("Io except url", e);
			throw new AploonNetException(e);
		}
	}

	
	public void addHeader(String name, String value) {
		Header h = new Header();
		h.name = name;
		h.value = value;
		headers.add(h);
	}

	public class Header {
		public String name;
		public String value;
	}
}
