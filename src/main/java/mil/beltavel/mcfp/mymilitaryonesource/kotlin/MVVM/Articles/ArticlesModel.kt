/*
 * Holds a single mutable string that starts as a fixed greeting.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles

class ArticlesModel
{
    var value : String = "Hello World"
}
