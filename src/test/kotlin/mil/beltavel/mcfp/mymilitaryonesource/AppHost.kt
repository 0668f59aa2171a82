package mil.beltavel.mcfp.mymilitaryonesource

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.SplashActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app's host under Robolectric, as a device would be: the stand-in server running, the
 * lifecycle-process provider created, activities started from the intents the app sends.
 */
object AppHost {
    val server: StubServer get() = StubServer.shared

    val app: App get() = ApplicationProvider.getApplicationContext()

    /** Starts the launcher activity, as the launcher does. */
    fun launch(): Activity {
        server
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /**
     * A later start of the app (onboarding done) up to Home, after the foreground article sync
     * has landed (it reloads the app's guide list).
     */
    fun home(): HomeActivity {
        PreferencesUtil.isFirstTimeLaunched = false
        val splash = launch()
        waitUntil { app.token.isNotEmpty() }
        idle(2000)
        return next(splash) as HomeActivity
    }

    /** Starts the activity [from] asked for last, as the system does; null when it asked for none. */
    fun next(from: Activity): Activity? {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: return null
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /**
     * Ends the "process" after a test, as far as the process-wide lifecycle goes: Robolectric
     * stops no activity when a test ends, so the next test's app would start in the foreground.
     */
    fun endProcess() {
        val owner = ProcessLifecycleOwner.get()
        for ((field, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)) {
            ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
        }
        (owner.lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /** The names of the benefits stored as favourites. */
    fun favoriteBenefits() = ModesDb.getBenefitsFavorites()!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }

    /** A finger's tap at the middle of [view], given to the whole window: what lies on top gets it. */
    fun tapAt(view: View) {
        val xy = IntArray(2)
        view.getLocationInWindow(xy)
        val x = xy[0] + view.width / 2f
        val y = xy[1] + view.height / 2f
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        idle()
    }

    /** Lets the main thread run for [millis] of clock time. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs the main thread until [done] holds (background work lands there), at most [seconds]. */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}

/**
 * Robolectric, with the stand-in server (and the Gson its data is made of) left to the JVM's own
 * class loader: one server for every sandbox, as there is one on the network.
 */
class HostTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver").doNotAcquirePackage("com.google.gson").build()
}

/** A test of the app on its host; each test is a fresh install and its own process. */
@RunWith(HostTestRunner::class)
abstract class HostTest {
    @After
    fun endProcess() = AppHost.endProcess()
}
