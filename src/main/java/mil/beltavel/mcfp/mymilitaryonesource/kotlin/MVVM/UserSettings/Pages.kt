/*
 * Holds the JSON "$ref" value; the backslash just escapes Kotlin's dollar sign.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import com.google.gson.annotations.SerializedName

data class Pages (
    @SerializedName("\$ref")
    val ref: String?,
)
