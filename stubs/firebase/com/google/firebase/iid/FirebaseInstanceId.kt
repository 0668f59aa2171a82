// Stand-in for Firebase Instance ID (it needs Google Play services to issue a token; see README
// "Stand-ins"): the token is made on the device once, kept in its preferences, and handed out
// through a task that completes on the main thread, as on a device.
package com.google.firebase.iid

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class InstanceIdResult(val token: String)

class FirebaseInstanceId private constructor(private val context: Context) {

    fun getInstanceId(): Task<InstanceIdResult> {
        val task = Task<InstanceIdResult>()
        Handler(Looper.getMainLooper()).post {
            try {
                val prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE)
                val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
                    prefs.edit().putString("id", it).apply()
                }
                task.complete(InstanceIdResult("$id:APA91b" + UUID.nameUUIDFromBytes(id.toByteArray())), null)
            } catch (e: Exception) {
                task.complete(null, e)
            }
        }
        return task
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = FirebaseInstanceId(FirebaseApp.getInstance().applicationContext)
    }
}
