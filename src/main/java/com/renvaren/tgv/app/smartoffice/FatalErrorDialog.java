/*
 * Error dialog whose OK button ends the screen that showed it. It keeps the Context it was built
 * with and on click casts it to Activity and calls finish, so that context must be an Activity.
 */
package com.renvaren.tgv.app.smartoffice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class FatalErrorDialog extends ErrorDialog implements DialogInterface.OnClickListener
{
    private Context app;

    public FatalErrorDialog(Context context, int messageStringId)
    {
        super(context, messageStringId);
        app = context;
    }

    public FatalErrorDialog(Context context, String message)
    {
        super(context, message);
        app = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        ((Activity) app).finish();
    }
}
