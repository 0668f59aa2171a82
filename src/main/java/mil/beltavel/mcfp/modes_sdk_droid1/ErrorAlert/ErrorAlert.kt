/*
 * Holds one fixed, read-only error message; the constructor sets nothing else.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.ErrorAlert

class ErrorAlert
{
    val message = "My Military OneSource has encountered and Error"

    constructor()
    {

    }
}
