/*
 * Fills a GridView with skill types, each cell showing the type name and an icon. Picasso loads
 * the icon from Consts.baseUrl plus the type's icon path. Cells are inflated from skill_type_item
 * once and then reused through a ViewHolder in the view tag.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.SkillType;
import com.example.ec_service.utils.Consts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** 技能类型GridView的适配器 */
public class SkillTypesAdapter extends BaseAdapter {
	private ArrayList<SkillType> list;
	private Context context;
	private ViewHolder holder;

	public SkillTypesAdapter(ArrayList<SkillType> list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SkillType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.skill_type_item, null);
			holder.ivTypeIcon = (ImageView) convertView.findViewById(R.id.iv_skillType_typeIcon);
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_skillType_typeName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTypeName.setText(list.get(position).getStTypeName());
		// The load runs on every bind, recycled cells included, so each ImageView is retargeted to
		// its current type's icon. The icon path must be relative to baseUrl for the URL to be
		// right.
		Picasso.with(context)
				.load(Consts.baseUrl + list.get(position).getStTypeIconUrl())
				.into(holder.ivTypeIcon);
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivTypeIcon;
		private TextView tvTypeName;
	}
}
