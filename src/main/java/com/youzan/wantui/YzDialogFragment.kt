package com.youzan.wantui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class YzDialogFragment : DialogFragment() {

    override fun show(manager: FragmentManager, tag: String?) {
        // Allowing state loss avoids a throw after state is saved, but the dialog may not be
        // restored.
        manager.beginTransaction().let { ft ->
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
