/*
 * Starts the DmsWebView activity, passing a title, a URL and a display-mode code as intent extras.
 * The three constants are the codes that DmsWebView reads to choose the platform WebView,
 * GeckoView or an external browser.
 */
package br.renvitro.linx.util.webview

import android.content.Context
import android.content.Intent

import br.renvitro.linx.webview.DmsWebView

class WebViewUtils {

    companion object {

        const val USE_LEGACY_WEBVIEW = 1

        const val USE_MOZILA_WEBVIEW = 2

        const val OPEN_EXTERNAL_BROWSER = 3


        @JvmStatic
        fun openWebview(context: Context?, title: String?, url: String?, alternative : Int?) {
            // With a null context the call returns quietly and no activity starts.
            if(context == null) return;
            val webIntent = Intent(context, DmsWebView::class.java)
            webIntent.putExtra(DmsWebView.WEB_VIEW_TITLE, title)
            webIntent.putExtra(DmsWebView.WEB_VIEW_URL, url)
            // A null alternative is stored as a null extra, which getIntExtra in DmsWebView reads
            // as its default, USE_MOZILA_WEBVIEW.
            webIntent.putExtra(DmsWebView.WEB_VIEW_LEGACY_ALTERNATIVE, alternative)
            context.startActivity(webIntent)
        }
    }
}
