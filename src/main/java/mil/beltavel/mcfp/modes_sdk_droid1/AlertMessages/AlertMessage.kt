/*
 * Holds one alert's id, title and body, each nullable, as parsed from JSON.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.AlertMessages

data class AlertMessage(
    var id: String?,
    var title: String?,
    var body: String?
)
