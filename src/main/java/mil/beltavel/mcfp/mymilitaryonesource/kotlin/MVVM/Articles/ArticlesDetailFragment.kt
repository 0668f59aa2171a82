/*
 * Renders one pager page from the article at its position in the app-wide list. Items classified
 * as article get a header with a cached image, title and caption. Their HTML body is cleaned, has
 * phone numbers turned into tel: links by getPhoneNumbers, and is loaded into the WebView. Other
 * items hide the header and load their URL instead. copyFile downloads a missing header image
 * before it is read. The WebView client routes taps on tel: and web links to a bottom dialog, an
 * external viewer or a confirmation dialog, and the chrome client shows JavaScript alerts and
 * confirms as native dialogs.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.os.Message

import androidx.fragment.app.Fragment

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.phoneNumberInText
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.urlCheck

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * position is the index into App.applicationContext().listArticles that onCreateView reads;
 * newInstance always passes 0.
 */
class ArticlesDetailFragment(position : Int) : Fragment() {

    /**
     * Filled from arguments in onCreate when the fragment was built by newInstance; otherwise they
     * stay null.
     */
    private var param1: String? = null
    private var param2: String? = null
    var page = position
    var viewModel: ArticlesViewModel = ArticlesViewModel()
    /**
     * Set in onCreateView to this page's article; the WebView callbacks read its title later.
     */
    var model : ArticleNew? = null
    var height: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_article_detail, container, false)
        // The host must be ArticlesDetailActivity or the cast throws; the JavaScript confirm
        // dialog later finishes this activity.
        var activity = activity as ArticlesDetailActivity
        // page must be a valid index into the list, otherwise this throws.
        model = App.applicationContext().listArticles[page]


        root.findViewById<WebView>(R.id.webview).also{ view ->

            view.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
            // JavaScript is on so page scripts run; their alert and confirm calls go through the
            // chrome client below.
            view.settings.javaScriptEnabled = true
            view.settings.cacheMode = WebSettings.LOAD_DEFAULT
            // File URLs are blocked, while content-provider access stays allowed through
            // allowContentAccess below.
            view.settings.allowFileAccess = false
            view.settings.allowFileAccessFromFileURLs = false
            view.settings.allowUniversalAccessFromFileURLs = false
            view.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            // Together with useWideViewPort, pages lay out at their own viewport width and start
            // zoomed out to fit the screen.
            view.settings.loadWithOverviewMode = true
            view.settings.useWideViewPort = true
            // With multiple windows on, links and scripts that open a new window reach
            // onCreateWindow below.
            view.settings.setSupportMultipleWindows(true)
            // Appends an app marker to the user agent set just above, so servers receive both.
            view.settings.userAgentString += " MOS-Mobile-App"
            view.settings.allowContentAccess = true
            // Color 0 is fully transparent, so the fragment's own background shows through.
            view.setBackgroundColor(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // This switch is process-wide and affects every WebView in the app, not only this
                // one.
                WebView.setWebContentsDebuggingEnabled(true)
            }

            // Only items classified as article get the native header and cleaned HTML; anything
            // else is loaded by URL.
            if(model!!.classification == "article") {
                try {
                    // Local file name of the header image: the image URL without its first 61 characters
                    val articleImage = model!!.image?.drop(61)
                    // The image is cached under filesDir/ArticleImages and downloaded only when
                    // that file is absent.
                    val exists = File("${context?.filesDir?.absolutePath}/ArticleImages/$articleImage").exists()
                    if(exists) {
                        print("$articleImage does exist.")
                    }else{
                        print("$articleImage does not exist.")
                        // runBlocking holds onCreateView until copyFile returns. If the download
                        // worked, the file is on disk before it is read below.
                        runBlocking {
                            copyFile(
                                model!!.image!!,
                                "/ArticleImages",
                                articleImage!!
                            )
                        }
                    }

                    // If the file is still missing or unreadable, the exception is caught at the
                    // end of this block and the image view is left as inflated.
                    val file = File("${context?.filesDir?.absolutePath}/ArticleImages/${model!!.image?.drop(61)}")
                    val inputStream: InputStream = FileInputStream(file)
                    val drawable = Drawable.createFromStream(inputStream, null)

                    root.findViewById<ImageView>(R.id.image).setImageDrawable(drawable)
                    inputStream.close()
                } catch (e: Exception) { }


                // Builds the caption line. For read_time 5 and views 120 it reads the date, then 5
                // minute read, then 120, separated by padded bars. A null field appears as the
                // text null.
                val s = "${model!!.date}" + "        |       " + "${model!!.read_time}" + " minute read      |       " + "${model!!.views}"

                // FROM_HTML_MODE_LEGACY needs API 24, so older devices use the single-argument
                // form; the title may carry HTML markup or entities.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    root.findViewById<TextView>(R.id.article_name).text =
                        Html.fromHtml(model!!.title, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    root.findViewById<TextView>(R.id.article_name).text =
                        Html.fromHtml(model!!.title)
                }

                root.findViewById<TextView>(R.id.caption_data).text = s

                // content must be non-null or this throws. Each replace runs on the result of the
                // previous one. The &quote; entity becomes a double quote, the site origin is
                // removed from base href, target blank attributes are removed, and
                // protocol-relative sources get https.
                var content = model!!.content!!.replace(
                    "&quote;",
                    "\u0022"
                )
                    .replace(
                        "base href=\"https://www.militaryonesource.mil",
                        "base href=\""
                    )
                    .replace(
                        "base href=\"https://www.militaryonesource.mil",
                        "base href=\""
                    )
                    .replace("target=\"_blank\"", " ")
                    .replace("src=\"//", "src=\"https://")

                //Phone NUmbers
                val _phones = getPhoneNumbers(content)
                // Each found number is wrapped in a tel: link; distinct makes sure a number found
                // several times is rewritten only once.
                if (_phones.size > 0) {

                    for (item in _phones.distinct()) {
                        // For 123-456-7890 the anchor's href is tel:123-456-7890 and its text is
                        // the number itself.
                        val href = "<a href=\"tel:${item}\">${item}</a>"
                        // Every occurrence of the text returned by phoneNumberInText(item) is
                        // replaced by the anchor.
                        content = content.replace(phoneNumberInText(item), href)
                    }
                }

                // Relative links and resources in the content resolve against the htmlFiles folder
                // in the app assets, because the base URL is a file in that folder.
                view.loadDataWithBaseURL("file:///android_asset/htmlFiles/placeholder.html", content, "text/html", "UTF-8", null)
            }else{

                // INVISIBLE alone would keep the header's space, so its height is also set to 0 to
                // give that space to the WebView.
                root.findViewById<RelativeLayout>(R.id.headerView).visibility = View.INVISIBLE
                root.findViewById<RelativeLayout>(R.id.headerView).layoutParams.height = 0

                // url must be non-null here or this throws.
                view.loadUrl(model!!.url!!)
            }

            view.webViewClient = object: WebViewClient(){
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Shows the spinner while a page loads; onPageFinished hides it again with
                    // GONE.
                    if(requireView().findViewById<ProgressBar>(R.id.progressBar_cyclic) != null) {
                        var progressLoadingBar = requireView().findViewById<ProgressBar>(R.id.progressBar_cyclic)
                        progressLoadingBar.visibility = View.VISIBLE
                    }
                }

                // Returning true keeps the WebView from loading the URL itself; only YouTube embed
                // links return false and load in place. For tel:123-456-7890, the phone
                // 123-456-7890 and the article title go to showBottomDialog. URLs that are neither
                // tel: nor web URLs are also swallowed.
                override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {

                    when {
                        url!!.startsWith("tel:") -> {
                            val phone = url.replace("tel:", "")
                            // The fragment must be attached to its activity, or activity!! throws.
                            App.applicationContext().showBottomDialog(this@ArticlesDetailFragment.activity!!, phone, model?.title.toString())

                        }
                        Patterns.WEB_URL.matcher(url).matches() -> {
                            // When urlCheck passes, the link opens outside the app through an
                            // ACTION_VIEW intent.
                            if(urlCheck(url)) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(url)
                                startActivity(intent)
                            }else{
                                if(url.contains("youtube.com/embed")){
                                    return false
                                }else {
                                    // Other web links show a non-cancelable dialog that receives
                                    // the URL under the key URL, so the user must answer with a
                                    // button.
                                    var customDialog = OpenExternalLinkCustomDialog()
                                    val args = Bundle()
                                    args.putString("URL", url)
                                    customDialog.arguments = args
                                    customDialog.isCancelable = false
                                    customDialog.show(fragmentManager!!, "MyCustomFragment")
                                }
                            }
                        }
                    }
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if(requireView().findViewById<ProgressBar>(R.id.progressBar_cyclic) != null) {
                        var progressLoadingBar = requireView().findViewById<ProgressBar>(R.id.progressBar_cyclic)
                        progressLoadingBar.visibility = View.GONE
                    }
                }
            }

            view.webChromeClient = object: WebChromeClient(){

                // Shows the page's alert text in a native dialog. The dialog cannot be dismissed
                // without OK, so result.confirm always runs and the page script can continue.
                // Returning true tells WebView the alert was handled.
                override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                    AlertDialog.Builder(activity).apply {
                        setTitle("")
                        setMessage(message)
                        setPositiveButton(android.R.string.ok) { _, _ ->
                            result.confirm()
                        }
                        setCancelable(false)
                    }.create().show()
                    return true
                }

                // OK confirms the page's question and also closes the host activity; Cancel
                // reports a cancel to the page.
                override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                    AlertDialog.Builder(activity).apply {
                        setTitle("")
                        setMessage(message)
                        setPositiveButton(android.R.string.ok) { _, _ ->
                            result.confirm()
                            activity.finish()
                        }
                        setNegativeButton(android.R.string.cancel) { _, _ ->
                            result.cancel()
                        }
                    }.create().show()
                    return true
                }

                // Hands a fresh WebView to the requesting page through the transport message; that
                // WebView is not added to any layout here. Returning true accepts the new window.
                override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
                    val newWebView = WebView(view.context)
                    val transport = resultMsg.obj as WebView.WebViewTransport
                    transport.webView = newWebView
                    resultMsg.sendToTarget()
                    return true
                }
            }
        }


        return root
    }

    /**
     * Downloads fileUrl into filesDir/folder/fileName. It returns false at once for a null or
     * empty fileName. Otherwise it waits for the download on GlobalScope and returns true, even
     * when the download threw, because errors are caught inside.
     */
    suspend fun copyFile(fileUrl: String?, folder: String?, fileName: String?): Boolean{
        return if(!fileName.isNullOrEmpty()) {
            GlobalScope.async {
                try {
                    // Spaces are encoded for the URL, so a b.png becomes a%20b.png; a null fileUrl
                    // throws here and is caught below.
                    val url = URL(fileUrl!!.replace (" ", "%20"))
                    val connection = url.openConnection()
                    connection.connect()
                    connection.contentLength

                    val inputStream = BufferedInputStream(url.openStream(), 512)
                     // createNewFile needs the folder to exist; if it does not, the exception is
                     // caught and nothing is written.
                     if(File(App.applicationContext().filesDir.absolutePath, "$folder/${fileName}").exists().not()){
                         File(App.applicationContext().filesDir.absolutePath, "$folder/$fileName").createNewFile()
                     }

                    val fileOutputStream = FileOutputStream(File(App.applicationContext().filesDir.absolutePath, "$folder/$fileName"))
                    val buffer = ByteArray(512)
                    var count: Int
                    // Copies in 512-byte chunks until read returns -1 at the end of the stream.
                    while (true) {
                        count = inputStream.read(buffer)
                        if (count == -1)
                            break
                        fileOutputStream.write(buffer, 0, count)
                    }

                    // Flushes before closing so the last chunk reaches the file.
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    inputStream.close()

                } catch (e: Exception) {
                }
            }.await()
            true
        }else{
            false
        }
    }

    // Collects 14- or 12-character runs of digits and dashes that begin and end with a digit
    fun getPhoneNumbers(htmlString: String): MutableList<String>{
        // Scans every index of the string. At a digit, the 14-character window is tried first when
        // its last character is a digit, and the 12-character one only otherwise. A window is kept
        // when every character is a digit or a dash. In call 123-456-7890 now, the 1 is at index
        // 5. Index 18 is n, so the 12-character window from 5 to 16 ends on 0, and 123-456-7890 is
        // added.
        var phoneArray = mutableListOf<String>()
        var len = 0

        for(character in htmlString.toCharArray()) {

            if(Character.isDigit(htmlString[len])) {

                if(len + 13 < htmlString.length && Character.isDigit(htmlString[len + 13])){
                    // Fits forms like 1-800-123-4567. If this window fails the check, the
                    // 12-character one is not tried. Windows can overlap inside long digit runs,
                    // so the same text may yield several entries.
                    val test = htmlString.substring(len, len + 14)

                    var isNumber = true
                    for(char in test.toCharArray()){
                        if (!Character.isDigit(char)){
                            if (char != '-'){
                                isNumber = false
                            }
                        }
                    }

                    if(isNumber) {
                        phoneArray.add(test)
                    }

                }else if(len + 11 < htmlString.length && Character.isDigit(htmlString[len + 11])){
                    val test = htmlString.substring(len, len + 12)

                    var isNumber = true
                    for( char in test.toCharArray()){
                        if(!Character.isDigit(char)){
                            if(char != '-'){
                                isNumber = false
                            }
                        }
                    }

                    if(isNumber) {
                        phoneArray.add(test)
                    }
                }
            }
            len++
        }
        return phoneArray
    }

    companion object {

        /**
         * Creates a page at position 0 and stores both params in arguments, which onCreate copies
         * into param1 and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ArticlesDetailFragment(0).apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
