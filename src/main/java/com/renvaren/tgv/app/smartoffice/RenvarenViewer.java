package com.renvaren.tgv.app.smartoffice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.IAuthData;
import com.box.onecloud.android.OneCloudData;
import com.crashlytics.android.Crashlytics;
import com.renvaren.tgv.TGVBase;
import com.renvaren.tgv.app.common.RequestExcelCellEditDialog;
import com.renvaren.tgv.app.common.RequestStringDialog;
import com.renvaren.tgv.lib.TGVCommandResult;
import com.renvaren.tgv.lib.TGVError;
import com.renvaren.tgv.lib.TGVExternalStorage;
import com.renvaren.tgv.lib.TGVFile;
import com.renvaren.tgv.lib.TGVKey;
import com.renvaren.tgv.lib.TGVLog;
import com.renvaren.tgv.lib.TGVTimer;
import com.renvaren.tgv.lib.TGVTrial;
import com.renvaren.tgv.lib.app.TGVAppDocumentLoadedEvent;
import com.renvaren.tgv.lib.app.TGVAppEventAdapter;
import com.renvaren.tgv.lib.app.TGVAppEventListener;
import com.renvaren.tgv.lib.app.TGVAppInitCompleteEvent;
import com.renvaren.tgv.lib.app.TGVAppInitFailedEvent;
import com.renvaren.tgv.lib.app.TGVAppLoadFlags;
import com.renvaren.tgv.lib.app.TGVAppRequestShutdownEvent;
import com.renvaren.tgv.lib.app.TGVAppShutdownType;
import com.renvaren.tgv.lib.app.TGVAppViews;
import com.renvaren.tgv.lib.config.TGVConfig;
import com.renvaren.tgv.lib.config.TGVConfigEventAdapter;
import com.renvaren.tgv.lib.config.TGVConfigEventListener;
import com.renvaren.tgv.lib.config.TGVConfigKeyString;
import com.renvaren.tgv.lib.print.PrintInterface;
import com.renvaren.tgv.lib.print.PrintInterfaceEventAdapter;
import com.renvaren.tgv.lib.print.PrintInterfaceEventListener;
import com.renvaren.tgv.lib.request.TGVRequest;
import com.renvaren.tgv.lib.request.TGVRequestBoxLogin;
import com.renvaren.tgv.lib.request.TGVRequestEventAdapter;
import com.renvaren.tgv.lib.request.TGVRequestEventListener;
import com.renvaren.tgv.lib.request.TGVRequestExcelCellEdit;
import com.renvaren.tgv.lib.request.TGVRequestGetClipboard;
import com.renvaren.tgv.lib.request.TGVRequestGetImage;
import com.renvaren.tgv.lib.request.TGVRequestGetSavePath;
import com.renvaren.tgv.lib.request.TGVRequestGoogleDocsLogin;
import com.renvaren.tgv.lib.request.TGVRequestImageType;
import com.renvaren.tgv.lib.request.TGVRequestMessageEdit;
import com.renvaren.tgv.lib.request.TGVRequestPrintDocument;
import com.renvaren.tgv.lib.request.TGVRequestResultType;
import com.renvaren.tgv.lib.request.TGVRequestSearchForPrinters;
import com.renvaren.tgv.lib.request.TGVRequestString;
import com.renvaren.tgv.lib.request.TGVRequestTransitionEvent;
import com.renvaren.tgv.lib.request.TGVRequestUploadDocument;
import com.renvaren.tgv.lib.request.TGVRequestUploadDocumentType;
import com.renvaren.tgv.lib.screen.TGVScreen;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimerTask;

public class RenvarenViewer extends TGVBase
{
	private TGVTimer timer = null;
	private TGVAppEventListener tgvAppEventListener;
	private static final String TAG = "RenvarenViewer";
	private TGVConfig tgvConfig;
	private Object event;
	private TGVRequest tgvRequest;
	private TGVRequestEventListener tgvRequestListener;
	private TGVFile tgvFile;

	private TGVExternalStorage extStorageObj;

	// client ids and secrets for online services
	private static final String GOOGLEDOCS_CLIENT_ID = "YOUR_GOOGLEDOCS_CLIENT_ID";

	private static final String BOX_CLIENT_ID = "YOUR_BOX_CLIENT_ID";
	private static final String BOX_SECRET    = "YOUR_BOX_CLIENT_SECRET";

	private static final int ACTIVITY_MESSAGE_EDIT = 1;
	private static final int ACTIVITY_GET_IMAGE_GALLERY = 2;
	private static final int ACTIVITY_GET_IMAGE_CAMERA = 3;
	private static final int ACTIVITY_GET_SAVE_PATH = 4;
	private static final int ACTIVITY_BOX_LOGIN = 5;
	private static final int ACTIVITY_GOOGLEDOCS_LOGIN = 6;
	public static final int INVALID_LICENSE_DIALOG = 0;
	public static final int TRIAL_VERSION_DIALOG = 1;
	public static final int TRIAL_OVER_DIALOG = 2;

	// spool directory used for printing
	private File spoolDir;

	private static final String debugTag = "ArtifexSO";

	// default wanderThreshold set at 3 mm
	private static final double WANDERTHRESHOLD_IN_MM = 3.0;

	// millimetres per inch for dpi conversion
	private static final double MM_PER_INCH = 25.4;
	public static final String EXTRA_ONE_CLOUD_DATA = "one_cloud";
	public static BoxAndroidClient boxClient = null;
	public Uri boxOneCloudFileUri = null;
	public String templateFilename = null;
	private OneCloudData ocd;
	// set when initialisation failed
	private boolean tgvInitFailure = false;

	// is the renvaren app running
	static boolean renvarenAppRunning = false;

	// is the OutOfMemory alert is suppressed
	private boolean suppressOomAlertDialog = true;

	// interface to the printing code, created on first use
	private PrintInterface printInterface = null;
	private int numPages = 0;

	// This is used to store whether the document was launched from a temporary/content URL
	private boolean startedWithTempFile = false;

	// Allowed state of various features, will be provided by intent extras
	private int enableEdit = 1;
	private int enablePremium = 1;
	private int enableColumnResize = 0;
	private int enableEmail = 1;
	private int enablePrint = 1;
	private int enableSave = 1;
	private int enableSaveAs = 1;
	private int enableUpload = 0;
	private int enableUploadAs = 0;
	private int enableClipboard = 1;
	private int enablePdfExport = 1;

	class RenvarenViewerRequest extends TGVRequestEventAdapter
	{
		public void onString(final TGVRequestString event)
		{
			RequestStringDialog input = new RequestStringDialog(
					RenvarenViewer.this, tgvRequest, event);
			input.show();
		}


		public void onGetClipboard(final TGVRequestGetClipboard event)
		{
			TGVLog.d(debugTag, "onGetClipboard");

			event.setResult(TGVRequestResultType.ACCEPTED);

			// Get the clipboard text.
			String text = getClipboardText();

			if (text == null) {
				// No text in the clipboard.
				event.setResponse(null);
			} else if (lastUniqueClipboardText != null &&
					(lastUniqueClipboardText == null ||
					text.compareTo(lastUniqueClipboardText) == 0)) {
				// The clipboard is effectively unchanged since last time.
				event.setResponse(null);
			} else {
				// Return the new text from the clipboard.
				lastUniqueClipboardText = text;
				event.setResponse(text);
			}

			if (tgvRequest != null) {
				tgvRequest.notifyGetClipboard(event);
			}
		}

