/*
 * Prints document pages through the AnPrint PrtManage library by first spooling each page to an
 * image file and then running a print job over those files. print() maps the library's emulation
 * flag and quality to AnPrint settings, builds a job from the composite printer identifier and
 * starts the PrintSpooler; when spooling completes, a PrintTask runs StartPrintJob in the
 * background. While the job runs, the inner callback classes supply the page count and spooled
 * file paths, forward progress, and route failures and the exit event into notifyAndCleanup, which
 * reports one result to the listener and empties the spool directory. search() runs a background
 * printer search and hands a PrinterInfo array to the listener. The listener is cleared after each
 * delivered result, so it must be set again to receive the next one.
 */
package com.renvaren.tgv.lib.print;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.eg.anprint.PrtManage.DocRequireInterface;
import com.eg.anprint.PrtManage.Printer;
import com.eg.anprint.PrtManage.PrtManage;
import com.renvaren.tgv.lib.TGVLog;

/**
 * Artifex AnPrint printing interface
 */
public final class PrintInterface implements PrintSpooler.PrintSpoolerEventListener {
	/**
	 * Whether this print implementation supports printing
	 */
	public static final boolean printSupported = true;
	/**
	 * Whether this print implementation supports (local network) search for compatible printers
	 */
	public static final boolean searchSupported = true;

	/** Debug label for logging */
	private static final String debugTag = "Print Interface: AnPrint";

	/**
	 * Separator ('@') for composite identifiers (the library interface uses a single 'printer
	 * identifier' string to uniquely reference each printer, but the underlying Artifex
	 * PrtManage library uses a pair of properties (IP address and make/model) to reference
	 * each printer; we use a composite string to allow compliance with the library interface
	 */
	private static final String identSeperator = "@";

	/** Width of printed image at 300dpi */
	private static final int IMG_WIDTH_300DPI  = 2356;
	/** Height of printed image at 300dpi */
	private static final int IMG_HEIGHT_300DPI = 3407;

	/** The Artifex AnPrint printer interface object */
	private final PrtManage anprint;
	/** The TGVPrint instance, used for progress notifications */
	private final TGVPrint tgvprint;
	/** The page spooler object, used to spool pages to image files for printing */
	private PrintSpooler printSpooler;
	/** Application listener to receive printer interface events */
	private PrintInterfaceEventListener listener;
	/**
	 * Non-null while the background print job runs; notifyAndCleanup checks it to decide whether
	 * to report a result now or defer it to PrintTask.onPostExecute.
	 */
	private PrintTask asyncPrintTask;
	/**
	 * Result deferred while PrintTask is running; onPostExecute delivers it only when nonzero.
	 */
	private int asyncPrintResult;
	/**
	 * Job settings built in print() and consumed by PrintTask.
	 */
	private PrtManage.PrtJobInfo job;
	private int  numPages;
	/**
	 * Document page numbers to print; AnPrint's 1-based pageID indexes into this array.
	 */
	private int[] pages;
	/**
	 * Set when spooling succeeds and cleared by notifyAndCleanup, so the exit callback reports
	 * only for a job that has not already ended.
	 */
	private boolean printInProgress;

	public void setListener(final PrintInterfaceEventListener listener) {
		this.listener = listener;
	}

	/**
	 * All three AnPrint callbacks are wired into PrtManage here, so every print and search on this
	 * instance shares them.
	 */
	public PrintInterface(final Context context,final String spooldir) {
	    AnPrintDlgCallback     dlg = new AnPrintDlgCallback();
	    AnPrintWarningCallback wun = new AnPrintWarningCallback();
	    AnPrintExitCallback    ext = new AnPrintExitCallback();
		anprint = new PrtManage(context.getApplicationContext(),spooldir,null,ext,dlg,wun);
	    tgvprint     = TGVPrint.getInstance();
	    listener     = null;
	    printInProgress = false;
	    printSpooler = new PrintSpooler(this);
	    asyncPrintTask = null;
	}

