// Stand-in for EasyRecyclerView's view holder (com.jude:easyrecyclerview, not served), under the
// name its callers use.
package com.jude.easyrecyclerview.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class a_2<M> extends RecyclerView.ViewHolder {

    public a_2(View itemView) {
        super(itemView);
    }

    /** The item view's child with this id. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V c(int id) {
        return (V) itemView.findViewById(id);
    }

    /** Shows the data item; subclasses override it. */
    public void b(M data) {
    }
}
