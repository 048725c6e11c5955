// A small stand-in for easy-rating-dialog's EasyRatingDialog (easy-rating-dialog is not served).
package com.github.fernandodev.easyratingdialog.library

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Counts launches and, every [LAUNCHES] of them, asks to rate the app on the market, until the
 * user rates it or declines for good.
 */
class EasyRatingDialog(private val context: Context) {

    private val prefs = context.getSharedPreferences("easy_rating_dialog", Context.MODE_PRIVATE)

    /** Counts a launch; call from the activity's onStart. */
    fun onStart() {
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply()
    }

    /** Asks if enough launches went by; call from the activity's onResume. */
    fun onResume() {
        if (prefs.getBoolean("done", false) || prefs.getInt("launches", 0) < LAUNCHES)
            return
        // "Later" needs nothing more: the count starts over.
        prefs.edit().putInt("launches", 0).apply()
        AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you take a moment to rate it?")
                .setPositiveButton("Rate") { _, _ -> done(); rate() }
                .setNeutralButton("Later", null)
                .setNegativeButton("Never") { _, _ -> done() }
                .show()
    }

    private fun done() {
        prefs.edit().putBoolean("done", true).apply()
    }

    private fun rate() {
        val id = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }

    companion object {
        const val LAUNCHES = 5
    }
}
