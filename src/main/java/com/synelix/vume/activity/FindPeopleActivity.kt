/*
 * Opens people search: on first creation only, it places SearchFragment2 in the search container
 * and shows the location-permissions message, so recreation neither duplicates the fragment nor
 * repeats the message.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.fragments.SearchFragment2
import org.androidannotations.annotations.EActivity

@SuppressLint("Registered")
@EActivity(R.layout.activity_find_people)
open class FindPeopleActivity : SearchActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            CognitoJWTParser.replaceFragment(supportFragmentManager, SearchFragment2.newBuilder().build(),
                    R.id.search_content_container, false)
            showMessage(R.string.find_people_location_permissions)
        }
    }
}
