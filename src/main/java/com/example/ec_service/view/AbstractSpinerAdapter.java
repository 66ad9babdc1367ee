/*
 * Base list adapter for the drop-down chooser. It keeps the items in mObjects and answers count,
 * item and ID from that list, leaving getView to subclasses. IOnItemSelectListener is the callback
 * through which a chooser reports the clicked position.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框列表的适配器
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	protected Context mContext;
	protected List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the list reference rather than copying the list, then asks the attached views to
	 * redraw.
	 */
	public void refreshData(List<T> objects) {
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the ID, so IDs do not stay stable across refreshData.
		return pos;
	}
}
