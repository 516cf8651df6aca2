/*
 * Non-cancelable licence error dialog for RenvarenViewer. It has OK and a second button whose
 * label the caller supplies, and both share one click handler. Only the second button acts: it
 * opens the app's market URL with ACTION_VIEW, while OK just closes the dialog.
 */
package com.renvaren.tgv.app.smartoffice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class InvalidLicenseDialog extends AlertDialog implements DialogInterface.OnClickListener
{

    final RenvarenViewer app;

    public InvalidLicenseDialog(RenvarenViewer context, int messageStringId,
            int buttonStringId)
    {
        super(context);
        setTitle(context.getString(R.string.error_dialog_title));
        setMessage(context.getString(messageStringId));
        setCancelable(false);

        setButton(context.getString(android.R.string.ok), this);

        setButton2(context.getString(buttonStringId), this);

        app = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (app != null)
        {
            Uri marketUri = Uri.parse(RenvarenViewer.getAppMarketUrl(app));
            if (marketUri != null)
            {
                // setButton2 places that button at BUTTON_NEGATIVE, which is how it is told apart
                // from OK here.
                if (which == DialogInterface.BUTTON_NEGATIVE)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(marketUri);
                    app.startActivity(intent);
                }
            }
        }
    }
}
