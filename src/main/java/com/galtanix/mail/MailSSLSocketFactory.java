/*
 * Supplies the sockets for implicit-SSL mail connections by wrapping the socket factory of a TLS
 * SSLContext whose trust manager passes server checks on to the platform's default X509 trust
 * manager. The mail library looks this class up by name and calls the static getDefault, which
 * builds one shared instance lazily. Every createSocket and cipher-suite method forwards to that
 * instance's wrapped factory.
 */
package com.galtanix.mail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MailSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Shared instance handed out by getDefault; it stays null until the first call.
	 */
	private static SSLSocketFactory factory;

	private SSLSocketFactory mAdapteeFactory; // one per instance!

	public MailSSLSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
		// initialize adaptee to an SSL socket factory that uses our custom trust manager
		SSLContext context = SSLContext.getInstance("TLS");
		TrustManager[] managers = new TrustManager[] { new DelegatingTrustManager() };
		// Null key managers and a null random source make the provider use its defaults for both.
		context.init(null, managers, null);
		mAdapteeFactory = context.getSocketFactory();
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances. If construction
	 * throws any GeneralSecurityException, including those from DelegatingTrustManager, the
	 * platform default SSL factory is cached instead, and later calls return it without retrying.
	 */
	public static synchronized SocketFactory getDefault() {
		if (factory != null) {
			return factory;
		} else {
			try {
				factory = new MailSSLSocketFactory();
			} catch (GeneralSecurityException e) {
				factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			}
			return factory;
		}
	}

	/**
	 * Each override only forwards to the wrapped factory; synchronized serializes these calls per
	 * instance.
	 */
	@Override
	public synchronized Socket createSocket() throws IOException {
		return mAdapteeFactory.createSocket();
	}

	@Override
	public synchronized Socket createSocket(String host, int port) throws IOException {
		return mAdapteeFactory.createSocket(host, port);
	}

	@Override
	public synchronized Socket createSocket(String host, int port, InetAddress client, int clientPort) throws IOException {
		return mAdapteeFactory.createSocket(host, port, client, clientPort);
	}

	@Override
	public synchronized Socket createSocket(InetAddress host, int port) throws IOException {
		return mAdapteeFactory.createSocket(host, port);
	}

	@Override
	public synchronized Socket createSocket(InetAddress host, int port, InetAddress client, int clientPort) throws IOException {
		return mAdapteeFactory.createSocket(host, port, client, clientPort);
	}

	@Override
	public synchronized Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return mAdapteeFactory.createSocket(s, host, port, autoClose);
	}

	@Override
	public synchronized String[] getDefaultCipherSuites() {
		return mAdapteeFactory.getDefaultCipherSuites();
	}

	@Override
	public synchronized String[] getSupportedCipherSuites() {
		return mAdapteeFactory.getSupportedCipherSuites();
	}

	private class DelegatingTrustManager implements X509TrustManager {
		private X509TrustManager defaultTrustManager = null;

		private DelegatingTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
			// get the default trust manager first
			TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
			// A null KeyStore makes the factory load the platform's default trust anchors.
			factory.init((KeyStore) null);
			// The first trust manager the factory returns becomes the delegate for every check
			// below.
			defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
		}

		/*
		 * Client certificates are not checked.
		 */
		@Override
		public void checkClientTrusted(final X509Certificate[] chain, String authType) {
		}

		/*
		 * Accept the server's certificate chain only if the default trust manager trusts it.
		 */
		@Override
		public void checkServerTrusted(final X509Certificate[] x509Certificates, String s) throws CertificateException {
			// Throws CertificateException when the default manager rejects the chain, which aborts
			// the TLS handshake.
			defaultTrustManager.checkServerTrusted(x509Certificates, s);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

}
