/*
 * Serializable record of a home card's id, type, title and recommended flag.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home

import java.io.Serializable

data class HomePageCardModel(
    var id: Int?,
    var cardType: String?,
    var cardTitle: String?,
    var recommended: Boolean
) : Serializable
