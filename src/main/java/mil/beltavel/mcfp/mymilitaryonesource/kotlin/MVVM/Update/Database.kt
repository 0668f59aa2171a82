/*
 * Lists a database version with its large and small file names.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Update

import java.io.Serializable

data class Database(var version: String, var largeFiles: ArrayList<String>, var smallFiles: ArrayList<String>) : Serializable {}
