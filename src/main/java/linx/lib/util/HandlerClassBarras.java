/*
 * Sends a list of label/value pairs to a chart drawn by JavaScript in a WebView. loadGraph is
 * exposed to page scripts through @JavascriptInterface. It builds a JSON array from the pairs and
 * then, on the main thread, installs a progress listener and runs getGraph in the page. getGraph
 * receives that array, the ageExcel total and the legenda flag.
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

public class HandlerClassBarras {

    private WebView mAppView;
    private ArrayList<Pair<String,Double>> pair;
    private boolean legenda;
    private ProgressBar pbRelatorio;
    private TextView tvCarregaGrafico;

    public HandlerClassBarras(WebView mAppView,ArrayList<Pair<String,Double>> pair,boolean legenda, ProgressBar pbRelatorio, TextView tvCarregaGrafico) {
        this.mAppView = mAppView;
        this.pair = pair;
        this.legenda = legenda;
        this.pbRelatorio = pbRelatorio;
        this.tvCarregaGrafico = tvCarregaGrafico;
    }

    @JavascriptInterface
    public void loadGraph() throws InterruptedException {

        JSONArray arrayPrincipal = new JSONArray();
        int ageExcel = 0;

        try{

            JSONArray arrayTMP = new JSONArray();
            ArrayList<Pair<String, Double>> array = pair;

            // Walks the list backwards, so the last pair comes first, and writes each pair as
            // [value, label]. ageExcel grows by 53 per pair, so three pairs pass 159.
            for(int i = array.size()-1; i >= 0;i--){

                arrayTMP = new JSONArray();
                arrayTMP.put(array.get(i).second);
                arrayTMP.put(array.get(i).first);

                arrayPrincipal.put(arrayTMP);
                ageExcel+=53;

            }

        }
        catch (Exception e){
            // If the list is null or reading it fails, the error is logged and getGraph still runs
            // with the entries built so far.
            Log.e("RenvitroMobile", e.getMessage());
        }

        final String loadUrl = "javascript:getGraph(" + arrayPrincipal.toString() + "," + String.valueOf(ageExcel) + "," + String.valueOf(legenda) +")";
        // @JavascriptInterface methods are not called on the UI thread, while the WebView must be
        // driven from it, so the work is posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                mAppView.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onProgressChanged(WebView view, int progress){
                        // Multiplies the 0 to 100 page progress by 100 before showing it. At 100
                        // the bar and the loading label are hidden.
                        pbRelatorio.setProgress(progress * 100);

                        if(progress == 100){
                            pbRelatorio.setVisibility(View.GONE);
                            tvCarregaGrafico.setVisibility(View.GONE);
                        }
                    }
                });

                // A javascript: URL runs getGraph inside the page already loaded instead of
                // navigating away.
                mAppView.loadUrl(loadUrl);

            }
        };

        mainHandler.post(myRunnable);

    }
}
