package dranozo.android;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Sends key presses to the engine and, while text input is enabled, the characters they type.
 */
final class KeyboardInput implements View.OnKeyListener
{
    private final GameView mView;
    private final GameWrapper mWrapper;
    private final InputMethodManager mInputMethodManager;

    private boolean mEnabled;

    KeyboardInput(GameView view, GameWrapper wrapper)
    {
        mView = view;
        mWrapper = wrapper;
        mInputMethodManager = wrapper.getServices().getInputMethodManager();

        // Key events reach an OnKeyListener only while its view holds the focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
        if (enabled)
        {
            mView.requestFocus();
            mInputMethodManager.showSoftInput(mView, 0);
        }
        else
        {
            mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && keyCode == KeyEvent.KEYCODE_UNKNOWN)
        {
            // A whole string typed at once.
            if (mEnabled)
            {
                mWrapper.onTextInput(event.getCharacters());
            }
            return true;
        }

        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        mWrapper.onKey(keyCode, down);

        final int character = event.getUnicodeChar();
        if (mEnabled && down && character != 0)
        {
            mWrapper.onTextInput(new String(Character.toChars(character)));
        }
        return true;
    }
}
