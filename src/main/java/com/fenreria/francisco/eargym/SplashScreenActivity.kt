/*
 * Opens TheEarGymActivityView as soon as it is created and then finishes itself, so this activity
 * shows no screen of its own and only hands over.
 */
package com.fenreria.francisco.eargym

import android.content.Intent
import android.os.Bundle
import com.fenreria.francisco.eargym.views.TheEarGymActivityView

class SplashScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        startActivity(Intent(this@SplashScreenActivity, TheEarGymActivityView::class.java))
        finish()                                                                                    //No come back with the back button
    }
}
