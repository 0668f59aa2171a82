/*
 * Describes the database release named in the remote settings; every field is nullable.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.Update

import java.io.Serializable

data class Database(
    var checksum: Int?,
    var version: String?,
    var largeFiles: ArrayList<String>?,
    var smallFiles: ArrayList<String>?,
    var branchImages: ArrayList<String>?
) : Serializable
