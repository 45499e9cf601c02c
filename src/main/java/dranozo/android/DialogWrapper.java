/*
 * Builds and shows AlertDialogs on the GameActivity, one for a fatal error and one for text input.
 * Both public methods go through create, which sets the title and an optional message, and show,
 * which builds and displays the dialog. GameActivity calls them from Runnables posted to its
 * main-looper handler.
 */
package dranozo.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import dranozo.android.lite.Callbacks;
import dranozo.sdk.DranoZo;

final class DialogWrapper
{
    private final GameActivity mActivity;

    public DialogWrapper(GameActivity activity)
    {
        mActivity = activity;
    }

    public void showError(String message)
    {
        final AlertDialog.Builder builder = create("Critical error", message + "\nThe game will now terminate.");

        // Only the OK button logs the message through DranoZo and finishes the activity.
        builder.setPositiveButton("OK", (d, which) ->
        {
            DranoZo.logError(message, message);
            mActivity.finish();
        });

        show(builder);
    }

    /**
     * The long callback is passed through unchanged. It is used only when OK is pressed, which
     * sends the field's current text to Callbacks.String.runOnGameThread.
     */
    public void showInput(String title, String defaultValue, long callback)
    {
        final ViewGroup root = mActivity.getRootView();
        final View view = mActivity.getLayoutInflater().inflate(R.layout.boilerplate_input_dialog, root, false);

        final EditText inputField = view.findViewById(R.id.boilerplate_input_field);
        // The field starts with defaultValue, so pressing OK without typing returns that value.
        inputField.setText(defaultValue);

        // The message is null, so the dialog shows only the title, the inflated field and the
        // buttons.
        final AlertDialog.Builder builder = create(title, null);

        builder.setView(view);

        builder.setPositiveButton("OK", (d, which) ->
        {
            Callbacks.String.runOnGameThread(callback, inputField.getText().toString());
        });

        show(builder);
    }

    private AlertDialog.Builder create(String title, String message)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        // A null message and an empty message are handled the same way: no message line is set.
        if (message != null && !"".equals(message))
        {
            builder.setMessage(message);
        }
        return builder;
    }

    private void show(AlertDialog.Builder builder)
    {
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
