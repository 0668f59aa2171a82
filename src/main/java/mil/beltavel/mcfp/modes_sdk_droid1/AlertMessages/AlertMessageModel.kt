/*
 * Pairs an alert with the date string used to decide whether it is newer.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.AlertMessages

data class AlertMessageModel(
    var lastModifiedDate: String?,
    var message: AlertMessage?
)
