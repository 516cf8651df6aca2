/*
 * Trial notice for RenvarenViewer with a try-out button and a buy button. For a time-limited
 * trial, the message shows how long remains until TGVTrial's end date; otherwise no message is
 * set. Buy opens the app's market URL, and try-out only closes the dialog.
 */
package com.renvaren.tgv.app.smartoffice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;

import com.renvaren.tgv.lib.TGVTrial;

import java.util.Date;

public class TrialDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    final RenvarenViewer app;

    public TrialDialog(RenvarenViewer context)
    {
        super(context);

        app = context;
        if (TGVTrial.isTimeLimitedTrialVersion())
        {
            Date expiry = TGVTrial.getEndDate(context);
            // The span is measured from the current time, with hours as the smallest unit shown.
            setMessage(context.getString(R.string.trial_version) + "  "
                    + DateUtils.getRelativeTimeSpanString(expiry.getTime(), new Date().getTime(), DateUtils.HOUR_IN_MILLIS));
        }

        setButton(context.getString(R.string.tryout), this);

        // setButton2 puts buy at BUTTON_NEGATIVE, which onClick checks for.
        setButton2(app.getString(R.string.buy), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The URL is parsed on every click, but only the buy branch uses it.
        Uri marketUri = Uri.parse(RenvarenViewer.getAppMarketUrl(app));

        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            // Buy button
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            app.startActivity(intent);
        }
    }
}
