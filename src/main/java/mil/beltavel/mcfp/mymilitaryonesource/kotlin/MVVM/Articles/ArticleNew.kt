/*
 * Holds one article or page shown in the detail pager; every field is a mutable nullable string
 * except the favorite flag.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles

data class ArticleNew
    (
    var id: String?,
    var url: String?,
    var image: String?,
    var date: String?,
    var read_time: String?,
    var views: String?,
    var title: String?,
    var content: String?,
    var last_modified: String?,
    var thumbnail: String?,
    var classification: String?,
    var favorite: Boolean,
    var favoriteSet: String?
    )
