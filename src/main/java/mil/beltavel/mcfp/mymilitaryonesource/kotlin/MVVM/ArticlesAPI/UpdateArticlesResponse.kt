/*
 * Wraps a mutable list of UpdateArticleResponseItem entries in one response object.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.ArticlesAPI

class UpdateArticlesResponse (
        var articles: List<UpdateArticleResponseItem>
)
