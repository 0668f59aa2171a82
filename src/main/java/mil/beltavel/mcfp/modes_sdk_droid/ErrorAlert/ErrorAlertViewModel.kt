/*
 * Declares a class that has no fields, methods or constructor parameters.
 */
package mil.beltavel.mcfp.modes_sdk_droid.ErrorAlert

class ErrorAlertViewModel {
}
