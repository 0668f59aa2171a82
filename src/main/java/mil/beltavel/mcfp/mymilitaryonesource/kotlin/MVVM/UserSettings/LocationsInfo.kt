/*
 * Gson model wrapping an items array of location email info entries.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import com.google.gson.annotations.SerializedName

data class LocationsInfo (
    @SerializedName("items")
    var items: List<LocationEmailInfo>?,
)
