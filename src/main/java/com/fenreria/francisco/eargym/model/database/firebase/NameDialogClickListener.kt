/*
 * Click handler for a name-entry dialog. It rejects names over 16 characters with a toast and
 * leaves the dialog open. Otherwise it stores the name in shared preferences under "UserName",
 * sets it on the score object, and submits that score through FirebaseManager.addScore, with
 * showRanking deciding whether a ranking follows. It closes the dialog only after the submission.
 */
package com.fenreria.francisco.eargym.model.database.firebase

import android.app.Activity
import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R

class NameDialogClickListener(private val editText: EditText,
                              private val activity:Activity,
                              private val sharedPref:SharedPreferences,
                              private val user:CompetitionScore,
                              private val activityId:Int,
                              private val competitionId:String,
                              private val showRanking:Boolean,
                              private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {

        //Checking for name length
        if(editText.text.toString().length > 16) {
            // The toast joins the too-long message and the limit message on two lines.
            var msg = Global.resources.getString(R.string.name_too_long) + "\n"
            msg += Global.resources.getString(R.string.character_limit)
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            return
        }

        val editor = sharedPref.edit()
        editor.putString("UserName", editText.text.toString()) //update user name
        // apply writes asynchronously, so the name is not yet guaranteed on disk when the score is
        // sent.
        editor.apply()
        // The name must be set on user before addScore, which receives this same object.
        user.name = editText.text.toString()

        FirebaseManager.addScore(activity, activityId, competitionId,
            user, showRanking)

        dialog.dismiss()
    }
}
