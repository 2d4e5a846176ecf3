/*
 * Community search screen: on first creation it sets the community layout and fills two
 * containers, the user-search fragment in the search content and a message bar, built with
 * community set to true, in the messaging bar container.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.fragments.CommunityUserSearchFragment
import com.synelix.vume.attachments.MessageBarFragment
import org.androidannotations.annotations.EActivity

@SuppressLint("Registered")
@EActivity
open class CommunityActivity : SearchActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community)
        // Only on first creation; on recreation both fragments are restored by the fragment
        // manager, so adding them here would stack duplicates.
        if (savedInstanceState == null) {
            val fm = supportFragmentManager
            val fragment: Fragment = CommunityUserSearchFragment.newBuilder().build()
            CognitoJWTParser.replaceFragment(fm, fragment, R.id.search_content_container, false)
            val messageBarFragment: Fragment = MessageBarFragment.builder()
                    .setCommunity(true)
                    .build()
            CognitoJWTParser.replaceFragment(fm, messageBarFragment, R.id.dialog_messaging_bar_container, false)
        }
    }
}
