/*
 * Boots the app the way a launcher would, under Robolectric with native graphics on a 360x640dp
 * xhdpi screen: the manifest's Application, then the launcher activity, then at most one activity
 * that it starts. The shown window is drawn into a PNG file and its visible views are printed as
 * an indented tree. The same test can be run as a plain program through main.
 */
package privilin.com.peipei

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import privilin.com.peipei.server.PeipeiServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start: boots the app under Robolectric as a phone would (the manifest's Application, then the
 * launcher activity) against stubs/server, writes a screenshot where native graphics run, and prints
 * the visible views. Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The server listens at the app's server_url resource before any activity starts.
        PeipeiServer.start(app.getString(R.string.server_url))
        println("application: ${app.javaClass.name}")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher activity: ${intent.component!!.className}")
        // The cast is unchecked because the class name comes from the launch intent at run time.
        val launcher = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
        // Idled so work the launcher posts during start-up, such as starting the next screen, has
        // run before nextStartedActivity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // the launcher may hand on to the next screen, as the splash does
        val next = shadowOf(launcher).nextStartedActivity
        // Only one hand-off is followed; if the second screen starts a third, the second is still
        // the one drawn and printed.
        val shown = if (next == null) launcher else {
            println("started: ${next.component!!.className}")
            Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        }
        // Idled again so the second activity's posted work runs before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val root = shown.window.decorView
        try {
            // Both sizes are raised to at least 1 because createBitmap throws on a zero width or
            // height, as a window that was never laid out would have.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The system property start.screenshot overrides the default path.
            val file = File(System.getProperty("start.screenshot", "target/start/screenshot.png"))
            file.parentFile.mkdirs()
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file (${bitmap.width}x${bitmap.height})")
        } catch (e: Throwable) {
            println("no screenshot here: $e")
        }
        println("visible views:")
        print(root, 1)
    }

    /**
     * Walks the tree depth first, indenting two spaces per level. An invisible view ends the walk
     * for its whole subtree. A visible view is printed only if it has a resource id name or
     * non-empty text, but its children are walked either way.
     */
    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids with no resource entry, such as ids made at run
        // time; the view is then printed without an id.
        val id = if (view.id != View.NO_ID) try { " #" + view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "" } else ""
        val text = if (view is TextView && view.text.isNotEmpty()) " \"${view.text}\"" else ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Run through JUnitCore so the RunWith and Config annotations still apply outside a
            // test build.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 if the test passed and 1 otherwise, after every failure's trace
            // has been printed.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
