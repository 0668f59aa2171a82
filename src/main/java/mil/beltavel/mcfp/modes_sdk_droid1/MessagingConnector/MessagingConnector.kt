/*
 * Holds an endpoint and a delegate. Calling run sends one fixed text message to the delegate five
 * seconds later.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.MessagingConnector

import android.os.Handler

import mil.beltavel.mcfp.modes_sdk_droid1.Environments.Endpoint

class MessagingConnector
{
    var endpoint: Endpoint?
    private var delegate: MessagingConnectorDelegate?
    private var postData: String? = null
    var cookieString: String = ""

    constructor(endpoint: Endpoint, delegate: MessagingConnectorDelegate)
    {
        this.endpoint = endpoint
        this.delegate = delegate
    }

    // Only stores the text; nothing is sent here.
    fun get(postData: String)
    {
        this.postData = postData
    }

    // Each call posts its own callback, so two calls deliver two messages. Handler() needs a
    // Looper on the calling thread.
    fun run(jsonString: String?)
    {
        // Simulate a receiving a message from the SDK
        Handler().postDelayed({
            delegate?.onMessageReceived("Here is a message from the SDK")
        }, 5000)
    }
}
