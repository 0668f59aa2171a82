/*
 * Sends one HTTP request per call to the endpoint given at construction and reports the outcome to
 * the delegate. run picks post or get from the endpoint's verb. Each of those stores the payload
 * in postData and starts an AsyncTask, whose doInBackground does the network work off the main
 * thread and returns a string. Failures come back as strings that begin with "false" or
 * "exception", and onPostExecute, on the main thread, uses that prefix to call onError or
 * onSuccess. cookieString, if set before run, is sent as a Cookie header on POST only.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.WebserviceConnector

import android.os.AsyncTask
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import mil.beltavel.mcfp.modes_sdk_droid1.Environments.Endpoint

class WebServiceConnector(endpoint: Endpoint, delegate : WebServiceConnectorDelegate){
    /**
     * Set by post or get just before a task starts, and read later inside that task's
     * doInBackground. POST writes it as the request body and GET appends it to the endpoint URL.
     */
    private var postData: String? = null
    private var delegate: WebServiceConnectorDelegate? = null
    /**
     * An empty value means no Cookie header is sent. Only the POST task reads it.
     */
    var cookieString = ""
    var endpoint: Endpoint? = null

    init {
        this.endpoint = endpoint;
        this.delegate = delegate;
    }

    /**
     * A null endpoint, or a verb other than exactly "POST" or "GET", starts nothing and never
     * calls the delegate. For either verb jsonString must be non-null, or the !! throws here on
     * the caller's thread rather than reaching onError.
     */
    fun run(jsonString: String?) {
        when (endpoint?.verb) {
            "POST" -> {
                post(jsonString!!)
            }
            "GET" -> {
                get(jsonString!!)
            }
        }
    }

    fun post(postData: String) {
        this.postData = postData
        doPostTask().execute()
    }

    fun get(postData: String) {
        this.postData = postData
        doGetTask().execute()
    }

    /**
     * It is an inner class so it can read endpoint, cookieString, postData and delegate from the
     * connector that started it.
     */
    inner class doPostTask : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String {
            try {
                println("doPostTask>>>" + endpoint?.url)
                val url = URL(endpoint?.url)
                val connection = url.openConnection() as HttpURLConnection
                // Comparing to the empty string while ignoring case only tests whether the value
                // is empty.
                if (!cookieString.equals("", ignoreCase = true)) {
                    connection.setRequestProperty("Cookie", cookieString)
                }
                // 45000 ms, which is 45 seconds, for both connecting and reading. A timeout
                // throws, and the catch below turns it into an "exception : ..." result.
                connection.readTimeout = 45000
                connection.connectTimeout = 45000
                connection.requestMethod = "POST"
                connection.doOutput = true
                // A null endpoint or a null headers list throws here, and the catch turns that
                // into an exception string for onError.
                for (header in endpoint!!.headers!!) {
                    connection.setRequestProperty(header.name, header.value)
                }
                val os = connection.outputStream
                // The body is encoded as UTF-8. Closing the writer finishes the body before
                // responseCode waits for the server's reply.
                val writer = BufferedWriter(OutputStreamWriter(connection.getOutputStream(), "UTF-8"))
                writer.write(postData)
                writer.flush()
                writer.close()

                // Only status 200 counts as success. Any other status, for example 404, returns
                // "false : 404", which onPostExecute sends to onError.
                val responseCode = connection.responseCode
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> BufferedReader(InputStreamReader(connection.inputStream)).use { br ->
                        val response = StringBuffer()
                        // readLine strips line endings and the lines are joined with no separator,
                        // so a two-line body "a" and "b" comes back as "ab".
                        var line = br.readLine()
                        while (line != null ) {
                            response.append(line)
                            line = br.readLine()
                        }
                        br.close()
                        println(">>>> Response: $response")
                        connection.disconnect()
                        return response.toString()
                    }
                    else -> return "false : $responseCode"
                }
            } catch (e: Exception) {
                return "exception : " + e.localizedMessage
            }

        }

        override fun onPostExecute(result: String?) {
            // Routing depends only on the text, so a successful body that happens to start with
            // "false" or "exception" also goes to onError.
            if (result == null || result!!.startsWith("false") || result!!.startsWith("exception")) {
                delegate?.onError(result!!)
            } else {
                delegate?.onSuccess(result!!)
            }
        }

        protected fun onProgressUpdate(vararg progress: Int) {

        }
    }

    private fun disableSSLCertificateChecking() {
    }

    /**
     * Differs from the POST task in three ways: the payload goes into the URL, no Cookie header is
     * set, and the connection is cast to HttpsURLConnection. A plain http URL therefore fails the
     * cast, and the catch returns an exception string.
     */
    inner class doGetTask : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String {
            // postData is appended with no separator and no encoding, so the caller must supply
            // any leading "?" or "/" itself.
            val url: String = "${endpoint?.url}$postData"
            println("doGetTask>>>" + url)
            disableSSLCertificateChecking()
            try {
                val url = URL(url)
                val connection = url.openConnection() as HttpsURLConnection
                for (header in endpoint!!.headers!!) {
                    connection.setRequestProperty(header.name, header.value)
                }
                val responseCode = connection.responseCode
                println("responseCode>>>" + responseCode)
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> BufferedReader(InputStreamReader(connection.inputStream)).use { br ->
                        val response = StringBuffer()
                        var line = br.readLine()
                        while (line != null ) {
                            response.append(line)
                            line = br.readLine()
                        }
                        br.close()
                        println(">>>> Response: $response")
                        connection.disconnect()
                        return response.toString()
                    }
                    else -> return "false : $responseCode"
                }
            } catch (e: Exception) {
                return "exception : " + e.localizedMessage
            }

        }

        /**
         * Routes the result to onError or onSuccess by the same prefix rule as the POST task.
         */
        override fun onPostExecute(result: String?) {
            if (result == null || result!!.startsWith("false") || result!!.startsWith("exception")) {
                delegate?.onError(result!!)
            } else {
                delegate?.onSuccess(result!!)
            }
        }

        protected fun onProgressUpdate(vararg progress: Int) {

        }
    }
}
