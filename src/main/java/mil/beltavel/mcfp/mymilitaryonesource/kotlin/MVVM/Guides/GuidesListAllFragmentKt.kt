package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

/**
 * Argument keys kept in this file. newInstance stores its state under guidesListViewTag.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
