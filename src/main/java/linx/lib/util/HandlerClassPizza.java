/*
 * Sends a list of label/value pairs and an altura value to a chart drawn by JavaScript in a
 * WebView. loadGraph is exposed to page scripts through @JavascriptInterface. It builds a JSON
 * array of [label, value] entries in list order and raises altura to at least 300. It then posts
 * to the main thread a task that installs a progress listener and calls getGraph in the page.
 */
package linx.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class HandlerClassPizza {

    private WebView mAppView;
    private ArrayList<Pair<String,Double>> pair;
    private int altura = 0;
    private ProgressBar pbRelatorio;
    private TextView tvCarregaGrafico;

    public HandlerClassPizza(WebView mAppView,ArrayList<Pair<String,Double>> pair,int altura,ProgressBar pbRelatorio, TextView tvCarregaGrafico) {
        this.mAppView = mAppView;
        this.pair = pair;
        this.altura = altura;
        this.pbRelatorio = pbRelatorio;
        this.tvCarregaGrafico = tvCarregaGrafico;
    }

    @JavascriptInterface
    public void loadGraph() throws InterruptedException {

        JSONArray arrayPrincipal = new JSONArray();

        try{

            JSONArray arrayTMP = new JSONArray();
            ArrayList<Pair<String, Double>> array = pair;

            // Unlike HandlerClassBarras, keeps list order and puts the label first in each entry.
            for(int i = 0; i < array.size();i++){

                arrayTMP = new JSONArray();
                arrayTMP.put(array.get(i).first);
                arrayTMP.put(array.get(i).second);

                arrayPrincipal.put(arrayTMP);

            }
        }

        catch (Exception e){
            // A failure while reading the list, such as a null list, is logged and the partial
            // array is still sent.
            Log.e("RenvitroMobile", e.getMessage());
        }

        // Raises altura in the field itself: 250 becomes 300, while 480 is passed unchanged. The
        // raised value persists for later calls.
        if (altura < 300)
            altura = 300;

        final String loadUrl = "javascript:getGraph(" + arrayPrincipal.toString() + "," + String.valueOf(altura) + ")";
        // JavascriptInterface calls arrive off the UI thread, so the WebView work is posted to the
        // main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                mAppView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Scales the 0 to 100 page progress by 100 for the bar. At 100 both the
                        // bar and the loading label are hidden.
                        pbRelatorio.setProgress(progress * 100);

                        if (progress == 100) {
                            pbRelatorio.setVisibility(View.GONE);
                            tvCarregaGrafico.setVisibility(View.GONE);
                        }
                    }
                });

                // The javascript: URL runs getGraph in the current page with the array and altura.
                mAppView.loadUrl(loadUrl);
            }
        };

        mainHandler.post(myRunnable);
    }
}
