/*
 * Gives the phone sign-in screen its own wrapper layout, while everything else comes from
 * SignInFragment.
 */
package com.xd.intl.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xd.intl.account.R

class PhoneSignInWrapperFragment: SignInFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): PhoneSignInWrapperFragment {
            val fragment = PhoneSignInWrapperFragment()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_phone_sign_in_wrapper, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty listener makes the root container consume taps, so they do not reach views
        // lying beneath it.
        view?.findViewById<FrameLayout>(R.id.fl_root_container)?.setOnClickListener {
            // Consumes clicks on the root container
        }
    }
}
