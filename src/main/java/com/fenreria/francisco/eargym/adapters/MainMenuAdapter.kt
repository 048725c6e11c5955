/*
 * Binds each ActivityInfo to a menu card showing a title, a description, a premium or free label,
 * and an icon loaded with Glide. Each bound view carries its ActivityInfo as its tag, and one
 * shared click listener reads that tag to build an Intent. Items without menuLink open
 * activityLink directly, passing their array id. Items with a menuLink open that menu screen and
 * pass the activity link, array id, image id and header text id along, so the next screen can
 * continue the chain.
 */
package com.fenreria.francisco.eargym.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.exercise.ActivityCatalog
import com.fenreria.francisco.eargym.AppConstants
import com.fenreria.francisco.eargym.Global
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.ViewIds
import com.bumptech.glide.Glide

/**
 * [RecyclerView.Adapter] that displays a list of [ActivityCatalog.ActivityInfo].
 */
class MainMenuAdapter (var context: Context, private val mValues: List<ActivityCatalog.ActivityInfo>) : RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder>() {

    /**
     * Shared by all rows, it relies on onBindViewHolder having set the tag; otherwise the cast
     * fails.
     */
    private val mOnClickListener = View.OnClickListener { view ->
        val activityInfo = view.tag as ActivityCatalog.ActivityInfo
        val intent: Intent
        val stringId: Int
        val key: String

        //We first check if we must jump to another menu or not ...
        if (activityInfo.menuLink == null) {
            // setClassName takes the class name as a string, so a wrong activityLink only fails
            // when startActivity runs.
            intent = Intent().setClassName (view.context, activityInfo.activityLink)
            intent.putExtra(AppConstants.ATTR_ACTIVITY_TYPE, activityInfo.activityId)
            key = AppConstants.ATTR_ARRAY_ID
            stringId = activityInfo.menuArrayId
        } else {
            intent = Intent().setClassName (view.context, activityInfo.menuLink!!)
            intent.putExtra(AppConstants.ATTR_ACTIVITY_TYPE, activityInfo.activityId)
            intent.putExtra(AppConstants.ATTR_ACTIVITY_LINK, activityInfo.activityLink)
            intent.putExtra(AppConstants.ATTR_ARRAY_ID, activityInfo.menuArrayId)
            intent.putExtra(AppConstants.ATTR_IMAGE_ID, activityInfo.menuImageId)
            key = AppConstants.ATTR_MENU_HEADER_TEXT_ID
            stringId = activityInfo.menuTextId
        }

        //Either the array id or the header text id, depending on the target
        intent.putExtra(key, stringId)
        view.context.startActivity(intent)
    }


    fun getItem(position: Int): ActivityCatalog.ActivityInfo {
        return mValues[position]
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onBindViewHolder(holder: MainMenuViewHolder, i: Int) {

        val item = mValues[i]
        holder.titleTextView.text = item.title
        holder.descriptionTextView.text = item.description
        // The text color is set inside each branch as a side effect before the label string is
        // returned, so a recycled holder always gets both its color and its text reset.
        holder.premiumInfo.text = if (ActivityCatalog.isPremiumActivity(item.activityId)) {
            holder.premiumInfo.setTextColor(Color.parseColor("#b29700"))
            Global.resources.getString(R.string.premium)
        } else {
            holder.premiumInfo.setTextColor(Color.parseColor("#81c639"))
            Global.resources.getString(R.string.free)
        }
        Glide.with(context).load(item.iconId).into(holder.iconImageView)

        // Tag and listener are assigned again on every bind, so a recycled view opens its current
        // item and not the one it showed before.
        with(holder.mView) {
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuViewHolder {
        val view  = LayoutInflater.from(parent.context).inflate (R.layout.main_menu_fragment_item, parent, false)
        return MainMenuViewHolder (view)
    }

    inner class MainMenuViewHolder (val mView: View)
        : RecyclerView.ViewHolder(mView) {

        /**
         * Each view is looked up once per holder and reused across binds.
         */
        val titleTextView: TextView = mView.findViewById(ViewIds.title)
        val descriptionTextView: TextView = mView.findViewById(ViewIds.description)
        val iconImageView: ImageView = mView.findViewById(ViewIds.icon)
        val premiumInfo: TextView = mView.findViewById(ViewIds.premium_info)

        override fun toString(): String {
            return super.toString() + " '" + titleTextView.text + "'"
        }
    }

}
