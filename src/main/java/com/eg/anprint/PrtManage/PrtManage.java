package com.eg.anprint.PrtManage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eg.android.prtdrv.PrtDrv;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
 * Printing through the network: searching for printers, and print jobs that send each spooled
 * page through the print driver to the printer's raw port, one OutputDataThread a page.
 *
 * A job's threads report to a Handler on the main looper, which moves the job on: progress goes to
 * the dialog callback as scene 2, failures to the warning callback with their reason, and the end
 * of the last page to the exit callback.
 */
public class PrtManage
{
	private static final String TAG = "PrtManage";

	/** What an OutputDataThread sends to its Handler. */
	static final int MSG_NEXT_PAGE = 1;
	static final int MSG_RENDER_ERROR = 2;
	static final int MSG_CANCELLED = 10;
	static final int MSG_LIMIT_VERSION = 11;
	static final int MSG_PROGRESS = 12;
	/** Sent back by the replace paper dialog to go on with the back pages. */
	public static final int MSG_CONTINUE_DUPLEX = 13;
	static final int MSG_DUPLEX_BACK = 15;
	static final int MSG_TOTAL_PAGES = 16;
	static final int MSG_STORE_FAILED = 23;
	static final int MSG_DEBUG = -100;

	/** Reasons given to the warning callback. */
	public static final int ERROR_RENDER_PAGE = 1;
	public static final int ERROR_FILE_NOT_EXSIT = 3;
	public static final int ERROR_INITIAL = 4;
	public static final int WARNING_LIMIT_VERSION = 6;
	public static final int ERROR_IP_CONNECT = 7;
	public static final int ERROR_PRINT_RANGE = 8;
	public static final int ERROR_WRITE_DATA = 9;
	public static final int ERROR_MAKE_PRINT_DATA = 15;
	public static final int ERROR_TRANSFER_CANCELLED = 19;

	/** The job's header goes out once, ahead of its first data; OutputDataThread clears it. */
	public static boolean isHeader = false;

	public interface prtManageDlgCallBack
	{
		void onLoadingDlgShow(int scene, int pageID, int percent);

		void onLoadingDlgDismiss();

		/**
		 * The back pages of a manual duplex job are next: the paper must be turned over. The
		 * dialog sends MSG_CONTINUE_DUPLEX to dlg to go on.
		 */
		void replacePaperDlgShow(Handler dlg, boolean finish);
	}

	public interface prtManageWarningCallBack
	{
		void onManageWarning(int reason);
	}

	public interface prtManageExitCallBack
	{
		/**
		 * @param printStatus 1 when the job is printed.
		 * @param pageNumber the number of pages printed.
		 */
		void onManageExit(int printStatus, int pageNumber);
	}

	/**
	 * The settings and the state of a print job.
	 */
	public class PrtJobInfo
	{
		public String ip;
		public String makeModel;
		public byte printEmulator;
		public boolean colour;
		public int copy = 1;
		public int quality;
		/** 0: images; 3 and 4: text and PDF files. */
		public byte inputSrcMode = 0;
		public byte pageSize = 0;
		public byte nUp = 1;
		public byte nup_order = 0;
		public byte nup_border = 0;
		/** 2: no manual duplex. */
		public byte manualDuplexMode = 2;
		public boolean isFirstPage = false;
		public boolean isPrintFirstPage = false;
		/** 0: to the printer; 1: into .prn files named after printFileName. */
		public int executionMode = 0;
		public String printFileName;
		public int storedPageNumber;
		public int parsedPageNum = 0;
		public int currentFileNumber = 1;
		public int currentPrintPageCount = 0;
		public int totalPageCount;
		public OutputStream printDataStoredStream;
		public OutputStream pcl3GuiCollateStream;
		DocRequireInterface document;
	}

	private final String tempDir;
	private final String printFileName;
	private final PrtDrv printDriver = new PrtDrv();
	private final prtManageExitCallBack exitCallBack;
	private final prtManageDlgCallBack dlgCallBack;
	private final prtManageWarningCallBack warningCallBack;

	/**
	 * @param tempDir the folder for the driver's files.
	 * @param printFileName where the print data is stored instead of being sent, or null to send it.
	 */
	public PrtManage(Context context, String tempDir, String printFileName, prtManageExitCallBack exit,
			prtManageDlgCallBack dlg, prtManageWarningCallBack warning)
	{
		this.tempDir = tempDir.endsWith(File.separator) ? tempDir : tempDir + File.separator;
		this.printFileName = printFileName;
		this.exitCallBack = exit;
		this.dlgCallBack = dlg;
		this.warningCallBack = warning;
	}

	public Printer SearchAllPrinter()
	{
		Printer printer = new Printer();
		printer.SearchAllPrinter();
		return printer;
	}

	public Printer SearchSpecificPrinter(String ip)
	{
		Printer printer = new Printer();
		printer.SearchSpecificPrinter(ip);
		return printer;
	}

