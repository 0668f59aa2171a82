package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import com.google.gson.annotations.SerializedName

/**
 * One installation service entry near a postal code, as the locations service sends it.
 */
data class LocationByPostalCode(
    @SerializedName("INST_ID") var INST_ID: Int?,
    @SerializedName("SETY_ID") var SETY_ID: Int?,
    @SerializedName("SETY_NAME") var SETY_NAME: String?,
    @SerializedName("ADDR_TYPE") var ADDR_TYPE: String?
)
