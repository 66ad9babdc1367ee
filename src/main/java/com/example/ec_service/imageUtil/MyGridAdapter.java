/*
 * Supplies order images to a GridView from an array of relative paths. Each image is shown through
 * Universal Image Loader at Consts.baseUrl plus the path. No ViewHolder is kept, so the ImageView
 * is looked up on every bind.
 */
package com.example.ec_service.imageUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.ec_service.R;
import com.example.ec_service.utils.Consts;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单图片的GridView适配器
 */
public class MyGridAdapter extends BaseAdapter {

	private String[] files;
	private Context context;

	public MyGridAdapter(String[] files, Context context) {
		this.files = files;
		this.context = context;
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false keeps gridview_item's layout params while
			// the GridView adds the view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.album_image);
		// The ImageLoader singleton must be initialised before the first bind, or displayImage
		// throws.
		ImageLoader.getInstance().displayImage(Consts.baseUrl + files[position], iv);
		return convertView;
	}
}
