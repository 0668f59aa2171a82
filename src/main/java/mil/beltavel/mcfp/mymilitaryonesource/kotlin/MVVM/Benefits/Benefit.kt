package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

/**
 * One benefit row of the content database; favorite is its stored favourite flag.
 */
data class Benefit(
    var ID: Int? = null,
    var benefit: String? = null,
    var category: String? = null,
    var audience: String? = null,
    var branch: String? = null,
    var shortDescription: String? = null,
    var longDescription: String? = null,
    var buttonText: String? = null,
    var benefitLink: String? = null,
    var favorite: Boolean = false
)
