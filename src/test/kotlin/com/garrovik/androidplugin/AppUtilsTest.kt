/*
 * Checks two AppUtils helpers under Robolectric. The dialog test gives an empty positive label,
 * then checks that the positive button is hidden and that the dialog can't be cancelled. It also
 * checks that a tap on the negative button reaches the listener with BUTTON_NEGATIVE and closes
 * the dialog. The stage test flips IS_PRODUCTION between PROD and TEST.
 */
package com.garrovik.androidplugin

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.garrovik.androidplugin.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

    @Test
    fun alertDialogShowsOnlyTheButtonsGivenTextAndCannotBeCancelled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pressed = ArrayList<Int>()
        AppUtils.showAlertDialog(activity, "Title", "Message", "", "Later", null) { _, which -> pressed += which }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        assertFalse(shadowOf(dialog).isCancelable)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs what the click posted to the main looper before the listener's record and isShowing
        // are read.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(DialogInterface.BUTTON_NEGATIVE), pressed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun stageParamFollowsIsProduction() {
        PluginInterface.IS_PRODUCTION = true
        assertEquals("PROD", AppUtils.getStageParam())
        PluginInterface.IS_PRODUCTION = false
        assertEquals("TEST", AppUtils.getStageParam())
    }
}
