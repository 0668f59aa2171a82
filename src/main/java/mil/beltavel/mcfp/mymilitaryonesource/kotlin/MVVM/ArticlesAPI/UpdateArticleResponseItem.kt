package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.ArticlesAPI

/**
 * One changed article sent back by the articles service. Gson fills the fields by name.
 */
data class UpdateArticleResponseItem(
    var id: String?,
    var title: String?,
    var content: String?,
    var last_modified: String?,
    var image: String?,
    var thumbnail: String?
)
