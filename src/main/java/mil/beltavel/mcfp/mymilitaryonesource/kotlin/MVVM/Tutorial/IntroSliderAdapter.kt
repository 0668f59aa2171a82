/*
 * Serves a fixed list of fragment instances to a ViewPager2 by position. Item ids come from each
 * fragment's hashCode, and setFragmentList swaps the list in place and notifies, so a new list
 * shows new pages.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Tutorial

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class IntroSliderAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    private val fragmentList = ArrayList<Fragment>()

    override fun getItemCount(): Int = fragmentList.size

    /**
     * Returns the stored instance rather than building a new one.
     */
    override fun createFragment(position: Int): Fragment = fragmentList[position]

    // Each page is known by its fragment, so a new list shows new pages.
    override fun getItemId(position: Int): Long = fragmentList[position].hashCode().toLong()

    /**
     * Must agree with getItemId so FragmentStateAdapter keeps only the fragments still in the
     * list.
     */
    override fun containsItem(itemId: Long): Boolean = fragmentList.any { it.hashCode().toLong() == itemId }

    fun setFragmentList(list: List<Fragment>) {
        fragmentList.clear()
        fragmentList.addAll(list)
        notifyDataSetChanged()
    }
}
