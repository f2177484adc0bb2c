package com.bellevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cropped to a circle centred in the view (diameter = the
 * smaller side). The picture is first drawn as ImageView would (scale type, padding), then
 * painted through a circle.
 */
public class RoundedImageView extends ImageView {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Off-screen copy of the picture, reused while the view keeps its size.
	 */
	private Bitmap contentBitmap;
	private Canvas contentCanvas;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Nothing to show yet: no picture or not laid out.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}

		if (contentBitmap == null || contentBitmap.getWidth() != width || contentBitmap.getHeight() != height) {
			contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			contentCanvas = new Canvas(contentBitmap);
		}
		contentBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(contentCanvas);

		circlePaint.setShader(new BitmapShader(contentBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(width / 2f, height / 2f, radius, circlePaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Freed with the view; rebuilt on the next draw.
		contentBitmap = null;
		contentCanvas = null;
	}
}
