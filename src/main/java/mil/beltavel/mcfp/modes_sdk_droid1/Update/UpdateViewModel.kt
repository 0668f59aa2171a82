/*
 * Downloads the remote settings JSON, parses it into model and sets update when the remote version
 * is newer than the running one. getRemoteSettings suspends until that work ends and then sets
 * done, so callers read model, update and done after it returns.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.Update

import android.util.Log

import com.google.gson.Gson

import java.io.Serializable
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException
import java.util.Observable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class UpdateViewModel:  Observable(), Serializable {
    var model: RemoteSettings? = null
    var update: Boolean = false
    var done: Boolean = false


    fun isInternetAvailable(): Boolean {
        try {
            val ipAddr: InetAddress = InetAddress.getByName("www.google.com")
            // An InetAddress never equals a String, so any name that resolves returns true. Only
            // UnknownHostException gives false.
            return !ipAddr.equals("")
        } catch (e: UnknownHostException) {
        }
        return false
    }

    public suspend fun getRemoteSettings(myUrl: String , versionName: String) {
       GlobalScope.async {
          try {
                if (isInternetAvailable()) {
                    Log.d("SDK_Env", "URL for remoteSettings json: " + myUrl)
                    val text = URL(myUrl).readText(          )
                    val gson = Gson()
                    this@UpdateViewModel.model = gson.fromJson( text, RemoteSettings::class.java)
                    Log.d("BuildConfig", "version name = " + versionName )

                    val rs : RemoteSettings = this@UpdateViewModel.model!!
                    // update is only raised here and is never cleared for an older or equal
                    // version.
                    if ( compareVersions(rs.appUpdateSettings.version, versionName) > 0 )
                        update = true
                 }
            }
            catch (e:Exception){
                // Network, parse and non-numeric version errors all end here and clear update.
                Log.d("remotesettinugs", "download failed")
              update = false

            }
          done = true
       }.await()
    }

    /**
     * Compares shared parts numerically: 1.10.0 against 1.9.3 compares 10 with 9 and returns a
     * positive value. Extra parts are ignored, so 1.2.1 against 1.2 gives 0.
     */
    fun compareVersions(newVersion: String, currentVersion: String): Int {
        val nv: Array<String> = newVersion.split("\\.".toRegex()).toTypedArray()
        val cv: Array<String> = currentVersion.split("\\.".toRegex()).toTypedArray()
        var comp: Int
        for (i in 0 until Math.min(nv.size, cv.size)) {
            comp = Integer.parseInt(nv[i]).compareTo(Integer.parseInt(cv[i]))
            if (comp != 0)
                return comp
        }
        return 0
    }
}
