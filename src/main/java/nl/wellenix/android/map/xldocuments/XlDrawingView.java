package nl.wellenix.android.map.xldocuments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A field to draw in with a finger, such as a signature (an IMAGE input with the element setting
 * Drawing). Its content is a bitmap: what was set with setBitmap plus the strokes drawn since.
 */
public class XlDrawingView extends View {

	private Bitmap _bitmap;
	private Canvas _canvas;
	private final Path _path = new Path();
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean _isEmpty = true;

	public XlDrawingView(Context context) {
		super(context);
		_paint.setColor(Color.BLACK);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeJoin(Paint.Join.ROUND);
		_paint.setStrokeCap(Paint.Cap.ROUND);
		_paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The drawing, or null when nothing was drawn or set.
	 */
	public Bitmap getBitmap() {
		return _isEmpty ? null : _bitmap;
	}

	/**
	 * Shows the bitmap as the drawing, scaled to the view; null clears the drawing.
	 */
	public void setBitmap(Bitmap bitmap) {
		_isEmpty = bitmap == null;
		if (_canvas == null) {
			_bitmap = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
			_canvas = _bitmap == null ? null : new Canvas(_bitmap);
		} else {
			_bitmap.eraseColor(Color.WHITE);
			if (bitmap != null) {
				_canvas.drawBitmap(bitmap, null, new Rect(0, 0, _bitmap.getWidth(), _bitmap.getHeight()), null);
			}
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		if (_bitmap != null) {
			canvas.drawBitmap(_bitmap, null, new Rect(0, 0, width, height), null);
		}
		_bitmap = bitmap;
		_canvas = canvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_bitmap != null) {
			canvas.drawBitmap(_bitmap, 0, 0, null);
		}
		canvas.drawPath(_path, _paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || _canvas == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				_path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				_path.lineTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				_path.lineTo(event.getX(), event.getY());
				_canvas.drawPath(_path, _paint);
				_path.reset();
				_isEmpty = false;
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}
}
