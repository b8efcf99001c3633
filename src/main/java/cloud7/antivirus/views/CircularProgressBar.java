/*
 * Draws a light grey full ring with a green arc on top whose sweep is the progress times 3.6
 * degrees. The stroke width is a tenth of the view's smaller side and is recomputed on each draw,
 * so the ring follows size changes. setProgress clamps the value and redraws.
 */
package cloud7.antivirus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring filled clockwise from the top by a percentage, 0 to 100. */
public class CircularProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.LTGRAY);
        fill.setStyle(Paint.Style.STROKE);
        fill.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void setProgress(float progress) {
        // Clamping keeps the sweep between 0 and 360 degrees; 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        track.setStrokeWidth(stroke);
        fill.setStrokeWidth(stroke);
        // The arc is inset by a full stroke width, which keeps the half of the stroke lying
        // outside the path inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, 0, 360, false, track);
        // Starts at -90 degrees, the top, and sweeps clockwise; a progress of 25 gives a 90-degree
        // quarter ring.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, fill);
    }
}
