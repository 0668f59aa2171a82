/*
 * One article's place in a guide: guide id, article id and 0-based position.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

data class GuidesArticles(var id: String?, var articleId: String?, var position: Int?
)
