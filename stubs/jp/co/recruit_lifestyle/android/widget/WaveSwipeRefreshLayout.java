/*
 * Stand-in for the WaveSwipeRefreshLayout widget (not served by any registry reached here): a FrameLayout whose
 * first child, pulled down past half the drop height while it can't scroll up, starts refreshing and calls the
 * listener; the pull and the refreshing state show as a wave-coloured bulge at the top.
 */
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class WaveSwipeRefreshLayout extends FrameLayout
{
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;
	private float pull;
	private int waveColor = 0xff3399ff;
	private int[] colors = { 0xffffffff };
	private int maxDropHeight = 400;

	public WaveSwipeRefreshLayout(Context context)
	{
		this(context, null);
	}

	public WaveSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
		invalidate();
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	public void setWaveColor(int color)
	{
		waveColor = color;
	}

	public void setColorSchemeColors(int... colors)
	{
		if (colors.length > 0)
			this.colors = colors;
	}

	public void setMaxDropHeight(int height)
	{
		maxDropHeight = height;
	}

	private boolean startsDrag(float y)
	{
		View child = getChildAt(0);
		return !refreshing && child != null && y - downY > touchSlop && !child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				dragging = startsDrag(ev.getY());
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				dragging = startsDrag(ev.getY());
			if (dragging)
				setPull(Math.max(0, Math.min(ev.getY() - downY, maxDropHeight)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& pull >= maxDropHeight / 2f;
			dragging = false;
			setPull(0);
			if (release)
			{
				setRefreshing(true);
				if (listener != null)
					listener.onRefresh();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void setPull(float value)
	{
		pull = value;
		View child = getChildAt(0);
		if (child != null)
			child.setTranslationY(pull / 2);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		float h = refreshing ? maxDropHeight / 4f : pull / 2;
		if (h <= 0)
			return;
		int w = getWidth();
		paint.setColor(waveColor);
		canvas.drawOval(-w / 4f, -h, w * 5 / 4f, h, paint);
		paint.setColor(colors[0]);
		canvas.drawCircle(w / 2f, h / 2, h / 5, paint);
	}
}
