/*
 * Splits each gesture into either a click, passed to the base button, or a drag that moves the
 * button and never reaches the base. ACTION_DOWN records where the finger landed and its offset
 * from the button. ACTION_MOVE switches to dragging once the finger has gone past the slop, and
 * from then on the gesture is consumed.
 */
package kr.co.tormenex.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.clans.fab.FloatingActionButton;

/**
 * The menu's drag button: it follows the finger inside its parent, and a touch that does not move
 * past the touch slop stays a click. savePosition and restorePosition keep its place across pause
 * and resume.
 */
public class DragFloatingActionButton extends FloatingActionButton {
    private final int touchSlop;
    private float downRawX, downRawY, offsetX, offsetY;
    private boolean dragging;
    private float savedX, savedY;
    private boolean positionSaved;

    public DragFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The offset lets the button keep its grip point while it moves. A button at x 100
                // with the finger at raw x 130 gives -30, and a finger moved to 200 then puts the
                // button at 170.
                offsetX = getX() - downRawX;
                offsetY = getY() - downRawY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > touchSlop) {
                    dragging = true;
                    // Cancels the press so that lifting the finger after a drag is no click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    View parent = (View) getParent();
                    // Clamped to the parent: with a parent 1080 wide and a button 150 wide, x
                    // stays between 0 and 930. If the parent is narrower than the button, max puts
                    // the button at 0.
                    setX(Math.max(0, Math.min(event.getRawX() + offsetX, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(event.getRawY() + offsetY, parent.getHeight() - getHeight())));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The UP that ends a drag is consumed; the base has already received a CANCEL, so
                // no click fires.
                if (dragging)
                    return true;
                break;
        }
        return super.onTouchEvent(event);
    }

    public void savePosition() {
        savedX = getX();
        savedY = getY();
        positionSaved = true;
    }

    /**
     * Without an earlier savePosition, the button stays where layout put it.
     */
    public void restorePosition() {
        if (positionSaved) {
            setX(savedX);
            setY(savedY);
        }
    }
}
