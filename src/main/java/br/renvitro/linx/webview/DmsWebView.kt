/*
 * Activity that shows one URL under a titled action bar with a close action. onCreate sets the
 * layout first, then the title, then loads the URL, so the views that openUrl looks up already
 * exist. The display-mode extra picks GeckoView, an external browser or the platform WebView, and
 * the chosen view is shown by setting it VISIBLE.
 */
package br.renvitro.linx.webview

import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import br.renvitro.linx.R
import br.renvitro.linx.util.webview.WebViewUtils

import org.apache.commons.lang3.StringUtils
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoView

class DmsWebView : Activity() {

    companion object {
        const val WEB_VIEW_TITLE = "LINX_DMS_WEB_VIEW_TITLE"
        const val WEB_VIEW_URL = "LINX_DMS_WEB_VIEW_URL"
        const val WEB_VIEW_LEGACY_ALTERNATIVE = "WEB_VIEW_LEGACY_ALTERNATIVE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.bindView()
        this.setupActionBar(intent.getStringExtra(WEB_VIEW_TITLE))
        // A missing mode extra defaults to USE_MOZILA_WEBVIEW.
        this.openUrl(intent.getStringExtra(WEB_VIEW_URL), intent.getIntExtra(WEB_VIEW_LEGACY_ALTERNATIVE, WebViewUtils.USE_MOZILA_WEBVIEW))
    }

    private fun bindView() {
        setContentView(R.layout.dms_web_view_activity)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater  = menuInflater
        inflater.inflate(R.menu.action_bar_dms_webview_activity, menu)
        // Returning true makes the inflated close item appear.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the close item is handled here: it ends the activity, and every other item goes
            // to the superclass.
            R.id.fechar_webview_actbar -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupActionBar(title: String?){
        val actionBar = actionBar
        if (actionBar != null) {
            // This call replaces all display flags with these three.
            actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM or
                        ActionBar.DISPLAY_SHOW_HOME or
                        ActionBar.DISPLAY_SHOW_TITLE)
            actionBar.setDisplayHomeAsUpEnabled(false)
            // A null, empty or whitespace-only title falls back to "Linx DMS".
            actionBar.title = if(StringUtils.isBlank(title)) "Linx DMS" else title
        }
    }

    private fun openUrl(url: String?, alternative: Int?) {
        // Below Lollipop, the legacy WebView is only used when explicitly requested
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && (alternative == null || alternative != WebViewUtils.USE_LEGACY_WEBVIEW)) {
            if(alternative == WebViewUtils.USE_MOZILA_WEBVIEW) {
                val view = findViewById<GeckoView>(R.id.geckoview)
                view.visibility = View.VISIBLE
                val geckoSession = GeckoSession()
                val geckoRuntime = GeckoRuntime.getDefault(this)

                // The !! throws if no default runtime is returned.
                val settings = geckoRuntime!!.settings
                settings.javaScriptEnabled = true;
                // The session is opened on the runtime before it is attached to the view and given
                // a URI.
                geckoSession.open(geckoRuntime!!)
                view.setSession(geckoSession);
                // A missing URL extra throws here.
                geckoSession.loadUri(url!!)
            } else if(alternative == WebViewUtils.OPEN_EXTERNAL_BROWSER) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                // Finishing right away keeps this activity from staying on screen empty after the
                // browser takes over.
                finish()
            }
        } else {
            val webView = findViewById<WebView>(R.id.dms_webview)
            // Passing true clears disk files too, so each opening fetches the content again.
            webView.clearCache(true)
            webView.visibility = View.VISIBLE
            webView.webChromeClient = WebChromeClient()
            webView.settings.javaScriptEnabled = true
            webView.settings.allowContentAccess = true
            webView.loadUrl(url)
        }
    }
}
