// Stand-in for EasyRecyclerView's array adapter (com.jude:easyrecyclerview, not served), under the
// names its callers use: a copy of the data list plus one footer that shows "more" (and asks for
// the next page), "error" (tap to retry) or "no more". Only the members its callers use.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int NONE = 0, MORE = 1, ERROR = 2, NO_MORE = 3;

    /** onMoreShow() when the "more" footer shows, onMoreClick() when it is tapped. */
    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    /** onErrorShow() when the error footer shows, onErrorClick() when it is tapped. */
    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    /** Item clicks, with the data position. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<T> data;
    private final int[] footerLayouts = new int[4];
    private int state = NONE;
    private boolean moreAsked;
    private OnMoreListener moreListener;
    private OnErrorListener errorListener;
    private OnItemClickListener itemClickListener;

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        this.data = new ArrayList<T>(objects);
    }

    /** Creates the view holder of a data item. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** Binds a data item. */
    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    /** The "more" footer, shown at once when there is data. */
    public void setMore(int layoutRes, OnMoreListener listener) {
        footerLayouts[MORE] = layoutRes;
        moreListener = listener;
        if (!data.isEmpty()) {
            setState(MORE);
        }
    }

    /** The error footer. */
    public void setError(int layoutRes, OnErrorListener listener) {
        footerLayouts[ERROR] = layoutRes;
        errorListener = listener;
    }

    /** The "no more" footer. */
    public void setNoMore(int layoutRes) {
        footerLayouts[NO_MORE] = layoutRes;
    }

    /** More items mean more may follow, none that the list has ended. */
    public void addAll(Collection<? extends T> items) {
        int count = items == null ? 0 : items.size();
        if (count > 0) {
            data.addAll(items);
            notifyItemRangeInserted(data.size() - count, count);
            setState(MORE);
        } else if (state == NONE || state == MORE) {
            setState(NO_MORE);
        }
    }

    /** Shows the "no more" footer. */
    public void stopMore() {
        setState(NO_MORE);
    }

    /** Shows the error footer. */
    public void pauseMore() {
        setState(ERROR);
    }

    /** Shows "more" and asks for the next page at once. */
    public void resumeMore() {
        setState(MORE);
        askMore();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getCount() {
        return data.size();
    }

    public List<T> getAllData() {
        return new ArrayList<T>(data);
    }

    public Context getContext() {
        return context;
    }

    /** The footer takes the whole row, items one span. */
    public GridLayoutManager.SpanSizeLookup obtainGridSpanSizeLookUp(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < data.size() ? 1 : maxCount;
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private boolean hasFooter() {
        return footerLayouts[state] != 0;
    }

    private void setState(int newState) {
        boolean had = hasFooter();
        state = newState;
        moreAsked = false;
        boolean has = hasFooter();
        if (had && has) {
            notifyItemChanged(data.size());
        } else if (had) {
            notifyItemRemoved(data.size());
        } else if (has) {
            notifyItemInserted(data.size());
        }
    }

    private void askMore() {
        if (!moreAsked && moreListener != null) {
            moreAsked = true;
            moreListener.onMoreShow();
        }
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // footer layouts are resource ids, never 0
        return position < data.size() ? 0 : footerLayouts[state];
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            View footer = LayoutInflater.from(context).inflate(viewType, parent, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == MORE && moreListener != null) {
                        moreListener.onMoreClick();
                    } else if (state == ERROR && errorListener != null) {
                        errorListener.onErrorClick();
                    }
                }
            });
            return new BaseViewHolder(footer) {
            };
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < data.size()) {
            OnBindViewHolder(holder, position);
        } else if (state == MORE) {
            askMore();
        } else if (state == ERROR && errorListener != null) {
            errorListener.onErrorShow();
        }
    }
}
