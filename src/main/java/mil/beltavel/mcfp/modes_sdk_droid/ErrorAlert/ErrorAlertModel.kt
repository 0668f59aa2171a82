/*
 * Declares a data class holding a single nullable error message string.
 */
package mil.beltavel.mcfp.modes_sdk_droid.ErrorAlert

data class ErrorAlertModel(
    var message: String?
)
