/*
 * Full-screen gallery that reads an array of image URLs and a start index from the Intent and
 * gives each URL its own ImageDetailFragment page. The adapter creates fragments on demand from
 * the shared urls array. The page-change listener rewrites the position-of-total indicator so it
 * stays in step with the visible page.
 */
package com.example.ec_service.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.ec_service.R;

/**
 * 查看大图(左右滑动翻页)
 */
public class ImagePagerActivity extends FragmentActivity {

	/**
	 * Callers put these extras into the Intent; the index is zero-based and defaults to 0.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	private ViewPager mPager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// Must be present, because both the indicator and the adapter read its length.
		final String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
		indicator = (TextView) findViewById(R.id.indicator);
		// The indicator is one-based: index 2 in 5 URLs shows position 3 of 5.
		indicator.setText(getString(R.string.viewpager_indicator, pagerPosition + 1, urls.length));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.length));
			}
		});
		// The text above is set directly because selecting the page that is already shown, such as
		// index 0, reports no page change.
		mPager.setCurrentItem(pagerPosition);
	}

	/**
	 * FragmentStatePagerAdapter keeps only nearby fragments and saves the state of the rest, so a
	 * large gallery does not hold every image fragment.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		private String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(fileList[position]);
		}
	}
}
