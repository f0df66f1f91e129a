// Stand-in for InfiniteScrollAdapter (com.yarolegovich:discrete-scrollview, not served; see
// DiscreteScrollView): repeats the wrapped adapter's items without end. Its positions are virtual;
// item i of the wrapped adapter sits at every position p with p % count == i, and the carousel
// starts at such a position for item 0 far from both ends.
package com.yarolegovich.discretescrollview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The library's adapter also offers getRealCurrentPosition and getRealPosition to map virtual
 * positions back to items. This one has neither.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final int MIDDLE = Integer.MAX_VALUE / 2;

    private final RecyclerView.Adapter<T> mWrapped;
    private DiscreteScrollView mScrollView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        mWrapped = wrapped;
        mWrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(@NonNull RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    /**
     * The virtual position of the given wrapped position that is nearest to the current item.
     */
    public int getClosestPosition(int position) {
        int count = mWrapped.getItemCount();
        int current = mScrollView == null ? RecyclerView.NO_POSITION : mScrollView.getCurrentItem();
        if (current == RecyclerView.NO_POSITION) {
            current = firstPosition();
        }
        int delta = position - current % count;
        // the same item a lap ahead or behind may be nearer
        if (delta > count / 2) {
            delta -= count;
        } else if (delta < -(count / 2)) {
            delta += count;
        }
        return current + delta;
    }

    private int firstPosition() {
        int count = mWrapped.getItemCount();
        return count == 0 ? 0 : MIDDLE - MIDDLE % count;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mScrollView = (DiscreteScrollView) recyclerView;
        mWrapped.onAttachedToRecyclerView(recyclerView);
        if (mWrapped.getItemCount() > 0) {
            recyclerView.scrollToPosition(firstPosition());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mWrapped.onDetachedFromRecyclerView(recyclerView);
        mScrollView = null;
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        mWrapped.onBindViewHolder(holder, position % mWrapped.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position % mWrapped.getItemCount());
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
