/*
 * Provides a WebView whose resource loads can be routed through AploonSecureRequest. Only the
 * constructors taking a cacerts value install SecureWebViewClient; the others leave the default
 * client. The client fetches each URL itself and wraps the stream and content type in a
 * WebResourceResponse. Returning null lets the WebView load the resource normally.
 */
package com.selvovex.taxi.driver.lit.HelperClasses;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvovex.taxi.driver.lit.HelperClasses.Net.AploonNetException;
import com.selvovex.taxi.driver.lit.HelperClasses.Net.AploonSecureRequest;

import java.io.InputStream;

/**
 * WebView that overrides shouldInterceptRequest and fetches the content
 * through AploonSecureRequest
 */
public class SecureWebView extends WebView {

	/**
	 * Kept so the inner client can pass it to AploonSecureRequest.
	 */
	private Context context;

	public SecureWebView(Context context) {
		super(context);
		this.context = context;
	}

	public SecureWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SecureWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SecureWebView(Context context, String cacerts) {
		super(context);
		this.context = context;
		this.setWebViewClient(new SecureWebViewClient(cacerts));
	}

	public SecureWebView(Context context, AttributeSet attrs, String cacerts) {
		super(context, attrs);
		this.context = context;
		this.setWebViewClient(new SecureWebViewClient(cacerts));

	}

	public SecureWebView(Context context, AttributeSet attrs, int defStyle,
			String cacerts) {
		super(context, attrs, defStyle);
		this.context = context;
		this.setWebViewClient(new SecureWebViewClient(cacerts));
	}

	public SecureWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing, String cacerts) {
		super(context, attrs, defStyle, privateBrowsing);
		this.context = context;
		this.setWebViewClient(new SecureWebViewClient(cacerts));
	}

	private class SecureWebViewClient extends WebViewClient {
		private AploonSecureRequest aploonSecureRequest;

		/**
		 * If creation fails, the exception is only logged and aploonSecureRequest stays null; the
		 * requests are then not intercepted.
		 */
		public SecureWebViewClient(String cacerts) {

			try {
				aploonSecureRequest = new AploonSecureRequest(context,
						cacerts);
			} catch (AploonNetException e) {
				DebugLogger.error("Aploon Net exception", e);
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			DebugLogger.debug("CalledResponsefor " + url);
			InputStream is;
			WebResourceResponse response = null;
			if (aploonSecureRequest == null) {
				return null;
			}
			try {

				// Matches "https" anywhere in the URL, not only in the scheme, to choose secureGet
				// over getRequest.
				if (url.contains("https")) {
					is = aploonSecureRequest.secureGet(url);
				} else {
					is = aploonSecureRequest.getRequest(url);
				}
				DebugLogger
						.debug("Response is " + aploonSecureRequest.getContent());
				// Content type may carry the charset after a ';'
				String[] content = aploonSecureRequest.getContent().split(";");
				// For "text/html; charset=ISO-8859-1" this gives MIME "text/html" and encoding
				// "ISO-8859-1"; without a ";" the whole value is the MIME type and UTF-8 is
				// assumed.
				if (content.length > 1) {
					response = new WebResourceResponse(content[0],
							content[1].replace("charset=", "").trim(), is);
				} else {
					response = new WebResourceResponse(
							aploonSecureRequest.getContent(), "UTF-8", is);
				}

			} catch (AploonNetException e) {
				// On failure the response stays null, so the WebView loads the URL itself.
				DebugLogger.error("There was a net exception", e);
			}

			return response;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Delegates to the default, leaving navigation to the WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The default WebViewClient handling cancels the load on any SSL error.
			super.onReceivedSslError(view, handler, error);
		}
	}
}
