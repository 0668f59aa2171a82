package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

/**
 * One guide row of the content database. guideImage names its pictures in files/small-images and
 * files/images-large; favorite is its stored favourite flag.
 */
data class Guide(
    var ID: Int? = null,
    var guide: String? = null,
    var category: String? = null,
    var audience: String? = null,
    var branch: String? = null,
    var guideImage: String? = null,
    var description: String? = null,
    var favorite: Boolean = false
)
