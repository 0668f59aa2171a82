/*
 * Holds the CONT_ID value that Gson maps to and from JSON.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import com.google.gson.annotations.SerializedName

data class LocationEmailInfo(
    @SerializedName("CONT_ID")
    var CONT_ID: String?)
