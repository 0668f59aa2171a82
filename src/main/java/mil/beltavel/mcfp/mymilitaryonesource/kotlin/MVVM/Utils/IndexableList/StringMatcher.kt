package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList

/**
 * Matches a list section title against an index letter.
 */
object StringMatcher {
    /** True when [value] starts with [keyword], ignoring case; a null value never matches. */
    fun match(value: String?, keyword: String): Boolean =
        value != null && keyword.isNotEmpty() && value.startsWith(keyword, ignoreCase = true)
}
