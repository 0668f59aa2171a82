/*
 * Gson model for a page of locations, with items and an optional next-page reference.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class LocationsModel (
    @SerializedName("next")
    val next: Pages? = null,

    @SerializedName("items")
    var items: ArrayList<Location>? = null,
)
