// Stand-in for Firebase's Kotlin entry point (see README "Stand-ins").
package com.google.firebase.ktx

object Firebase
