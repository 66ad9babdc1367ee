/*
 * ListView with a pull-down header that triggers a refresh and a tappable footer that triggers
 * loading more. onTouchEvent turns drags at the top of the list into header height through
 * setHeaderHeight. On release it either starts a refresh, reported through
 * IXListViewListener.onRefresh, or collapses the header. The caller calls stopRefresh when the
 * refresh ends, and calls setPullLoadEnable after onLoadMore to show or reset the footer.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this value: a 90 px drag opens the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The natural height, measured once. Pulling beyond it arms a refresh, and the header rests at
	 * this height while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private RelativeLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	/**
	 * -1 marks that no touch baseline is known.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// Starts at height 0, so the header stays hidden until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Measuring with unspecified constraints gives the height the header's content wants,
		// independent of the list.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = (RelativeLayout) footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hint is swapped for the progress bar until setPullLoadEnable resets both.
				mFooterHint.setVisibility(View.GONE);
				mFooterProgress.setVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// The footer stays hidden until the caller enables loading more.
		setPullLoadEnable(false);
	}

	/** 是否可加载更多(底部"查看更多") */
	public void setPullLoadEnable(boolean enable) {
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		// Only an active refresh collapses the header; a call while idle does nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		// Clamped, so an upward drag can close the header but cannot give it a negative height.
		if (height < 0) {
			height = 0;
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		// The order of checks matters: a refresh in progress shows the loading text even while the
		// header is taller than its natural height.
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (height > mHeaderViewHeight) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header height before this event, used both as the base of the drag and for the
		// release decision.
		int height = mHeaderView.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down starts a baseline here, so its delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizes the header only at the top of the list, and only when the header is open or
			// the finger moves down; otherwise the move is a normal scroll.
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (height + deltaY / OFFSET_RATIO));
				// Keeps the list pinned to the top so the growing header stays in view.
				setSelection(0);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release beyond the natural height while idle starts a refresh: with a natural
				// height of 60 and a release at 75, the header snaps to 60 and onRefresh is
				// called.
				if (!mPullRefreshing && height > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderViewHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					// Otherwise the header rests at its natural height during a refresh, or
					// closes.
					setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
				}
			}
			break;
		}
		// The event still goes to ListView, so scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
