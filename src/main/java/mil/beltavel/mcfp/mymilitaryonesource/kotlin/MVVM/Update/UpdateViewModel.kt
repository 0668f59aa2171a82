/*
 * Downloads a JSON settings file, parses it into RemoteSettings with Gson, and flags whether its
 * version is newer than the built-in 1.2.0. getRemoteSettings fills model and update, so it must
 * finish before either is read. The read blocks the calling thread.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Update

import android.os.StrictMode
import android.util.Log

import com.google.gson.Gson

import java.io.Serializable
import java.net.URL
import java.util.Observable

class UpdateViewModel() : Observable(), Serializable {
    var model: RemoteSettings? = null
    var update: Boolean = false


    //read data from url
    fun getRemoteSettings() {
        val threadPolicy = StrictMode.getThreadPolicy()
        try {
            // penaltyLog only logs violations, such as the network read below on this thread. It
            // does not crash. The caller's policy is put back once the read is over.
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build()
            )
            var urlLink =
                "https://settings-storage.example/remote/remoteSettings.json"
            var jsonString = URL(urlLink).readText()
            model = Gson().fromJson(jsonString, RemoteSettings::class.java)
            Log.d(
                "BuildConig",
                "verison code = " + 13 + " version name = " + "1.2.0"
            )
            // For example, a remote "1.3.0" returns 1 at the second part, which sets update. A
            // remote "1.2.0" or "1.2" gives 0.
            if (compareVersions(model!!.appUpdateSettings!!.version!!, "1.2.0") > 0) {
                update = true
            }
        } catch (e: Exception) {
            Log.d("remotesettinugs", "downlaod failed")
            update = false
        } finally {
            StrictMode.setThreadPolicy(threadPolicy)
        }
    }

    //compare version
    fun compareVersions(newVersion: String, currentVersion: String): Int {
        // Parts are compared numerically from left to right, and the first unequal part decides.
        // Extra parts on the longer string are ignored, and a non-numeric part throws
        // NumberFormatException.
        val oldVer = newVersion.split("\\.".toRegex()).toTypedArray()
        val newVer = currentVersion.split("\\.".toRegex()).toTypedArray()
        val minIndex = Math.min(oldVer.size, newVer.size)
        for (i in 0 until minIndex) {
            val oldPart = Integer.parseInt(oldVer[i])
            val newPart = Integer.parseInt(newVer[i])
            if (oldPart < newPart) return -1
            if (oldPart > newPart) return 1
        }
        return 0
    }
    
}
