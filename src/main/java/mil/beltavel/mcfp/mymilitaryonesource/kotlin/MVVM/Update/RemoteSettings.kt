/*
 * Wraps the update settings in one serializable root object.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Update

import java.io.Serializable

class RemoteSettings (
    var appUpdateSettings: AppUpdateSettings
    ) : Serializable {
}
