/*
 * Builds TLS socket factories that trust only the CA certificate bundled in the app's assets. A
 * lazily created singleton loads the certificate once into an in-memory KeyStore, and each
 * createSslSocketFactory call builds a new TLS SSLContext from that store. If loading fails the
 * store stays null and every createSslSocketFactory call throws.
 */
package app.ads;

import android.content.Context;

import com.zenralix.theme.APP;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class CaTrustSocketFactory {

    /**
     * null after a failed load, which createSslSocketFactory checks first.
     */
    private KeyStore caKeyStore;

    private CaTrustSocketFactory(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Certificate ca;
            InputStream caInput = new BufferedInputStream(context.getAssets().open("ca" +
                    ".crt.der"));
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            caKeyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty store; setCertificateEntry throws on a store
            // that was never loaded.
            caKeyStore.load(null, null);
            caKeyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            caKeyStore = null;
        }
    }

    public SSLSocketFactory createSslSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        if (caKeyStore == null) {
            throw new RuntimeException("No KeyStore");
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(caKeyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered; a null SecureRandom selects the
        // default source.
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    private static CaTrustSocketFactory instance;

    /**
     * Built on first call with APP.getInstance() as the Context and reused after that, so a failed
     * certificate load lasts for the life of the process.
     */
    public static CaTrustSocketFactory getInstance() {
        if (instance == null) {
            instance = new CaTrustSocketFactory(APP.getInstance());
        }
        return instance;
    }
}
