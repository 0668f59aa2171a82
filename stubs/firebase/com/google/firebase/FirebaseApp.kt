// Stand-in for Firebase (not served for this app here; see README "Stand-ins"): the default app
// keeps the application context that the other stand-ins use.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var defaultApp: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            // One app per process: a new process (a new application context) gets a new one.
            if (defaultApp?.applicationContext !== context.applicationContext) defaultApp = FirebaseApp(context.applicationContext)
            return defaultApp
        }

        @JvmStatic
        fun getInstance(): FirebaseApp =
            defaultApp ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")
    }
}
