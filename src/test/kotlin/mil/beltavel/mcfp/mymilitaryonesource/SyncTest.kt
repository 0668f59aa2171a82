/*
 * Tests what the app does with what the server sends: app-version update dialogs, remote settings,
 * database downloads with their image files, article sync with push-token registration, and alert
 * messages. Every test starts at server databaseVersion "1.0.0", set in currentServer. Individual
 * tests then raise appVersion, databaseVersion or message fields to trigger a path. restoreServer
 * writes the keys of the copy taken per test instance back afterwards. Most tests launch the
 * splash and then wait with waitUntil for work that finishes off the main thread.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import android.os.StrictMode
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import java.io.File
import mil.beltavel.mcfp.modes_sdk_droid1.Update.UpdateCustomDialog
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.app
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.favoriteBenefits
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.launch
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.server
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.waitUntil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.SplashActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.UserSettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** What the app takes from the (stand-in) servers. */
class SyncTest : HostTest() {
    /**
     * A fresh copy is taken for each test instance, before currentServer changes anything.
     */
    private val original = server.data.deepCopy()

    @Before
    fun currentServer() {
        server.data.addProperty("databaseVersion", "1.0.0")
    }

    @After
    fun restoreServer() {
        original.keySet().forEach { server.data.add(it, original.get(it).deepCopy()) }
    }

