/*
 * Shows a fixed set of diagnostic lines (device model and Android release, app name and version,
 * network type, language and resource version) as console-message rows in a RecyclerView backed by
 * LogAdapter. onViewCreated creates the adapter and fills the list the first time. A MessageEvent
 * with code 9 rebuilds the list later. Both paths refill the same messages list in place and hand
 * it to the adapter again.
 */
package com.dradator.shopcore.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.console.LogAdapter
import com.dradator.shopcore.R
import com.dradator.shopcore.manager.LocaleManager
import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.utils.AppInfoUtil

class SysFragment : BaseFragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var logAdapter: LogAdapter
    /**
     * Reused list that fillSystemInfo clears before adding rows, so it holds only the latest
     * snapshot and lines never pile up across refreshes.
     */
    private var messages: ArrayList<ConsoleMessage> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.shop_core_fragment_log, container, false)
        recyclerView = rootView.findViewById(R.id.fl_recycler)
        // The fl_tl view in this log layout is hidden, so only the recycler list is visible.
        rootView.findViewById<View>(R.id.fl_tl).visibility = View.GONE
        return rootView
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Code 9 rebuilds the rows and any other code does nothing here beyond super. logAdapter
        // is assigned in onViewCreated, so this path needs the view to have been created first.
        when (event?.code) {
            9 -> {
                fillSystemInfo()
                logAdapter.setMessages(messages)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logAdapter = LogAdapter(requireContext())
        recyclerView.adapter = logAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        fillSystemInfo()

        // The list is passed after it has been filled, so the adapter starts with the complete set
        // of rows.
        logAdapter.setMessages(this.messages)
    }

    /**
     * Each row is a ConsoleMessage with no source id, line number -1 and level TIP, used only as a
     * display line. With a page entity the list ends with Res-Version then Res-BuildTime, five
     * rows in all. Without one it ends with a single Res-Version taken from the JS version code,
     * four rows in all.
     */
    private fun fillSystemInfo() {
        messages.clear()
        messages.add(
            ConsoleMessage(
                "System:${Build.MODEL},android ${Build.VERSION.RELEASE} ${Build.VERSION.SDK_INT}, " +
                    "${getString(R.string.shop_core_app_name)} ${AppInfoUtil.getVersionName(context)}(${AppInfoUtil.getVersionCode()})",
                null,
                -1,
                ConsoleMessage.MessageLevel.TIP
            )
        )
        messages.add(ConsoleMessage("Network:${AppInfoUtil.getNetworkType()}", null, -1, ConsoleMessage.MessageLevel.TIP))
        messages.add(
            ConsoleMessage(
                "Language:${LocaleManager.getInstance().getLanguage()}",
                null,
                -1,
                ConsoleMessage.MessageLevel.TIP
            )
        )
        // The if branch adds Res-Version itself and yields the Res-BuildTime message as its value,
        // so the single add below keeps those two in order. The else branch yields only the
        // fallback Res-Version.
        val msg =
            if (PagesManager.getInstance().getEntity() != null) {
                messages.add(
                    ConsoleMessage(
                        "Res-Version:${
                            PagesManager.getInstance().getEntity().resVersion
                        }", null, -1, ConsoleMessage.MessageLevel.TIP
                    )
                )
                ConsoleMessage(
                    "Res-BuildTime:${
                        PagesManager.getInstance().getEntity().buildTime
                    }", null, -1, ConsoleMessage.MessageLevel.TIP
                )
            } else ConsoleMessage(
                "Res-Version:${
                    PagesManager.getInstance().getJsVersionCode()
                }", null, -1, ConsoleMessage.MessageLevel.TIP
            )
        messages.add(
            msg
        )
    }
}
