// Stand-in for EasyRecyclerView's view holder (com.jude:easyrecyclerview, not served), under the
// name its callers use.
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The item view's child with this id. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V $(int id) {
        return (V) itemView.findViewById(id);
    }

    /** Shows the data item; subclasses override it. */
    public void setData(M data) {
    }
}