    @Test
    fun newerAppVersionShowsTheUpdateDialogAndCancelGoesOn() {
        server.data.addProperty("appVersion", "1.7.0")
        val splash = launch()
        // The update dialog is found under the same "MyCustomFragment" tag as the leave-app
        // dialog.
        val dialog = splash.let { it as androidx.fragment.app.FragmentActivity }.supportFragmentManager
            .findFragmentByTag("MyCustomFragment") as UpdateCustomDialog
        val view = dialog.requireView()
        assertEquals("Update Available", view.findViewById<TextView>(R.id.title).text)
        assertEquals(View.VISIBLE, view.findViewById<Button>(R.id.buttonCancel).visibility)
        assertEquals(View.VISIBLE, view.findViewById<Button>(R.id.buttonUpdate).visibility)
        view.findViewById<Button>(R.id.buttonCancel).performClick()
        idle()
        assertTrue(next(splash) is UserSettingsActivity)
        // A null dialog and a fragment that is no longer added together show that Cancel fully
        // dismissed it, not just hid it.
        assertTrue(dialog.dialog == null && !dialog.isAdded)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun updateDialogShowsOnceAfterTheScreenIsRecreated() {
        server.data.addProperty("appVersion", "1.7.0")
        // Initialises ProcessLifecycleOwner through its content provider, as an app start would,
        // because this test builds the splash itself instead of calling launch.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // recreate destroys and rebuilds the splash, and its restored fragments come back with it,
        // so exactly one UpdateCustomDialog must remain afterwards.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().recreate().get()
        idle()
        val dialogs = splash.supportFragmentManager.fragments.filterIsInstance<UpdateCustomDialog>()
        assertEquals(1, dialogs.size)
        assertEquals("Update Available", dialogs[0].requireView().findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun oldRemoteSettingsReadPutsTheThreadPolicyBack() {
        // Thread policies are compared through toString, which lists the policy's settings.
        val before = StrictMode.getThreadPolicy().toString()
        mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Update.UpdateViewModel().getRemoteSettings()
        assertEquals(before, StrictMode.getThreadPolicy().toString())
    }

    @Test
    fun forcedUpdateHidesCancel() {
        server.data.addProperty("appVersion", "2.0.0")
        server.data.addProperty("forceUpdate", true)
        val splash = launch() as androidx.fragment.app.FragmentActivity
        val view = splash.supportFragmentManager.findFragmentByTag("MyCustomFragment")!!.requireView()
        assertEquals("Update Required", view.findViewById<TextView>(R.id.title).text)
        // A forced update hides Cancel as INVISIBLE rather than GONE, and retitles the dialog
        // "Update Required".
        assertEquals(View.INVISIBLE, view.findViewById<Button>(R.id.buttonCancel).visibility)
    }

    @Test
    fun newerDatabaseIsDownloadedWithItsFilesAndFavouritesKept() {
        // Marks benefit 2 as a favourite before the 1.1.0 database replaces the installed one; the
        // favourite must survive, found again by its name.
        ModesDb.setBenefitsFavorite(true, 2)
        server.data.addProperty("databaseVersion", "1.1.0")
        launch()
        // Waits for both the new version and a non-empty branch image, since the image files may
        // arrive after the version is recorded.
        assertTrue(waitUntil { ModesDb.dbVersion == "1.1.0" && File(app.filesDir, "BranchImages/army.png").length() > 0 })
        assertTrue(File(app.filesDir, "images-large/deployment-guide.jpg").exists())
        assertTrue(File(app.filesDir, "small-images/deployment-guide-200x200.jpg").exists())
        assertTrue(waitUntil { favoriteBenefits() == listOf("Basic Allowance for Housing") })
    }

    @Test
    fun periodicCheckAlsoFetchesArticleImages() {
        ModesDb.setArticleFavorite(true, "Your Moving Checklist")
        val lost = File(app.filesDir, "ArticleImages/moving-checklist.png")
        // The image first comes from the app's bundle at install, so the test waits for it before
        // deleting it.
        assertTrue(waitUntil { lost.exists() }) // copied from the bundle at install
        lost.delete()
        server.data.addProperty("databaseVersion", "1.1.0")
        // Calls the periodic check directly instead of relaunching the app.
        app.checkForNewDB()
        assertTrue(waitUntil { File(app.filesDir, "ArticleImages/deployment-budget.png").exists() && File(app.filesDir, "ArticleThumbnails/deployment-budget.png").exists() })
        // The server has no copy of the picture the device lost: the failed download leaves no empty file behind.
        assertFalse(lost.exists())
        assertEquals("1.1.0", ModesDb.dbVersion)
        assertTrue(waitUntil { ModesDb.getArticleFavorites()!!.use { it.count } == 1 })
    }

    @Test
    fun foregroundSendsArticlesStoresChangesAndRegistersThePushToken() {
        val article = server.data.getAsJsonArray("articles")[1].asJsonObject
        article.addProperty("title", "Budgeting Before a Deployment")
        article.addProperty("last_modified", "2024-09-01 12:00:00")
        val tokens = server.tokens.size
        launch()
        // Waits for both the extra push token and the changed title, since they arrive separately.
        assertTrue(waitUntil { server.tokens.size > tokens && ModesDb.getArticle("103")!!.use { it.moveToFirst(); it.getString(it.getColumnIndex("title")) } == "Budgeting Before a Deployment" })
        ModesDb.getArticle("103")!!.use {
            it.moveToFirst()
            assertEquals("Budgeting Before a Deployment", it.getString(it.getColumnIndex("title")))
            assertEquals("2024-09-01 12:00:00", it.getString(it.getColumnIndex("last_modified")))
        }
        ModesDb.getArticle("101")!!.use {
            it.moveToFirst()
            assertEquals("Your Moving Checklist", it.getString(it.getColumnIndex("title")))
        }
        // Guide content reads the article's current title, checked here in its second column.
        ModesDb.getGuideContent("1")!!.use {
            it.moveToFirst()
            assertEquals("Budgeting Before a Deployment", it.getString(1))
        }
        assertTrue(app.listGuides.isNotEmpty())
    }

    @Test
    fun newAlertMessageShowsOnceAndANewerOneAgain() {
        // With the first-launch flag cleared, the splash goes to Home instead of onboarding.
        PreferencesUtil.isFirstTimeLaunched = false
        val splash = launch()
        idle(2000)
        val home = next(splash)!!
        assertTrue(home is HomeActivity)
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val first = ShadowDialog.getLatestDialog()
        assertEquals(server.data.getAsJsonObject("message").get("body").asString, first.findViewById<TextView>(android.R.id.message).text)
        first.dismiss()

        // The next start polls again: the same message shows no dialog, a newer one does.
        app.runAlertMessages = true
        // runAlertMessages is set to true before each inAppMessaging call.
        app.inAppMessaging()
        // The predicate is always false, so this just waits out the limit of 3, giving any dialog
        // time to appear.
        waitUntil(3) { false }
        assertTrue(ShadowDialog.getLatestDialog() === first)
        // A later lastModifiedDate together with a new title marks the message as newer, so it
        // must show a new dialog.
        server.data.getAsJsonObject("message").addProperty("lastModifiedDate", "12/15/2026 08:00:00")
        server.data.getAsJsonObject("message").addProperty("title", "Holiday hours")
        app.runAlertMessages = true
        app.inAppMessaging()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog() !== first })
    }
}
