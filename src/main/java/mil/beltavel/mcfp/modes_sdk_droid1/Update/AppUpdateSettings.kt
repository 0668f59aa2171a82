/*
 * Holds the app-update part of the remote settings, which UpdateViewModel parses from JSON.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.Update

import java.io.Serializable
import java.util.Date

data class AppUpdateSettings(
    var version: String,
    var forceUpdate: Boolean,
    var updateMessage: String,
    var forceDate:Date,
    var database: Database
    ): Serializable
