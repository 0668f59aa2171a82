/*
 * Replaces the app's modes.sqlite3 database with either a bundled asset copy or a downloaded copy.
 * It also downloads single files into the app's private files directory. Before swapping the
 * database file, both database paths read the guide, benefit and article favorites through ModesDb
 * into the three list fields. After the swap, they attach a freshly opened ActsDbHelper to
 * ModesDb.helper. The two endpoint URLs are resolved while the object is constructed. Downloads
 * are streamed in 512-byte chunks, and local targets go through fileInFilesDir, which confines
 * them to the files directory.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.FileUpdater

import android.content.Context
import android.database.Cursor
import android.util.Log

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.net.URLConnection

import mil.beltavel.mcfp.modes_sdk_droid1.Environments.Endpoint
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites.FavoriteItem
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ActsDbHelper
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

class FileUpdater {

    /**
     * Filled only by copyNewDbFromBundle or copyNewDb; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var guiedesFavoritesList: MutableList<FavoriteItem>
    lateinit var benefitsFavoritesList: MutableList<FavoriteItem>
    lateinit var articlesFavoritesList: MutableList<FavoriteItem>

    val sdkEnvironmentViewModel = App.applicationContext().sdkEnvironmentViewModel
    /**
     * The `!!` on this line and the next make construction throw a NullPointerException when the
     * view model or the "fileUpdaterNewDBURL" endpoint is null.
     */
    val fileUpdaterNewDBURLEndpoint : Endpoint? = sdkEnvironmentViewModel!!.getEndpoint("fileUpdaterNewDBURL", null)
    val newDbPath = fileUpdaterNewDBURLEndpoint!!.url

    //Base url of the files fetched by copyFile
    val fileUpdaterRootURLEndpoint : Endpoint? = sdkEnvironmentViewModel!!.getEndpoint("fileUpdaterRootURL", null)
    val rootPath = fileUpdaterRootURLEndpoint!!.url

    /**
     * Marks every stored favorite in the database now behind ModesDb. Guides and benefits are
     * matched by ID and articles by name. Any exception, such as a null ID or an unset list, is
     * swallowed and stops the remaining loops.
     */
    fun sychFavs(): Unit {
        try {

            for (favoriteItem in this.benefitsFavoritesList) {
                ModesDb.setBenefitsFavorite(true,favoriteItem.ID!!)
            }

            for (favoriteItem in this.guiedesFavoritesList) {
                ModesDb.setGuideFavorite(true, favoriteItem.ID!!)
            }

            for (favoriteItem in this.articlesFavoritesList) {
                ModesDb.setArticleFavorite(true, favoriteItem.name!!)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * The favorites must be read here, while ModesDb still points at the old database, because the
     * file is deleted and rebuilt below. After the asset install, a new helper is attached and
     * sychFavs writes the saved favorites into the new file. Returns true unless something throws.
     */
    @Throws(IOException::class)
    fun copyNewDbFromBundle(): Boolean {
//        Loop through cursor of guide favorites and store them in guiedesFavoritesList
        val guidesFavoritesCursor: Cursor? = ModesDb.getGuideFavorites()
        guiedesFavoritesList = mutableListOf()
        // Guide and benefit cursors are assumed non-null through `!!`; only the article cursor is
        // allowed to be null.
        while (guidesFavoritesCursor!!.moveToNext()) {
            val favoritesItem = FavoriteItem(null, null, null)
            // Guides and benefits use columns "ID" plus a name column, while articles use
            // lowercase "id" and "title".
            favoritesItem.ID = guidesFavoritesCursor!!.getInt(guidesFavoritesCursor!!.getColumnIndex("ID"))
            favoritesItem.name = guidesFavoritesCursor!!.getString(guidesFavoritesCursor!!.getColumnIndex("Guide"))
            favoritesItem.type = "GUIDE"
            guiedesFavoritesList.add(favoritesItem)
        }
        guidesFavoritesCursor.close()

//        Loop through cursor of benefits favorites and store them in benefitsFavoritesList
        val benefitsFavoritesCursor: Cursor? = ModesDb.getBenefitsFavorites()
        benefitsFavoritesList = mutableListOf()
        while (benefitsFavoritesCursor!!.moveToNext()) {
            val favoritesItem = FavoriteItem(null, null, null)
            favoritesItem.ID = benefitsFavoritesCursor!!.getInt(benefitsFavoritesCursor!!.getColumnIndex("ID"))
            favoritesItem.name = benefitsFavoritesCursor!!.getString(benefitsFavoritesCursor!!.getColumnIndex("Benefit"))
            favoritesItem.type = "BENEFIT"
            benefitsFavoritesList.add(favoritesItem)
        }
        benefitsFavoritesCursor.close()

//        Loop through cursor of articles favorites and store them in articlesFavoritesList
        val articlesFavoritesCursor: Cursor? = ModesDb.getArticleFavorites()
        articlesFavoritesList = mutableListOf()
        if (articlesFavoritesCursor != null) {
            while (articlesFavoritesCursor.moveToNext()) {
                val favoritesItem = FavoriteItem(null, null, null)
                favoritesItem.ID = articlesFavoritesCursor.getInt(articlesFavoritesCursor.getColumnIndex("id"))
                favoritesItem.name = articlesFavoritesCursor.getString(articlesFavoritesCursor.getColumnIndex("title"))
                favoritesItem.type = "ARTICLE"
                articlesFavoritesList.add(favoritesItem)
            }
            articlesFavoritesCursor.close()
        }

        // Must match the name used by installDatabaseFromAssets, which overwrites this same file.
        val fileName = "modes.sqlite3"

        val target = File(App.applicationContext().getDatabasePath(fileName).getPath())

        //this will delete it:
        if (target.exists()) {
            target.delete()
        }

        //here check db exist or not
        val myDatabase = App.applicationContext().openOrCreateDatabase(fileName, Context.MODE_PRIVATE, null)

        //here check db open or not
        if (myDatabase.isOpen() == true) {
            myDatabase.close()
        }

        // Deletes the database again and fills it with the asset bytes.
        this.installDatabaseFromAssets()

        // getReadableDatabase forces the helper to open the new file before ModesDb uses it. The
        // helper must be assigned before sychFavs, or the favorites would go to the old
        // connection.
        val helper = ActsDbHelper(App.applicationContext())
        helper.getReadableDatabase()
        ModesDb.helper = helper

        this.sychFavs()

        return true
    }

    /**
     * Deletes the existing database, creates an empty one, and then overwrites it byte for byte
     * from the asset. Opening the asset happens outside the try, so a missing asset surfaces as a
     * plain IOException. Failures during the copy are rethrown as a RuntimeException that carries
     * the cause.
     */
    @Throws(IOException::class)
    fun installDatabaseFromAssets() {
        val fileName = "modes.sqlite3"
        //Path of the bundled db in the assets
        val dbPath = "databases/modes.sqlite3"

        App.applicationContext().deleteDatabase(fileName)

        //Open your local db as the input stream
        val myInput = App.applicationContext().getAssets().open(dbPath)

        try {

            //here check db exist or not
            val myDatabase = App.applicationContext().openOrCreateDatabase(fileName, Context.MODE_PRIVATE, null)

            //here check db open or not
            if (myDatabase.isOpen() == true) {
                myDatabase.close()
            }


            //Open the empty db as the output stream
            val f = File(App.applicationContext().getDatabasePath(fileName).getPath())

            // outputStream() truncates the empty database just created, so the file ends up
            // holding exactly the asset bytes.
            val myOutput = f.outputStream()

            //transfer bytes from the inputfile to the outputfile
            val buffer = ByteArray(1024)

            var length: Int = 0
            // read returns -1 at the end of the stream, which ends the loop. The debug log fires
            // once per chunk of up to 1024 bytes, so a 2 MB asset logs about 2000 lines.
            while (myInput.read(buffer).also { length = it } > 0) {
                myOutput.write(buffer, 0, length)
                Log.d("#DB", "writing>>")
            }

            //Close the streams
            myInput.close()
            myOutput.flush()
            myOutput.close()
        } catch (e: Throwable) {
            throw java.lang.RuntimeException("The " + fileName + " database couldn't be installed.", e)
        }
    }

    /**
     * Downloads the database from newDbPath into modes-new.sqlite3 and snapshots the favorites
     * from the current database. It then copies the download over modes.sqlite3 and reattaches
     * ModesDb. If the new file fails checkForValidDb, it reinstalls through the helper and
     * attaches a second helper. Any Exception returns false, and steps already done are not
     * undone.
     */
    fun copyNewDb(): Boolean {

        try {
            Log.d("env", "newDBPath: $newDbPath")
            val url = URL(newDbPath)

            val conn: URLConnection = url.openConnection()
            conn.connect()

            val lenghtOfFile: Int = conn.getContentLength()

            // The body is read from url.openStream() and not from conn.
            val input = BufferedInputStream(url.openStream(), 512)

            val myOutput = File(App.applicationContext().getDatabasePath("modes-new.sqlite3").getPath())

            // Removing any earlier download makes createNewFile below start from an empty file.
            myOutput.delete()

            if (!myOutput.exists()) {
                myOutput.createNewFile()
            }

            val output = FileOutputStream(myOutput)

            var data = ByteArray(512)
            // Writes only count bytes per read, because the last chunk is usually short: a
            // 1300-byte body reads 512, 512 and 276, and then -1 ends the loop.
            var count = input.read(data)

            while (true)
            {
                if (count == -1) {
                    break
                }

                output!!.write(data, 0, count)

                count = input.read(data)
            }

            output.flush()
            output.close()
            input.close()

//        Loop through cursor of guide favorites and store them in guiedesFavoritesList
            val guidesFavoritesCursor: Cursor? = ModesDb.getGuideFavorites()
            guiedesFavoritesList = mutableListOf()
            if (guidesFavoritesCursor != null) {
                while (guidesFavoritesCursor.moveToNext()) {
                    val favoritesItem = FavoriteItem(null, null, null)
                    favoritesItem.ID = guidesFavoritesCursor.getInt(
                            guidesFavoritesCursor.getColumnIndex("ID")
                    )
                    favoritesItem.name =
                            guidesFavoritesCursor.getString(
                                    guidesFavoritesCursor.getColumnIndex("Guide")
                            )
                    favoritesItem.type = "GUIDE"
                    guiedesFavoritesList.add(favoritesItem)
                }
                guidesFavoritesCursor.close()
            }

//        Loop through cursor of benefits favorites and store them in benefitsFavoritesList
            val benefitsFavoritesCursor: Cursor? = ModesDb.getBenefitsFavorites()
            benefitsFavoritesList = mutableListOf()
            if (benefitsFavoritesCursor != null) {
                while (benefitsFavoritesCursor.moveToNext()) {
                    val favoritesItem = FavoriteItem(null, null, null)
                    favoritesItem.ID = benefitsFavoritesCursor.getInt(
                            benefitsFavoritesCursor.getColumnIndex("ID")
                    )
                    favoritesItem.name =
                            benefitsFavoritesCursor.getString(
                                    benefitsFavoritesCursor.getColumnIndex("Benefit")
                            )
                    favoritesItem.type = "BENEFIT"
                    benefitsFavoritesList.add(favoritesItem)
                }
                benefitsFavoritesCursor.close()
            }

//        Loop through cursor of articles favorites and store them in articlesFavoritesList
            val articlesFavoritesCursor: Cursor? = ModesDb.getArticleFavorites()
            articlesFavoritesList = mutableListOf()
            if (articlesFavoritesCursor != null) {
                while (articlesFavoritesCursor.moveToNext()) {
                    val favoritesItem = FavoriteItem(null, null, null)
                    favoritesItem.ID = articlesFavoritesCursor.getInt(
                            articlesFavoritesCursor.getColumnIndex("id")
                    )
                    favoritesItem.name =
                            articlesFavoritesCursor.getString(
                                    articlesFavoritesCursor.getColumnIndex("title")
                            )
                    favoritesItem.type = "ARTICLE"
                    articlesFavoritesList.add(favoritesItem)
                }
                articlesFavoritesCursor.close()
            }

            val newDB = File(App.applicationContext().getDatabasePath("modes.sqlite3").getPath())

            if (newDB.exists()) {
                newDB.delete()
            }

            // The overwrite flag replaces modes.sqlite3. The downloaded modes-new.sqlite3 is left
            // in place.
            myOutput.copyTo(newDB, true)

            val helper = ActsDbHelper(App.applicationContext())
            helper.getReadableDatabase()

            ModesDb.helper = helper

            // Fall back to the bundled db when the downloaded one is not valid
            if (!ModesDb.checkForValidDb()) {
                helper.installDatabaseFromAssets()
                val dbHelper = ActsDbHelper(App.applicationContext())
                dbHelper.getReadableDatabase()
                ModesDb.helper = dbHelper
            }

            //        Notify the app handler
            App.applicationContext().handler.sendEmptyMessage(100)

            return true
        } catch (e: Exception) {
            return false
        }
    }

    fun copyFileFromUrl(folder: String, urlString: String): Boolean {
        // The file being written, removed again when the download fails so a later call retries it
        var partialFile: File? = null
        try {
            // Get index of file url
            val startIndex: Int = urlString.lastIndexOf('/') + 1

            val fileName: String = urlString.substring(startIndex)
            val myFile: File = fileInFilesDir("$folder/$fileName")

//            Is file in directory already
            if (!myFile.exists()) {
                // createNewFile needs the folder to exist; otherwise it throws, partialFile is
                // still null, and false is returned with nothing deleted.
                myFile.createNewFile()
                partialFile = myFile

                Log.d("env", "rootPath: $rootPath")

                // Only spaces are percent-encoded; other characters are passed to URL as they are.
                val urlToUse = urlString.replace(" ", "%20")
                val url = URL(urlToUse)

                val conn: URLConnection = url.openConnection()
                conn.connect()

                val lenghtOfFile: Int = conn.getContentLength()

                val input = BufferedInputStream(url.openStream(), 512)

                val myOutput: File = fileInFilesDir("$folder/$fileName")

                val output = FileOutputStream(myOutput)


                var data = ByteArray(512)
                var count = input.read(data)

                while (true)
                {
                    if (count == -1) {
                        break
                    }

                    output!!.write(data, 0, count)

                    count = input.read(data)
                }

                output.flush()
                output.close()
                input.close()
                // Clearing the marker keeps the finished file; only a download that throws midway
                // gets deleted.
                partialFile = null
            }
            return true
        } catch (e: Exception) {
            partialFile?.delete()
            return false
        }
    }

    fun copyFile(folder: String, fileName: String): Boolean {
        try {
            val fileToCopy = "$rootPath$folder/$fileName"
            Log.d("env", "rootPath: $rootPath")

            val urlToUse = fileToCopy.replace(" ", "%20")
            val url = URL(urlToUse)

            val conn: URLConnection = url.openConnection()
            conn.connect()

            val lenghtOfFile: Int = conn.getContentLength()

            val input = BufferedInputStream(url.openStream(), 512)

            val myOutput = fileInFilesDir("$folder/$fileName")

            if (!myOutput.exists()) {
                myOutput.createNewFile()
            }

            // The local file is opened only after the input stream, so a connection failure leaves
            // an existing local copy untouched.
            val output = FileOutputStream(myOutput)

            var data = ByteArray(512)
            var count = input.read(data)

            while (true)
            {
                if (count == -1) {
                    break
                }

                output!!.write(data, 0, count)

                count = input.read(data)
            }

            output.flush()
            output.close()
            input.close()

            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Resolves relativePath under filesDir and throws IOException unless the canonical result lies
     * strictly inside it. Canonicalisation resolves ".." and symlinks, so "docs/../../x" is
     * rejected. An empty path resolves to filesDir itself, which lacks the trailing separator and
     * is also rejected. The file is not created or checked for existence here.
     */
    @Throws(IOException::class)
    private fun fileInFilesDir(relativePath: String): File {
        val baseDir = App.applicationContext().getFilesDir()
        val file = File(baseDir.getAbsolutePath(), relativePath)
        val basePath = baseDir.getCanonicalPath()
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw IOException("Path outside files directory: $relativePath")
        }
        return file
    }

}
