/*
 * Shows a debug console as a dialog pinned to the bottom of the screen, full width and 80% of the
 * screen high, with three tabs over a ViewPager whose pages are LogFragment, DebugFragment and
 * SysFragment. onCreate sets the style before the dialog exists, onCreateDialog sizes its window,
 * onCreateView binds the views and onViewCreated builds the tabs and pages. The clear button
 * empties the shared console message store and the hide button dismisses the dialog.
 */
package com.dradator.shopcore.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.console.FragmentPageAdapter
import com.google.android.material.tabs.TabLayout
import com.dradator.shopcore.R
import com.dradator.shopcore.manager.ConsoleMessageStore
import com.dradator.shopcore.utils.AppInfoUtil

class DebugDialog : BaseDialogFragment() {
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var clearTv: TextView
    lateinit var hideTv: TextView
    /**
     * Titles pair with pages by index, so this order must match the order fragments are added in
     * onViewCreated.
     */
    var tabTitles = arrayOf("日志", "面板", "系统")
    val fragments = ArrayList<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.shop_core_dialog_debug, container, false)
        viewPager = view.findViewById(R.id.dd_vp)
        tabLayout = view.findViewById(R.id.dd_tl)
        clearTv = view.findViewById(R.id.dd_clear)
        hideTv = view.findViewById(R.id.dd_hide)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout.setTabTextColors(
            ContextCompat.getColor(requireContext(), R.color.shop_core_text_color_title),
            ContextCompat.getColor(requireContext(), R.color.shop_core_main_color)
        )
        tabTitles.forEach {
            tabLayout.addTab(tabLayout.newTab().setText(it))
        }

        fragments.add(LogFragment())
        fragments.add(DebugFragment())
        fragments.add(SysFragment())
        // The child fragment manager ties the pages to this dialog rather than to the host
        // activity.
        val fragmentPageAdapter = FragmentPageAdapter(childFragmentManager, fragments)
        fragmentPageAdapter.setTitles(tabTitles.toMutableList())
        viewPager.adapter = fragmentPageAdapter
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still built ahead
        // of time.
        viewPager.offscreenPageLimit = 0
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, which is why the
        // titles are also handed to the adapter.
        tabLayout.setupWithViewPager(viewPager)

        clearTv.setOnClickListener { clearClick(it) }
        hideTv.setOnClickListener { hideClick(this, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style has to be set before the dialog is created, so it comes ahead of
        // super.onCreate.
        setStyle(STYLE_NO_TITLE, R.style.shop_core_push_bottom_dialog_style)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // With no window the sizing is skipped and the dialog keeps the style's layout.
        dialog.window?.let {
            // A window feature can only be requested before content is set on the window, so it
            // runs here while the dialog is being built.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            // The height is truncated: a screen height of 2001 gives 1600.8, stored as 1600.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (AppInfoUtil.getScreenHeight() * 0.8).toInt())
            // 底部对齐
            it.setGravity(Gravity.BOTTOM)
        }
        // 点击Dialog外部消失
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    companion object {

        /**
         * Both handlers take the clicked View only to fit the click-listener shape and never read
         * it.
         */
        fun clearClick(view: View) {
            // Empties the shared ConsoleMessageStore instance.
            ConsoleMessageStore.getInstance().clear()
        }

        fun hideClick(dialogFragment: DialogFragment, view: View) {
            dialogFragment.dismiss()
        }
    }

}
