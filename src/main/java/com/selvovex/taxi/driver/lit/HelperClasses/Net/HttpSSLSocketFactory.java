/*
 * Builds one SSLContext in the constructor through SSLContextFactory from the asset keystore and
 * keeps that context's socket factory as the delegate. Every override forwards its arguments to
 * the delegate unchanged. When the context cannot be built, the constructor throws
 * AploonSecurityException, so no instance exists without a delegate.
 */
package com.selvovex.taxi.driver.lit.HelperClasses.Net;

import android.content.Context;

import com.selvovex.taxi.driver.lit.HelperClasses.Security.AploonSecurityException;
import com.selvovex.taxi.driver.lit.HelperClasses.Security.SSLContextFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets that trust only the certificates in the given asset keystore. Every call goes to the
 * socket factory of the context SSLContextFactory builds.
 */
public class HttpSSLSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	public HttpSSLSocketFactory(Context context, String cacertsFile) throws AploonSecurityException {
		// Each new instance builds its own context from cacertsFile rather than sharing one.
		delegate = new SSLContextFactory(context, cacertsFile).create().getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket for the caller to connect later.
		return delegate.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes that socket.
		return delegate.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return delegate.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket(address, port, localAddress, localPort);
	}
}
