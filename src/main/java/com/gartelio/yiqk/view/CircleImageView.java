package com.gartelio.yiqk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartelio.yiqk.R;

/**
 * 圆形头像：图片按中心裁剪进圆内，外面可画一圈边框（border_width、border_color、border_overlay）。
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private int mBorderColor = Color.BLACK;
	private boolean mBorderOverlay;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable mSource;
	private int mSetupWidth, mSetupHeight;
	private float mCenterX, mCenterY, mDrawableRadius, mBorderRadius;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (d != mSource || getWidth() != mSetupWidth || getHeight() != mSetupHeight) {
			setup(d);
		}
		canvas.drawCircle(mCenterX, mCenterY, mDrawableRadius, mBitmapPaint);
		if (mBorderWidth > 0) {
			canvas.drawCircle(mCenterX, mCenterY, mBorderRadius, mBorderPaint);
		}
	}

	private void setup(Drawable d) {
		mSource = d;
		mSetupWidth = getWidth();
		mSetupHeight = getHeight();
		int w = mSetupWidth - getPaddingLeft() - getPaddingRight();
		int h = mSetupHeight - getPaddingTop() - getPaddingBottom();
		float side = Math.min(w, h);
		mCenterX = getPaddingLeft() + w / 2f;
		mCenterY = getPaddingTop() + h / 2f;
		mBorderRadius = (side - mBorderWidth) / 2f;
		mDrawableRadius = mBorderOverlay ? side / 2f : mBorderRadius - mBorderWidth / 2f;

		Bitmap bitmap = toBitmap(d, w, h);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre-crop the picture into the circle's square.
		float diameter = mDrawableRadius * 2;
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(mCenterX - bitmap.getWidth() * scale / 2f, mCenterY - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		mBitmapPaint.setShader(shader);

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	private static Bitmap toBitmap(Drawable d, int w, int h) {
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			return ((BitmapDrawable) d).getBitmap();
		}
		int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : Math.max(w, 1);
		int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.max(h, 1);
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, bw, bh);
		d.draw(canvas);
		return bitmap;
	}
}
