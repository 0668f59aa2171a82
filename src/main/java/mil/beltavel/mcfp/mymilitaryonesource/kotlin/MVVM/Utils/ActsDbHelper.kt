/*
 * Opens a read-only SQLite database that ships prebuilt in the assets "databases" folder and is
 * copied into the app's database path. A private SharedPreferences file, keyed by the database
 * name, records which DATABASE_VERSION is installed. getReadableDatabase compares that record and
 * the file's presence, then copies the asset again under a lock when needed. getWritableDatabase
 * always throws, and onCreate and onUpgrade do nothing because all data comes from the asset.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.io.File
import java.io.FileOutputStream

class ActsDbHelper(val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    private val preferences: SharedPreferences

    init {
        preferences = context.getSharedPreferences(context.packageName + ".database_versions", Context.MODE_PRIVATE)
    }

    @Throws(RuntimeException::class)
    private fun installedDatabaseIsOutdated(): Boolean {
        // The default of 0 means a fresh install never matches version 2, so it counts as outdated
        // until a copy finishes and records the version.
        return preferences.getInt(DATABASE_NAME, 0) != DATABASE_VERSION
    }

    @Throws(RuntimeException::class)
    private fun writeDatabaseVersionInPreferences() {
        val editor = preferences.edit()
        editor.putInt(DATABASE_NAME, DATABASE_VERSION)
        editor.apply()
    }

    @Throws(RuntimeException::class)
    fun installDatabaseFromAssets() {
        context.deleteDatabase(DATABASE_NAME)
        // The asset is opened outside the try block, so a missing asset's exception propagates
        // without the RuntimeException wrapper.
        val inputStream = context.assets.open("$ASSETS_PATH/$DATABASE_NAME")
        try {
            // Opening and closing creates the databases directory and an empty file, so the
            // FileOutputStream below has a path to overwrite.
            val db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null)
            if (db.isOpen) {
                db.close()
            }
            val outputFile = File(context.getDatabasePath(DATABASE_NAME).path)

            val fout = FileOutputStream(outputFile)
            val buffer = ByteArray(1024) // or other buffer size
            var read: Int = 0
            // read returns -1 at end of stream, and the loop copies the asset in 1024-byte chunks
            // until then.
            while ((inputStream.read(buffer).also { read = it }) > 0) {
                fout.write(buffer, 0, read)
                Log.d("#DB", "writing>>")
            }
            inputStream.close()
            fout.flush()
            fout.close()
        } catch (e: Throwable) {
            throw RuntimeException("The " + DATABASE_NAME + " database couldn't be installed.", e)
        }
    }

    /**
     * Synchronized so that two threads opening the database at once do not both copy it. The
     * outdated check is repeated inside the lock.
     */
    @Synchronized
    @Throws(RuntimeException::class)
    private fun installOrUpdateIfNecessary() {
        if (this.installedDatabaseIsOutdated()) {
            context.deleteDatabase(DATABASE_NAME)
            this.installDatabaseFromAssets()
            // The version is recorded only after a successful copy, so a failed install is retried
            // on the next open.
            this.writeDatabaseVersionInPreferences()
        }
    }

    override fun getWritableDatabase(): SQLiteDatabase {
        throw RuntimeException("The " + DATABASE_NAME + " database is not writable.")
    }

    override fun getReadableDatabase(): SQLiteDatabase {
        // The install check runs when the database file is missing or its version is outdated.
        if (!File(context.getDatabasePath(DATABASE_NAME).path).exists() || this.installedDatabaseIsOutdated()) {
            this.installOrUpdateIfNecessary()
        }
        super.getReadableDatabase()
        return super.getReadableDatabase()
    }

    override fun onCreate(db: SQLiteDatabase) {
        // DO NOTHING - pre-filled database is delivered via assets folder.
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // DO NOTHING - pre-filled database is delivered via assets folder.
    }

    companion object {
        /**
         * Changing this value makes every install whose stored version differs replace its
         * database from the asset on the next read.
         */
        const val DATABASE_VERSION = 2

        const val ASSETS_PATH = "databases"

        const val DATABASE_NAME = "modes.sqlite3"
    }
}
