/*
 * Shows the console messages held by ConsoleMessageStore in a list, with a row of tabs that set
 * the adapter's filter level. onCreateView looks up the views. onViewCreated then builds the tabs,
 * creates the LogAdapter, loads the store's current messages and scrolls to the newest one.
 * Message events with code 7 or 8 reload the whole list from the store, so the adapter must
 * already exist when such an event arrives.
 */
package com.dradator.shopcore.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.console.LogAdapter
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.dradator.shopcore.R
import com.dradator.shopcore.manager.ConsoleMessageStore
import com.dradator.shopcore.model.MessageEvent

class LogFragment: BaseFragment() {

    /**
     * Tab order sets the filter level. The tab at index 0 ("All") passes level 0 to the adapter,
     * and "Error" at index 4 passes 4.
     */
    var tabTitles: Array<String> = arrayOf("All", "Log", "Info", "Warn", "Error")

    lateinit var recyclerView: RecyclerView
    lateinit var tabLayout: TabLayout

    lateinit var logAdapter: LogAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.shop_core_fragment_log, container, false)

        recyclerView = rootView.findViewById(R.id.fl_recycler)
        tabLayout = rootView.findViewById(R.id.fl_tl)

        return rootView
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)

        when(event?.code) {
            7, 8 -> {
                // Replaces the adapter's data with the store's full list instead of appending to
                // it. This relies on logAdapter, which is only assigned in onViewCreated.
                logAdapter.setMessages(ConsoleMessageStore.getInstance().messages)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        tabLayout.setTabTextColors(
            ContextCompat.getColor(requireContext(), R.color.shop_core_text_color_title),
            ContextCompat.getColor(requireContext(), R.color.shop_core_main_color))

        // Tabs are added before the listener is registered. TabLayout automatically selects the
        // first tab added, and this order keeps that selection from reaching onTabSelected while
        // logAdapter is still unassigned.
        tabTitles.forEach {
           tabLayout.addTab(
               tabLayout.newTab().setText(it)
           )
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    logAdapter.setFilterLevel(it.position)
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        logAdapter = LogAdapter(requireContext())
        recyclerView.adapter = logAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        logAdapter.setMessages(ConsoleMessageStore.getInstance().messages)

        // With an empty store the last index would be -1, so scrolling only happens when there is
        // at least one message. With 12 messages it scrolls to index 11.
        if(ConsoleMessageStore.getInstance().messages.size > 0) {
            recyclerView.scrollToPosition(ConsoleMessageStore.getInstance().messages.size - 1)
        }
    }
}
