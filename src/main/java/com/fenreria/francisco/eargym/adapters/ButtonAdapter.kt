/*
 * Turns each ButtonChoice in data into a TextView sized to a GridView cell, for display as a
 * button. getView hands each position to getButtonView. That method reuses convertView when one is
 * given and fills in the name, abbreviated when useNameAbbreviations is set. It then applies the
 * font, padding, a background drawable picked by color and buttonType, and a size taken from the
 * grid's column width. buttonType, isTablet and ft are mutable fields read on every getView call,
 * so changing them takes effect on the next redraw.
 */
package com.fenreria.francisco.eargym.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_GREEN
import com.fenreria.francisco.eargym.AppConstants.Companion.ATTR_COLOR_RED
import com.fenreria.francisco.eargym.AppConstants.Companion.ButtonChoice
import com.fenreria.francisco.eargym.AppConstants.Companion.ButtonType
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.utils.Utilities

/**
 * Allows customisation of the way each button is represented, number and type.
 * Currently, there's different sizes for ButtonType.DEFAULT and for ButtonType.BUBBLE.
 *
 *
 * Apart from the custom size, the button may have different images, colors, etc
 */
class ButtonAdapter (private val mContext: Context, var data: ArrayList<ButtonChoice<String, Int>>) : BaseAdapter() {

    /**
     * Read once at construction; it only changes if this field is reassigned.
     */
    var isTablet: Boolean = Utilities.isTablet ()
    var useNameAbbreviations = true
    var buttonType = ButtonType.DEFAULT
    var ft: Typeface? = Global.font

    override fun getCount(): Int {return data.size}
    override fun getItem(position: Int): Any {return data[position]}
    override fun getItemId(position: Int): Long {return 0}
    /**
     * The !! makes a choice with a null name throw here.
     */
    fun getStringAtPosition(position: Int): String {return data[position].name!!}

	//Allows obtaining of the ButtonView with the right graphics (name and color)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The choice's color drives both the background drawable and the text color; a null color
        // throws on the !!.
        return getButtonView (convertView, parent, position, data[position].color!!)
    }

    /**
     * Only works when the adapter backs a GridView, since any other parent makes the cast throw.
     * For example, a 200px column gives 220px for BUBBLE and 200px for DEFAULT.
     */
    private fun getButtonWidth (parent: ViewGroup): Int {
        return when (buttonType) {
            ButtonType.BUBBLE -> (1.1 * (parent as GridView).columnWidth).toInt ()
            ButtonType.DEFAULT -> (parent as GridView).columnWidth
        }
    }

    /**
     * For a 200px column, BUBBLE is 230px tall (1.15 × 200) and DEFAULT 117px (200 / 1.7 = 117.6,
     * truncated by toInt).
     */
    private fun getButtonHeight (parent: ViewGroup): Int {
        return when (buttonType) {
            ButtonType.BUBBLE -> (1.15 * (parent as GridView).columnWidth).toInt ()
            ButtonType.DEFAULT -> ((parent as GridView).columnWidth / 1.7).toInt ()
        }
    }

    /**
     * Red and green pick the wrong/correct or red/green variant for the current type; any other
     * color value falls back to the neutral drawable.
     */
    private fun getButtonResource (color: Int): Int {
        return when (buttonType) {
            ButtonType.BUBBLE -> {
                when (color) {
                    ATTR_COLOR_RED -> R.drawable.bubble_red
                    ATTR_COLOR_GREEN -> R.drawable.bubble_green
                    else -> R.drawable.bubble_blue
                }
            }
            ButtonType.DEFAULT -> {
                when (color) {
                    ATTR_COLOR_RED -> R.drawable.default_button_wrong
                    ATTR_COLOR_GREEN -> R.drawable.default_button_correct
                    else -> R.drawable.default_button
                }
            }
        }
    }

    private fun setPadding (view: TextView) {
        when (buttonType) {
            ButtonType.DEFAULT -> view.setPadding(4, 0, 4, 0)
            // Bubble buttons get bottom padding of a quarter of the screen dpi, with wider side
            // padding on tablets; for example, 320 dpi gives 80px at the bottom. mContext must be
            // an Activity, or the cast throws.
            ButtonType.BUBBLE -> when {
                isTablet -> {
                    val padding = Utilities.getScreenDpi (mContext as Activity) / 4
                    view.setPadding(30, 0, 30, padding)
                }
                !isTablet -> {
                    val padding = Utilities.getScreenDpi (mContext as Activity) / 4
                    view.setPadding(15, 0, 15, padding)
                }
            }
        }
    }

    /**
     * Must run after the text is set, because the length check reads button.text; tablets always
     * get 21 whatever the length.
     */
    private fun getTextSize (button: TextView): Float {
        return when {
            isTablet -> 21.0f
            button.text.length > 17 -> 15.0f      //Smaller size for large names
            else -> 17.0f
        }
    }

    private fun setTextProperties (view: TextView) {
        view.typeface = ft
        view.isAllCaps = false
        view.gravity = Gravity.CENTER
        view.textSize = getTextSize (view)
    }

    /**
     * @return the TextView
     */
    private fun getButtonView (convertView: View?, parent: ViewGroup, position: Int, color: Int): View {
        // A recycled convertView keeps the previous position's settings, so every property below
        // is assigned again on each call.
        val button = (convertView ?: TextView (mContext)) as TextView

        //If name string needs to be an abbreviation ...
        val name = if (useNameAbbreviations)
            Utilities.getNameAbbreviation (data[position].name!!, mContext)
        else
            data[position].name

        button.stateListAnimator = null
        button.elevation = 20f
        button.text = name
        setTextProperties(button)
        setPadding(button)

        // Set the background and text color for the given color
        button.background = ResourcesCompat.getDrawable(mContext.resources, getButtonResource(color), null)
        button.setTextColor(color)

        //Bold font only for green and red buttons
        if (color == ATTR_COLOR_GREEN || color == ATTR_COLOR_RED) button.setTypeface(ft, Typeface.BOLD)

        // Each button type has its own width and height
        button.layoutParams = AbsListView.LayoutParams (getButtonWidth(parent), getButtonHeight(parent))

        return button
    }

}