	/**
	 * @return a job for the printer at ip in the driver's emulator, one copy, whose pages come
	 *         from document.
	 */
	public PrtJobInfo getFastSetting(String ip, byte emulator, boolean colour, DocRequireInterface document)
	{
		PrtJobInfo job = new PrtJobInfo();
		job.ip = ip;
		job.printEmulator = emulator;
		job.colour = colour;
		job.document = document;
		if (printFileName != null)
		{
			job.executionMode = 1;
			job.printFileName = printFileName;
		}
		return job;
	}

	/**
	 * Starts job and returns; the pages go out on OutputDataThreads.
	 *
	 * @return 0 when the job started; otherwise the warning callback has been told why not.
	 */
	public int StartPrintJob(PrtJobInfo job)
	{
		int[] pageSize = new int[2];
		job.totalPageCount = job.document.RequireDocTotalPageNumberCallback(pageSize, 0);
		job.storedPageNumber = job.totalPageCount;
		if (job.totalPageCount <= 0)
		{
			warningCallBack.onManageWarning(ERROR_PRINT_RANGE);
			return -1;
		}
		AppSocket socket = new AppSocket();
		if (job.executionMode == 0 && socket.Connect(job.ip, AppSocket.RAW_PORT) != 0)
		{
			warningCallBack.onManageWarning(ERROR_IP_CONNECT);
			return -1;
		}
		if (printDriver.DrvStartJob(tempDir + "header.prt", job.printEmulator, job.colour, job.quality) != 0)
		{
			socket.Close();
			warningCallBack.onManageWarning(ERROR_INITIAL);
			return -1;
		}
		isHeader = true;
		new JobHandler(job, socket, pageSize).obtainMessage(MSG_NEXT_PAGE, 1, 0).sendToTarget();
		return 0;
	}

	/**
	 * Moves one job on as its OutputDataThreads report.
	 */
	private class JobHandler extends Handler
	{
		private final PrtJobInfo job;
		private final AppSocket socket;
		private final int[] pageSize;
		private int pageID;
		/** Set once the job has stopped: what its thread still sends, such as the next page, is ignored. */
		private boolean stopped;

		JobHandler(PrtJobInfo job, AppSocket socket, int[] pageSize)
		{
			super(Looper.getMainLooper());
			this.job = job;
			this.socket = socket;
			this.pageSize = pageSize;
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (stopped)
				return;
			switch (msg.what)
			{
			case MSG_NEXT_PAGE:
				pageID = msg.arg1;
				if (pageID > job.totalPageCount)
				{
					finish();
					exitCallBack.onManageExit(1, job.totalPageCount);
				}
				else
				{
					outputPage(false);
				}
				break;
			case MSG_CONTINUE_DUPLEX:
				outputPage(true);
				break;
			case MSG_PROGRESS:
				dlgCallBack.onLoadingDlgShow(2, pageID, msg.arg1);
				break;
			case MSG_DUPLEX_BACK:
				dlgCallBack.replacePaperDlgShow(this, false);
				break;
			case MSG_RENDER_ERROR:
				stop(ERROR_RENDER_PAGE);
				break;
			case MSG_LIMIT_VERSION:
				stop(WARNING_LIMIT_VERSION);
				exitCallBack.onManageExit(1, pageID - 1);
				break;
			case MSG_STORE_FAILED:
				stop(ERROR_MAKE_PRINT_DATA);
				break;
			case MSG_CANCELLED:
				stop(msg.arg1 == 1 ? ERROR_WRITE_DATA : ERROR_TRANSFER_CANCELLED);
				break;
			case MSG_TOTAL_PAGES:
			case MSG_DEBUG:
				Log.d(TAG, "page " + pageID + ": message " + msg.what + " (" + msg.arg1 + ", " + msg.arg2 + ")");
				break;
			}
		}

		private void outputPage(boolean backPages)
		{
			String path = job.document.RequirePrintDataCallback(pageSize, 0, pageID, new int[2], 0);
			if (path == null || !new File(path).isFile())
			{
				stop(ERROR_FILE_NOT_EXSIT);
				return;
			}
			OutputDataThread thread = new OutputDataThread(new String[] { path }, job, tempDir, printDriver, socket,
					MSG_NEXT_PAGE, pageID + 1, this);
			if (backPages)
				thread.SetContinueForDuplexPageFlag();
			thread.start();
		}

		private void stop(int reason)
		{
			stopped = true;
			finish();
			warningCallBack.onManageWarning(reason);
		}

		private void finish()
		{
			socket.Close();
			try
			{
				if (job.printDataStoredStream != null)
					job.printDataStoredStream.close();
			}
			catch (Exception e)
			{
				Log.d(TAG, "closing the stored print data failed: " + e);
			}
			job.printDataStoredStream = null;
			isHeader = false;
		}
	}

	/**
	 * @return the bytes of the file at path, or none when it cannot be read.
	 */
	public static byte[] getBytesFromFile(String path)
	{
		File file = new File(path);
		try (DataInputStream in = new DataInputStream(new FileInputStream(file)))
		{
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		}
		catch (Exception e)
		{
			return new byte[0];
		}
	}
}