		public void onGetSavePath(final TGVRequestGetSavePath event)
		{
			TGVLog.d(debugTag, "onGetSavePath");

			// keep a reference to the event so we can get the result back later
			RenvarenViewer.this.event = event;

			String suggestedFileName = event.getSuggestedFileName();

			if((RenvarenViewer.this.getIntent().getParcelableExtra(EXTRA_ONE_CLOUD_DATA) != null) && (ocd != null))
			{
				// Starting from Box Oncloud
				boolean err = true;

				// copy app's temp file back to Box Oncloud
				OutputStream boxOutputStream = null;
				InputStream savedFileStream = null;

				String tempFilePath = null;
				File savedFile = null;

				event.setResponse(null);

				try
				{
					if(boxOneCloudFileUri != null)
					{
						tempFilePath = tgvApp.uriToPath(boxOneCloudFileUri, RenvarenViewer.this);
						if (tempFilePath != null) {
							savedFile = new File(tempFilePath);
						}
					}
					if ((savedFile != null) && (tempFilePath != null))
					{
						boxOutputStream =  ocd.getOutputStream();
						savedFileStream = new BufferedInputStream( new FileInputStream(savedFile) );
					}

					if ((boxOutputStream != null) && ( savedFileStream != null))
					{
						byte[] buf = new byte[1024];
						int len;
						while((len = savedFileStream.read(buf)) != -1)
						{
							boxOutputStream.write(buf, 0, len);
						}
						err = false;
						TGVLog.d(TAG, "Wrote tempfile " + tempFilePath + " to Box OneCloud output stream successfully.");
					}
				}
				catch (Exception e)
				{
					err = true;
					TGVLog.d(TAG, "Write Box OneCloud output stream failed." + e.toString());
				}
				try
				{
					if (boxOutputStream != null) boxOutputStream.close();
					if (savedFileStream != null) savedFileStream.close();
				}
				catch (Exception e)
				{
					err = true;
					TGVLog.d(TAG, "Close Box OneCloud Input/Output streams failed." + e.toString());
				}

				if(err)
				{
					TGVLog.d(TAG, "Error Saving document back to Box OneCloud");
					event.setResult(TGVRequestResultType.REJECTED);
					tgvRequest.notifyGetSavePath(event);
				}
				else
				{
					// Now We need to update the Box One Cloud App
					OneCloudData.UploadListener uploadListener = null;

					int boxAppVersionCode = -1;

					try
					{
						boxAppVersionCode = getPackageManager().getPackageInfo("com.box.android", 0).versionCode;

						// Only register an UploadListener for Box app versions below 19000
						if(boxAppVersionCode < 19000)
						{
							uploadListener = new OneCloudData.UploadListener()
							{
								@Override
								public void onProgress(long bytesTranferred, long totalBytes)
								{
									TGVLog.d(debugTag, "Upload progress: " + bytesTranferred + " / " + totalBytes);
								}

								@Override
								public void onComplete()
								{
									TGVLog.d(debugTag, "Upload to Box complete");
									timer.schedule(new NotifyUploadResultTimer(true), 500);
								}

								@Override
								public void onError()
								{
									TGVLog.d(debugTag, "Failed during upload to box");
									timer.schedule(new NotifyUploadResultTimer(false), 500);
								}
							};
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						TGVLog.d(TAG, "Couldnt get Box OneCloud app version number." + e.toString());
					}

					try
					{
						// Adjust the name back to the original if we used a template
						if(templateFilename != null)
						{
							suggestedFileName = templateFilename;
						}

						if(suggestedFileName == null)
						{
							ocd.uploadNewVersion(uploadListener);
							TGVLog.d(TAG, "Starting uploadNewVersion to Box");
						}
						else
						{
							ocd.uploadNewFile(suggestedFileName, uploadListener);
							TGVLog.d(TAG, "Starting uploadNewFile to Box");
						}

						// Prefer the file name reported by the Box One Cloud app
						String responseFilename = ocd.getFileName();
						if (responseFilename == null)
						{
							responseFilename = suggestedFileName;
						}

						event.setResponse(responseFilename);
						event.setResult(TGVRequestResultType.ACCEPTED);
						tgvRequest.notifyGetSavePath(event);

						// Without an UploadListener (newer or unknown Box app version) report success here
						if(boxAppVersionCode >= 19000 || boxAppVersionCode < 0)
						{
							TGVLog.d(debugTag, "Upload to Box underway");
							timer.schedule(new NotifyUploadResultTimer(true), 500);
						}
					}
					catch(Exception e)
					{
						TGVLog.d(TAG, "Box OneCloud App uploadNewFile failed " + e.toString());
						e.printStackTrace();
						event.setResult(TGVRequestResultType.REJECTED);
						tgvRequest.notifyGetSavePath(event);
					}
				}
			}
			else
			{
				// No save location can be chosen here outside Box OneCloud: refuse, so the engine
				// does not wait for an answer.
				event.setResult(TGVRequestResultType.REJECTED);
				tgvRequest.notifyGetSavePath(event);
			}
		}

		private class NotifyUploadResultTimer extends TimerTask
		{

			boolean success = false;
			String newFileName = null;

			public NotifyUploadResultTimer(boolean success)
			{
				this.success = success;
				newFileName = ocd.getFileName();
			}

			@Override
			public void run()
			{
				synchronized (RenvarenViewer.this)
				{
					TGVLog.d(debugTag, "NotifyUploadResultTimer");
					tgvApp.notifyUploadResult(newFileName, success);
				}
			}
		}

		public void onGetImage(final TGVRequestGetImage event)
		{
			TGVLog.d(debugTag, "onGetImage");

			// keep a reference to the event so we can get the result back later
			RenvarenViewer.this.event = event;
			TGVRequestImageType type = event.getImageType();
			switch(type)
			{
			case CAMERA:
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				File fi = getTempCameraImageFile();
				if (null != fi) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(fi));
					startActivityForResult(intent,
							ACTIVITY_GET_IMAGE_CAMERA);
				}
				break;
			default:
				Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
				intent2.setType("image/*");
				startActivityForResult(Intent
						.createChooser(intent2, "Select image"),
						ACTIVITY_GET_IMAGE_GALLERY);
				break;
			}
		}

		public void onBoxLogin(final TGVRequestBoxLogin event)
		{
			TGVLog.d(debugTag, "onBoxLogin");

			// keep a reference to the event so we can get the result back later
			RenvarenViewer.this.event = event;

			// Start the BoxAndroidClient login activity
			String authorisationRedirectUrl = String.format("boxsdk-%s://boxsdkoauth2redirect", URLEncoder.encode(BOX_CLIENT_ID), "utf-8");
			Intent intent = OAuthActivity.createOAuthActivityIntent(RenvarenViewer.this, BOX_CLIENT_ID, BOX_SECRET, false, authorisationRedirectUrl);

			startActivityForResult(intent, ACTIVITY_BOX_LOGIN);
		}

		public void onGoogleDocsLogin(final TGVRequestGoogleDocsLogin event)
		{
			TGVLog.d(debugTag, "onGoogleDocsLogin");


			TGVLog.d(debugTag, "onGoogleDocsLogin");

			// keep a reference to the event so we can get the result back later
			RenvarenViewer.this.event = event;

			String google_login_url = "https://accounts.google.com/o/oauth2/auth?scope=https://www.googleapis.com/auth/drive&response_type=code&redirect_uri=http://localhost";

			// Start the google login activity
			google_login_url += "&client_id=" + GOOGLEDOCS_CLIENT_ID;


			// Show the login page in our own web view activity
			Intent it = new Intent();
			it.setClass(RenvarenViewer.this, WebViewActivity.class);
			it.putExtra("URL", google_login_url);
			it.putExtra("HISTORY", false);
			startActivityForResult(it, ACTIVITY_GOOGLEDOCS_LOGIN);
		}

