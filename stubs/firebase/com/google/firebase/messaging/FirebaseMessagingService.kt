// Stand-in for Firebase Cloud Messaging's service (see README "Stand-ins"): a bound-less service
// that receives no messages here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
