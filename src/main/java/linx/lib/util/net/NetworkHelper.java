/*
 * Builds request addresses by appending an operation's or service's path to the base URL from the
 * preferences, optionally adding URL-encoded query parameters, and reports whether the device has
 * a connected active network.
 */
package linx.lib.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import linx.lib.util.PreferenceHelper;

import org.apache.http.NameValuePair;

/**
 * Enderecos dos servicos, montados com o servidor das configuracoes, e o estado da rede.
 */
public class NetworkHelper {

    /** http(s)://host:porta + caminho da operacao. */
    public static String url(Context context, Service.Operation operation) {
        return PreferenceHelper.getBaseUrl(context) + operation.path();
    }

    /** Como {@link #url(Context, Service.Operation)}, com os parametros na query string. */
    public static String url(Context context, Service.Operation operation, List<NameValuePair> parametros) {
        StringBuilder url = new StringBuilder(url(context, operation));
        if (parametros != null) {
            // The first parameter gets '?' and each later one '&', so a=1 and b="x y" give
            // base+path?a=1&b=x+y, since URLEncoder writes a space as '+'; a null list returns the
            // bare address.
            char separador = '?';
            for (NameValuePair p : parametros) {
                url.append(separador).append(encode(p.getName())).append('=').append(encode(p.getValue()));
                separador = '&';
            }
        }
        return url.toString();
    }

    /** http(s)://host:porta + caminho do servico. */
    public static String url(Context context, Service service) {
        return PreferenceHelper.getBaseUrl(context) + service.path();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String encode(String texto) {
        try {
            // A null name or value is encoded as an empty string; UTF-8 is a charset every JVM
            // must support, so the catch is not expected to run.
            return URLEncoder.encode(texto == null ? "" : texto, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