		public void onMessageEdit(final TGVRequestMessageEdit event)
		{
			Intent emailIntent;
			TGVLog.d(debugTag, "onMessageEdit");

			String[] attachments = event.getAttachments();
			if (attachments.length > 1)
				emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			else
				emailIntent = new Intent(Intent.ACTION_SEND);

			if (attachments.length == 0) {
				// just send some plain text
				emailIntent.setType("text/plain");
			} else {
				// Copy the attachments to the external directory then send
				// these to the intent chooser for emailing
				ArrayList<Uri> uris = new ArrayList<Uri>();

				File externalDir = getExternalDir();

				// attempt to create app directory on external storage. May
				// exist already of course
				externalDir.mkdirs();
				for (String attachment : attachments) {
					File file = new File(attachment);

					File newFile = new File(externalDir, file.getName());

					try (FileInputStream is = new FileInputStream(file);
						 FileOutputStream os = new FileOutputStream(newFile)) {
						byte[] data = new byte[is.available()];
						is.read(data);
						os.write(data);
					} catch (Exception e) {
						Log.d(TAG, e.toString());
						// deliver a result of TGVRequestResultType.ERROR immediately
						event.setResult(TGVRequestResultType.ERROR);
						tgvRequest.notifyMessageEdit(event);
						return;
					}
					Uri uri = Uri.fromFile(newFile);

					uris.add(uri);
				}
				if (attachments.length == 1) {
					emailIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
					emailIntent.setType(event.getMimeTypes()[0]);
				} else {
					emailIntent.putParcelableArrayListExtra(
							Intent.EXTRA_STREAM, uris);
					emailIntent.setType("*/*");
				}
			}

			String to, cc, bcc, text;

			// optionally allow fields to have been pre-populated by Renvaren

			to = event.getTo();
			cc = event.getCc();
			bcc = event.getBcc();
			text = event.getMessage();
			if (to != null) {
				String[] tos = to.split(",");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
			}
			if (cc != null) {
				String[] ccs = cc.split(",");
				emailIntent.putExtra(Intent.EXTRA_CC, ccs);
			}
			if (bcc != null) {
				String[] bccs = bcc.split(",");
				emailIntent.putExtra(Intent.EXTRA_BCC, bccs);
			}
			if (text != null) {
				emailIntent.putExtra(Intent.EXTRA_TEXT, text);
			}

			// subject is obligatory
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, event.getSubject());

