/*
 * Backs a GridView of selectable skill items. It uses two parallel lists, names to display and ids
 * to report, plus one selection flag per item. changeState flips a flag and refreshes the grid.
 * getView marks each icon from its flag, and getSelectedItems maps flagged positions back to id
 * strings.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ec_service.R;

import java.util.ArrayList;

/** 技能小项GridView的适配器，点击切换选中状态 */
public class SkillItemsAdapter extends BaseAdapter {
	private ArrayList<String> nameList;
	private ArrayList<Integer> idList;
	private boolean[] selected;
	private Context context;
	private ViewHolder holder;

	public SkillItemsAdapter(ArrayList<String> nameList, ArrayList<Integer> idList, Context context) {
		this.context = context;
		this.nameList = nameList;
		this.idList = idList;
		// Sized once from nameList, so both lists must keep this length. idList must be at least
		// as long as nameList, or getSelectedItems throws. Every item starts unselected.
		selected = new boolean[nameList.size()];
	}

	/** 切换某一项的选中状态 */
	public void changeState(int position) {
		selected[position] = !selected[position];
		// Triggers a redraw so visible cells pick up the new flag in getView.
		notifyDataSetChanged();
	}

	/** 选中项的id */
	public ArrayList<String> getSelectedItems() {
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				// Example: with ids [7, 9, 12] and flags [true, false, true], the result is ["7",
				// "12"], in list order.
				ids.add(String.valueOf(idList.get(i)));
			}
		}
		return ids;
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public String getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.skill_item, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_skill_item_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_skill_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(nameList.get(position));
		// The flag is applied on every bind, so a recycled cell never keeps the previous item's
		// selected state.
		holder.ivIcon.setSelected(selected[position]);
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvName;
	}
}
