/*
 * Runs the launch screen. It clears a cached file, then loads remote settings, blocking until they
 * arrive. If an app update is flagged, it shows a dialog that cannot be dismissed, and the user's
 * choice comes back through onCancel or onUpdate. Otherwise it may start a background copy of a
 * newer database and its images, and after a fixed delay it moves on. Both paths read
 * PreferencesUtil.isFirstTimeLaunched to pick user settings or home, and clear it on the first
 * launch.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import java.io.FileOutputStream
import java.io.ObjectOutputStream

import kotlinx.coroutines.runBlocking

import mil.beltavel.mcfp.modes_sdk_droid1.Update.UpdateCustomDialog
import mil.beltavel.mcfp.modes_sdk_droid1.Update.UpdateDelegate
import mil.beltavel.mcfp.modes_sdk_droid1.Update.UpdateViewModel
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.FileUpdater.FileUpdater
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.UserSettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.VersionComparator

import kotlin.system.exitProcess

class SplashActivity : AppCompatActivity(), UpdateDelegate {


    /**
     * Delay in milliseconds before leaving the splash screen when no app update is shown.
     */
    private val SPLASH_TIME_OUT: Long = 2000

    /**
     * Declining the update follows the same routing as the delayed path in onCreate. finish
     * removes the splash screen from the back stack.
     */
    override fun onCancel(myString: String) {
        Log.d("debug", myString)
        FirebaseUitlity.updateInteraction("No thanks", "no thanks")
        // The flag is cleared before navigating, so only the first launch goes to user settings.
        if (PreferencesUtil.isFirstTimeLaunched) {
            PreferencesUtil.isFirstTimeLaunched = false
            var intent = Intent(this@SplashActivity, UserSettingsActivity::class.java)
            startActivity(intent)
        } else {
            var intent = Intent(this@SplashActivity, HomeActivity::class.java)
            intent.putExtra("classFrom", "Splash")
            startActivity(intent)
        }
        finish()
    }

    /**
     * The store page is launched first, then exitProcess ends the app's process, so the outdated
     * app does not keep running.
     */
    override fun onUpdate(myString: String) {
        Log.d("debug", myString)
        FirebaseUitlity.updateInteraction("UPDATE NOW", "update now")
        openAppInGooglePlay(this)
        exitProcess(-1)
    }

    /**
     * The market scheme is tried first. If no activity handles it, the https store page opens
     * instead, and that second call is not guarded.
     */
    fun openAppInGooglePlay(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "mil.beltavel.mcfp.mymilitaryonesource")))
        } catch (anfe: ActivityNotFoundException) {

            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "mil.beltavel.mcfp.mymilitaryonesource")))
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // On every launch, MODE_PRIVATE replaces HOME_CARDS with a single serialized null,
        // discarding whatever was cached there.
        val fos: FileOutputStream = openFileOutput(
            "HOME_CARDS",
            Context.MODE_PRIVATE
        )
        val objectOutputStream = ObjectOutputStream(fos)
        objectOutputStream.writeObject(null)
        objectOutputStream.close()
        fos.close()


        // Create a new ViewModel
        val updateViewModel = UpdateViewModel()

        val currentDBVersion = ModesDb.dbVersion
        // The double-bang operator throws if the database version is null. The value is saved
        // before any remote comparison happens.
        PreferencesUtil.save("CURRENT_DB_VERSION", currentDBVersion!!)
        // runBlocking holds the main thread until the settings request returns, because update and
        // model are read right after it. A missing endpoint or URL throws here.
        runBlocking {
            val endpoint = App.applicationContext().sdkEnvironmentViewModel!!.getEndpoint("remoteSettingsURL", null)!!
            val url = endpoint.url!!
            updateViewModel.getRemoteSettings(url, "1.6.0")
        }
        // When an update is flagged, no delayed navigation is scheduled, so leaving this screen
        // depends entirely on the delegate callbacks.
        if (updateViewModel.update) {
            // Create the custom dialog fragment
            val fragment = UpdateCustomDialog(this)

            // Set the ViewModel for the custom dialog fragment
            fragment.viewModel = updateViewModel

            // Set the dialog fragment as not cancelable
            fragment.setCancelable(false)

            // Show the dialog fragment
            fragment.show(supportFragmentManager, "MyCustomFragment")

        } else {
            // The database version is only checked when no app update is required.
            if (updateViewModel.model?.appUpdateSettings?.database?.version!= null) {
                val remoteSettingVersion =
                    updateViewModel.model?.appUpdateSettings?.database?.version!!

                // The result is true only when the comparator ranks the local version below the
                // remote one.
                val isNewVersion = isNewVersionAvailable(currentDBVersion, remoteSettingVersion)

                // if there is a new db version then update local db with the new remote db
                if (isNewVersion) {
                    Log.d("debug", "remoteSettings db on device updated needed")
                    // The copy runs off the main thread, and navigation does not wait for it. It
                    // copies the database first, then three image folders. It posts message 200 to
                    // the app handler before syncing favourites. A null file list throws inside
                    // this thread.
                    val thread = Thread {
                        val fileUpdater = FileUpdater()
                        fileUpdater.copyNewDb()
                        for (file in updateViewModel.model!!.appUpdateSettings.database.largeFiles!!) {
                            fileUpdater.copyFile("images-large", file)
                        }
                        for (file in updateViewModel.model!!.appUpdateSettings.database.smallFiles!!) {
                            fileUpdater.copyFile("small-images", file)
                        }
                        for (file in updateViewModel.model!!.appUpdateSettings.database.branchImages!!) {
                            fileUpdater.copyFile("BranchImages", file)
                        }
                        println("send message to update home images")
                        App.applicationContext().handler.sendEmptyMessage(200)
                        fileUpdater.sychFavs()
                    }
                    thread.start()
                } else {
                    Log.d("debug", "remoteSettings db on device is current")
                }
            }
            // The handler is tied to the main looper here, since onCreate runs there, so
            // navigation happens 2000 ms later on the UI thread.
            Handler().postDelayed({
                if (PreferencesUtil.isFirstTimeLaunched) {
                    PreferencesUtil.isFirstTimeLaunched = false
                    val intent =
                        Intent(this@SplashActivity, UserSettingsActivity::class.java)
                    startActivity(intent)
                } else {
                    // This method will be executed once the timer is over
                    // Start your app main activity
                    val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                    intent.putExtra("classFrom", "Splash")
                    startActivity(intent)
                }

                // close this activity
                finish()
            }, SPLASH_TIME_OUT)
        }
    }

    /**
     * The comparison is reduced to a symbol: -1 gives "<" and returns true, 0 gives "==" and 1
     * gives ">", and both of those return false.
     */
    private fun isNewVersionAvailable(currentVersion: String, latestVersion: String): Boolean {
        Log.d("RemoteSettings", "Comparison")
        val comparator = VersionComparator()
        val comResult = comparator.compare(currentVersion, latestVersion)
        var result: String = if (comResult < 0) "<" else "=="
        if (comResult > 0) result = ">"

        print(String.format("%s %s %s\n", currentVersion, result, latestVersion))
        return (result != "==" && result != ">")

    }
}