	/**
	 * Returns -1 for an unsupported emulation, a malformed identifier or a spooling failure; 0
	 * only means spooling has started, and the final result reaches the listener later.
	 */
	public int print(int[] pages,int copies,String identifier,boolean colour,int emulation,int quality,String spooldir) {
		TGVLog.d(debugTag,"print, " + quality + " dpi");
		PrintInterface.AnPrintRequireCallback rq = new PrintInterface.AnPrintRequireCallback();
		this.numPages = pages.length;
		this.pages    = pages;
		byte emulator = 0;
		// Map the library emulation flag to the AnPrint emulator code
		switch (emulation) {
			case 1    : emulator =  0; break;
			case 2    : emulator =  2; break;
			case 4    : emulator =  1; break;
			case 8    : emulator =  5; break;
			case 16   : emulator =  6; break;
			case 32   : emulator =  7; break;
			case 64   : emulator =  8; break;
			case 128  : emulator = 10; break;
			case 256  : emulator = 11; break;
			case 512  : emulator = 12; break;
			case 1024 : emulator = 13; break;
			case 2048 : emulator = 14; break;
			case 4096 : emulator = 15; break;
			case 8192 : emulator = 16; break;
			default : {
				TGVLog.d(debugTag,"unsupported emulation: " + emulation);
				return -1;
			}
		}
		// The limit of 2 splits at the first '@' only, so the make/model part may itself contain
		// '@'; an identifier without '@' gives one element and is rejected.
		String[] split = identifier.split(identSeperator, 2);
		if (split.length != 2) {
			TGVLog.d(debugTag,"Invalid identifier string: " + identifier);
			return -1;
		}
		String ip = split[0];
		String mk = split[1];
		// The fast setting supplies the job defaults; make/model, copies and quality are then
		// overwritten below.
		this.job = this.anprint.getFastSetting(ip,emulator,colour,rq);
		this.job.makeModel = mk;
		this.job.copy      = copies;
		// Quality is banded down to the next supported resolution, for example 250 falls in the
		// under-300 band, giving job quality 2 and 200 dpi.
		int dpi = 100;
		if (quality < 150) {
			this.job.quality = 0;
			dpi = 100;
		} else if (quality < 200) {
			this.job.quality = 1;
			dpi = 150;
		} else if (quality < 300) {
			this.job.quality = 2;
			dpi = 200;
		} else if (quality < 400) {
			this.job.quality = 3;
			dpi = 300;
		} else if (quality < 600) {
			this.job.quality = 4;
			dpi = 400;
		} else {
			this.job.quality = 5;
			dpi = 600;
		}
		// Integer arithmetic truncates: at 200 dpi the width is 2356*200/300 = 1570 and the height
		// 3407*200/300 = 2271.
		int width  = (IMG_WIDTH_300DPI  * dpi / 300);
		int height = (IMG_HEIGHT_300DPI * dpi / 300);
		// Spooling progress arrives through onPrintSpoolerProgress and completion through
		// onPrintSpoolerComplete.
		boolean result = this.printSpooler.spoolPages(pages,dpi,width,height,spooldir);
		if (!result)
			return -1;
		return 0;
	}

	/**
	 * Returns 0 at once; results reach the listener from PrinterSearchTask, and a null ip searches
	 * for all printers.
	 */
	public int search(String ip) {
		new PrinterSearchTask().execute(ip);
		return 0;
	}

	@Override
	public void onPrintSpoolerProgress(int num,int percent) {
		notifyProgress(num,percent,true);
	}

	@Override
	public void onPrintSpoolerComplete(boolean result) {
		if (!result)
			notifyAndCleanup(1);
		else {
			this.printInProgress = true;
			this.asyncPrintTask = new PrintTask();
			this.asyncPrintTask.execute();
		}
	}

	private final class AnPrintRequireCallback implements DocRequireInterface {
		@Override
		public int RequireDocTotalPageNumberCallback(int[] pageSize, int paperTray) {
			return PrintInterface.this.numPages;
		}
		@Override
		public String RequirePrintDataCallback(int[] pageSize,int paperTray,int pageID,int[] bmpSize,int percent) {
			// pageID counts from 1, so with pages {3, 7} a pageID of 2 asks for the spooled file
			// of document page 7.
			return PrintInterface.this.printSpooler.getSpooledPath(PrintInterface.this.pages[pageID-1]);
		}
	}

	private final class AnPrintDlgCallback implements PrtManage.prtManageDlgCallBack {
		@Override
		public void onLoadingDlgShow(int scene, int pageID, int percent) {
			// Only scene 2 is treated as printing progress; other scenes are ignored.
			if (scene == 2) {
				int page = PrintInterface.this.pages[pageID-1];
				TGVLog.d(debugTag,"print progress: page="+page+"; progress="+percent+"%");
				PrintInterface.this.notifyProgress(page,percent,false);
			}
		}
		@Override
		public void onLoadingDlgDismiss() {}
		@Override
		public void replacePaperDlgShow(android.os.Handler dlg,boolean finish) {
			TGVLog.d(debugTag,"replacePaperDlgShow()");
			// Tell the library to continue straight away instead of waiting for the user
			dlg.sendEmptyMessage(PrtManage.MSG_CONTINUE_DUPLEX);
		}
	}

