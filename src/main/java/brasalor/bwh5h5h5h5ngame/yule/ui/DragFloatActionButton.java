/*
 * Tracks each gesture from the down event: movement within the system touch slop stays a normal
 * button press, and movement past it moves the button and is consumed. downX and downY hold the
 * last raw touch point, and dragging records which kind the gesture has become.
 */
package brasalor.bwh5h5h5h5ngame.yule.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

// a floating button that the user can drag anywhere on the screen; a tap is a click, a drag is not
public class DragFloatActionButton extends Button {

    private float downX;
    private float downY;
    private boolean dragging;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves, and that would
                // shift coordinates taken relative to it.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // With a slop of 8 px, a move of (5,5) is 7.1 px and stays a tap, while (6,6) is
                // 8.5 px and starts a drag, which also clears the pressed look.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    setPressed(false);
                }
                if (dragging) {
                    setX(getX() + dx);
                    setY(getY() + dy);
                    // The anchor is reset each time, so the next delta is only the new movement.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Consuming the up event of a drag keeps super from treating it as a click.
                if (dragging) {
                    setPressed(false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
