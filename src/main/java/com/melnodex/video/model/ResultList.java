/*
 * An ArrayList that also carries a title, a current page number and a has-more flag for paged
 * results. Appending another page adds its items and updates the has-more flag. The page number
 * and title change only through their setters.
 */
package com.melnodex.video.model;

import com.melnodex.core.base.ItemFilter;

import java.util.ArrayList;

/**
 * 可存放更多其相关信息的列表
 */
public class ResultList<T> extends ArrayList<T> {
	private static final long	serialVersionUID	= 1L;
	/**
	 * 合集名称
	 */
	private String				_title;
	/**
	 * 下一页是否还有数据 标记
	 */
	private boolean				_hasMore			= false;
	/**
	 * 当前页 标记
	 */
	private int					_curPage			= 0;

	public ResultList() {
		super();
	}

	public void setCurPage(int pagenum) {
		_curPage = pagenum;
	}

	public int getCurPage() {
		return _curPage;
	}

	public void setHasMore(boolean more) {
		_hasMore = more;
	}

	public boolean hasMore() {
		return _hasMore;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}

	@Override
	public boolean isEmpty() {
		// Gives the same answer as ArrayList's own check. Overriding it does not change behaviour.
		return size() == 0;
	}

	/**
	 * 删除所有满足条件的T类型对象
	 * 
	 * @param filter
	 */
	public void delete(ItemFilter<T> filter) {
		// Advances the index only when the item is kept. So after a removal the element that
		// shifts into the same slot is checked too. For example, [a, a, b] filtered on a removes
		// index 0 twice and leaves [b]. A null filter removes nothing.
		if (size() == 0) return;

		int i = 0;
		while (i < size()) {
			T item = get(i);
			if (filter != null && filter.accept(item)) {
				remove(i);
				continue;
			}
			i++;
		}
	}

	public void appendList(ResultList<T> list) {
		if (list != null) {
			this.addAll(list);
			// The appended page's has-more flag replaces this list's flag. Page number and title
			// are left unchanged.
			this._hasMore = list._hasMore;
		}
	}

	/**
	 * 添加新的列表
	 * 
	 * @param list
	 *            新的列表
	 * @param hasMore
	 *            是否还有更多的记录可获取
	 */
	public void appendList(ResultList<T> list, boolean hasMore) {
		if (list != null) {
			this.addAll(list);
			// The caller's flag wins over whatever the appended list carries.
			this._hasMore = hasMore;
		}
	}
}
