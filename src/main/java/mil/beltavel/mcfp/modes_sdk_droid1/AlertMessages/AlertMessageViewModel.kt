/*
 * Polls a JSON URL for an alert message on a background thread and caches the downloaded text in
 * messages.json under the app's files directory. lookForMessages fetches the JSON and parses it
 * into model. It compares the result with the cached copy through readFile and isNewer, then
 * overwrites the cache with writeFile. When the message is first seen or is newer, it posts
 * showMessage to the main looper, so Observable observers are notified on the main thread.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.AlertMessages

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Observable

class AlertMessageViewModel: Observable() {

    /**
     * Replaced on every successful fetch, even when the message is not newer, so it can differ
     * from what observers were last notified about.
     */
    var model: AlertMessageModel? = null
    /**
     * Passed to observers as the notification argument; only showMessage sets it, always to true.
     */
    var dataLoaded: Boolean
    init{
        dataLoaded = false
    }

    /**
     * Both strings must match the pattern exactly, or LocalDateTime.parse throws. For example, a
     * new date one second later than the saved one returns true, and identical strings return
     * false.
     */
    fun isNewer(savedModelDate: String, newModelDate: String): Boolean {
        var dateFormat = "MM/dd/yyyy HH:mm:ss"
        val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(dateFormat)
        val currentDateTime = LocalDateTime.parse(savedModelDate, dateFormatter)
        val newDateTime = LocalDateTime.parse(newModelDate, dateFormatter)

        if(newDateTime > currentDateTime) return true

        return false
    }

    fun readFile(myApp: Application): AlertMessageModel? {
        try {
            val filename = "messages.json"
            val folder = "files"
            val path = myApp.filesDir
            val directory = File(path, folder)
            // Creates the subfolder if it is absent, so the file path can be resolved.
            directory.mkdirs()
            val file = File(directory, filename)
            return Gson().fromJson(
                FileInputStream(file).bufferedReader(Charsets.UTF_8).use { it.readText() },
                AlertMessageModel::class.java)
        }catch(e:Exception){
            Log.d("Debug", "Do nothing when we puke")
        }
        return null
    }

     /**
      * Replaces the whole file. toByteArray defaults to UTF-8, which matches the charset readFile
      * uses. Errors are logged only, so callers cannot tell that a write failed.
      */
     fun writeFile(json:String, myApp: Application){
         try {
             val filename = "messages.json"
             val folder = "files"
             val path = myApp.filesDir
             val directory = File(path, folder)
             directory.mkdirs()
             val file = File(directory, filename)
             FileOutputStream(file).use {
                 it.write(json.toByteArray())
             }
         }catch(e:Exception){
             Log.d("Debug", "Do nothing when we puke")
         }
    }

    fun fileExists(myApp: Application): Boolean {
        try {
            val filename = "messages.json"
            val folder = "files"
            val path = myApp.filesDir
            val directory = File(path, folder)
            directory.mkdirs()
            val file = File(directory, filename)
            // An exception also yields false, which makes the caller treat the message as
            // first-seen.
            return file.exists()
        }catch(e:Exception){
            Log.d("Debug", "Do nothing when we puke")
        }
        return false
    }

    fun showMessage(){
        dataLoaded = true
        // Observable ignores notifyObservers unless setChanged was called first.
        setChanged()
        notifyObservers(dataLoaded)
    }

    fun lookForMessages(myApp: Application, messageJsonUrl: String, refreshTime: Long){
        // Polls the URL; saves and shows the message when none is saved yet or it is newer than the saved one
        var thread = Thread(object: Runnable{
            override fun run() {
                var firstLoop = true
                // The loop has no exit condition. Thread.sleep sits outside the try below, so an
                // interrupt ends the thread.
                while(true)
                {
                    // The first check waits 1000 ms and later checks wait refreshTime ms. With
                    // 60000, fetches start about 1 s, 61 s and 121 s after the call, plus download
                    // time.
                    if(!firstLoop){
                        Thread.sleep(refreshTime)
                    }else{
                        firstLoop = false
                        Thread.sleep(1000)
                    }


                    try {
                         var json = URL(messageJsonUrl).readBytes().toString(Charsets.UTF_8)
                        val gson = Gson()
                          model = gson.fromJson(json, AlertMessageModel::class.java)

                        // When nothing is cached yet, the message is saved and shown without any
                        // date comparison.
                        if(!fileExists(myApp)){
                            writeFile(json, myApp)
                            model = model
                            Handler(Looper.getMainLooper()).post(java.lang.Runnable{
                                showMessage()
                            })
                        }else{
                            val  saveModel = readFile(myApp)
                            // If either date is null or readFile returned null, the !! operator
                            // throws; the catch below then skips this pass.
                            if(isNewer(saveModel?.lastModifiedDate!!, model?.lastModifiedDate!!)){
                                model = model
                                writeFile(json, myApp)
                                Handler(Looper.getMainLooper()).post(java.lang.Runnable{
                                    showMessage()
                                })
                            }else{
                                print("do nothing")
                            }

                        }

                    }catch(e:Exception){
                        // Any fetch, parse or compare failure is logged, and polling continues on
                        // the next pass.
                        Log.d("AlertMessage", " SDK try - catch error: " + e.toString())
                    }
                    println(" -- thread running looking for messages")
                }
            }
        })
        thread.start()

    }
}
