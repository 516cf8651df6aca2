/*
 * Non-cancelable alert with the shared error title and one OK button. The message comes either
 * from a string resource or from literal text. The empty click handler means OK only closes the
 * dialog; subclasses override onClick to act on it.
 */
package com.renvaren.tgv.app.smartoffice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    public ErrorDialog(Context c, int messageStringId)
    {
        super(c);
        setTitle(c.getString(R.string.error_dialog_title));
        setMessage(c.getString(messageStringId));
        setCancelable(false);
        setButton(c.getString(android.R.string.ok), this);
    }

    public ErrorDialog(Context c, String message)
    {
        super(c);
        setTitle(c.getString(R.string.error_dialog_title));
        setMessage(message);
        setCancelable(false);
        setButton(c.getString(android.R.string.ok), this);
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
