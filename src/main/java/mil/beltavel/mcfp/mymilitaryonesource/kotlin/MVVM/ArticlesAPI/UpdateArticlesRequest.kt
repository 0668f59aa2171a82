/*
 * Request body that wraps a list of article id and last-modified pairs.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.ArticlesAPI

data class UpdateArticlesRequest(var articles: MutableList<UpdateArticlesRequestItem>?)
