/*
 * One article's id and last-modified value, sent inside `UpdateArticlesRequest`.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.ArticlesAPI

data class UpdateArticlesRequestItem(var id: String?, var last_modified: String?)
