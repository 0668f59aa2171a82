/*
 * Application singleton that prepares shared state when the process starts and runs the background
 * syncs. onCreate loads the SDK environment config, copies bundled image folders into internal
 * storage, and opens or reinstalls the local database. It also replaces that database from the
 * bundle when the bundled dbversion is newer, and starts a loop that checks the remote database
 * version every six hours. Each time the process comes to the foreground, updateArticles posts the
 * local article ids and timestamps. The reply arrives in onSuccess or onError, which clear
 * isUpdateingArticles, set requestingToken and register a push token; the token reply arrives in
 * onSuccess again and clears requestingToken. Other code reaches this state through
 * applicationContext(), and dialogs and toasts are shown on m_activity.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.util.Observable
import java.util.Observer

import kotlinx.coroutines.runBlocking

import mil.beltavel.mcfp.modes_sdk_droid1.AlertMessages.AlertMessageViewModel
import mil.beltavel.mcfp.modes_sdk_droid1.Environments.EnvironmentsViewModel
import mil.beltavel.mcfp.modes_sdk_droid1.MessagingConnector.MessagingConnectorDelegate
import mil.beltavel.mcfp.modes_sdk_droid1.Update.UpdateViewModel
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnector
import mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector.WebServiceConnectorDelegate
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles.ArticleNew
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.ArticlesAPI.UpdateArticleResponseItem
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.ArticlesAPI.UpdateArticlesRequest
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.ArticlesAPI.UpdateArticlesRequestItem
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.Benefit
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.FileUpdater.FileUpdater
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.Guide
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ActsDbHelper
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.VersionComparator

/**
 * Milliseconds in one minute, which is 60000. The durations in this class are multiples of it; for
 * example, 360L * MINUTE is six hours.
 */
val MINUTE = 1000 * 60

/**
 * As an Observer it receives alert-message notifications from AlertMessageViewModel in update. As
 * a WebServiceConnectorDelegate it receives every connector reply that this class starts.
 */
class App : Application(), WebServiceConnectorDelegate, MessagingConnectorDelegate, LifecycleObserver, Observer {
    /**
     * Set by activityHandler to the most recently started activity. update and checkForNewDB show
     * their UI on it. It stays null until an activity starts after updateArticles has registered
     * the callbacks.
     */
    var m_activity: Activity? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    var homeActivity: HomeActivity? = null
    var mBottomDialog: BottomSheetDialog? = null

    /**
     * Both flags are set once in onCreate. showBottomDialog hides the matching call option when a
     * flag is false.
     */
    var skypeInstalled:Boolean = false
    var voiceInstalled:Boolean = false

    var listGuides:MutableList<Guide> = ArrayList()
    var listBenefits:MutableList<Benefit> = ArrayList()
    var listArticles:MutableList<ArticleNew> = ArrayList()

    /**
     * Main-thread handler. When onCreate recopies the images, it sends this handler an empty
     * message with code 200.
     */
    var handler = Handler(Looper.getMainLooper())
    /**
     * Stays true until inAppMessaging has started polling once; after that, further calls only
     * log.
     */
    var runAlertMessages = true
    var searchLocation = ""
    var token = ""
    var sdkEnvironmentViewModel: EnvironmentsViewModel? = null
    var alertMessageViewModel:AlertMessageViewModel? = null
    /**
     * True while a push-token registration is in flight, so that onSuccess reads the next reply as
     * the registration response and not as an article list.
     */
    var requestingToken = false
    var isScrollDown:Boolean = false

    var searchItemActivity:Int = R.id.navigation_home
    var searchTerm:String = ""
    var isDrawerMenuOpen:Boolean = false

    /**
     * Runs when the framework constructs the Application, before onCreate, so applicationContext()
     * works from then on.
     */
    init {
        instance = this
    }

