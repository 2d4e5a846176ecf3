/*
 * Search results screen that puts a MediaSearchFragment, built with showEmptyMessage, into the
 * search content container.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.fragments.watch.MediaSearchFragment
import org.androidannotations.annotations.EActivity

@SuppressLint("Registered")
@EActivity
open class SearchResultsActivity : SearchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already there.
        if (savedInstanceState == null) {
            CognitoJWTParser.replaceFragment(supportFragmentManager, MediaSearchFragment.showEmptyMessage().build(), R.id.search_content_container, false)
        }
    }
}
