/*
 * Draws its drawable clipped to a circle centred in the view, optionally surrounded by one or two
 * ring borders. The constructor reads the thickness and colours from the roundedimageview
 * attributes. onDraw converts the drawable with toBitmap, draws the rings with drawCircleBorder,
 * then fills the inner circle with the bitmap scaled to cover it. ImageView's own drawing is never
 * called, so scale type and padding have no effect.
 */
package com.example.ec_service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.ec_service.R;

/**
 * 圆形图片(可带内、外两圈边框)
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	/**
	 * A colour of 0 means that ring is not drawn, so a fully transparent colour cannot be chosen.
	 */
	private int insideColor = 0;
	private int outsideColor = 0;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bmp = toBitmap(drawable);
		if (bmp == null) {
			return;
		}
		// Integer halving: a 100 by 80 view gives a radius of 40.
		int radius = Math.min(getWidth(), getHeight()) / 2;
		int imgRadius = radius;
		if (insideColor != 0 && outsideColor != 0) {
			// With a thickness of 4, the picture shrinks to radius 32. The inner stroke is centred
			// at 34 and spans 32 to 36, and the outer stroke is centred at 38 and spans 36 to 40,
			// so the rings and the picture touch without overlapping. Odd thicknesses round down
			// in these divisions.
			imgRadius = radius - 2 * borderThickness;
			drawCircleBorder(canvas, radius - borderThickness * 3 / 2, insideColor);
			drawCircleBorder(canvas, radius - borderThickness / 2, outsideColor);
		} else if (insideColor != 0 || outsideColor != 0) {
			// With a single colour, the picture shrinks by one thickness and the ring fills the
			// outermost band.
			imgRadius = radius - borderThickness;
			drawCircleBorder(canvas, radius - borderThickness / 2, insideColor != 0 ? insideColor : outsideColor);
		}
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Scales the shorter bitmap side to the circle's diameter, so the circle is fully covered:
		// a 200 by 100 bitmap with picture radius 32 gets scale 0.64 and becomes 128 by 64.
		float scale = imgRadius * 2f / Math.min(bmp.getWidth(), bmp.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap on the view: in a 100 by 80 view, the 128 by 64 bitmap is
		// shifted by -14 and 8.
		matrix.postTranslate(getWidth() / 2f - bmp.getWidth() * scale / 2f, getHeight() / 2f - bmp.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, imgRadius, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Bitmap drawables are used directly; their bitmap may be null, which onDraw skips.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rendered into a new ARGB_8888 bitmap on every draw, at their
		// intrinsic size, or at the view's size when the intrinsic size is not positive.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		return bmp;
	}

	private void drawCircleBorder(Canvas canvas, int radius, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centred on the radius, which is why callers subtract half a thickness.
		paint.setStrokeWidth(borderThickness);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
