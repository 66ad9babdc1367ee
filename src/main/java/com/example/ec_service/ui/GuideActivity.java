/*
 * Shows three swipeable introduction pages and, when the start button on the last page is pressed,
 * records in the "first_pref" preferences that the guide has been seen, then replaces itself with
 * LoginActivity. initView inflates the pages once into the views list. The inner GuidePagerAdapter
 * reads that same list to give the ViewPager its page count and page views, so the list must be
 * filled before the adapter is set.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.ec_service.R;

import java.util.ArrayList;

/**
 * 首次进入的引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to this in initView and used as the Context for inflation and for the login Intent.
	 */
	private GuideActivity instance;
	private ViewPager vpGuide;
	/**
	 * Page views in display order; the adapter takes its count and pages from this list, so index
	 * 2 is the last page.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initView();
	}

	private void initView() {
		instance = this;
		vpGuide = (ViewPager) findViewById(R.id.viewpager);
		views.add(View.inflate(instance, R.layout.splash_ayout_01, null));
		views.add(View.inflate(instance, R.layout.splash_ayout_02, null));
		views.add(View.inflate(instance, R.layout.splash_ayout_03, null));
		// Only the third page carries the start button; if splash_ayout_03 has no bt_start, the
		// lookup yields null and setOnClickListener fails.
		Button btStart = (Button) views.get(2).findViewById(R.id.bt_start);
		btStart.setOnClickListener(this);
		vpGuide.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_start:
			// 记录已看过引导页
			SharedPreferences.Editor editor = getSharedPreferences("first_pref", MODE_PRIVATE).edit();
			editor.putBoolean("isFirstIn", false);
			// commit writes synchronously, so the flag is stored before the activity finishes.
			editor.commit();
			startActivity(new Intent(instance, LoginActivity.class));
			// finish removes the guide from the back stack, so Back from the login screen does not
			// return here.
			finish();
			break;
		default:
			break;
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view objects are added again whenever a page comes back into range;
			// destroyItem has to remove them first, because a view can have only one parent.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