	private final class AnPrintWarningCallback implements PrtManage.prtManageWarningCallBack {
		@Override
		public void onManageWarning(int reason) {
			// Each reason is logged; a nonzero fail value (1, or 2 for reason 7) ends the job with
			// that result, while a zero value only logs.
			String msg = "Unknown result";
			int fail = 0;
			switch (reason) {
			    case 1:
			        msg = "ERROR_RENDER_PAGE";
					fail = 1;
					break;
			    case 2:
			        msg = "ERROR_ILLEGAL_PAGE";
					fail = 1;
					break;
			    case 3:
			        msg = "ERROR_FILE_NOT_EXSIT";
					fail = 1;
					break;
			    case 4:
			        msg = "ERROR_INITIAL";
					fail = 1;
					break;
			    case 5:
			        msg = "WARNING_FINISH_PRINTING";
					break;
			    case 6:
			        msg = "WARNING_LIMIT_VERSION";
					break;
			    case 7:
			        msg = "ERROR_IP_CONNECT";
					fail = 2;
					break;
			    case 8:
			        msg = "ERROR_PRINT_RANGE";
					fail = 1;
					break;
			    case 9:
			        msg = "Write Data Error!";
					fail = 1;
					break;
			    case 10:
			        msg = "Can't find USB Printer!";
					fail = 1;
					break;
			    case 11:
			        msg = "Connection USB Printer failed!";
					fail = 1;
					break;
			    case 12:
			        msg = "USB Printer connected";
					break;
			    case 13:
			        msg = "Socket may disconnect, please check !!";
					fail = 1;
					break;
			    case 14:
			        msg = "USB Printer may disconnect, please check !!";
					fail = 1;
					break;
			    case 15:
			        msg = "Cannot make print data";
					fail = 1;
					break;
			    case 16:
			        msg = "Print data does not exist";
					fail = 1;
					break;
			    case 17:
			        msg = "Print data transferring started";
					break;
			    case 18:
			        msg = "Print data transferring completed";
					break;
			    case 19:
			        msg = "Print data transferring cancelled";
					fail = 1;
					break;
			    case 20:
			        msg = "Preview page okay";
					break;
			    default:
			        msg = "Unknown result";
			}
	    	TGVLog.d(PrintInterface.debugTag,"AnPrintWarningCallback onManageWarning: code " + reason + " (" + msg + ")");
	    	if (fail != 0)
	    		PrintInterface.this.notifyAndCleanup(fail);
		}
	}

	private final class AnPrintExitCallback implements PrtManage.prtManageExitCallBack {
		@Override
		public void onManageExit(int printStatus, int pageNumber) {
	    	TGVLog.d(PrintInterface.debugTag,"onManageExit");
	    	// After a failure notifyAndCleanup has cleared printInProgress, so a later exit event
	    	// does not report a second result.
	    	if (PrintInterface.this.printInProgress) {
	    		if (printStatus == 2)
	    			TGVLog.d(PrintInterface.debugTag,"Completed print preview: totalPages=" + pageNumber);
	    		else if (printStatus == 1)
	    			TGVLog.d(PrintInterface.debugTag,"Completed print: totalPages=" + pageNumber);
	    		// Reports success (0) whatever printStatus was.
	    		PrintInterface.this.notifyAndCleanup(0);
	    	}
		}
	}

