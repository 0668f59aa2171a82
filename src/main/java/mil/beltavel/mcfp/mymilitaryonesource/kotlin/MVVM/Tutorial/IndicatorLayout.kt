/*
 * Adds one dot view per page in setIndicatorCount and marks the current dot by toggling
 * isSelected.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Tutorial

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import mil.beltavel.mcfp.mymilitaryonesource.R

/**
 * A row of page dots under the tutorial pager; the current page's dot is highlighted.
 */
class IndicatorLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setIndicatorCount(count: Int) {
        removeAllViews()
        // Ten density-independent pixels converted to pixels: at density 2.0 each dot is 20 px,
        // with 10 px on each side.
        val size = (10 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context).apply {
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
                setBackgroundResource(R.drawable.indicator_dot)
            })
        }
    }

    fun selectCurrentPosition(position: Int) {
        // A position outside 0 until childCount leaves every dot unselected.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
