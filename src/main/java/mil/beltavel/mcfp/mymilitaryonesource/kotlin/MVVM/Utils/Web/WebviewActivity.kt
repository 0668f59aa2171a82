/*
 * Hosts a WebView that either loads the address in the "URL" intent extra directly or, when the
 * "fromString" extra is true, downloads the page on a background coroutine, rewrites its HTML and
 * loads the result. The rewrite adjusts base href, target and protocol-relative src attributes.
 * Then getPhoneNumbers finds runs of digits and hyphens, and phoneNumberInText wraps each one in a
 * tel: link. The WebViewClient turns tel: links into the app's bottom dialog and toggles the
 * progress bar around page loads. The WebChromeClient shows JavaScript alerts and confirms as
 * native dialogs and routes pop-up windows back into the same WebView. All settings and clients
 * are applied in onCreate before any load starts.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web

import android.app.AlertDialog
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import java.net.URL

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App

/**
 * Matches [number] where no digit or hyphen borders it and outside tags, links and scripts, so a
 * number inside a longer one or inside markup stays as it is.
 */
fun phoneNumberInText(number: String) = Regex("(?<![\\d-])" + Regex.escape(number) + "(?![\\d-])(?![^<]*(?:>|</a>|</script>))")

class WebviewActivity : AppCompatActivity() {

    // Holds the activity for the AlertDialog builders inside the chrome client, where this would
    // refer to the client object.
    val ctx : Context = this
    // Set once in onCreate from the intent; it picks between fetching the HTML and loading the URL
    // directly.
    var fromString:Boolean=false

    override fun getAssets(): AssetManager {

        return resources!!.assets

    }


    // Scans every digit position and tests two fixed-width windows: 14 characters when the
    // character 13 places ahead is a digit, or else 12 characters when the one 11 places ahead is.
    // A window counts only if every character in it is a digit or hyphen. Windows overlap, so
    // "1-555-123-4567" followed by a non-digit yields both itself, from the 1, and "555-123-4567",
    // from the first 5. Duplicates are kept. If the character 13 places ahead is a digit but that
    // window fails, the 12-character window is not tried.
    fun getPhoneNumbers(htmlString: String): MutableList<String> {

        var phoneNumberArray: MutableList<String> = mutableListOf<String>()

        for (i in (htmlString.toCharArray().indices)) {
            if (Character.isDigit(htmlString[i])) {
                if (i + 13 < htmlString.length && Character.isDigit(htmlString[i + 13])) {

                    var phoneNumber: String = htmlString.substring(i, i + 14)
                    var isPhoneNumber: Boolean = true

                    for (j in (phoneNumber.toCharArray().indices)) {
                        if (!Character.isDigit(phoneNumber[j]) && phoneNumber[j] != '-') {
                            isPhoneNumber = false
                        }
                    }

                    if (isPhoneNumber) {
                        phoneNumberArray.add(phoneNumber)
                    }

                } else if (i + 11 < htmlString.length && Character.isDigit(htmlString[i + 11])) {
                    var phoneNumber: String = htmlString.substring(i, i + 12)
                    var isPhoneNumber: Boolean = true

                    for (j in (phoneNumber.toCharArray().indices)) {
                        if (!Character.isDigit(phoneNumber[j]) && phoneNumber[j] != '-') {
                            isPhoneNumber = false
                        }
                    }

                    if (isPhoneNumber) {
                        phoneNumberArray.add(phoneNumber)
                    }
                }

            }
        }
        return phoneNumberArray
    }





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val url = intent?.getStringExtra("URL")

        // This default client is replaced by the custom one set below, so only that later
        // assignment takes effect.
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()

        // The !! throws if there is no intent; a missing extra reads as false.
        fromString = intent?.getBooleanExtra("fromString", false)!!;

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true;
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        // With multiple windows supported, window.open calls and target=_blank links go to
        // onCreateWindow instead of loading in place.
        findViewById<WebView>(R.id.webView).settings.setSupportMultipleWindows(true);

        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                super.onPageStarted(view, url, favicon)

