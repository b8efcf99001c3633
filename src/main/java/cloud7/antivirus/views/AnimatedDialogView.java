/*
 * A view that draws one drawable at its own size, shifted horizontally by movingStart pixels. Both
 * setters invalidate, so calling setMovingStart on every animation frame slides the picture; a
 * positive offset moves it right and a negative one moves it left.
 */
package cloud7.antivirus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/** Shows one picture of the tutorial, drawn from a horizontal start offset that the animation moves. */
public class AnimatedDialogView extends View {
    private Drawable drawable;
    private float movingStart;

    public AnimatedDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovingStart(float movingStart) {
        this.movingStart = movingStart;
        invalidate();
    }

    public void setDrawable(int drawableRes) {
        drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null) {
            // The offset is truncated to whole pixels; 12.7 draws from x 12 to 12 plus the width.
            drawable.setBounds((int) movingStart, 0, (int) movingStart + getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }
}
