package dranozo.android;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends each pointer's down, move, up and cancel to the engine with its pointer id and position.
 * The action is a MotionEvent.ACTION_DOWN, ACTION_MOVE, ACTION_UP or ACTION_CANCEL code.
 */
final class TouchInput implements View.OnTouchListener
{
    private final GameWrapper mWrapper;

    TouchInput(GameWrapper wrapper)
    {
        mWrapper = wrapper;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                send(MotionEvent.ACTION_DOWN, event, event.getActionIndex());
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                send(MotionEvent.ACTION_UP, event, event.getActionIndex());
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // These carry every pointer that is down.
                for (int i = 0; i < event.getPointerCount(); i++)
                {
                    send(event.getActionMasked(), event, i);
                }
                break;
        }
        return true;
    }

    private void send(int action, MotionEvent event, int index)
    {
        mWrapper.onTouch(action, event.getPointerId(index), event.getX(index), event.getY(index));
    }
}
