package mil.beltavel.mcfp.mymilitaryonesource

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import java.io.File
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.launch
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test suite): starts the app from its launcher as
 * its host does, with the stand-in server running, lets the splash finish, prints the screen that
 * shows and its visible texts, and saves a picture of it under target/. With -Dstart.later=true
 * the app is started a second time, after onboarding was done on the first start.
 */
@RunWith(HostTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        var screen = splashToNext()
        if (System.getProperty("start.later") == "true") {
            show(screen, "first start")
            // Onboarding, as a person does it: an audience, no installation, a branch.
            screen.findViewById<ListView>(R.id.audienceList).let { it.performItemClick(it, 0, 0) }
            screen.findViewById<Button>(R.id.buttonSkipInstallation).performClick()
            screen.findViewById<ListView>(R.id.branchList).let { it.performItemClick(it, 0, 0) }
            idle()
            screen = next(screen)!!
            show(screen, "after onboarding")
            screen = splashToNext()
        }
        show(screen, if (System.getProperty("start.later") == "true") "later start" else "first start")
    }

    private fun splashToNext(): Activity {
        val splash = launch()
        idle(2500)
        waitUntil(3) { false }
        return next(splash) ?: splash
    }

    private fun show(activity: Activity, label: String) {
        idle()
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        collect(root, texts)
        println("=== $label: ${activity.javaClass.simpleName}")
        texts.forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen-${label.replace(' ', '-')}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.absolutePath}")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
