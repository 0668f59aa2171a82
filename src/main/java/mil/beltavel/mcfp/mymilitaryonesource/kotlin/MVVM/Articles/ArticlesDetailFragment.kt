package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles

/**
 * Keys for this fragment's arguments, visible only within this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
