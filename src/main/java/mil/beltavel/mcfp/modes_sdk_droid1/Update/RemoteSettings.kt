/*
 * Root object that Gson fills from the remote settings JSON text.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.Update

import java.io.Serializable

class RemoteSettings(
        var appUpdateSettings: AppUpdateSettings
    ): Serializable