                Log.d( "start", "onPageStarted")
                // Shown at every page start and hidden again in onPageFinished.
                findViewById<ProgressBar>(R.id.progressBar_cyclic).visibility = View.VISIBLE


            }

            // Returning true stops the WebView from loading the URL. A tel: link such as
            // "tel:555-123-4567" is passed to the app's bottom dialog as "555-123-4567" and
            // reaches the final return true. Every other URL returns false, so the WebView loads
            // it itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                if (url.startsWith("tel:")) {
                    val phone = url.replace("tel:","")
                    App.applicationContext().showBottomDialog(this@WebviewActivity, phone, "WebView")
                }
                else if (url.startsWith("https://www.militaryonesource.mil")) {
                    // This is my web site, so do not override; let my WebView load the page
                    if (view != null) {
                        view.loadUrl(url)
                    }
                    return false
                } else {
                    return false
                }
                return true

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d( "fin", "onPageFinished")

                findViewById<ProgressBar>(R.id.progressBar_cyclic).visibility = View.GONE

            }

        })

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

            // Returning true tells the WebView the app is showing the alert. The dialog cannot be
            // cancelled, so pressing OK is how result gets confirmed.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {

                AlertDialog.Builder(ctx)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(
                        android.R.string.ok
                    ) { dialog, which -> result.confirm() }
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }

            // OK confirms the result and then closes the whole activity; Cancel only cancels the
            // result and leaves the page open.
            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {

                AlertDialog.Builder(ctx)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { dialog, i ->
                        result.confirm()

                        finish();


                    }
                    .setNegativeButton(
                        android.R.string.cancel
                    ) { dialog, which -> result.cancel() }
                    .create()
                    .show()
                return true
            }

            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {

                // create a new WebView and hand it back through the message; what it is asked to
                // load opens in this activity's WebView, which is the one shown
                val newWebView = WebView(view.context)
                newWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(newView: WebView?, url: String): Boolean {
                        view.loadUrl(url)
                        return true
                    }
                }
                (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
                // sendToTarget hands the new WebView to the page that asked for the window, and
                // returning true reports that a window was created.
                resultMsg.sendToTarget()
                return true
            }

        }

        //This is for the webview from string
        if (fromString) {
            // Runs the fetch on a coroutine because network I/O on the main thread throws. WebView
            // calls are posted back with runOnUiThread. A failed fetch is logged and loads nothing.
            GlobalScope.launch(CoroutineExceptionHandler { _, e -> Log.d("webview", e.toString()) }) {
                print("debug")
                // readText pulls the whole response body into one String before any rewriting.
                var html_string: String = URL(url).readText()
                html_string = html_string.replace("&quote;","\"")
                // Strips the site origin from base href, so relative links resolve against the
                // base URL given to loadDataWithBaseURL below.
                html_string = html_string.replace("base href=\"https://www.militaryonesource.mil","base href=\"")
                html_string = html_string.replace("base href=\"https://www.militaryonesource.mil","base href=\"")
                // Removing target="_blank" keeps those links in this WebView instead of routing
                // them through onCreateWindow.
                html_string = html_string.replace("target=\"_blank\"", " ")
                html_string = html_string.replace("src=\"//","src=\"https://")

                var phon_array = getPhoneNumbers(html_string)

                if (phon_array.size>0){
                    // distinct() ensures the replace runs once per number, over every occurrence
                    // in the page's text.
                    for (new_term in phon_array.distinct()){
                        var old_term: String = new_term
                        // Example: for "555-123-4567", the lookbehind skips the copy inside
                        // "1-555-123-4567" because a hyphen precedes it. A standalone copy becomes
                        // an anchor with href "tel:555-123-4567", which the tel: branch of
                        // shouldOverrideUrlLoading later handles. The lookahead skips text already
                        // followed by a closing anchor tag, so a wrapped number is not wrapped
                        // again.
                        html_string = html_string.replace(phoneNumberInText(old_term),"<a href=\"tel:"+new_term+"\">" + new_term +"</a>")
                     }
                }
                runOnUiThread(Runnable {

                    // url doubles as the base URL, so relative links in the rewritten HTML resolve
                    // against the fetched page; no history URL is recorded.
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(url, html_string, "text/html", "UTF-8", null)

                })
            }
        }
        else{
            // The !! throws when the "URL" extra is missing.
            findViewById<WebView>(R.id.webView).loadUrl(url!!)
        }


        findViewById<Button>(R.id.button_back).setOnClickListener {

            // Runs the activity's own back handling rather than WebView.goBack, so it does not
            // step back through pages visited inside the WebView.
            super.onBackPressed()

        }
    }

}
