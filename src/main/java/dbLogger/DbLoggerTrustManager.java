/*
 * Delegates every X509 trust check to the trust manager that the JSSE default TrustManagerFactory
 * builds from the platform's default trust store, so a chain passes here exactly when the platform
 * would accept it. The delegate is built once in the constructor and is the only state.
 */
package dbLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of DbLoggerTask's SSLContext: checks the logging server's certificate chain with
 * the platform's default trust manager.
 */
public class DbLoggerTrustManager implements X509TrustManager {

	private final X509TrustManager platformTrustManager;

	public DbLoggerTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trust store rather than a
		// store of its own.
		factory.init((KeyStore) null);
		// The first manager of the default algorithm is cast to X509TrustManager; any other type
		// would throw ClassCastException here.
		platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager.getAcceptedIssuers();
	}
}
