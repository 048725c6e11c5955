/*
 * Shows the list of activities for one menu section. newInstance stores the section name in the
 * fragment arguments, and onCreateView reads it back to fill a RecyclerView through
 * MainMenuAdapter with the catalog's activities for that section.
 */
package com.fenreria.francisco.eargym.views.menusViews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.exercise.ActivityCatalog
import com.fenreria.francisco.eargym.R
import com.fenreria.francisco.eargym.adapters.MainMenuAdapter

class MenuListFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.main_menu_fragment_item_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = MainMenuAdapter(
                    context,
                    ActivityCatalog.getActivities(
                        arguments!!.getString("activities_section")!!
                    )
                )
            }
        }
        return view
    }

    companion object {

        @JvmStatic
        fun newInstance(activitiesSection: String): Fragment {
            val args = Bundle()
            args.putString(
                "activities_section",
                activitiesSection
            )
            val fragment = MenuListFragment()
            fragment.arguments = args
            return fragment
        }

    }
}
