/*
 * Shows News items in a ListView, each row holding the entity's type, date and content text. Rows
 * come from news_item and are reused via a ViewHolder in the view tag, so findViewById runs only
 * when a row is first inflated.
 */
package com.example.ec_service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.News;

import java.util.ArrayList;

/** 消息ListView的适配器 */
public class NewsAdapter extends BaseAdapter {
	private ArrayList<News> list;
	private Context context;
	private ViewHolder holder;

	public NewsAdapter(ArrayList<News> list, Context context) {
		this.context = context;
		// Stored with no null check; a null list makes getCount throw.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public News getItem(int position) {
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
			convertView = View.inflate(context, R.layout.news_item, null);
			holder.tvNewsType = (TextView) convertView.findViewById(R.id.tv_news_newsType);
			holder.tvNewsDate = (TextView) convertView.findViewById(R.id.tv_news_newsDate);
			holder.tvNewsContent = (TextView) convertView.findViewById(R.id.tv_news_newsContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvNewsType.setText(list.get(position).getNewsType());
		holder.tvNewsDate.setText(list.get(position).getNewsDate());
		holder.tvNewsContent.setText(list.get(position).getNewsContent());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvNewsType;
		private TextView tvNewsDate;
		private TextView tvNewsContent;
	}
}
