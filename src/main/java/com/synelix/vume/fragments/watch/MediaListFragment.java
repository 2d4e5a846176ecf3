/*
 * Media search results built on BaseSearchFragment, which drives filtering and paging. This class
 * creates a LambdaSearchMediasTask for each filter, limit and offset, builds SearchMediaViewHolder
 * cells, binds Media items to them and opens a clicked media item.
 */
package com.synelix.vume.fragments.watch;

import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.MediaCellViewHolder;
import com.synelix.vume.adapters.holders.SearchMediaViewHolder;
import com.synelix.vume.fragments.BaseSearchFragment;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.lambdas.tasks.EnhancedAsyncTaskLoader;
import com.synelix.vume.network.lambdas.tasks.LambdaSearchMediasTask;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.KeyboardUtils;

import java.util.List;

public class MediaListFragment extends BaseSearchFragment implements MediaCellViewHolder.MediaCellListener {

  @Override
  protected EnhancedAsyncTaskLoader<List<Media>> createLoader(String filter, int limit, int offset) {
    // The caller's identity id and the constant 3 are passed along with the filter and paging
    // values.
    return new LambdaSearchMediasTask(SessionManager.getInstance().getIdentityId(), filter,
        3, limit, offset);
  }

  @Override
  protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return new SearchMediaViewHolder(parent, this);
  }

  @Override
  protected void bindItem(RecyclerView.ViewHolder holder, Object data) {
    ((SearchMediaViewHolder) holder).onMediaUpdated((Media) data, true);
  }

  @Override
  public boolean isSelectionEnabled() {
    return false;
  }

  @Override
  protected LinearLayoutManager getLayoutManager() {
    LinearLayoutManager manager = super.getLayoutManager();
    // Recycling children when the list detaches returns their holders to the pool, which routes
    // them through onHolderRecycled.
    manager.setRecycleChildrenOnDetach(true);
    return manager;
  }

  @Override
  protected void onHolderRecycled(RecyclerView.ViewHolder holder) {
    SearchMediaViewHolder viewHolder = (SearchMediaViewHolder) holder;
    // The cast assumes every holder came from createViewHolder. onDismiss runs for each recycled
    // cell.
    viewHolder.onDismiss();
  }

  @Override
  protected String getEmptyMessage() {
    return getString(R.string.media_search_nothing_found);
  }

  @Override
  public void onCellClicked(MediaCellViewHolder cellViewHolder) {
    // Results without an identity id cannot be opened, so an error toast is shown instead.
    if (cellViewHolder.getMedia().getIdentityId() == null) {
      Toast.makeText(getContext(), R.string.media_search_unknown_error, Toast.LENGTH_SHORT)
          .show();
    } else {
      KeyboardUtils.openMedia(getActivity(), cellViewHolder.getMedia(), null, false);
    }
  }
}
