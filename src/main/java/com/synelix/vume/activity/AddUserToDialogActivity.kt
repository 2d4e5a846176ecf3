/*
 * Opens a search screen whose content is a CommunityListFragment built for the dialog id held in
 * mDialogId.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.fragments.CommunityListFragment

@SuppressLint("Registered")
open class AddUserToDialogActivity : SearchActivity() {

    lateinit var mDialogId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_user_to_dialog)

        if (savedInstanceState == null) {
            // mDialogId is lateinit and is read here, so it must be assigned before onCreate
            // reaches this line; only a fresh start builds the fragment, because after recreation
            // the fragment manager restores it.
            val fragmentBuilder = CommunityListFragment.newBuilder().withId(mDialogId)
            CognitoJWTParser.replaceFragment(supportFragmentManager, fragmentBuilder.build(), R.id.search_content_container, false)
        }
    }
}
