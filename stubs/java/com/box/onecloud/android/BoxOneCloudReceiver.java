// Stand-in for the Box app's OneCloud SDK (not served; the Box app is another program). It turns
// the Box app's broadcast, which carries a OneCloudData in the extra "one_cloud", into one of the
// four requests.
package com.box.onecloud.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BoxOneCloudReceiver extends BroadcastReceiver
{
    public static final String ACTION_EDIT_FILE = "com.box.android.EDIT_FILE";
    public static final String ACTION_CREATE_FILE = "com.box.android.CREATE_FILE";
    public static final String ACTION_VIEW_FILE = "com.box.android.VIEW_FILE";
    public static final String ACTION_LAUNCH = "com.box.android.LAUNCH";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        OneCloudData data = intent.getParcelableExtra("one_cloud");
        String action = intent.getAction();
        if (ACTION_EDIT_FILE.equals(action))
            onEditFileRequested(context, data);
        else if (ACTION_CREATE_FILE.equals(action))
            onCreateFileRequested(context, data);
        else if (ACTION_VIEW_FILE.equals(action))
            onViewFileRequested(context, data);
        else if (ACTION_LAUNCH.equals(action))
            onLaunchRequested(context, data);
    }

    public abstract void onEditFileRequested(Context context, OneCloudData oneCloudData);

    public abstract void onCreateFileRequested(Context context, OneCloudData oneCloudData);

    public abstract void onViewFileRequested(Context context, OneCloudData oneCloudData);

    public abstract void onLaunchRequested(Context context, OneCloudData oneCloudData);
}
