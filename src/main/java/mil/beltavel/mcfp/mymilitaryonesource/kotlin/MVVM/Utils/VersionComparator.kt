package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

/**
 * Orders dotted version strings by their numeric parts: "1.10.0" comes after "1.9.0", and a
 * missing part counts as 0, so "1.2" equals "1.2.0".
 */
class VersionComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val left = a.trim().split(".")
        val right = b.trim().split(".")
        for (i in 0 until maxOf(left.size, right.size)) {
            val l = left.getOrNull(i)?.toIntOrNull() ?: 0
            val r = right.getOrNull(i)?.toIntOrNull() ?: 0
            if (l != r) return l.compareTo(r)
        }
        return 0
    }
}
