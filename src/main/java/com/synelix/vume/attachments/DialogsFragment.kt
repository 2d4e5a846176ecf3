/*
 * Shows the signed-in user's chat dialogs from DialogStore in a RecyclerView and keeps the list
 * current. onResume attaches the scroll, refresh, message and swipe listeners, reads stored
 * dialogs through loadDialogs and enqueues a QuickBloxWorker job. When the observed work finishes,
 * onChanged reloads from the store. updateDialogs merges each batch into the shared dialogItems
 * list, which the FlexibleListAdapter is built over, and subclasses supply item creation and user
 * lookup. The lateinit views must be assigned before onResume, and onPause undoes what onResume
 * registers.
 */
package com.synelix.vume.attachments

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.adapters.FlexibleListAdapter
import com.synelix.vume.callbacks.NoOpDialogMessageListener
import com.synelix.vume.callbacks.ViewClickCallback
import com.synelix.vume.chat.dialog.DialogItemBase
import com.synelix.vume.chat.dialog.DialogRoom
import com.synelix.vume.fragments.BaseFragment
import com.synelix.vume.prefs.SessionManager as PreferencesManager
import com.synelix.vume.models.user.User
import com.synelix.vume.chat3.ChatMessageManager
import com.synelix.vume.storage.database.models.messages.DialogStore
import com.synelix.vume.utils.ActivityHost
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.utils.dialogs.ChatDialogBuilder
import com.synelix.vume.views.StatefulLayout
import com.synelix.vume.views.recycler.DividerItemDecoration
import com.synelix.vume.workers.QuickBloxWorker
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.chat.model.QBDialogType
import eu.davidea.flexibleadapter.FlexibleAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

/**
 * Runs coroutines on the main thread, routes row clicks to openDialog and receives WorkManager
 * info lists as an untyped observer.
 */
