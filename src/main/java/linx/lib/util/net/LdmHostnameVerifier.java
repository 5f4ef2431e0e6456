package linx.lib.util.net;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Aceita o nome de host do servidor que apresenta o certificado do LinxDMS (numero de serie
 * {@link HttpRequest#getSerial()}), acessado pelo IP configurado; os demais passam pela
 * verificacao padrao.
 */
public class LdmHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier padrao = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            Certificate[] certificados = session.getPeerCertificates();
            if (certificados.length > 0 && certificados[0] instanceof X509Certificate
                    && HttpRequest.getSerial().equals(((X509Certificate) certificados[0]).getSerialNumber()))
                return true;
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }
        return padrao.verify(hostname, session);
    }
}
