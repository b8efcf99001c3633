/*
 * A touch listener that turns fling gestures into four direction callbacks. onTouch passes every
 * event to a GestureDetector. Its listener claims each down event so the detector keeps tracking
 * the gesture. On a fling, it picks the axis with the larger movement and calls the matching
 * onSwipe method. The four onSwipe methods do nothing unless a subclass overrides them.
 */
package cloud7.antivirus.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener  implements View.OnTouchListener
{
    private final GestureDetector detector;

    public SwipeTouchListener(Context context)
    {
        detector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void onSwipeRight()
    {

    }

    public void onSwipeLeft()
    {

    }

    public void onSwipeUp()
    {

    }

    public void onSwipeDown()
    {

    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;

            try
            {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Horizontal wins only when strictly larger, so ties go to the vertical branch.
                // For example, diffX -150, diffY 40 and velocityX -800 pass both 100 thresholds
                // and call onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100)
                    {
                        if (diffX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();
                    }
                }

                else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100)
                {
                    if (diffY > 0)
                        onSwipeDown();
                    else
                        onSwipeUp();
                }

                // Reports true whenever no exception occurred, even if the movement was too short
                // or too slow to fire any swipe.
                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }
    }
}