abstract class DialogsFragment : BaseFragment(), CoroutineScope, ViewClickCallback,
    Observer<Any> {

    /**
     * The Job is created once per fragment instance and cancelled in onDestroyView.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    lateinit var mDialogsContainer: StatefulLayout

    lateinit var mDialogsRecyclerView: RecyclerView

    lateinit var mRefreshLayout: SwipeRefreshLayout

    var progressDialog: ProgressDialog? = null

    /**
     * Built over dialogItems by setupAdapter and set to null in onDestroyView, so a later update
     * for a new view builds a fresh adapter.
     */
    protected var adapter: FlexibleListAdapter? = null
        private set
    /**
     * Created in onResume and removed in onPause; updateDialogs may detach it earlier when a batch
     * is not exactly 100 dialogs.
     */
    private var scrollListener: ScrollListener? = null
    private var messageListener: NoOpDialogMessageListener? = null

    /**
     * Order here is display order; adapter positions from clicks and swipes index straight into
     * this list, so it must stay in step with the adapter.
     */
    val dialogItems = mutableListOf<DialogItemBase<*>>()

    protected abstract fun createDialogItems(dialogsRooms: List<DialogRoom>): List<DialogItemBase<*>>

    /**
     * Starts a sync job whose completion reaches onChanged, which re-reads the store; the list is
     * not updated directly here.
     */
    private fun onRefresh() {
        QuickBloxWorker.enqueue(2, true)
    }

    /**
     * Switches the container to content immediately and turns swiping off; setupAdapterListeners
     * turns swiping back on at resume.
     */
    private fun setupAdapter() {
        adapter = FlexibleListAdapter(dialogItems)
        adapter?.setNotifyChangeOfUnfilteredItems(true)
        mDialogsRecyclerView.adapter = adapter
        mDialogsContainer.showContent()

        mDialogsRecyclerView.setHasFixedSize(true)
        mDialogsRecyclerView.itemAnimator = DefaultItemAnimator()

        adapter!!.setLongPressDragEnabled(false)
            .setHandleDragEnabled(false)
            .setSwipeEnabled(false)
            .setUnlinkAllItemsOnRemoveHeaders(true)
            .setDisplayHeadersAtStartUp(true)
            .showAllHeaders()
    }

    /**
     * Does nothing when detached; inside a ChatNavigator host the dialog opens as a fragment,
     * otherwise as a separate activity.
     */
    fun openDialog(position: Int) {
        context?.let {
            val dialogRoom = dialogItems[position].dialogRoom
            val dialogId = dialogRoom.dialogId
            val dialogIdRequest = DialogContainerFragment.DialogParameters(dialogId)
            if (it is ActivityHost.ChatNavigator) {
                val args = CognitoJWTParser.newDialogHostFragment(dialogIdRequest)
                it.showFragment(args, false)
            } else {
                KeyboardUtils.startDialogActivity(it, dialogIdRequest)
            }

        }
    }

    /**
     * The subclass resolves the user from the clicked view; a null user passes a null identityId,
     * and nothing opens unless the context is a ChatNavigator.
     */
    fun openUserProfile(position: Int, clickedView: View) {
        context?.let {
            val user = getUserForItem(position, clickedView)
            val args = CognitoJWTParser.newProfileFragment(user?.identityId)
            (it as? ActivityHost.ChatNavigator)?.showFragment(args, false)
        }
    }

    protected abstract fun getUserForItem(position: Int, clickedView: View): User?

    open fun updateDialogs(dialogsRooms: List<DialogRoom>) {
        // Updates that arrive after the fragment's view is gone (a load still running when a
        // conversation opened) are dropped, since the views below would not be usable.
        if (view == null) return
        // Set once any incoming item is not already held, so an unchanged batch leaves the adapter
        // untouched.
        var forceUpdate = false

        mRefreshLayout.isEnabled = true
        mRefreshLayout.isRefreshing = false

        // keep the scroll listener only while a full batch of 100 dialogs comes back
        if(dialogsRooms.size != 100) {
            scrollListener?.let {
                mDialogsRecyclerView.removeOnScrollListener(it)
            }
        }

        val newDialogItems = createDialogItems(dialogsRooms)

        // The first batch, or any batch arriving after the list emptied, is copied in whole with
        // no merging.
        if(dialogItems.isEmpty()){
            dialogItems.addAll(newDialogItems)
            if(adapter == null) setupAdapter() else adapter?.updateDataSet(newDialogItems)
            return
        }

        // Merge rule per incoming item: an item equal to one already held is skipped; an item
        // whose dialogId matches replaces the old one, moving to the top only when
        // lastMessageDateSent changed; an unknown dialogId is inserted at the top. Items placed
        // at the top keep their order within the batch.
        var top = 0
        // Example: held [A,B,C], incoming [C' with a new send time, D unknown]; C' moves to index
        // 0 giving [C',A,B], then D goes to index 1 giving [C',D,A,B]. Dialogs absent from a batch
        // stay in the list.
        for (newDialogItem in newDialogItems) {
            // Relies on DialogItemBase equality, so an identical item neither moves nor counts as
            // a change.
            if (dialogItems.contains(newDialogItem)) continue
            var exists = false
            for(item in dialogItems) {
                if(item.dialogRoom.dialogId != newDialogItem.dialogRoom.dialogId) continue
                // Any change of the last-message send time counts as a new message, so the dialog
                // jumps to the top; other changes keep the old position.
                val moveToTop = item.dialogRoom.lastMessageDateSent != newDialogItem.dialogRoom.lastMessageDateSent
                //position of item that was there before
                val pos = if(moveToTop) top++ else dialogItems.indexOf(item)

                // The index is taken before removal, so an unmoved item goes back into exactly the
                // slot it left.
                dialogItems.remove(item)
                dialogItems.add(pos, newDialogItem)

                exists = true
                // Leaving the loop right after changing dialogItems is what keeps the iteration
                // from continuing over a modified list.
                break
            }
            if (!exists) {
                // top advances so the next new or moved item lands after this one, keeping batch
                // order.
                dialogItems.add(top++, newDialogItem)
            }
            forceUpdate = true
        }
        // The adapter receives the whole merged list; a missing adapter is rebuilt over
        // dialogItems instead.
        if(forceUpdate) {
            if(adapter == null) setupAdapter()
            else adapter?.updateDataSet(dialogItems)
        }
    }

    /**
     * The cast is unchecked; only the first WorkInfo is looked at, and any finished state
     * (succeeded, failed or cancelled) triggers a reload.
     */
    override fun onChanged(workInfos: Any?) {
        val infos = workInfos as List<WorkInfo>?
        if (infos == null || infos.isEmpty()) return
        val workInfo = infos[0]
        if (workInfo.state.isFinished) {
            loadDialogs()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The fragment is both the lifecycle owner and the observer, so work updates stop with its
        // lifecycle.
        QuickBloxWorker.observeWork(this, this)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialogs, container, false)
    }

    /**
     * Only the adapter is dropped; dialogItems keeps its content for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        coroutineContext[Job]?.let {
            it.cancel()
        }
        adapter = null
    }

    /**
     * Only left swipes act: a delete confirmation opens, its negative button redraws the swiped
     * row at that position, and its positive button receives the swiped item.
     */
    protected open fun onItemSwipe(position: Int, direction: Int) {
        if (activity == null) return
        if (direction == ItemTouchHelper.LEFT) {
            val dialogItem = dialogItems[position]

            val builder = ChatDialogBuilder()
            builder.setContext(context)
            builder.setChatRoom(dialogItem.dialogRoom)
            builder.setNegativeListener(DialogItemClickListener(this, position))
            builder.setPositiveListener(DeleteDialogClickListener(this, dialogItem, dialogItem))

            builder.buildDeleteChatDialog().show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_dialogs, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_create_dialog -> {
                onRefresh()
                // Starts a sync, then opens the new-message screen; requires an attached context.
                KeyboardUtils.openNewMessage(context!!)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Mirrors onResume; onResume must have run, since the scroll listener is asserted non-null,
     * and removing one already detached by updateDialogs is harmless.
     */
    override fun onPause() {
        super.onPause()
        mDialogsRecyclerView.removeOnScrollListener(scrollListener!!)
        scrollListener = null
        mRefreshLayout.setOnRefreshListener(null)
        messageListener?.let {
            ChatMessageManager.getInstance().helper.removeListener(it)
        }
        adapter?.removeListener(this)
    }

    /**
     * The scroll listener is added before loadDialogs because the first updateDialogs may detach
     * it; the sync started last delivers its result through onChanged.
     */
    override fun onResume() {
        super.onResume()
        scrollListener = ScrollListener()
        mDialogsRecyclerView.addOnScrollListener(scrollListener!!)
        mRefreshLayout.setOnRefreshListener(RefreshListener(this))

        messageListener = MessageListener(this)
        ChatMessageManager.getInstance().helper.addListener(this, messageListener)


        setupAdapterListeners()

        loadDialogs()

        onRefresh()

    }

    /**
     * Returns early when detached; pull-to-refresh stays disabled until updateDialogs re-enables
     * it.
     */
    protected fun setupRecyclerView() {
        val context = context ?: return

        mDialogsContainer.showLoading()
        mDialogsRecyclerView.layoutManager = LinearLayoutManager(context)
        mDialogsRecyclerView.addItemDecoration(DividerItemDecoration(context))
        mRefreshLayout.isEnabled = false
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent)

        setupAdapter()
    }

    /**
     * Reads the store on the calling thread; the group subclass gets group dialogs and every other
     * subclass gets private dialogs, both for the current identityId.
     */
    open fun loadDialogs() {
        val dialogs = if(this is GroupDialogsFragment) {
            DialogStore.getGroupDialogs(PreferencesManager.getInstance().identityId)
        } else{
            DialogStore.getDialogsByType(PreferencesManager.getInstance().identityId, QBDialogType.PRIVATE)
        }
        updateDialogs(dialogs)
    }

    @CallSuper
    protected open fun setupAdapterListeners() {
        // Overrides must call this to keep swiping; a 0.1 threshold lets a swipe count after about
        // a tenth of the row width.
        adapter?.apply {
            setSwipeEnabled(true)
            itemTouchHelperCallback?.apply {
                setSwipeThreshold(0.1f)
            }
            addListener(SwipeListener(this@DialogsFragment))
        }
    }

    /**
     * Both branches open the dialog, so a click anywhere in the row does the same.
     */
    override fun onViewClick(position: Int, clickedView: View) {
        when (clickedView.id) {
            R.id.dialog_last_message -> openDialog(position)
            else -> openDialog(position)
        }
    }

    /**
     * The adapter removal uses the index found before the item leaves dialogItems, so the two
     * lines cannot swap.
     */
    fun removeDialogItem(flexibleVuMeDialogItem: DialogItemBase<*>) {
        adapter?.removeItem(dialogItems.indexOf(flexibleVuMeDialogItem))
        dialogItems.remove(flexibleVuMeDialogItem)
        adapter?.updateDataSet(dialogItems)
    }

    /**
     * Handles the cancel button of the delete confirmation by redrawing the swiped row, which
     * slides it back, and then dismissing.
     */
    class DialogItemClickListener(
        fragment: DialogsFragment,
        private val position: Int
    ) : DialogInterface.OnClickListener{

        private val fragmentRef = WeakReference(fragment)
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (fragmentRef.get() != null) {
                val recycler = fragmentRef.get()?.mDialogsRecyclerView
                if (recycler?.adapter is FlexibleListAdapter) {
                    val adapter = recycler.adapter as FlexibleListAdapter
                    val item = adapter.getItem(position)!!
                    adapter.updateItem(item)
                }
                dialog.dismiss()
            }
        }
    }

    abstract class DialogClickListener(flexibleVuMeDialogItem: DialogItemBase<*>) : DialogInterface.OnClickListener

    class ScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // the positions are read but not acted upon
            val layoutManager: LinearLayoutManager
            var visibleItemPosition = 0
            var totalItemCount = 0
            if (recyclerView.layoutManager is LinearLayoutManager) {
                layoutManager = recyclerView.layoutManager as LinearLayoutManager
                visibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // Subtracting one turns the item count into the last valid index.
                totalItemCount = recyclerView.adapter!!.itemCount - 1
            }

        }

    }

    /**
     * Forwards pull-to-refresh to the sync job; the spinner stops when the next updateDialogs sets
     * isRefreshing to false.
     */
    class RefreshListener(fragment: DialogsFragment) : SwipeRefreshLayout.OnRefreshListener {

        private val fragmentRef = WeakReference(fragment)
        override fun onRefresh() {
            val fragment = fragmentRef.get()
            fragment?.let { it.onRefresh() }
        }

    }

    /**
     * On an incoming message, looks up the displayed item by dialogId and refreshes its stored
     * dialog in place without reordering; an unknown dialogId triggers a full reload, and a dialog
     * missing from the store changes nothing.
     */
    class MessageListener(fragment: DialogsFragment) : NoOpDialogMessageListener() {

        private val fragmentRef = WeakReference(fragment)

        override fun processMessage(dialogId: String, qbChatMessage: QBChatMessage, integer: Int?) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                if(fragment.mDialogsRecyclerView.adapter is FlexibleListAdapter) {
                    val adapter = fragment.mDialogsRecyclerView.adapter as FlexibleListAdapter
                    var dialogItem: DialogItemBase<*>? = null
                    for(item in adapter.currentItems) {
                        if(item == null) continue
                        if (TextUtils.equals((item as DialogItemBase<*>).dialogRoom.dialogId, dialogId)) {
                            dialogItem = item
                            break
                        }
                    }
                    val dialog = DialogStore.getDialog(dialogId)
                    if (dialog != null) {
                        if (dialogItem != null) {
                            dialogItem.dialogRoom.dialog = dialog
                            adapter.updateItem(dialogItem)
                        } else {
                            fragment.loadDialogs()
                        }

                    }
                }

            }
        }
    }

    /**
     * Forwards swipes to the fragment through a weak reference; action state changes are ignored.
     */
    class SwipeListener(fragment: DialogsFragment) : FlexibleAdapter.OnItemSwipeListener{

        private val fragmentRef = WeakReference(fragment)
        override fun onItemSwipe(position: Int, direction: Int) {
            val fragment = fragmentRef.get()
            fragment?.onItemSwipe(position, direction)
        }

        override fun onActionStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        }

    }
}
