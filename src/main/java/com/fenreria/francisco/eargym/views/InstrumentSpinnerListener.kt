/*
 * Sets the current instrument from the instrument spinner through Global.setCurrentInstrument:
 * position 0 selects piano, and every other position selects guitar.
 */
package com.fenreria.francisco.eargym.views

import android.view.View
import android.widget.AdapterView
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global

class InstrumentSpinnerListener: AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        Global.setCurrentInstrument(when (position) {
                    0 -> AppConstants.Companion.Instrument.PIANO
                    else -> AppConstants.Companion.Instrument.GUITAR
                }
        )
    }

    /**
     * Clearing the selection leaves the current instrument unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {
    }

}
