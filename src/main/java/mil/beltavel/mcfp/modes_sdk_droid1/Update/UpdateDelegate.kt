/*
 * Callbacks the update dialog makes when the user taps Cancel or Update.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.Update

interface UpdateDelegate {
    fun onCancel( myString: String)
    fun onUpdate(myString: String)
}
