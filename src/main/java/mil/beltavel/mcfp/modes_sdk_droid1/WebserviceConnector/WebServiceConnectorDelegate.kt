/*
 * Receives either a connector's response body or its error string.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector

interface WebServiceConnectorDelegate{
    fun onSuccess(jsonString: String)
    fun onError(errorString: String)
}
