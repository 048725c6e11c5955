/*
 * Builds a Google Sign-In client at construction and shows a modal dialog offering to sign in or
 * cancel. showDialog wires the sign-in button to launch the client's sign-in intent for a result
 * tagged RC_SIGN_IN, so the calling activity receives the outcome in its own result callback.
 */
package com.fenreria.francisco.eargym.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.AppLog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton

@Suppress("DEPRECATION")
class GoogleSignInDialog (context: Context) {

    /**
     * Both are set in init through configureGoogleSignIn, so they are ready before showDialog can
     * run.
     */
    lateinit var mGoogleSignInOptions: GoogleSignInOptions
    lateinit var mGoogleSignInClient: GoogleSignInClient

    init {
        configureGoogleSignIn(context)
    }

    private fun configureGoogleSignIn(context: Context) {
        // Asks for an ID token and the email on top of the default sign-in scopes.
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(context, mGoogleSignInOptions)
    }

    fun showDialog(message : String, activity : Activity) : Dialog {

        val dialog = Dialog(activity)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.google_connect_dialog)

        val account = dialog.findViewById<SignInButton>(R.id.sign_in_button)
        dialog.findViewById<TextView>(R.id.title).text = message

        // Cancel finishes the whole activity rather than only dismissing the dialog.
        dialog.findViewById<TextView>(R.id.cancel).setOnClickListener {
            AppLog.debug("Cancel called")
            activity.finish()
        }

        account.setOnClickListener {
            AppLog.debug("Sign in called")
            val signInIntent = mGoogleSignInClient.signInIntent
            ActivityCompat.startActivityForResult(activity, signInIntent, AppConstants.RC_SIGN_IN, null)
            // Disabled after the first tap so a second sign-in intent is not launched; the dialog
            // stays open and is returned for the caller to dismiss.
            account.isEnabled = false
        }

        // Skips showing on an activity that is already finishing, yet returns the dialog either
        // way.
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                dialog.show()
            }
        }
        return dialog
    }
}
