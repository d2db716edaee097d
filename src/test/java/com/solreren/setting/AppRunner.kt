package com.solreren.setting

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command (mvn -q -Prun test -Dapp.action=... -Dapp.component=pkg/cls -Dapp.keys=DOWN,OK,BACK
 * -Dapp.props=k=v,k2=v2 -Dapp.extras=k=v): boots the app, delivers the intent, presses the keys, prints
 * every visible window's views and, where native graphics runs (x86_64), writes app-screen.png
 * into the build directory (target/ by default).
 */
@RunWith(AppRunner.Runner::class)
class AppRunner {
    class Runner(c: Class<*>) : RobolectricTestRunner(c) {
        companion object {
            init {
                if (System.getProperty("os.arch") in setOf("amd64", "x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }
    }

    private fun prop(name: String) = System.getProperty(name)?.takeIf { it.isNotBlank() }

    /** "a=1,2,b=3" -> {a=1,2, b=3}: a comma starts a new pair only before "key=". */
    private fun pairs(name: String) = prop(name)?.split(Regex(",(?=[^,=]+=)"))
        ?.associate { it.substringBefore('=') to it.substringAfter('=') } ?: emptyMap()

    @Test
    fun run() {
        Harness.boot(pairs("app.props"))
        try {
            Harness.start(prop("app.action") ?: "android.intent.action.MAIN", prop("app.component"), pairs("app.extras"))
            Harness.drain(500)
            prop("app.keys")?.split(',')?.forEach { Harness.press(it.trim()) }
            Harness.drain(1000)
        } finally {
            println(Harness.dump())
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") screenshot()
        }
    }

    private fun screenshot() {
        val dm = Harness.app.resources.displayMetrics
        val bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.BLACK)
        for (root in Harness.windows()) {
            val lp = root.layoutParams as WindowManager.LayoutParams
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val loc = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(loc[0].toFloat(), loc[1].toFloat()); root.draw(canvas); canvas.restore()
        }
        val out = File(File(javaClass.classLoader.getResource("robolectric.properties").toURI()).parentFile.parentFile, "app-screen.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $out")
    }
}
