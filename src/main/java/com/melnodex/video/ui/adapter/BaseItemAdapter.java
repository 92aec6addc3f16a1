/*
 * Abstract ListView adapter over a lazily created item list, leaving getView to subclasses. Every
 * add, insert and set path first runs items through an optional ItemFilter. add, addAll, clear,
 * setData and appendAll end in refresh, which calls notifyDataSetChanged. The insert and remove
 * methods do not, so callers call refresh themselves after those. getItem returns null for any
 * position outside the list, and the inflater is created on first use from the given context or
 * the application context.
 */
package com.melnodex.video.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.app.AppContext;
import com.melnodex.core.base.ItemFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的数据绑定adapter
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    /**
     * Callback type stored by setItemListener; this class only stores it, and subclasses decide
     * when onItemClick is called.
     */
    public interface ItemBinder<T> {
        void onItemClick(View holder, T item);
    }

    protected View.OnClickListener clickListener;
    protected ItemBinder<T> itemListener;
    public int layoutResId ;

    public void setItemListener(ItemBinder<T> listener) {
        itemListener = listener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLayoutResId(int layoutResId){
        this.layoutResId = layoutResId;
    }

    protected List<T> items;

    private Context context;
    private LayoutInflater inflater;

    public BaseItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returns 0 until an item list exists.
        return items != null ? items.size() : 0;
    }

    @Override
    public final T getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Returns false instead of throwing when the index is out of range or no list exists yet.
     */
    public final boolean removeAt(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            return true;
        }
        return false;
    }

    public final boolean remove(T data) {
        if (items != null)
            return items.remove(data);
        return false;
    }


    /**
     * Removes only the first item the filter accepts and stops there; for example, with items [a,
     * b, a] and a filter matching a, only index 0 is removed.
     */
    public final boolean removeIf(ItemFilter<T> itemFilter) {
        boolean isRemoved = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (itemFilter.accept(items.get(i))) {
                    items.remove(i);
                    isRemoved = true;
                    break;
                }
            }
        }
        return isRemoved;
    }

    public final boolean removeIndex(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            items.remove(index);
            return true;
        }
        return false;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so an item's id changes when earlier items are removed.
        return position;
    }

    public void onCountChanged(int totalItems) {

    }

    /**
     * Rejected items are dropped. A position from 0 to size inserts at that index, and any other
     * value appends; for example, with 3 items, position 3 goes at the end by index, and -1 or 5
     * are appended.
     */
    public void insert(T item, int position) {
        item = filterItem(item);
        if (item == null) return;
        if (items == null) {
            items = new ArrayList<T>();
        }
        if (position >= 0 && position <= items.size()) {
            items.add(position, item);
        } else {
            items.add(item);
        }
    }

    /**
     * Uses the same position rule as insert, applied to the filtered copy of the list.
     */
    public void insertAll(List<T> list, int position) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        list = filterList(list);
        if (position >= 0 && position <= items.size()) {
            items.addAll(position, list);
        } else {
            items.addAll(list);
        }
    }


    public void add(T item) {
        item = filterItem(item);
        if (item == null) return;
        if (items == null)
            items = new ArrayList<T>();
        items.add(item);
        refresh();
    }

    public void addAll(T[] items) {
        if (items == null || items.length == 0)
            return;
        addAll(toList(items));
    }

    /**
     * filterList returns an empty list for null input, so an empty or null argument still ends in
     * refresh.
     */
    public void addAll(List<T> data) {
        data = filterList(data);
        if (data == null)
            return;
        if (items == null)
            items = new ArrayList<T>();
        items.addAll(data);
        refresh();
    }


    public void clear() {
        if (items != null)
            items.clear();
        refresh();
    }

    public final void removeAll(List<T> list) {
        if (items != null)
            items.removeAll(list);
    }

    public final boolean contains(T data) {
        if (items == null)
            return false;
        return items.contains(data);
    }

    /**
     * Returns the live backing list and creates it first if needed, so changes made through it
     * skip filtering and refresh.
     */
    public final List<T> getItems() {
        if (items == null) {
            items = new ArrayList<T>();
        }

        return items;
    }

    public final void replaceAll(T[] items) {
        if (items != null) {
            setData(toList(items));
        }
    }

    private List<T> toList(T[] items) {
        final ArrayList<T> data = new ArrayList<T>(items.length);
        for (T item : items) {
            data.add(item);
        }
        return data;
    }

    /**
     * 将列表数据设置到adapter中
     */
    public void setData(List<T> list) {
        // Stores a new filtered copy rather than the caller's list, then reports its size through
        // onCountChanged, which only this method calls.
        items = filterList(list);
        if (items != null) {
            onCountChanged(items.size());
        }
        refresh();
    }

    /**
     * 将列表数据append到现有的数据中
     */
    public void appendAll(List<T> list) {
        // When no list exists yet, the filtered copy becomes the backing list.
        list = filterList(list);

        if (list != null) {
            if (items == null) {
                items = list;
            } else {
                items.addAll(list);
            }
            refresh();
        }
    }

    protected ListView listView;

    public final ListView getListView() {
        return listView;
    }

    /**
     * 绑定ListView并将自身设为其adapter
     */
    public void attachToListView(ListView listView) {
        this.listView = listView;
        this.listView.setAdapter(this);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The inflater is created on first use; without a context it falls back to the application
     * context.
     */
    public LayoutInflater getInflater() {

        if (inflater == null) {
            if (context != null) {
                inflater = LayoutInflater.from(context);
            } else {
                inflater = LayoutInflater.from(AppContext.getApplication());
            }

        }
        return inflater;
    }

    private ItemFilter<T> filter;

    public void setFilter(ItemFilter<T> filter) {
        this.filter = filter;
    }

    private T filterItem(T item) {
        if (filter != null && !filter.accept(item)) {
            item = null;
        }
        return item;
    }

    /**
     * Always returns a new list and never null. With no filter every item is kept, including
     * nulls, and with a filter only the items it accepts are kept.
     */
    private List<T> filterList(List<T> items) {
        List<T> list = new ArrayList<T>();
        if (items != null && items.size() > 0) {
            for (T item : items) {
                if (filter == null || filter.accept(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

}
