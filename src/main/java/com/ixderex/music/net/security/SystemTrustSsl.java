/*
 * Installs a process-wide default SSL socket factory for HttpsURLConnection whose trust decisions
 * are passed to the platform's default X509 trust manager. installSystemTrust builds a
 * SystemTrustManager, which looks up that default manager once during construction. It then puts
 * the manager into a fresh SSLContext and sets that context's factory as the default. Only
 * connections created after the call use the new factory.
 */
package com.ixderex.music.net.security;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SystemTrustSsl {

    public static void installSystemTrust() throws KeyManagementException,
                                            NoSuchAlgorithmException {
        // Trust manager that validates certificate chains against the system trust store
        TrustManager[] trustManagers = new TrustManager[] { new SystemTrustManager() };
        final SSLContext sc = SSLContext.getInstance("SSL");
        // A null first argument lets the installed providers supply key managers. The SecureRandom
        // seeds the context.
        sc.init(null, trustManagers, new SecureRandom());
        // Affects each HttpsURLConnection opened later in the process that does not set its own
        // factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public static class SystemTrustManager implements X509TrustManager {

        private final X509TrustManager systemTrustManager;

        private SystemTrustManager() throws KeyManagementException, NoSuchAlgorithmException {
            systemTrustManager = findSystemTrustManager();
        }

        private static X509TrustManager findSystemTrustManager() throws KeyManagementException,
                                                                 NoSuchAlgorithmException {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            try {
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates. KeyStoreException is rethrown as KeyManagementException, so
                // callers handle one checked type.
                factory.init((KeyStore) null);
            } catch (KeyStoreException ex) {
                throw new KeyManagementException(ex);
            }
            // Takes the first X509TrustManager the factory offers. If there is none, construction
            // fails with KeyManagementException.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new KeyManagementException("No system X509TrustManager");
        }

        /**
         * Each check delegates unchanged, so a chain passes exactly when the default manager
         * accepts it, and its CertificateException propagates as is.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return systemTrustManager.getAcceptedIssuers();
        }
    }
}