	private class PrinterSearchTask extends AsyncTask<String, Void, PrinterInfo[]> {
		@Override
		protected PrinterInfo[] doInBackground(String... ip) {
			TGVLog.d(PrintInterface.debugTag, "search");
			// Reassigned for every printer by the switch below, including 0 in the default case.
			int emulation = 0;
			Printer printer;
			if ((ip == null) || (ip[0] == null))
				printer = PrintInterface.this.anprint.SearchAllPrinter();
			else
				printer = PrintInterface.this.anprint.SearchSpecificPrinter(ip[0]);
			PrinterInfo[] info;
			// A null search result or a zero count hands null to the listener rather than an empty
			// array.
			if (printer != null && printer.totalCount > 0) {
				info = new PrinterInfo[printer.totalCount];
				for (int i = 0; i < printer.totalCount; i++) {
					info[i] = new PrinterInfo();
					// Builds the same "ip@makeModel" form that print() splits, so a returned
					// identifier can be passed straight back to print().
					info[i].identifier = printer.item[i].ip + identSeperator + printer.item[i].makeModel;
					info[i].name = printer.item[i].sysName;
					info[i].description = printer.item[i].sysDescrition;
					info[i].colour = printer.item[i].isColorSupported;
					// Map the AnPrint emulator code to the library emulation flag, the inverse of print()
					switch (printer.item[i].emulator) {
						case 1:  emulation = 4; break;
						case 2:  emulation = 2; break;
						case 5:  emulation = 8; break;
						case 6:  emulation = 16; break;
						case 7:  emulation = 32; break;
						case 8:  emulation = 64; break;
						case 10: emulation = 128; break;
						case 11: emulation = 256; break;
						case 12: emulation = 512; break;
						case 13: emulation = 1024; break;
						case 14: emulation = 2048; break;
						case 15: emulation = 4096; break;
						case 16: emulation = 8192; break;
						default   :        emulation = 0; break;
					}
					info[i].emulation = emulation;
					if (emulation == 0)
						TGVLog.d(PrintInterface.debugTag,"Artifex PrinterSearchTask: '" + info[i].identifier +
								"' - unsupported emulation: " + printer.item[i].emulator);
				}
			} else
				info = null;
			return info;
		}

		@Override
		protected void onPostExecute(PrinterInfo[] result) {
			// Runs on the UI thread; the search result is delivered once and the listener is
			// cleared.
			if (PrintInterface.this.listener != null) {
				PrintInterface.this.listener.onSearchForPrintersComplete(result);
				PrintInterface.this.listener = null;
			}
		}
	}

	private class PrintTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... args) {
			TGVLog.d(debugTag, "PrintTask - doInBackground");
			// Reset before each job so the result stays 0 unless notifyAndCleanup records a
			// failure during the job.
			PrintInterface.this.asyncPrintResult = 0;
			try {
				PrintInterface.this.anprint.StartPrintJob(PrintInterface.this.job);
			} catch (Exception e) {
				TGVLog.d(debugTag,"StartPrintJob raised an exception: " + e);
				// asyncPrintTask is still set here, so the failure is stored in asyncPrintResult
				// and delivered by onPostExecute.
				PrintInterface.this.notifyAndCleanup(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void args) {
			TGVLog.d(debugTag, "PrintTask - onPostExecute");
			// Only nonzero results are delivered from here; a zero stored while the task ran is
			// not passed on by this method.
			if (PrintInterface.this.asyncPrintResult != 0) {
				if (PrintInterface.this.listener != null) {
					PrintInterface.this.listener.onPrintComplete(PrintInterface.this.asyncPrintResult);
					PrintInterface.this.listener = null;
				}
			}
			// Clearing the task makes later notifyAndCleanup calls report directly to the
			// listener.
			PrintInterface.this.asyncPrintTask = null;
		}
	}

	/**
	 * Spooling fills the first 30% of overall progress and printing the remaining 70%: 50% spooled
	 * reports 15%, and 50% printed reports 30 + 50*70/100 = 65%; page is reported as 0 while
	 * spooling.
	 */
	private void notifyProgress(int page,int progress,boolean spooling) {
		final int SPOOLING_SHARE = 30; // allow 30% of overall progress for spooling
		int percent;
		if (spooling) {
			percent = progress * SPOOLING_SHARE / 100;
			page = 0;
		} else {
			percent = SPOOLING_SHARE + progress * (100 - SPOOLING_SHARE) / 100;
		}
		this.tgvprint.printProgress(page,percent);
	}

	/**
	 * Ends a print with result 0 for success or a failure code; the spool directory is cleaned and
	 * printInProgress cleared even when no listener is set.
	 */
	private void notifyAndCleanup(final int result) {
		if (listener != null) {
			if (this.asyncPrintTask != null) { // reported when the print task finishes
				PrintInterface.this.asyncPrintResult = result;
			}
			else {
				listener.onPrintComplete(result);
				listener = null;
			}
		}
		this.printInProgress = false;
		this.printSpooler.cleanupSpoolDir();
	}

    /**
     * Fields are package-private and filled by PrinterSearchTask; emulation holds the library
     * flag, or 0 when the printer's emulator has no mapping.
     */
    public class PrinterInfo {
    	String  identifier;
    	String  name;
    	String  description;
    	boolean colour;
    	int     emulation;
    }
}
