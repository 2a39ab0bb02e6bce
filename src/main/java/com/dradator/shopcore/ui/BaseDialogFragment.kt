/*
 * Lets a dialog fragment add itself to a host activity, refusing when it is already attached or
 * the host is finishing. Each lifecycle and visibility callback calls the superclass first and
 * then reports to the Sensors Analytics FragmentTrackHelper, so subclasses that override them must
 * call super to keep tracking.
 */
package com.dradator.shopcore.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper

abstract class BaseDialogFragment : DialogFragment() {
    open fun showInActivity(context: Activity) {
        // A second call on an attached instance, or a call while the host is finishing, does
        // nothing.
        if (isAdded || context.isFinishing) {
            return
        }
        // The cast throws ClassCastException if the activity is not a FragmentActivity.
        val fragmentTransaction: FragmentTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        // The tag is the host's class name, so every dialog shown this way in one activity carries
        // the same tag.
        fragmentTransaction.add(this, context.javaClass.name)
        // This commits even after the host saved its state, so the add may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
