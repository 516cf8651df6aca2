package com.renvaren.tgv.app.smartoffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The viewer's start (see the README): launches RenvarenViewer under Robolectric as Android would,
 * with an intent built from the properties doc (a file's path, or content:PATH to hand the file
 * over as a content: URI; none gives the MAIN intent) and extras (NAME=NUMBER,...: the ENABLE_*
 * and TEMPORARY_DOC extras), then prints what reached the engine and the dialog that is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerStart
{
    @Test
    public void start()
    {
        String doc = System.getProperty("doc", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (doc.startsWith("content:"))
            intent = new Intent(Intent.ACTION_VIEW, FileContent.share(new File(doc.substring(8))));
        else if (!doc.isEmpty())
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(doc)));
        for (String extra : System.getProperty("extras", "").split(","))
        {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2)
                intent.putExtra(pair[0].trim(), Integer.parseInt(pair[1].trim()));
        }

        Robolectric.buildActivity(RenvarenViewer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Intent: " + intent);
        System.out.println("== What reached the engine:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TGVCore"))
            System.out.println("   " + item.msg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("== Dialog showing: " + (message == null ? dialog : message.getText()));
            if (dialog instanceof AlertDialog)
                System.out.println("   buttons: " + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + ", " + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        }
    }
}
