// Stand-in for EasyRecyclerView's array adapter (com.jude:easyrecyclerview, not served), under the
// names its callers use: a copy of the data list plus one footer that shows "more" (and asks for
// the next page), "error" (tap to retry) or "no more". Only the members its callers use.
package com.jude.easyrecyclerview.a;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class e_2<T> extends RecyclerView.Adapter<a_2> {
    private static final int NONE = 0, MORE = 1, ERROR = 2, NO_MORE = 3;

    /** OnMoreListener: e_() when the "more" footer shows, f_() when it is tapped. */
    public interface g {
        void e_();

        void f_();
    }

    /** OnErrorListener: a() when the error footer shows, b() when it is tapped. */
    public interface c_2 {
        void a();

        void b();
    }

    /** OnItemClickListener, with the data position. */
    public interface d_2 {
        void a(int position);
    }

    private final Context context;
    private final List<T> data;
    private final int[] footerLayouts = new int[4];
    private int state = NONE;
    private boolean moreAsked;
    private g moreListener;
    private c_2 errorListener;
    private d_2 itemClickListener;

    public e_2(Context context, List<T> objects) {
        this.context = context;
        this.data = new ArrayList<T>(objects);
    }

    /** Creates the view holder of a data item. */
    public abstract a_2 a(ViewGroup parent, int viewType);

    /** Binds a data item. */
    @SuppressWarnings("unchecked")
    public void a(a_2 holder, int position) {
        holder.b(h(position));
    }

    /** setMore: the "more" footer, shown at once when there is data. */
    public void a(int layoutRes, g listener) {
        footerLayouts[MORE] = layoutRes;
        moreListener = listener;
        if (!data.isEmpty()) {
            setState(MORE);
        }
    }

    /** setError */
    public void a(int layoutRes, c_2 listener) {
        footerLayouts[ERROR] = layoutRes;
        errorListener = listener;
    }

    /** setNoMore */
    public void d(int layoutRes) {
        footerLayouts[NO_MORE] = layoutRes;
    }

    /** addAll: more items mean more may follow, none that the list has ended. */
    public void a(Collection<? extends T> items) {
        int count = items == null ? 0 : items.size();
        if (count > 0) {
            data.addAll(items);
            notifyItemRangeInserted(data.size() - count, count);
            setState(MORE);
        } else if (state == NONE || state == MORE) {
            setState(NO_MORE);
        }
    }

    /** stopMore */
    public void a() {
        setState(NO_MORE);
    }

    /** pauseMore */
    public void b() {
        setState(ERROR);
    }

    /** resumeMore: shows "more" and asks for the next page at once. */
    public void c() {
        setState(MORE);
        askMore();
    }

    public T h(int position) {
        return data.get(position);
    }

    public int m() {
        return data.size();
    }

    public List<T> n() {
        return new ArrayList<T>(data);
    }

    public Context l() {
        return context;
    }

    /** The footer takes the whole row, items one span. */
    public GridLayoutManager.SpanSizeLookup a(final int maxCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < data.size() ? 1 : maxCount;
            }
        };
    }

    public void a(d_2 listener) {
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
            moreListener.e_();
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
    public final a_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            View footer = LayoutInflater.from(context).inflate(viewType, parent, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == MORE && moreListener != null) {
                        moreListener.f_();
                    } else if (state == ERROR && errorListener != null) {
                        errorListener.b();
                    }
                }
            });
            return new a_2(footer) {
            };
        }
        final a_2 holder = a(parent, viewType);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.a(holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(a_2 holder, int position) {
        if (position < data.size()) {
            a(holder, position);
        } else if (state == MORE) {
            askMore();
        } else if (state == ERROR && errorListener != null) {
            errorListener.a();
        }
    }
}
