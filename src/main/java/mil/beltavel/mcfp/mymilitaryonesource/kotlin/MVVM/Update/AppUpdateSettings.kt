/*
 * Describes an app update: version, forced flag and date, message shown, and database file lists.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Update

import java.io.Serializable
import java.util.Date

data class AppUpdateSettings (

    public var version: String,
    public var forceUpdate: Boolean,
    public var updateMessage: String,
    public var forceDate: Date,
    public var database: Database
) : Serializable {
}
