@file:JvmName("FilterServiceFragmentKt")

package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import java.io.Serializable

/**
 * Null means no position has been stored yet.
 */
var positionSort : Int? = null
var positionTopic : Int? = null
var positionType : Int? = null

/**
 * Shared file-level state, read by the adapter.
 */
var param = ""
var param2 = ""
var param3: Serializable? = null
var isSelectedPosition:Int? = 0