			// keep a reference to the event to store result
			RenvarenViewer.this.event = event;
			startActivityForResult(
					Intent.createChooser(emailIntent, null),
					ACTIVITY_MESSAGE_EDIT);
		}

		public void onUploadDocument(final TGVRequestUploadDocument event)
		{
			TGVLog.d(debugTag, "onUploadDocument");
			String fileNameOriginal = event.getFileNameOriginal();
			event.getFileNameTemp();
			event.getMime();
			if (event.getType() == TGVRequestUploadDocumentType.SAVE_AS)
				event.setFileNameNew(fileNameOriginal);
			event.setResult(TGVRequestResultType.ACCEPTED);
			tgvRequest.notifyUploadDocument(event);
		}

		public void onTransition(final TGVRequestTransitionEvent event)
		{
			TGVLog.d(debugTag, "onTransition");

			// Handle a request from the user to transition from one
			// viewer to another.
			event.setResult(TGVRequestResultType.ACCEPTED);
			tgvRequest.notifyTransition(event);
		}

		@Override
		public void onExcelCellEdit(final TGVRequestExcelCellEdit event)
		{
			TGVLog.d(debugTag, "onExcelCellEdit");

			// Handle a request from the user to open a custom editor
			// for the current Excel cell content.
			RequestExcelCellEditDialog input =
					new RequestExcelCellEditDialog(RenvarenViewer.this, tgvRequest, event);
			input.show();
		}

		@Override
		public void onPrintDocument(final TGVRequestPrintDocument event)
		{
			TGVLog.d(debugTag, "onPrintDocument");

			if (printInterface == null)
			{
				printInterface = new PrintInterface(getApplicationContext(), spoolDir.getAbsolutePath());
			}

			if(printInterface != null)
			{
				int[] pages = event.getPages();

				// pages may be null in the event object; we should print the entire
				// document
				if (null == pages) {
					pages = new int[numPages];
					for (int i=0; i < numPages; ++i) {
						pages[i] = i+1;
					}
				}
				PrintInterfaceEventListener printInterfaceListener;
				printInterfaceListener = new PrintInterfaceEventAdapter() {

					public void onPrintComplete(int result)
					{
						switch(result) {
						case 0:
							event.setResult(TGVRequestResultType.ACCEPTED);
							break;
						case 2:
							// no printer found
							event.setResult(TGVRequestResultType.ERROR);
							event.setResultMessage(getString(R.string.print_error_no_printer));
							break;
						default:
							event.setResult(TGVRequestResultType.ERROR);
							event.setResultMessage(getString(R.string.print_error));
						}
						if (tgvRequest != null) {
							tgvRequest.notifyPrintDocument(event);
						}
					}
				};

				printInterface.setListener(printInterfaceListener);

				int rc = printInterface.print(pages,
						event.getNumCopies(),
						event.getIdentifier(),
						event.getColour(),
						event.getEmulation(),
						event.getQuality(),
						spoolDir.getAbsolutePath());

				// check for an immediate failure
				if (0 != rc) {
					event.setResult(TGVRequestResultType.ERROR);
					event.setResultMessage(getString(R.string.print_error));

					if (tgvRequest != null) {
						tgvRequest.notifyPrintDocument(event);
					}
				}
			}
			else
			{
				// printing is not available
				event.setResult(TGVRequestResultType.ERROR);
				event.setResultMessage(getString(R.string.print_error_not_supported));
				tgvRequest.notifyPrintDocument(event);
			}
		}

		public void onSearchForPrinters(final TGVRequestSearchForPrinters event)
		{
			TGVLog.d(debugTag, "onSearchForPrinters");

			if (printInterface == null)
			{
				printInterface = new PrintInterface(getApplicationContext(), spoolDir.getAbsolutePath());
			}

			if(printInterface != null)
			{
				PrintInterfaceEventListener printInterfaceListener;

				printInterfaceListener = new PrintInterfaceEventAdapter() {
					public void onSearchForPrintersComplete(PrintInterface.PrinterInfo[] printers) {
						event.setPrinters(printers);
						event.setResult(TGVRequestResultType.ACCEPTED);
						tgvRequest.notifySearchForPrinters(event);
					}
				};

			printInterface.setListener(printInterfaceListener);

			int rc = printInterface.search(event.getIdentifier());

			// check for an immediate failure
			if (0 != rc) {
				event.setResult(TGVRequestResultType.ERROR);
				tgvRequest.notifySearchForPrinters(event);
			}
			}
			else
			{
				// printing is not available
				event.setResult(TGVRequestResultType.ERROR);
				tgvRequest.notifySearchForPrinters(event);
			}
		}
	}

	// will be instanciated in onCreateInternal()
	private TGVConfigEventListener tgvConfigListener;

	private TGVScreen tgvScreen;

	// shows a fatal error dialog with the given message
	public void onError(String errMsg) {
		FatalErrorDialog dialog = new FatalErrorDialog(this, errMsg);
		dialog.show();
	}

	class RenvarenViewerAppEvent extends TGVAppEventAdapter {
		public void onInitComplete(TGVAppInitCompleteEvent event)
		{
			TGVLog.d(debugTag, "onInitComplete");
		}

		public void onInitFailed(TGVAppInitFailedEvent event)
		{
			Log.d(TAG, "Error: Initialisation Failed");
			tgvInitFailure = true;

			switch (event.getFailedCode()) {
			case LICENSE :
				RenvarenViewer.this.onError(getString(R.string.init_error_license));
				Log.d(debugTag, "InitFailed: Internal License Check");
				break;
			case RENVAREN_CONTEXT :
				RenvarenViewer.this.onError(getString(R.string.init_error_memory));
				Log.d(debugTag, "InitFailed: Not Enough Memory");
				break;
			case THREAD_MODEL :
				RenvarenViewer.this.onError(getString(R.string.init_error_threads));
				Log.d(debugTag, "InitFailed: Thread Failure");
				break;
			case APP :
				RenvarenViewer.this.onError(getString(R.string.init_error_app));
				Log.d(debugTag, "InitFailed: UE2 Application");
				break;
			default :
				RenvarenViewer.this.onError(getString(R.string.init_error_unknown));
				Log.d(debugTag, "InitFailed: Unexpected Error");
				break;
			}

		}

		public void onDocumentLoadCancel(String url)
		{
			TGVLog.d(debugTag, "onDocumentLoadCancel");
		}

		public void onDocumentClosed()
		{
			tgvFile.clearUriMap();
			TGVLog.d(debugTag, "onDocumentClosed");
		}

		public void onRequestShutdown(TGVAppRequestShutdownEvent event)
		{
			TGVLog.d(debugTag, "onRequestShutdown");

			if ( ((event.getShutdownType() == TGVAppShutdownType.SHUTDOWN_HOST_APPLICATION)
					|| (event.getShutdownType() == TGVAppShutdownType.NONE))
					&& !tgvInitFailure) {
				// TODO: Do we need to call shutdown on the
				// TGVApp to free
				// up resources?
				RenvarenViewer.this.finish();
			}
		}

		public void onDocumentOnScreen(String url)
		{
			TGVLog.d(debugTag, "onDocumentOnScreen");
			// Now the document is on the screen, its safe to reenable the OutOfMemory alert dialog
			suppressOomAlertDialog = false;

			// Dont show any temp file notifications unless we started with a Box One Cloud Intent
			if( (RenvarenViewer.this.getIntent().getParcelableExtra(EXTRA_ONE_CLOUD_DATA) != null) && (ocd != null) )
			{
				tgvApp.isBoxOneCloud(null);
			}
		}

		public void onSplashScreenDone()
		{
			TGVLog.d(debugTag, "onSplashScreenDone");
		}

		public void onDocumentLoaded(TGVAppDocumentLoadedEvent event)
		{
			TGVLog.d(debugTag, "onDocumentLoaded");

			// Since we loaded a new document we should pay attention to the
			// next clipboard text.
			getNewClipboardText = true;
			lastUniqueClipboardText = null;

			// Dont show any temp file notifications unless we started with a Box One Cloud Intent
			if( (RenvarenViewer.this.getIntent().getParcelableExtra(EXTRA_ONE_CLOUD_DATA) != null) && (ocd != null) )
			{
				TGVLog.d(debugTag, "New Filename :" + boxOneCloudFileUri.toString());
				tgvApp.isBoxOneCloud(boxOneCloudFileUri.toString());
			}
		}

		public void onError(TGVError error, boolean outOfMemory)
		{
			TGVLog.d(debugTag, "onError");
			// If this is an OutOfMemory Error prevent this trigering more than one AlertDialog
			// return if another OOM Error has beenTriggered since last document loaded on screen.
			if( outOfMemory ) {error = TGVError.OUT_OF_MEMORY;}
			if(error == TGVError.OUT_OF_MEMORY){
				if(suppressOomAlertDialog)
				{
					return;
				}
				else { suppressOomAlertDialog = true;}
			}

			switch (error) {
			case DOCUMENT_AGENT_MATCH_FAILED :
				Log.d(TAG, "Error: DOCUMENT_AGENT_MATCH_FAILED");
				break;
			case DOCUMENT_AGENT_MATCH_FAILED_NO_DATA :
				Log.d(TAG, "Error: DOCUMENT_AGENT_MATCH_FAILED_NO_DATA");
				break;
			case DOCUMENT_TRANSLATION_FAILED :
				Log.d(TAG, "Error: DOCUMENT_TRANSLATION_FAILED");
				break;
			case DOCUMENT_INTERNAL_ERROR :
				Log.d(TAG, "Error: DOCUMENT_INTERNAL_ERROR");
				break;
			case DOCUMENT_PASSWORD_PROTECTED :
				Log.d(TAG, "Error: DOCUMENT_PASSWORD_PROTECTED");
				break;
			case DOCUMENT_UNSUPPORTED_CHARSET :
				Log.d(TAG, "Error: DOCUMENT_UNSUPPORTED_CHARSET");
				break;
			case OUT_OF_MEMORY :
				Log.d(TAG, "Error: OUT_OF_MEMORY");
				// TODO: improve this when we can unload a document and
				// close it
				break;
			case SETTINGS_PATH_UNDEFINED :
				Log.d(TAG, "Error: SETTINGS_PATH_UNDEFINED");
				break;
			}
		}

		@Override
		public void onFatal()
		{
			TGVLog.d(debugTag, "onFatal");
			fatalExit(R.string.error_msg_fatal);
		}

		@Override
		public void onInlineTextEntry(boolean sendText, boolean secret, boolean reset)
		{
			TGVLog.d(debugTag, "onInlineTextEntry: sendText=" + sendText);
			if(sendText) {
				viewGroup.showSoftKeyboard(secret, reset);
			}
			else {
				viewGroup.hideSoftKeyboard();
			}
		}

		@Override
		public void onSetFullScreen(boolean enable)
		{
			TGVLog.d(debugTag, "onSetFullScreen: enable=" + enable);
			setFullScreen2 (enable);
		}

		@Override
		public void onSetRequestedOrientation(int orientation)
		{
			TGVLog.d(debugTag, "onSetRequestedOrientation: orientation=" + orientation);
			if (orientation == 5) {
				// keep following the sensor within the current orientation
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				} else {
					orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}
				TGVLog.d(debugTag, "onSetRequestedOrientation: actual used orientation=" + orientation);
			}
			setRequestedOrientation (orientation);
		}

		@Override
		public void onSetClipboardText(String text)
		{
			TGVLog.d(debugTag, "onSetClipboardText: text=" + text);

			setClipboardText (text);
		}

		@Override
		public void onStartActivityWithIntent(String action, boolean enableHistory, String url)
		{
			TGVLog.d(debugTag, "onStartActivityWithIntent: action=" + action + "; url=" + url);

			if (url.startsWith("http")) {
				if (!enableHistory) {
					Intent it = new Intent();
					it.setClass(RenvarenViewer.this, WebViewActivity.class);
					it.putExtra("URL", url);
					it.putExtra("HISTORY", false);
					startActivity(it);
				} else {
					startActivityWithIntent(action, url);
				}
			} else {
				startActivityWithIntent(action, url);
			}
		}

		@Override
		public void onScreenPagesChanged(int currentPage, int numPages)
		{
			TGVLog.d(debugTag, "onScreenPagesChanged: currentPage=" + currentPage + "; numPages=" + numPages);
			// currently just record the info
			RenvarenViewer.this.numPages = numPages;
		}

		@Override
		public void onMenuItemSelected(int menuItemId)
		{
			TGVLog.d(debugTag, "onMenuItemSelected: menuItemId=" + menuItemId);
		}

		@Override
		public void onUe2FileviewerViewChanged(int newView)
		{
			TGVLog.d(debugTag, "onUe2FileviewerViewChanged: newView=" + newView);
		}

		@Override
		public void onUe2FileviewerTopbarStatusChanged(int visible)
		{
			TGVLog.d(debugTag, "onUe2FileviewerTopbarStatusChanged: visible=" + visible);
		}

		@Override
		public void onUe2FileviewerDocEditStateChanged(int edited)
		{
			TGVLog.d(debugTag, "onUe2FileviewerDocEditStateChanged: edited=" + edited);
		}
	}

	private static String getMarketBaseUrl() {
		return "market://details?id=";
	}

	private static String getAppMarketRateUrl(final Context ctx) {
		return getMarketBaseUrl() + ctx.getPackageName();
	}

	static String getAppMarketUrl(final Context ctx) {
		return getMarketBaseUrl() + ctx.getPackageName();
	}


	class RenvarenViewerConfig extends TGVConfigEventAdapter {
		public void onConfigReady()
		{
			double pixelPerMM = (tgvDisplay.screenGetXdpi() +  tgvDisplay.screenGetYdpi()) / 2.0 / MM_PER_INCH;

			TGVLog.d("Renvaren", "Device Build Version: " + Build.VERSION.RELEASE);

			// set fixed config values
			int screenHeight = tgvDisplay.screenGetHeight();
			int screenWidth = tgvDisplay.screenGetWidth();
			TGVLog.d("Config", "Config Vals screenWidth:" + screenWidth
					+ "screenHeight: " + screenHeight);
			tgvConfig.setInt(
					TGVConfigKeyString.DispmanPageBufferSize,
					screenWidth * screenHeight * 2);


			tgvConfig.setInt(
					TGVConfigKeyString.Renvaren_HQCacheWidth,
					screenWidth * 2);
			tgvConfig.setInt(
					TGVConfigKeyString.Renvaren_HQCacheHeight,
					screenHeight * 2);

			tgvConfig.setInt(
					TGVConfigKeyString.RenvarenInt_wanderThreshold,
					(int) (pixelPerMM * WANDERTHRESHOLD_IN_MM));
				TGVLog.d(
						"Config",
						"RenvarenInt_wanderThreshold in mm :" + WANDERTHRESHOLD_IN_MM);
				TGVLog.d(
						"Config",
						"RenvarenInt_wanderThreshold in pixel is :"
								+ (int)(pixelPerMM * WANDERTHRESHOLD_IN_MM));

			// The resource path is used to compose filenames for resources
			// referenced by the application.
			tgvConfig.setString(
					TGVConfigKeyString.Renvaren_resourcePath,
					"file://localhost");

			// settings path for config files, kept in the app's private data folder
			tgvConfig.setString(TGVConfigKeyString.Renvaren_settingsPath,
							getApplicationContext().getApplicationInfo().dataDir
									+ "/");
			File saveDir = getDefaultSaveDir();
			if (saveDir != null) {
				// default user documents path for the renvaren save as browser
				tgvConfig.setString(
						TGVConfigKeyString.Renvaren_userDocumentsFolder,
						saveDir.getAbsolutePath());
			}

			// set inline text entry on by default
			tgvConfig.setInt(TGVConfigKeyString.Renvaren_inlineTextEntry, 1);

			
			// Make sure properties that were previously set from intents are
			// updated for a new document
			setUIProperties();
			
			// set whether the options menu is enabled - should only be zero for 
			// devices without a hard menu button.
			tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_hasMenuButton, 1);
			
			// URL of application on the market
			tgvConfig.setString(TGVConfigKeyString.RenvarenConfig_appMarketUrl,
					getAppMarketUrl(RenvarenViewer.this));

			// URL which opens "Rate me" page on Google Play
			tgvConfig.setString(TGVConfigKeyString.RenvarenConfig_appMarketRateUrl,
					getAppMarketRateUrl(RenvarenViewer.this));

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (getPackageManager().resolveActivity(intent, 0) == null)
			{
				//Device Has no camera
				TGVLog.d(debugTag, "Device Has No Camera");
				tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_cameraSupported, 0);
			}

			// set value to show whether we started with a temp file or not.
			if (startedWithTempFile) {
				tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_startedWithTempFile, 1);
			}

			// A document opened from Box One Cloud (other than by a plain launch)
			// is treated as a temp file
			if( (getIntent().getParcelableExtra(EXTRA_ONE_CLOUD_DATA) != null) && (!getIntent().getAction().equals("com.box.android.LAUNCH")) )
			{
				tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_startedWithTempFile, 1);
			}

			setLocale();

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// disable menu keypresses as this app uses a custom menu

                if ((keyCode == KeyEvent.KEYCODE_MENU)) {

                	return false;
	        }
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        setFullscreen (true);
        super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
        onCreateInternal(getIntent());
	}

	// sets up the TGV objects and listeners for this activity
	public void onCreateInternal(Intent caller)
	{
		Log.d(TAG, "onCreateInternal()");

		timer = new TGVTimer();

		TGVExternalStorage.resetTGVExternalStorageObject();
		extStorageObj = TGVExternalStorage.getTGVExternalStorageObject(getApplicationInfo().dataDir);

		// private directory for print spooling
		spoolDir = getApplicationContext().getDir("spool", MODE_PRIVATE);
		try {
			if (!spoolDir.exists()) {
				spoolDir.mkdirs();
			}
		} catch (Exception e) {
			Log.d(TAG, "Cannot create spool directory directory '" +
					spoolDir.getAbsolutePath() + "'");
		}

		// max heap size variable
		int MAX_HEAP = getMaxHeap(32 * 1024);
		// set expanding Heap in Java VM.
		tgvApp.setHeapLimit(MAX_HEAP);
		tgvApp.setExpandingHeap();

		// Add event listener for config ready event
		tgvConfig = TGVConfig.getInstance();
		tgvConfigListener = new RenvarenViewerConfig();
		tgvConfig.addConfigEventListener(tgvConfigListener);


		tgvRequest = TGVRequest.getInstance();
		// keep the request listener so it can be removed again on clean up
		tgvRequestListener = new RenvarenViewerRequest();
		tgvRequest.addRequestEventListener(tgvRequestListener);

		// Add event listener for app lifecycle events
		tgvAppEventListener = new RenvarenViewerAppEvent();
		tgvApp.addAppEventListener(tgvAppEventListener);

		// Instantiate TGVScreen
		tgvScreen = TGVScreen.getInstance();
        
       //Instantiate the TGVFile Object to allow hosting of content URIs
        tgvFile = new TGVFile(this);
        
        Log.d(TAG, "onCreateInternal() - registered TGVFile");
		// Check if we have a trial version running, if so the trial period maybe over, show a Trial running dialog.
		if(TGVTrial.isTimeLimitedTrialVersion()) {

			switch(TGVTrial.trialPeriodOver(this))
			{
			case 0 :
				//trial not over:
				showDialog(TRIAL_VERSION_DIALOG);
				break;
			default:
				// trial is over 
				showDialog(TRIAL_OVER_DIALOG);
				break;
			}
		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id) {
		case INVALID_LICENSE_DIALOG:
			InvalidLicenseDialog dialog2 = new InvalidLicenseDialog(RenvarenViewer.this,
					R.string.invalid_license, R.string.more);
			dialog = dialog2;
			dialog2.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				public void onDismiss(DialogInterface dialog)
				{
					RenvarenViewer.this.finish();
				}

			});

			break;
		case TRIAL_VERSION_DIALOG :
			TrialDialog tvDialog = new TrialDialog(this);
				dialog = tvDialog;
			break;
		case TRIAL_OVER_DIALOG:
			InvalidLicenseDialog dialog3 = new InvalidLicenseDialog(RenvarenViewer.this,
					R.string.trial_ended, R.string.buy);
			dialog = dialog3;
			dialog3.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				public void onDismiss(DialogInterface dialog)
				{
					RenvarenViewer.this.finish();
				}

			});
			break;
		}

		return dialog;
	}

	private void doCleanUp() {
		if (!initOK)
			return;

		// Clean up the temporary cached files created by us.
		File externalDir = getExternalDir();

		if (extStorageObj != null && externalDir != null
				&& externalDir.isDirectory()) {
			String[] children = externalDir.list();
			for (String child : children)
				new File(externalDir, child).delete();
		}

		if (tgvApp != null)
			tgvApp.removeAppEventListener(tgvAppEventListener);
		if (tgvConfig != null) {
			tgvConfig.removeConfigEventListener(tgvConfigListener);
			tgvConfig = null;
		}
		if (tgvRequest != null) {
			tgvRequest.removeRequestEventListener(tgvRequestListener);
			tgvRequest = null;
		}
		if (tgvScreen != null)
			tgvScreen = null;

		if (extStorageObj != null) {
			extStorageObj = null;
		}
		if (renvarenAppRunning) {

			if (!tgvApp.shutDown()) {
				Log.d(TAG, "Failed to shut down");
			} else {
				renvarenAppRunning = false;
			}
		}
	}

	@Override
	public void onPause() {
		TGVLog.d("", "RenvarenViewer onPause:" + isFinishing());
		if (isFinishing()) {
			doCleanUp();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		doCleanUp();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		onNewIntentInternal(intent);
	}

	// handles a new intent delivered to this activity
	protected void onNewIntentInternal(Intent intent)
	{
		TGVLog.d(debugTag, "onNewIntent");

		// record the new intent as the intent for this activity
		setIntent(intent);

		if(getIntent().getParcelableExtra(EXTRA_ONE_CLOUD_DATA) != null)
		{
			startRenvarenFromBoxOneCloud(intent, false);
		}
		else
		{
			if(renvarenAppRunning) {
				// on android we need to load a new document
				// this is similar to onCreate()
				if(Intent.ACTION_VIEW.equals(intent.getAction())) {
					Uri uri = getDocumentUri(intent);

					// read the ENABLE_* settings from the intent

					readIntentExtra(intent);
			    	setUIProperties();

					startRenvaren(uri, TGVAppViews.DEFAULT_VIEW);
				}
			}
		}
	}

	private Uri getDocumentUri (Intent intent) {
		Uri uri = intent.getData();
		return uri;
	}

	// encapsulation of the method to set UI properties to allow it to be
	// called for all startup paths
	private void setUIProperties() {
		// Setting confg values to enable/disable various features
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_emailSupported, enableEmail);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_printingSupported, enablePrint);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_docEditable, enableEdit);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_premiumFeatures, enablePremium);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_columnResizable, enableColumnResize);
		Log.d(debugTag, "setUIProperties: SaveAs" + enableSaveAs);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_saveAs, enableSaveAs);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_allowSave, enableSave);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_allowUpload, enableUpload);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_allowUploadAs, enableUploadAs);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_allowPdfExport, enablePdfExport);
		tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_allowClipboard, enableClipboard);
	}

	private void readIntentExtra(Intent intent) {
		// extract data from intent extras
		enableEdit = intent.getIntExtra("ENABLE_EDIT", enableEdit);
		enablePremium = intent.getIntExtra("ENABLE_PREMIUM", enablePremium);
		enableColumnResize = intent.getIntExtra("ENABLE_COLUMN_RESIZE", enableColumnResize);
		enableEmail = intent.getIntExtra("ENABLE_EMAIL", enableEmail);
		enablePrint = intent.getIntExtra("ENABLE_PRINT", enablePrint);
		enableSave = intent.getIntExtra("ENABLE_SAVE", enableSave);
		enableSaveAs = intent.getIntExtra("ENABLE_SAVEAS", enableSaveAs);
		enableUpload = intent.getIntExtra("ENABLE_UPLOAD", enableUpload);
		enableUploadAs = intent.getIntExtra("ENABLE_UPLOADAS", enableUploadAs);
		enablePdfExport = intent.getIntExtra("ENABLE_PDF_EXPORT", enablePdfExport);
		enableClipboard = intent.getIntExtra("ENABLE_CLIPBOARD", enableClipboard);
	}

	@Override
	public void onViewReady() {
		Intent intent = getIntent();

		TGVLog.d(debugTag, "onViewReady(), MIME type:" + intent.getType());
		if(getIntent().getParcelableExtra(EXTRA_ONE_CLOUD_DATA) != null)
		{
			// ensure we start a file if we can
			startRenvarenFromBoxOneCloud(intent, true);
		}
		else
		{
			// read the ENABLE_* settings from the intent
			readIntentExtra(intent);

			// intent action is usually set to VIEW for images etc.
			if(Intent.ACTION_VIEW.equals(intent.getAction())) {

				Uri uri = getDocumentUri (intent);

				startRenvaren(uri, TGVAppViews.DEFAULT_VIEW);
			} else {
				// intent is not a VIEW
				// so start the viewer without a document
				startRenvarenWithoutDocument();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		TGVLog.d(debugTag, "onCreateOptionsMenu");

		// Show the options menu by sending soft key 1.
        tgvApp.keyPress(TGVKey.SOFT_KEY_1, 0);
        tgvApp.keyRelease(TGVKey.SOFT_KEY_1);
		return false; //Pass false since we are handling the menu shown in RenvarenViewer.java so we dont want Activity.java to also try to show its menu
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Uri selectedImageUri;
		String selectedImagePath;
		String[] filePathColumn;
		switch (requestCode) {
		case ACTIVITY_MESSAGE_EDIT:
			if (event instanceof TGVRequestMessageEdit) {
				TGVRequestMessageEdit event = (TGVRequestMessageEdit) this.event;
				TGVLog.d(debugTag,
						"Received ACTIVITY_MESSAGE_EDIT, resultCode "
								+ resultCode);
				if (resultCode != 0) {
					event.setResult(TGVRequestResultType.ACCEPTED);
				} else {
					TGVLog.d(debugTag,
							"Rejecting result - Return Code == 0");
					event.setResult(TGVRequestResultType.REJECTED);
				}
				tgvRequest.notifyMessageEdit(event);
			}
			break;
		case ACTIVITY_GET_IMAGE_GALLERY:
			if (event instanceof TGVRequestGetImage) {
				TGVRequestGetImage event = (TGVRequestGetImage) this.event;
				TGVLog.d(debugTag,
						"Received ACTIVITY_GET_IMAGE_GALLERY, resultCode "
								+ resultCode);
				if (resultCode != 0) {
					event.setResult(TGVRequestResultType.ACCEPTED);
					selectedImageUri = data.getData();
					selectedImagePath = selectedImageUri.getEncodedPath();
					filePathColumn = new String[] { MediaStore.Images.Media.DATA };
					Cursor cur = null;

					try {
						// From API 19 the content URI is registered with TGVFile,
						// earlier versions look up the file path
						if (Build.VERSION.SDK_INT >= 19) {
							selectedImagePath = tgvFile.addContentUri(selectedImageUri);
						}
						else if (android.os.Build.VERSION.SDK_INT >= 11) {
							TGVLog.d(debugTag, "Using getContentResolver().query");
							cur = this.getContentResolver().query(
									selectedImageUri, filePathColumn, null,
									null, null);
						} else {
							TGVLog.d(debugTag, "Using managedQuery");
							cur = this.managedQuery(selectedImageUri,
									filePathColumn, null, null, null);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != cur) {
						int column_index = cur
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cur.moveToFirst();
						selectedImagePath = cur.getString(column_index);
						cur.close();
					}
					TGVLog.d(debugTag, "Image path: " + selectedImagePath);
					event.setResponse(selectedImagePath);
				} else {
					event.setResult(TGVRequestResultType.REJECTED);
				}
				tgvRequest.notifyGetImage(event);
			}
			break;

		case ACTIVITY_GET_IMAGE_CAMERA:
			if (event instanceof TGVRequestGetImage) {
				TGVRequestGetImage event = (TGVRequestGetImage) this.event;
				TGVLog.d(debugTag,
						"Received ACTIVITY_GET_IMAGE_CAMERA, resultCode "
								+ resultCode);

				// check result,  if not 0 then proceed to return value to
				// Renvaren
				if (resultCode != 0) {
					File fi = null;
					selectedImageUri = null;
					selectedImagePath = null;
					try {
						// Here we get the uri and save it
						fi = getTempCameraImageFile();
						if (fi == null) {
							// No external storage so we can't save the image
							Log.d(TAG,
									"External storage is missing");
							event.setResult(TGVRequestResultType.REJECTED);
							tgvRequest.notifyGetImage(event);
							break;
						}
						selectedImageUri = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), fi.getAbsolutePath(),
										null, null));
						if (!fi.delete()) {
							TGVLog.d(debugTag, "Failed to delete " + fi);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (selectedImageUri != null) {
						// When the file is saved we store the file path
						selectedImagePath = selectedImageUri.getEncodedPath();
						filePathColumn = new String[] { MediaStore.Images.Media.DATA };
						Cursor cur = null;

						try {
							if (android.os.Build.VERSION.SDK_INT >= 11) {
								TGVLog.d(debugTag, "Using getContentResolver().query");
								cur = this.getContentResolver().query(
										selectedImageUri, filePathColumn, null, null, null);
							} else {
								TGVLog.d(debugTag, "Using managedQuery");
								cur = this.managedQuery(selectedImageUri, filePathColumn, null,
										null, null);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						if (null != cur) {
							int column_index = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							try
							{
								cur.moveToFirst();
								selectedImagePath = cur.getString(column_index);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								cur.close();
							}
						}
					}

					if(selectedImagePath != null)
					{
						TGVLog.d(debugTag, "Image path: " + selectedImagePath);
						event.setResult(TGVRequestResultType.ACCEPTED);
						event.setResponse(selectedImagePath);
					}
					else
					{
						TGVLog.d(debugTag, "Rejecting result - Image path is null");
						event.setResult(TGVRequestResultType.REJECTED);
					}
				} else {
					TGVLog.d(debugTag, "Rejecting result - Return Code == 0");
					event.setResult(TGVRequestResultType.REJECTED);
				}
				tgvRequest.notifyGetImage(event);
			}
			break;
		case ACTIVITY_GET_SAVE_PATH:
			if (event instanceof TGVRequestGetSavePath) {
				TGVRequestGetSavePath event = (TGVRequestGetSavePath) this.event;
				TGVLog.d(debugTag,
						"Received ACTIVITY_GET_SAVE_PATH, resultCode "
								+ resultCode);
				if (resultCode != 0) {
					event.setResult(TGVRequestResultType.ACCEPTED);
					Uri fileUri = data.getData();
					String filePath = fileUri.getEncodedPath();
					TGVLog.d(debugTag, "File path: " + filePath);
					event.setResponse(filePath);
				} else {
					event.setResult(TGVRequestResultType.REJECTED);
				}
				tgvRequest.notifyGetSavePath(event);
			}
			break;
		case ACTIVITY_BOX_LOGIN:
			if (event instanceof TGVRequestBoxLogin)
			{
				TGVRequestBoxLogin event = (TGVRequestBoxLogin) this.event;
				if(resultCode == 0)
				{
					TGVLog.d(debugTag, "BoxLogin authentication was cancelled");
					event.setResult(TGVRequestResultType.REJECTED);
				}
				else
				{
					// authentication activity completed successfully.
					BoxAndroidOAuthData oauthData = data.getParcelableExtra("boxAndroidClient_oauth");

					boxClient = new BoxAndroidClient(BOX_CLIENT_ID, BOX_SECRET, null, null, null);
					boxClient.authenticate(oauthData);
					boxClient.addOAuthRefreshListener(new OAuthRefreshListener()
					{
						@Override
						public void onRefresh(IAuthData newAuthData)
						{
							RenvarenViewer.this.handleBoxRefreshNotification(newAuthData.getRefreshToken());
						}

					});

					event.setResult(TGVRequestResultType.ACCEPTED);
					event.setAccessToken(oauthData.getAccessToken());
					event.setRefreshToken(oauthData.getRefreshToken());
				}
				tgvRequest.notifyBoxLogin(event);
				}
			break;
		case ACTIVITY_GOOGLEDOCS_LOGIN:
			if (event instanceof TGVRequestGoogleDocsLogin)
			{
				TGVRequestGoogleDocsLogin event = (TGVRequestGoogleDocsLogin) this.event;
				if(resultCode == 0)
				{
					event.setResult(TGVRequestResultType.REJECTED);
				}
				else
				{
					// authentication must have been performed.
					Bundle conData = data.getExtras();

					event.setResult(TGVRequestResultType.ACCEPTED);
					event.setAuthCode(conData.getString("CODE"));
				}
				tgvRequest.notifyGoogleDocsLogin(event);
				}
			break;
		default:
			TGVLog.d(debugTag, "Received unknown requestCode " + requestCode
					+ ", resultCode " + resultCode);
			break;
		}
	}

	public void handleBoxRefreshNotification(String token)
	{
		RefreshRunner refresh = new RefreshRunner(token);
		this.runOnUiThread(refresh);
	}

	public class RefreshRunner implements Runnable
	{
		private String token;
		public RefreshRunner(String _token)
		{
			this.token = new String(_token);
		}

		public void run()
		{
			tgvConfig.setString(TGVConfigKeyString.Boxdotnet_refreshToken, this.token);
		}

	}

	// returns path to default directory for renvaren save as browser
	private File getDefaultSaveDir() {
		File myDocs = null;

		if ((extStorageObj == null) || (extStorageObj.getPrimaryExternalDrive() == null)) {
			return myDocs;
		}

		File base = new File(extStorageObj.getPrimaryExternalDrive());
		final String kMyDocuments = "My Documents";
		final String kDocuments = "Documents";

		// attempt to default "My Documents" as the last directory
		myDocs = new File(base, kMyDocuments);
		if (myDocs != null && (myDocs.exists()) && myDocs.isDirectory()) {
			return myDocs;
		} else {
			// else fall back to the Documents or default to the base directory
			myDocs = new File(base, kDocuments);
			if (myDocs != null) {
				if (!myDocs.exists()) {
					try {
						if (myDocs.mkdirs()) {
							return myDocs;
						}
					}
					catch (Exception e) {
						// push on and return base..
					}
				} else {
					if (myDocs.isDirectory()) {
						return myDocs;
					} else {
						return base;
					}
				}
			}
		}
		return base;
	}

	private File getExternalDir()
	{
		File externalDir;
		if ((extStorageObj == null) || (extStorageObj.getPrimaryExternalDrive() == null)) {
			externalDir = new File(getApplicationInfo().dataDir);
		} else {
			externalDir = new File(extStorageObj.getPrimaryExternalDrive(), "Android/data/" + getPackageName());
		}
		return externalDir;
	}

	public File getTempCameraImageFile() {
		File tempFile = null;
		if ((extStorageObj != null) && (extStorageObj.getPrimaryExternalDrive() != null))
		{
			String path = extStorageObj.getPrimaryExternalDrive();
			tempFile =  new File(path, "tmpimage.jpg");
		}

		else
		{
			String path = getApplicationInfo().dataDir;
			tempFile =  new File(path, "tmpimage.jpg");
		}
		return tempFile;
	}

	private void startRenvaren(Uri uri, TGVAppViews view) {
		if (renvarenAppRunning) {
			// a VIEW intent without data has no document to load
			if (uri == null) {
				return;
			}
			// Calling loadDocument can case the UI to start a load, if we were
			// started with a content:// or equivalent URI we should set the
			// RenvarenConfig_startedWithTempFile config.
			if (uri.getScheme().startsWith("content")
					|| (getIntent().getIntExtra("TEMPORARY_DOC", 0) == 1)) {
				tgvConfig.setInt(TGVConfigKeyString.RenvarenConfig_startedWithTempFile, 1);
			}

			if (tgvApp.loadDocument(uri, this,
					TGVAppLoadFlags.STARTUP_FILE, view) == TGVCommandResult.COMMAND_FAILED) {
				onError ("Document failed to load");
			}
		} else {
			if (uri != null) {
				// content:// URIs and documents flagged as temporary count as temp files
				if (uri.getScheme().startsWith("content")) {
					startedWithTempFile = true;
				} else {
					startedWithTempFile = getIntent().getIntExtra("TEMPORARY_DOC", 0) == 1;
				}
			}

			if (tgvApp.start("dispman-ue2fileviewer", uri, this, view) != TGVCommandResult.COMMAND_FAILED) {
				renvarenAppRunning = true;
			}
		}
	}


	private void startRenvarenWithoutDocument() {
		// Not a VIEW intent
		// so start the viewer without a document
		if (tgvApp.start("dispman-ue2fileviewer", null,  this, TGVAppViews.DEFAULT_VIEW) != TGVCommandResult.COMMAND_FAILED) {
			renvarenAppRunning = true;
		}
	}

	private void startRenvarenFromBoxOneCloudWithoutDocument(boolean err, File tempFile) {

		if(err)
		{
			TGVLog.d("Renvaren", "Encountered an error while starting with a document");
			if(tempFile != null && tempFile.exists()) tempFile.delete();
		}
		startRenvarenWithoutDocument();

	}

	// true if file lies within dir once both paths are resolved
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private static final String BOX_ONE_CLOUD_ACTION_CREATE_DOC = "com.box.android.CREATE_FILE";
	private void startRenvarenFromBoxOneCloud(Intent intent, boolean loadImmediate)
	{
		boolean started = false;
		boolean err = false;
		File tempFile = null;

		if( (intent.getAction().equals("com.box.android.EDIT_FILE")) ||
				(intent.getAction().equals("com.box.android.VIEW_FILE")) ||
				(intent.getAction().equals(BOX_ONE_CLOUD_ACTION_CREATE_DOC)) )
		{
			// Get the box onecloud data object
			// From the box data get an input stream and copy it to a temp file

			String startFile = null;
			String filename;
			ocd = getIntent().getParcelableExtra(EXTRA_ONE_CLOUD_DATA);

			if (intent.getAction().equals(BOX_ONE_CLOUD_ACTION_CREATE_DOC))
			{
				String wordMime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
				String ppMime = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
				String excelMime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

				String mimeType = ocd.getMimeType();

				// new docx document
				if (mimeType.compareTo(wordMime) == 0) {
					startFile = "file://localhost/templates.mcf/document-blank.docx";
					filename = "document-blank.docx";
				}

				// new pptx document
				else if (mimeType.compareTo(ppMime) == 0) {
					startFile = "file://localhost/templates.mcf/presentation-blank.pptx";
					filename = "presentation-blank.pptx";
				}

				// new xlsx document
				else if (mimeType.compareTo(excelMime) == 0) {
					startFile = "file://localhost/templates.mcf/spreadsheet-blank.xlsx";
					filename = "spreadsheet-blank.xlsx";
				}
				else
				{
					TGVLog.d("Renvaren", "Couldnt determine new document type");
					templateFilename = null;
					if(loadImmediate) startRenvarenFromBoxOneCloudWithoutDocument(true, null);
					return;
				}

				templateFilename = filename;
				TGVLog.d("Renvaren", "Creating new document: " + filename);
			}
			else
			{
				filename = ocd.getFileName();
				templateFilename = null;

				//Get the file name from the intent.
				if (filename == null)
				{
					if(loadImmediate) startRenvarenFromBoxOneCloudWithoutDocument(true, null);
					return;
				}
			}
			File appDataDir = getExternalDir();

			// the temp file is placed in the app's Android/data folder on external storage,
			// or in the app's data folder if there is none
			if (appDataDir != null) {
				appDataDir.mkdirs();
				tempFile = new File(appDataDir, filename);
				if (!isInsideDir(appDataDir, tempFile)) {
					tempFile = null;
				}
			}

			if(tempFile == null)
			{
				TGVLog.d("Renvaren", "Couldnt get new temp file");
				if(loadImmediate) startRenvarenFromBoxOneCloudWithoutDocument(true, null);
				return;
			}

			if (startFile != null)
			{
				Uri startUri = null;

				// load the template, the temp file is used as the save location

				startUri = Uri.parse(startFile);


				boxOneCloudFileUri = Uri.fromFile(tempFile);
				if ((boxOneCloudFileUri != null) && (startUri != null))
				{
					TGVLog.d("Renvaren", "Loading " + startUri.toString());
					startRenvaren(startUri, TGVAppViews.DEFAULT_VIEW );
					started = true;
				}
				else
				{
					TGVLog.d("Renvaren", "Couldnt get start or save as Uri");
					if(loadImmediate) startRenvarenFromBoxOneCloudWithoutDocument(true, tempFile);
					return;
				}
			}
			else
			{
				InputStream boxInputStream = ocd.getInputStream();
				if( boxInputStream == null )
				{
					if(loadImmediate) startRenvarenFromBoxOneCloudWithoutDocument(true, tempFile);
					return;
				}

				TGVLog.d("Renvaren", "Box One Cloud starting Renvaren with file: " + filename);
				OutputStream stream = null;

				// Write the tempFile
				try
				{
					stream = new BufferedOutputStream( new FileOutputStream(tempFile) );
					byte[] buf = new byte[1024];
					int len;
					while ((len = boxInputStream.read(buf)) != -1)
					{
						stream.write(buf, 0, len);
					}
				}
				catch (Exception e)
				{
					Log.d(TAG, "Write Box OneCloud input stream failed." + e.toString());
					err = true;
				}

				// Close the streams
				try
				{
					if (stream != null) stream.close();
					if (boxInputStream != null) boxInputStream.close();
				}
				catch (Exception e)
				{
					Log.d(TAG, "Close Box OneCloud input/output streams failed." + e.toString());
					err = true;
				}

				if(err)
				{
					if(loadImmediate) startRenvarenFromBoxOneCloudWithoutDocument(true, tempFile);	//Silent failure and delete the temp file
					return;
				}

				err = true;
				// If the content was written to the temp file we load it
				if(tempFile.exists())
				{
					boxOneCloudFileUri = Uri.fromFile(tempFile);
					if (boxOneCloudFileUri != null)
					{
						TGVLog.d("Renvaren", "Loading " + boxOneCloudFileUri.toString());
						startRenvaren(boxOneCloudFileUri, TGVAppViews.DEFAULT_VIEW);
						started = true;
					}
				}
			}
		}

		if (started == false)
		{
			if(loadImmediate) startRenvarenFromBoxOneCloudWithoutDocument(err, tempFile);
		}
	}

	protected boolean isAcceptableGpu(String rendererString) {

		boolean isAcceptableGpu = true;

		// These device models are never accepted.

		String deviceModelId = Build.MODEL;
		if ( deviceModelId.equals("A853") || deviceModelId.equals("A854") || deviceModelId.equals("A855") ||
				deviceModelId.equals("Droid") || deviceModelId.equals("Milestone") )	{
			isAcceptableGpu = false;
		}
		// Other cases:
		else if (rendererString.contains("PowerVR SGX")) {
			// For "PowerVR SGX 530" and "PowerVR SGX 531" ==> "\\D+" will remove all but digits
			String versionString = rendererString.replaceAll("\\D+","");
			TGVLog.d(debugTag, "isAcceptableGpu: versionString=" + versionString);
			try {
				int versionNum = Integer.parseInt(versionString);
				if (versionNum == 530 || versionNum == 531) {
					isAcceptableGpu = false;
				}
			}
			catch (Exception e) {
				isAcceptableGpu = false;
			}
		}
		else if (rendererString.contains("Adreno")) {
			// Getting version as an integer like 205, 220, 320
			String versionString = rendererString.replaceAll("\\D+","");
			TGVLog.d(debugTag, "isAcceptableGpu: versionString=" + versionString);
			try {
				int versionNum = Integer.parseInt(versionString);
				if (versionNum < 205) {
					isAcceptableGpu = false;
				}
			}
			catch (Exception e) {
				isAcceptableGpu = false;
			}
		}
		else if (rendererString.contains("NVIDIA") || rendererString.contains("Mali")) {
			// NVIDIA and Mali are accepted regardless of version

		}
		else {
			isAcceptableGpu = false;
		}
		return (isAcceptableGpu);
	}


	// License check callbacks

	@Override
	public void validLicense() {
		// nothing yet
	}

	@Override
	public void noValidLicense(int error) {
		showDialog (INVALID_LICENSE_DIALOG);
	}

	@Override
	public void noCheckMade() {
		TGVLog.d(debugTag, "noCheckMade");
	}

	public void fatalExit(int messageId) {
		TGVLog.d(debugTag, "fatalExit");
		String errMsg = getString(messageId);
		FatalErrorDialog dialog = new FatalErrorDialog(this, errMsg);
		dialog.show();
	}
}
