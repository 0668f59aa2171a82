// Stand-in for Firebase Cloud Messaging's service (see README "Stand-ins"): a bound-less service
// whose message callbacks do nothing unless a subclass overrides them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}
}
