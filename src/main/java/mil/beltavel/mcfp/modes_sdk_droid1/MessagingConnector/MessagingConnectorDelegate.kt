/*
 * Callback that MessagingConnector calls with each message text it delivers.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.MessagingConnector

interface MessagingConnectorDelegate
{
    fun onMessageReceived(jsonString: String)
}
