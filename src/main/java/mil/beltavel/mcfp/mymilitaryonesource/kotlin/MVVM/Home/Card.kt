package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home

import java.io.Serializable

/**
 * One home card. id is the benefit or guide the card opens; position 1-9 marks a pinned card;
 * url may hold several comma-separated links; recommended is the text "true" or "false".
 */
data class Card(
    var id: Int? = null,
    var position: Int? = null,
    var cardType: String? = null,
    var cardTitle: String? = null,
    var cardContent: String? = null,
    var actionText: String? = null,
    var actionIcon: String? = null,
    var url: String? = null,
    var recommended: String? = null
) : Serializable
