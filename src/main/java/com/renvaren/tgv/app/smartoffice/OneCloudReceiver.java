/*
 * Receives Box OneCloud requests and forwards each one to RenvarenViewer. All four handlers build
 * the same explicit intent carrying the OneCloudData extra. They differ only in the action string,
 * which lets the viewer tell edit, create, view and launch requests apart.
 */
package com.renvaren.tgv.app.smartoffice;

import android.content.Context;
import android.content.Intent;

import com.box.onecloud.android.BoxOneCloudReceiver;
import com.box.onecloud.android.OneCloudData;

public class OneCloudReceiver extends BoxOneCloudReceiver {

	@Override
	public void onEditFileRequested(Context context, OneCloudData oneCloudData) {
		// handle OneCloud edit file requests
		Intent i = new Intent(context.getApplicationContext(),
				RenvarenViewer.class);
		// Stored under EXTRA_ONE_CLOUD_DATA so the viewer can read the OneCloud request back from
		// its intent.
		i.putExtra(RenvarenViewer.EXTRA_ONE_CLOUD_DATA, oneCloudData);
		i.setAction("com.box.android.EDIT_FILE");
		// NEW_TASK is required because the activity is started from a receiver's Context rather
		// than from an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	@Override
	public void onCreateFileRequested(Context context, OneCloudData oneCloudData) {
		// handle OneCloud create file requests
		Intent i = new Intent(context.getApplicationContext(),
				RenvarenViewer.class);
		i.putExtra(RenvarenViewer.EXTRA_ONE_CLOUD_DATA, oneCloudData);
		// Same intent as the edit case; only this action string marks it as a create request.
		i.setAction("com.box.android.CREATE_FILE");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	@Override
	public void onViewFileRequested(Context context, OneCloudData oneCloudData) {
		// handle OneCloud view file requests
		Intent i = new Intent(context.getApplicationContext(),
				RenvarenViewer.class);
		i.putExtra(RenvarenViewer.EXTRA_ONE_CLOUD_DATA, oneCloudData);
		// Marks the request as view-only for the viewer.
		i.setAction("com.box.android.VIEW_FILE");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	@Override
	public void onLaunchRequested(Context context, OneCloudData oneCloudData) {
		// handle OneCloud launch only requests
		Intent i = new Intent(context.getApplicationContext(),
				RenvarenViewer.class);
		i.putExtra(RenvarenViewer.EXTRA_ONE_CLOUD_DATA, oneCloudData);
		// Launch requests still pass the OneCloudData along, so the viewer gets the same extra for
		// every action.
		i.setAction("com.box.android.LAUNCH");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

}
