/*
 * Declares a messaging service that inherits all its behavior from FirebaseMessagingService
 * without overriding anything.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService : FirebaseMessagingService()
