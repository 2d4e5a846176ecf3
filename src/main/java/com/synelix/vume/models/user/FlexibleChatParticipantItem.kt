/*
 * Presents one chat participant as a swipeable row in a FlexibleAdapter list and binds that user's
 * avatar, name, bio and follow state into a UserSwipeViewHolder. Item identity comes entirely from
 * the wrapped user, so the adapter treats two items for the same user as the same row. The follow
 * indicator reads the adapter's selectedTags. While that list is null, the row shows a loading
 * spinner. Once the list is present, the follow button appears with a follow or unfollow drawable.
 * The current session user's own row never shows either control.
 */
package com.synelix.vume.models.user

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synelix.vume.R
import com.synelix.vume.adapters.ParticipantAdapter
import com.synelix.vume.adapters.holders.UserSwipeViewHolder
import com.synelix.vume.callbacks.ViewClickCallback
import com.synelix.vume.prefs.SessionManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import java.lang.ref.WeakReference

/**
 * Class represent chat participant in flexible list
 */
class FlexibleChatParticipantItem(val user: User, private val weakItemClickListener: WeakReference<ViewClickCallback>) :
        AbstractFlexibleItem<UserSwipeViewHolder>() {

    /**
     * Equality needs the exact same class and an equal user, and hashCode below hashes that same
     * user so the equals/hashCode contract holds.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other == null || other.javaClass != FlexibleChatParticipantItem::class.java) false else user == (other as FlexibleChatParticipantItem).user
    }

    override fun hashCode(): Int {
        return user.hashCode()
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
                                holder: UserSwipeViewHolder,
                                position: Int,
                                payloads: MutableList<Any>?) {
        // User info is bound before the follow indicator, but the two steps touch disjoint views.
        configureUserInfo(holder)
        configureFollowIndicator(adapter, holder)
    }

    private fun configureFollowIndicator(adapter: FlexibleAdapter<out IFlexible<*>>,
                                         holder: UserSwipeViewHolder) {
        val followButton = holder.followButton
        // A participant whose identityId matches the session identity is the viewer themselves, so
        // both the spinner and the follow button are hidden.
        if (user.identityId == SessionManager.getInstance().identityId) {
            holder.loadingProgress.visibility = View.GONE
            followButton.visibility = View.GONE
        } else {
            // This cast throws ClassCastException if the item is bound by any adapter other than a
            // ParticipantAdapter.
            val followers: List<String>? =
                    (adapter as ParticipantAdapter).selectedTags
            var progressBarVisibility = View.GONE
            var buttonVisibility = View.VISIBLE
            // A null list means the followed identities are not known yet. For example, before it
            // loads, the spinner is VISIBLE and the button is GONE. After it loads, the spinner is
            // GONE and the button is VISIBLE.
            if (followers != null) {
                val isMe = TextUtils.equals(user.identityId, SessionManager.getInstance().identityId)
                // If the list contains this user's identityId, the button shows the unfollow
                // drawable, otherwise the follow drawable.
                followButton.setBackgroundResource(if (followers.contains(user.identityId)) R.drawable.ic_unfollow_enabled else R.drawable.ic_follow_enabled)
                if (isMe) {
                    buttonVisibility = View.GONE
                }
            } else {
                progressBarVisibility = View.VISIBLE
                buttonVisibility = View.GONE
            }
            followButton.visibility = buttonVisibility
            holder.loadingProgress.visibility = progressBarVisibility
        }
    }

    private fun configureUserInfo(holder: UserSwipeViewHolder) {
        holder.avatarView.setUser(user)
        holder.nameText.text = user.username
        holder.bioText.text = user.bio
    }

    override fun createViewHolder(view: View,
                                  adapter: FlexibleAdapter<IFlexible<*>>): UserSwipeViewHolder {
        // The weak click listener is passed through to the holder, so the holder does not keep the
        // callback strongly reachable.
        return UserSwipeViewHolder(view, adapter, weakItemClickListener)
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_chat_participant
    }

    init {
        // Every item is marked swipeable as it is constructed.
        setSwipeable(true)
    }
}
