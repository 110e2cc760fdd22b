package rentefen.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider: pos runs from min to max, set by touching or dragging along the bar.
 */
public class Slider extends View {
	public int min = 0;
	public int max = 100;
	public int pos = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Slider(Context context) {
		super(context);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int p) {
		pos = Math.max(min, Math.min(max, p));
		invalidate();
	}

	/** The bar ends one knob radius in from each side, so the knob stays whole at min and max. */
	private float knobRadius() {
		return getHeight()/3.0f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float r = knobRadius();
			float width = getWidth()-2*r;
			float f = width > 0 ? (event.getX()-r)/width : 0;
			setPosition(min+Math.round(f*(max-min)));
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = knobRadius();
		float cy = getHeight()/2.0f;
		float width = getWidth()-2*r;
		paint.setColor(0xff808890);
		canvas.drawRect(r, cy-r/4, r+width, cy+r/4, paint);
		float x = r+(max > min ? width*(pos-min)/(max-min) : 0);
		paint.setColor(0xff40a0e0);
		canvas.drawCircle(x, cy, r, paint);
	}
}
