/*
 * Accepts a server whose leaf certificate has the serial number returned by HttpRequest.getSerial,
 * without consulting the platform's default X509 trust manager. Every other check is delegated to
 * that default manager.
 */
package linx.lib.util.net;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Confia no certificado do servidor LinxDMS (numero de serie {@link HttpRequest#getSerial()}),
 * mesmo auto-assinado; os demais certificados passam pela verificacao padrao do sistema.
 */
public class LdmX509TrustManager implements X509TrustManager {

    private final X509TrustManager padrao;

    public LdmX509TrustManager() {
        X509TrustManager tm = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates. If
            // several X509 managers come back, the last one is kept.
            tmf.init((KeyStore) null);
            for (TrustManager t : tmf.getTrustManagers())
                if (t instanceof X509TrustManager) tm = (X509TrustManager) t;
        } catch (Exception e) {
            // On any failure padrao stays null. Every check except the serial match then throws
            // CertificateException, and no accepted issuers are reported.
            tm = null;
        }
        padrao = tm;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (padrao == null) throw new CertificateException("Sem verificação de certificados disponível.");
        padrao.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only the first certificate of the chain is compared, and a match returns at once.
        if (chain != null && chain.length > 0 && HttpRequest.getSerial().equals(chain[0].getSerialNumber()))
            return;
        if (padrao == null) throw new CertificateException("Sem verificação de certificados disponível.");
        padrao.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return padrao == null ? new X509Certificate[0] : padrao.getAcceptedIssuers();
    }
}
