package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

/**
 * Argument key, private to this file.
 */
private const val ARG_PARAM1 = "param1"