    /**
     * Called through ProcessLifecycleOwner, which onCreate registers, when the app's last visible
     * activity stops. It only logs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Log.e("DEBUG","************* backgrounded")
        Log.e("DEBUG","************* " + isInForeground() )
    }

    /**
     * Runs each time the process moves to the foreground, including the first launch.
     * updateArticles runs on a new thread, so its database query stays off the main thread.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Log.e("DEBUG","************* foregrounded")
        Log.e("DEBUG","************* " + isInForeground() )
             Thread {
                 print("thread starting for articles")
                 updateArticles()
             }.start()
    }

    override fun onMessageReceived(jsonString: String) {
        Log.d("debug",jsonString)
    }

    /**
     * Handles failures from both the article sync and the token registration. Only a failed
     * article sync, when isUpdateingArticles is true, goes on to fetch the instance id and post
     * it. A failed token post only logs and leaves requestingToken true until the next
     * updateArticles resets it.
     */
    override fun onError(errorString: String) {
        Log.d("debug",errorString)
        Log.d("debug","onError")
        if(isUpdateingArticles) {
            isUpdateingArticles = false
            requestingToken = true
            // The instance id arrives asynchronously. If the lookup fails, the listener returns
            // early and no token is posted.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("DEBUG", "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }
                    requestingToken = true
                    this.token = task.result?.token!!
                    Log.d("DEBUG", "Token -  received")
                    // Gson turns this into an object with token, appId 1 and osId 2. The connector
                    // reports its reply back to this App's onSuccess or onError.
                    val pushToken = PushToken(token, 1, 2)
                    val gsonString = Gson()
                    val json: String = gsonString.toJson(pushToken)
                    val endpoint = sdkEnvironmentViewModel!!.getEndpoint("registerPushToken", null)!!
                    WebServiceConnector(endpoint, this).run(json)
                })
        }
    }
    /**
     * Chooses what the reply is from the flags. While requestingToken is true, the body is the
     * token-registration reply. Otherwise, while isUpdateingArticles is true, the body is the
     * article list. If both flags are false the reply is ignored.
     */
    override fun onSuccess(jsonString: String) {
        if (requestingToken) {
            Log.d("debug", "Response: " + jsonString)
            requestingToken = false
        } else if (isUpdateingArticles) {
            isUpdateingArticles = false
            // Clearing isUpdateingArticles and setting requestingToken before the slow parse means
            // the later token reply is handled by the first branch.
            requestingToken = true
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("DEBUG", "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    }
                    requestingToken = true
                    this.token = task.result?.token!!
                    Log.d("DEBUG", "Token -> received")
                    val pushToken = PushToken(token, 1, 2)
                    val gsonString = Gson()
                    val json: String = gsonString.toJson(pushToken)
                    val endpoint = sdkEnvironmentViewModel!!.getEndpoint("registerPushToken",null)!!
                    WebServiceConnector(endpoint, this).run(json)
                })
            Log.d("debug","articles being updated")
            val gson = Gson()
            try {
                // Expects a JSON array of updated articles. A malformed body, or a null id, title,
                // last_modified, image or thumbnail (each uses !!), throws into the catch. That
                // stops the loop, and the items already written stay written.
                val articles: Array<UpdateArticleResponseItem> = gson.fromJson(jsonString, Array<UpdateArticleResponseItem>::class.java)
                for (item in articles.toList()) {
                    ModesDb.updateArticle(item.id!!,item.content?:"",item.title!!, item.last_modified!!,item.image!!,item.thumbnail!!)
                    // For each guide link that points at the updated article, the stored title at
                    // that guide position is rewritten. For example, article 7 listed at position
                    // 2 of guide 3 gets its new title there.
                    for (articles in listGuidesArticles) {
                        if(articles.articleId == item.id!!)
                        {
                            ModesDb.updateGuideArticlesTitle(articles.id!!,articles.position!!,item.title!!)
                        }
                    }
                }
                // Reloads the guides from the database so the in-memory list shows the new titles.
                // clear() empties the old list object, and any code still holding that object sees
                // it empty.
                var model = GuidesViewModel()
                listGuides.clear()
                listGuides = model.allGuides
                Log.d("debug","test")

            } catch (e: Exception) {
                Log.d("debug", "error" + e.localizedMessage)
            }
        }
    }

    /**
     * Set by updateArticles and cleared by whichever of onSuccess or onError runs next.
     */
    var isUpdateingArticles:Boolean = false

    /**
     * True from STARTED upward, meaning at least one activity of the process has started and has
     * not yet stopped.
     */
    fun isInForeground(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Needs sdkEnvironmentViewModel from onCreate and an inAppMessagingURL endpoint that has a
     * url, otherwise a !! throws.
     */
    fun inAppMessaging() {
        if (!runAlertMessages) {
            Log.d("AlertMessage","Thread already setup")
        }else {
            alertMessageViewModel = AlertMessageViewModel()
            val url = this.sdkEnvironmentViewModel!!.getEndpoint("inAppMessagingURL", null)!!.url!!
            // Polls once an hour.
            alertMessageViewModel?.lookForMessages(this,url,60L * MINUTE)
            // The observer is added after polling starts, and update then runs for each
            // notification.
            alertMessageViewModel?.addObserver(this)
            Log.d("AlertMessage","Thread is now setup")
            runAlertMessages = false
        }

    }

    /**
     * Shows an alert as a dialog that can't be cancelled, with one OK button, on the current
     * activity's UI thread. With no current activity nothing is shown. The title and body are read
     * from the view model's model when the runnable runs, not from arg.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is AlertMessageViewModel) {
            val activity = applicationContext().m_activity
            activity?.runOnUiThread(Runnable {
                var messages = alertMessageViewModel?.model
                val builder = AlertDialog.Builder(activity)
                builder.setPositiveButton("OK") { dialog, which ->
                    dialog.dismiss()
                }
                builder.setTitle(messages?.message?.title)
                builder.setMessage(messages?.message?.body)
                builder.setCancelable(false)
                builder.show()
            })
        } else {
            println(o?.javaClass)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Registering here makes onAppForegrounded run whenever the process starts, and that in
        // turn starts the article sync.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

            // The images-large folder marks a first run. If it is missing, all five asset folders
            // are copied on a background thread while startup continues.
            val mypath = File(filesDir.absolutePath + "/" + "images-large")
            val environmentString = this.assets.open("sdkconfig.json").bufferedReader()
                .use { it.readText() }
            // The environment config comes from sdkconfig.json in assets, and every getEndpoint
            // call in this class depends on it. setEnvironment selects the entries named PRD.
            sdkEnvironmentViewModel = EnvironmentsViewModel(environmentString)
            sdkEnvironmentViewModel!!.setEnvironment("PRD")
            if (!(File(mypath.path).exists())) {
                Thread {
                    copyFromAssets("images-large")
                    copyFromAssets("small-images")
                    copyFromAssets("ArticleImages")
                    copyFromAssets("ArticleThumbnails")
                    copyFromAssets("BranchImages")
                }.start()
            }


            // Checked only once per process, so installing or removing these apps later is noticed
            // only after a restart.
            skypeInstalled = isAppInstalled("com.skype.raider", this)
            voiceInstalled = isAppInstalled("com.google.android.apps.googlevoice",this)

        FirebaseApp.initializeApp(this.applicationContext)
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.setUserProperty("buildType", "release")


            // Reading readableDatabase makes the helper open or create the file before ModesDb
            // uses it.
            val dbHelper = ActsDbHelper(this.applicationContext)
            dbHelper.readableDatabase
            ModesDb.helper = dbHelper
            if (!ModesDb.checkForValidDb()) {
                // db is not valid, install it from the assets
                dbHelper.installDatabaseFromAssets()
                // A new helper is opened and assigned so that ModesDb uses the reinstalled file
                // and not the helper that found it invalid.
                val dbHelper = ActsDbHelper(this.applicationContext)
                dbHelper.readableDatabase
                ModesDb.helper = dbHelper
            }
            // Built only after ModesDb.helper is final, because getGuidesArticles reads from it.
            // onSuccess uses this list to update titles.
            listGuidesArticles = ArrayList()
            getGuidesArticles()


            val pm = packageManager
            val pi =
                pm.getApplicationInfo(this.packageName, PackageManager.GET_META_DATA)
            val bundle = pi.metaData
            // Reads the dbversion meta-data from the app's manifest. A missing key becomes the
            // string "null", and that string is what gets compared as a version.
            val value = bundle.getString("dbversion")
            val bundleDbVersion = value.toString()
            Log.d("debug", "bundleDbVersion = " + bundleDbVersion)

            Log.d("debug","Stop")
            // Replaces the device database only when VersionComparator ranks its version below the
            // bundled one. The image recopy runs on its own thread, while the database copy and
            // reopen happen on the main thread before onCreate returns.
            if (isNewVersionAvailable(ModesDb.dbVersion!!, bundleDbVersion)) {
                Log.d("debug","forcecopy - db on device is older than bundle")
                Thread {
                    copyFromAssets("images-large")
                    copyFromAssets("small-images")
                    copyFromAssets("ArticleImages")
                    copyFromAssets("ArticleThumbnails")
                    copyFromAssets("BranchImages")
                    println("send message to update home images")
                    applicationContext().handler.sendEmptyMessage(200)
                }.start()
                FileUpdater().copyNewDbFromBundle()
                val dbHelper = ActsDbHelper(this.applicationContext)
                dbHelper.readableDatabase
                ModesDb.helper = dbHelper
            } else {
                Log.d("debug","no forcecopy - db on device is equal or newer than bundle")
            }

            // Start a background thread to check for new DB
            Thread {
                while (true) {
                    println("<--runnning db upodate check thread-->")
                    Thread.sleep(360L * MINUTE)
                    checkForNewDB()
                }
            }.start()
    }

    /**
     * NameNotFoundException from the package manager is the signal that the package is not
     * installed. Any other exception propagates.
     */
    fun isAppInstalled(packageName: String, context: Context): Boolean {
        val pm: PackageManager = context.getPackageManager()
        var app_installed = false
        app_installed = try {
            pm.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }

    /**
     * Builds a new bottom sheet of call options for phoneNumber on every call and replaces
     * mBottomDialog. Phone always opens the dialer. The other two options are hidden unless their
     * install flags from onCreate are true, and if no activity can handle their intent they open
     * that app's store listing instead. Any exception while building the sheet is printed and
     * swallowed.
     */
    fun showBottomDialog(activity: Activity, phoneNumber: String, screenName:String) {
        try {
            val inflater = activity.layoutInflater
            val bottomSheetView: View? = inflater?.inflate(R.layout.bottom_dialog,null)
            mBottomDialog = BottomSheetDialog(activity)
            mBottomDialog!!.setContentView(bottomSheetView!!)
            val phone = mBottomDialog!!.findViewById<LinearLayout>(R.id.phone)
            val skype = mBottomDialog!!.findViewById<LinearLayout>(R.id.skype)
            val voice = mBottomDialog!!.findViewById<LinearLayout>(R.id.voice)
            val cancel = mBottomDialog!!.findViewById<LinearLayout>(R.id.cancel)

            if(phone != null) {
                phone.setOnClickListener {
                    mBottomDialog!!.dismiss()
                    val uri: Uri = Uri.parse("tel:$phoneNumber")
                    val intent = Intent(Intent.ACTION_DIAL, uri)
                    activity.startActivity(intent)
                    FirebaseUitlity.callSelected("phone",screenName)
                }
            }

            if (skypeInstalled) {
                if (skype != null) {
                    skype.setOnClickListener {
                        mBottomDialog!!.dismiss()
                        val uri: Uri = Uri.parse("skype:$phoneNumber?call")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            activity.startActivity(intent)
                        } catch (exception: ActivityNotFoundException) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data =
                                Uri.parse("https://play.google.com/store/apps/details?id=com.skype.raider")
                            intent.setPackage("com.android.vending")
                            startActivity(intent)
                            FirebaseUitlity.callSelected("skype",screenName)
                        }
                    }
                }
            } else {
                if (skype != null) {
                    skype.visibility = View.GONE
                }
            }

            if (voiceInstalled) {
                if (voice != null) {
                    voice.setOnClickListener {
                        mBottomDialog!!.dismiss()
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:$phoneNumber")
                        )
                        intent.setPackage("com.google.android.apps.googlevoice")
                        // FLAG_ACTIVITY_NEW_TASK starts the dialer in a task of its own.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        try {
                            activity.startActivity(intent)
                        } catch (exception: ActivityNotFoundException) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data =
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.googlevoice")
                            intent.setPackage("com.android.vending")
                            activity.startActivity(intent)
                            FirebaseUitlity.callSelected("google voice",screenName)
                        }
                    }
                }
            } else {
                if (voice != null) {
                    voice.visibility = View.GONE
                }
            }

            if (cancel != null) {
                cancel.setOnClickListener {
                    mBottomDialog!!.dismiss()
                }
            }
            mBottomDialog!!.show()
            // design_bottom_sheet is the material library's container for the sheet. Clearing its
            // background lets the inflated layout's own background show.
            val outerView = mBottomDialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            outerView?.background = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a request that lists each stored article's id and last_modified, taken from columns 0
     * and 1 of ModesDb.articlesForUpdate, and posts it to the articles endpoint. The reply arrives
     * in onSuccess or onError. The flags are reset first so that the reply is read as an article
     * list. If the cursor is null, the request is still sent with an empty list.
     */
    fun updateArticles()
    {
        try {
            this.requestingToken = false
            this.isUpdateingArticles = true
            var updateArticlesRequest = UpdateArticlesRequest(ArrayList<UpdateArticlesRequestItem>())
            var articles = ModesDb.articlesForUpdate
            if (articles != null) {
                while (articles.moveToNext()) {
                    var article = UpdateArticlesRequestItem(null, null)
                    article.id = articles.getString(0)
                    article.last_modified = articles?.getString(1)
                    updateArticlesRequest?.articles?.add(article)
                }
            }
            var gsonString = Gson()
            var json: String = gsonString.toJson(updateArticlesRequest)
            var endpt = sdkEnvironmentViewModel!!.getEndpoint("articles",null)
            // run only starts the task and returns; nothing after this line waits for the reply.
            WebServiceConnector(endpt!!, this).run(json)
         }catch (e: Exception) {
            Log.d("DEBUG", e.localizedMessage)
        }
        // Runs on every call, even when the request above threw. Each call therefore adds one more
        // activityHandler, and every one of them records the same m_activity.
        registerActivityLifecycleCallbacks(activityHandler())
    }


    companion object {
        /**
         * Gets the [Application] instance. Not safe!
         *
         * @return the created [Application].
         *
         * @throws NullPointerException if the [Application]
         * is not yet created.
         */
        private var instance: App? = null

        fun applicationContext() : App {
            return instance as App
        }

    }

    /**
     * Only onActivityStarted does anything. It makes the started activity the place where this App
     * shows dialogs and toasts.
     */
    inner class  activityHandler: ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            m_activity = activity
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    /**
     * Copies the files directly inside one assets folder into the same relative folder under
     * filesDir, 1024 bytes at a time, and overwrites files that already exist. An empty asset
     * folder only creates the target directory. Callers run it on background threads.
     */
    fun copyFromAssets(path: String) {
        val assetList = assets.list(path)
        var parentFilesPath = this.filesDir.absolutePath + "/" + path
        var parentFilesDir = File(parentFilesPath)

        // mkdirs creates filesDir/path and any missing parents before the first file is written.
        if (!parentFilesDir.exists()) {
            parentFilesDir.mkdirs()
        }

        if (assetList != null) {
            for (fileName in assetList) {
                var inStream = assets.open("$path/$fileName")

                // create it in filesDir
                File(this.filesDir.absolutePath, path + "/" + fileName).createNewFile()

                // FileOutputStream truncates an existing file, so a recopy fully replaces each
                // image.
                var outStream = FileOutputStream(File(this.filesDir.absolutePath, path + "/" + fileName))

                try {
                    val buffer = ByteArray(1024)
                    var bytesRead = inStream.read(buffer)
                    // read returns -1 at the end of the stream, which ends the loop. The test is >
                    // 0, so a read of zero bytes would also end it.
                    while (bytesRead > 0) {
                        outStream.write(buffer, 0, bytesRead)
                        Log.d("#writing file", "file data>>")
                        bytesRead = inStream.read(buffer)
                    }
                } finally {
                    // Both streams are closed even when a write throws. The exception then
                    // propagates to the calling thread.
                    inStream.close()
                    outStream.flush()
                    outStream.close()
                }
            }
        }
    }

    /**
     * True only when the comparator ranks currentVersion below latestVersion. For example, a
     * comparison of -1 gives "<" and true, 0 gives "==" and false, and 2 gives ">" and false.
     */
    private fun isNewVersionAvailable(currentVersion: String, latestVersion: String): Boolean {
        val versionCompare = VersionComparator()
        var comparison = versionCompare.compare(currentVersion, latestVersion)
        var result = if (comparison < 0) "<" else "=="
        result = if (comparison > 0) ">" else result
        System.out.printf("%s %s %s\n", currentVersion, result, latestVersion)
        return if (result == ">" || result == "==") false else result == "<"
    }


    /**
     * Flattened links from guides to articles, one entry per article id with its 0-based position
     * in that guide's list. Filled in onCreate and read by onSuccess.
     */
    lateinit var listGuidesArticles:MutableList<GuidesArticles>
    /**
     * Each cursor row holds a guide id in column 0 and a comma-separated list of article ids in
     * column 1. For example, the row ("g1", "5,9") adds (g1, 5, 0) and (g1, 9, 1). A row whose
     * list is null ends the whole scan, so the rows after it are skipped. The ids are not trimmed,
     * so "5, 9" yields " 9".
     */
    private fun getGuidesArticles() {
        val guidesArticlesCursor = ModesDb.guidesArticles
        while (guidesArticlesCursor!!.moveToNext()) {
            val guideId = guidesArticlesCursor.getString(0)
            val articlesId = guidesArticlesCursor.getString(1) ?: return
            val articles = articlesId.split(",").iterator()
            var i = 0
            articles.forEach {
                println("the element at $i is $it")
                var guidesArticles = GuidesArticles(guideId, it, i)
                listGuidesArticles.add(guidesArticles)
                i++
            }
        }
    }

    var headerChange = false

    var allowAppInfoAlert = false

    /**
     * Runs on the six-hour loop thread. runBlocking waits for the remote settings fetch, which is
     * passed "1.6.0". If the fetched settings hold a database version that ranks above the device
     * version, a new thread downloads the new database and then every article image and thumbnail.
     * It shows a toast before and after the downloads and finishes with sychFavs.
     */
    @Throws(InterruptedException::class)
    fun checkForNewDB() {
        // start the DB update process
        var model = UpdateViewModel()
        var version = ModesDb.dbVersion
        runBlocking {
            val url = applicationContext().sdkEnvironmentViewModel!!.getEndpoint("remoteSettingsURL",null)!!.url
            model.getRemoteSettings(url!!,"1.6.0")
        }
        // A missing settings model, update block, database block or version leaves the device
        // database unchanged.
        if (model?.model?.appUpdateSettings?.database?.version != null) {
            var newVersion = model.model!!.appUpdateSettings!!.database!!.version
            val isUpdate = isNewVersionAvailable(version!!, newVersion!!)
            if (isUpdate) {
                Log.d("debug","remoteSettings db on device updated needed")
                Thread {
                    var fileUpdater = FileUpdater()
                    fileUpdater.copyNewDb()
                    // Toasts need the UI thread. If there is no current activity, they are
                    // skipped.
                    applicationContext().m_activity?.runOnUiThread {
                        Toast.makeText(applicationContext().m_activity, "Loading article Images", Toast.LENGTH_LONG).show()
                    }
                    // The image and thumbnail names are read after copyNewDb, so they come from
                    // the new database.
                    var imageNames = ModesDb.allArticlesImages
                    if (imageNames != null) {
                        while (imageNames.moveToNext()) {
                            var imageName = imageNames.getString(0)
                            fileUpdater.copyFileFromUrl("ArticleImages", imageName)
                        }
                    }
                    var thumbnails = ModesDb.allArticlesThumbnails
                    if (thumbnails != null) {
                        while (thumbnails.moveToNext()) {
                            var thumbnailName = thumbnails.getString(0)
                            fileUpdater.copyFileFromUrl("ArticleThumbnails", thumbnailName)
                        }
                    }
                    applicationContext().m_activity?.runOnUiThread {
                        Toast.makeText(applicationContext().m_activity, "Done loading article Images", Toast.LENGTH_LONG).show()
                    }
                    fileUpdater.sychFavs()
                }.start()
            }else{
                Log.d("debug","remoteSettings db on device is current")
            }
        }
    }

}
