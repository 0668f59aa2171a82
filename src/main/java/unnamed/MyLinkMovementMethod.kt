/*
 * Intercepts link taps in a TextView. On finger-up it maps the touch to a character offset, and if
 * a URLSpan covers it, passes the span's URL to the callback and consumes the event. Every other
 * event goes to LinkMovementMethod.
 */
package unnamed

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Link handling for a TextView: a tap on a link hands the link's URL to [onLinkClick] instead of
 * opening it.
 */
class MyLinkMovementMethod(private val onLinkClick: (String) -> Unit) : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Moves from view to text-layout coordinates by removing padding and adding scroll.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            if (layout != null) {
                val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
                val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
                if (link != null) {
                    onLinkClick(link.url)
                    return true
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
