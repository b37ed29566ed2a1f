package com.selvovex.taxi.driver.lit.HelperClasses.Security;

import android.content.Context;

import com.selvovex.taxi.driver.lit.HelperClasses.DebugLogger;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds a TLS context whose trust comes only from a BKS keystore bundled as an app asset. No key
 * managers are given, so no client certificate is offered.
 */
public class SSLContextFactory {
	private final Context context;
	private final String cacertsFile;

	/**
	 * Creates a new instance of this factory.
	 * 
	 * @param context context used to open the asset
	 * @param cacertsFile asset file containing certificates
	 */
	public SSLContextFactory(Context context, String cacertsFile) {
		this.context = context;
		this.cacertsFile = cacertsFile;
	}

	/**
	 * Creates a {@link SSLContext}.
	 * 
	 * @return SSLContext
	 * @throws AploonSecurityException
	 */
	public SSLContext create() throws AploonSecurityException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// The null key managers mean no client certificate. A keystore failure in
			// getFileTrustManagers surfaces as AploonSecurityException before init runs.
			sslContext.init(null, getFileTrustManagers(), new SecureRandom());
			return sslContext;
		} catch (NoSuchAlgorithmException e) {
			DebugLogger.error("Problem with algorithm", e);
			throw new AploonSecurityException(e);
		} catch (KeyManagementException e) {
			DebugLogger.error("Problem with key management", e);
			throw new AploonSecurityException(e);
		}
	}

	/**
	 * Gets a list of {@link TrustManager} using the cacerts found in the asset file.
	 * 
	 * @return trust managers
	 * @throws AploonSecurityException
	 */
	private TrustManager[] getFileTrustManagers() throws AploonSecurityException {
		try {	    	
			// The asset must be in BKS format. Any failure while opening, loading or initialising
			// is logged and rethrown wrapped.
			KeyStore trustStore = KeyStore.getInstance("BKS");
			try (InputStream cacerts = context.getResources().getAssets().open(cacertsFile)) {
				trustStore.load(cacerts, "changeit".toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			tmf.init(trustStore);
			return tmf.getTrustManagers();
		} catch (Exception e) {
			DebugLogger.error("Problem getting file trust managers", e);
			throw new AploonSecurityException(e);
		}
	}
}
