/*
 * Test helpers that every plug-in test shares. open sets the server's gateway type, starts the
 * payment from a bare host activity and builds the plug-in activity from the Intent that
 * startPayment fired. settle then runs the main looper until replies that arrive on network
 * threads have been shown. answering changes how the MockWebServer replies for the length of one
 * block.
 */
package com.garrovik.androidplugin

import android.app.Activity
import android.os.Looper
import android.view.View
import com.garrovik.androidplugin.activity.AnevaAndroidPluginActivity
import android.widget.ImageView
import com.garrovik.androidplugin.stubs.GameServerStandIn
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Plays the game for the tests: one server stand-in for all, since ApiClient keeps its first base URL. */
object PluginRun {
    val server = GameServerStandIn()
    val baseUrl = server.start()

    fun open(pgType: Int, amount: Double = 5.0, callback: PluginInterface.PluginCallback? = null): ActivityController<AnevaAndroidPluginActivity> {
        server.pgType = pgType
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        PluginInterface.startPayment(game, baseUrl, "x-api-token", "user-api-token", false, amount, callback)
        // nextStartedActivity is the Intent that startPayment passed to startActivity, and setup
        // takes the activity through create to resume.
        return Robolectric.buildActivity(AnevaAndroidPluginActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    /** Runs the main looper until the replies have arrived and the screen shows what [until] waits for. */
    fun settle(activity: Activity, until: () -> Boolean = { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }) {
        // 500 rounds with a 10 ms sleep give the screen about five seconds before the test fails.
        repeat(500) {
            // idle only runs what is already queued, so the sleep gives network threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
        fail("The screen did not settle")
    }

    /** Runs [block] while [reply] answers the requests it takes; the stand-in answers the rest. */
    fun <T> answering(reply: (RecordedRequest) -> MockResponse?, block: () -> T): T {
        server.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = reply(request) ?: server.dispatch(request)
        }
        try {
            return block()
        } finally {
            // Restored in finally, so a failing block doesn't leave this dispatcher for the next
            // test.
            server.server.dispatcher = server
        }
    }

    fun iconOf(activity: Activity) = shadowOf(activity.findViewById<ImageView>(R.id.ivPayment).drawable).createdFromResId

    fun text(activity: Activity, id: Int) = activity.findViewById<android.widget.TextView>(id).text.toString()

    fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
}
