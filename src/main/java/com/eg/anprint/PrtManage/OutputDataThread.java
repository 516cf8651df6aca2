/*
 * Renders one print job's pages through PrtDrv into a temporary content file and streams that
 * file, once per copy, to the printer socket, or into numbered .prn store files when executionMode
 * is 1. When inputSrcMode is 3 or 4, the driver first reports a page count, and each page is
 * rendered and sent before the next. Otherwise one DrvOutputPage call renders all of pageArray, or
 * the back-side file content_b.prt is sent if SetContinueForDuplexPageFlag was called first.
 * Totals, progress and errors reach the UI through mHandler, and a closing message in finally
 * picks the next step. isDestory, which another thread can set or a failed write sets, stops the
 * loops between chunks, copies and pages.
 */
package com.eg.anprint.PrtManage;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eg.android.prtdrv.PrtDrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OutputDataThread extends Thread
{
	/**
	 * Only element 0 is used on the page-by-page path. The other path passes the whole array to
	 * DrvOutputPage and sets up N-up when its length is not 1.
	 */
	private String[] pageArray;
	private PrtManage.PrtJobInfo curPrtJob;
	/**
	 * File names are appended to this directly, so it has to end with a path separator.
	 */
	private String TEMP_DIR;
	private PrtDrv printDriver;
	private AppSocket socket;	
	/**
	 * nextProcedure and proParam become what and arg1 of the message sent after a successful run
	 * with no back-page data.
	 */
	private int nextProcedure;
	private int proParam;
	private Handler mHandler;
	/**
	 * It is volatile because SetDestoryFlag writes it from another thread while run polls it
	 * between chunks.
	 */
	private volatile boolean isDestory = false;
	/**
	 * It tells a failed write or an exception apart from a plain cancel, and finally turns it into
	 * arg1 1 on the cancel message.
	 */
	private boolean isWriteDataFail = false;
	/**
	 * It adds up each content file's size once, not once per copy, and is reported as arg2 of the
	 * debug message.
	 */
	private int contentSize;
	/**
	 * Milliseconds spent inside driver render calls. finally truncates it to int for arg1.
	 */
	private long renderTime;
	
	private boolean continueForDuplexBackPages = false;
	
	public OutputDataThread(String[] _pageArray,
			PrtManage.PrtJobInfo _curPrtJob,
			String _TEMP_DIR,
			PrtDrv _printDriver,
			AppSocket _socket,					
			int _nextProcedure,
			int _proParam,
			Handler _mHandler)
	{
		pageArray = _pageArray;
		curPrtJob = _curPrtJob;
		TEMP_DIR = _TEMP_DIR;
		printDriver = _printDriver;
		socket = _socket;				
		nextProcedure = _nextProcedure;
		proParam = _proParam;
		mHandler = _mHandler;
		
		isDestory = false;
	}
	
	public void run()
	{
		String contentFile = null;
		// When set, finally sends only the debug message and no next-step or cancel message.
		boolean isLimitVersion = false;
		// Set when a non-empty back-side file exists after rendering. It sends the run to
		// MSG_DUPLEX_BACK instead of nextProcedure.
		boolean duplexPageData = false;

		try
		{
            // Both totals are reset here because finally reports them for this run only.
            contentSize = 0;
            renderTime = 0;
            
			if (curPrtJob.inputSrcMode == 3 || curPrtJob.inputSrcMode == 4)
			{
				contentFile = TEMP_DIR + "content.prt";
            	// N-up is applied with orientation 0 before the page count is asked for and before
            	// any page is rendered.
            	printDriver.DrvSetNupParameters(curPrtJob.nUp, curPrtJob.nup_order, curPrtJob.nup_border, (byte)0);
				// A page count of 0 is handled as a render error, and no page is sent.
				int nTotalPage = printDriver.DrvGetTXTPDFPageNumber(pageArray[0], contentFile, curPrtJob.pageSize, (byte)0);
				if (nTotalPage == 0)
				{
					Message msg = new Message();
					msg.what = PrtManage.MSG_RENDER_ERROR;
					msg.arg1 = -22;
					msg.obj = null;
					mHandler.sendMessage(msg);
					return;
				}

				// Got how many pages for a job, inform UI thread
		    	Message msg = new Message();
            	msg.what = PrtManage.MSG_TOTAL_PAGES;						
            	msg.arg1 = nTotalPage;
            	msg.obj = null;
		    	mHandler.sendMessage(msg);

				// With printEmulator 1 or 2, the driver gets a count of 1 and the file is sent
				// once. Otherwise copy goes to the driver and the file is sent copy times.
				int nPrintCount = curPrtJob.copy;
	            if ((curPrtJob.printEmulator == 2) || (curPrtJob.printEmulator == 1))
	            {
	            	nPrintCount = 1;
	            }
				
				// Page IDs run from 1 to nTotalPage inclusive. Each page is rendered into the same
				// contentFile and fully sent before the next render, so output stays in page
				// order.
				for(int pageID = 1; pageID <= nTotalPage; pageID++)
				{					
					long currentTime1 = System.currentTimeMillis();
					
		        	int ret = printDriver.DrvPrintTXTPDFPage(
		        																pageArray[0],
																				nPrintCount,
				        														contentFile,
																				curPrtJob.pageSize,
																				(byte)0,
																				(byte)0,
																				pageID);

		        	long currentTime2 = System.currentTimeMillis();
		        	renderTime += currentTime2 - currentTime1;
					
					if (ret != 0)
					{
						Message msg_print = new Message();
						msg_print.what = PrtManage.MSG_RENDER_ERROR;
            			msg_print.arg1 = -22;
            			msg_print.obj = null;							
                		mHandler.sendMessage(msg_print);														
						return;
					}
										
					// This check comes after the render, so a cancel during rendering skips
					// sending. finally still reports.
					if (isDestory == true)
					{
						return;
					}
					
					File contentData = new File(contentFile);
					if (contentData == null || !contentData.exists())
					{
						// should not be null
						Log.e("OutputPageData", "contentData = null error..");
						Assert(true);
					}
					
	            	// should do long to (int) point int64 to int32
	            	long contentSizeL = contentData.length();
	            	if (contentSizeL > Integer.MAX_VALUE) { 
	            		Log.d("OutputContentPage", "file is too large, file.length==" + contentSizeL);
	            	}
	            	
	            	int nFileSize = (int)contentSizeL;

        			contentSize += nFileSize;
        			// nFileSize becomes the byte total for all copies of this page, used as the
        			// progress denominator. For example, a 40960-byte page with 3 copies gives
        			// 122880, so the first 20480-byte chunk reports 16.
        			nFileSize = nFileSize * nPrintCount;				
								
					// The count restarts for every page, so progress climbs from 1 again on each
					// page.
					int totalWrite = 0;
					for(int i=0; i<nPrintCount; i++)
					{
                	Log.d("OutputPageData", "copyCount==" + nPrintCount + ", currPrint copy==" + (i+1));
					
					if (isDestory == true)
					{
						break;
					}	
					
					// The file is reopened for each copy so every copy streams from the start.
					// try-with-resources closes it even after a break.
					try (InputStream isFile = new FileInputStream(contentData))
					{
					byte[] buffer = new byte[20480];
					int readLen;
					// The chunk is read before isDestory is tested, so a cancel drops the chunk
					// just read instead of sending it.
					while (((readLen = isFile.read(buffer)) > 0) && (isDestory != true))	
					{
						// The static flag makes header.prt go out once, before the first data
						// chunk, and then clears it for later chunks.
						if (PrtManage.isHeader)
						{
		                   	String headerFile = TEMP_DIR + "header.prt";
		                	byte[] headerBuffer = PrtManage.getBytesFromFile(headerFile);                	
	                		socket.WriteData(headerBuffer, 0, headerBuffer.length);																	
		                	PrtManage.isHeader = false;
						}

						// A nonzero result sets both flags. The copy loop then breaks, and the
						// page loop returns after its next render.
						if (socket.WriteData(buffer, 0, readLen) != 0)
						{
							isDestory = true;
							isWriteDataFail = true;
							break;	// send failed, break please.
						}
						else
						{								
							totalWrite += readLen;
							
							Message msg_map = new Message();
			            	msg_map.what = PrtManage.MSG_PROGRESS;
			        		// Progress is bytes sent over all copies of the current page, raised
			        		// to at least 1 so the UI never shows 0 once data flows.
			        		float fPercent = ((float)totalWrite / nFileSize) * 100;
							msg_map.arg1 = (int) fPercent;
							if (msg_map.arg1 < 1)
							{
								msg_map.arg1 = 1;
							}
									        		
			            	mHandler.sendMessage(msg_map);
						}
					}
					}
					}					
				}				
			}
			else
			{
				// Back-side data is sent as it is, with no render call, so this run only transfers
				// content_b.prt.
				if (continueForDuplexBackPages
					&& (curPrtJob.manualDuplexMode != 2)
					&& ((curPrtJob.inputSrcMode == 3)
						|| (curPrtJob.inputSrcMode == 4)
						|| (curPrtJob.printEmulator == 15)))
	            {
					// back pages of a manual duplex job
    				contentFile = TEMP_DIR + "content_b.prt";
	            }
            	else
            	{
    				contentFile = TEMP_DIR + "content.prt";
                	
                	PRT_LOG("OutputPageData", ",curPrtJob.pageSize = " + (int) curPrtJob.pageSize);                	
            	    // N-up is set only for multiple images. For inputSrcMode 0, inJustDecodeBounds
            	    // reads just the first image's size, and width greater than height gives
            	    // orientation 1.
            	    if (pageArray.length != 1)
            	    {
            	    	byte bOri = 0;
            		    if (curPrtJob.inputSrcMode == 0)
            		    {
            				BitmapFactory.Options options = new BitmapFactory.Options();
            		        options.inJustDecodeBounds = true;
            		        BitmapFactory.decodeFile(pageArray[0], options);

            		        int width = options.outWidth;
            		        int height = options.outHeight;

            		        if (width > height)
            		        {
            			        bOri = 1;
            			    }
            	    	}
            	    	
            	    	printDriver.DrvSetNupParameters(curPrtJob.nUp, curPrtJob.nup_order, curPrtJob.nup_border, bOri);
            	    }

	            	long currentTime1 = System.currentTimeMillis();
	            	int ret = printDriver.DrvOutputPage(pageArray,
													pageArray.length,
					        						curPrtJob.copy,
					        						contentFile,
													curPrtJob.pageSize,
													curPrtJob.isFirstPage ? (curPrtJob.isPrintFirstPage ? (byte)1 : (byte)0) : (byte)1,
													(byte)0);
	            	long currentTime2 = System.currentTimeMillis();
	            	renderTime += currentTime2 - currentTime1;
	            	
	            	// Clearing it after use means a later run that is still on the first page
	            	// passes 0.
	            	if (curPrtJob.isFirstPage && curPrtJob.isPrintFirstPage)
	            	{
	            		curPrtJob.isPrintFirstPage = false;
	            	}
	            	// A result of 13 sends MSG_LIMIT_VERSION and returns. Any other nonzero result
	            	// is a render error with arg1 -22.
	            	if (ret == 13)
	            	{
	            		Message msg_print = new Message();    
	            		msg_print.what = PrtManage.MSG_LIMIT_VERSION;
	            		mHandler.sendMessage(msg_print);
		               	
	            		isLimitVersion = true;								
	            		return;
	            	}
	            	else if (ret != 0)
	            	{
	            		Message msg_print = new Message();
	            		msg_print.what = PrtManage.MSG_RENDER_ERROR;
	            		msg_print.arg1 = -22;
	            		msg_print.obj = null;
	            		mHandler.sendMessage(msg_print);														
	            		return;
	            	}
					
					// for duplex printing check about tiff
					if ((curPrtJob.manualDuplexMode != 2)
						&&((curPrtJob.inputSrcMode == 3)
						   ||(curPrtJob.inputSrcMode == 4)
						   ||(curPrtJob.printEmulator == 15)))
					{
						String contentBFile = TEMP_DIR + "content_b.prt";
						File isExistFile = new File(contentBFile);
						if ((isExistFile != null) && isExistFile.exists() && (isExistFile.length() > 0))
						{
							Log.e("OutputPageData", "duplex contentData is exist..\n");
							duplexPageData = true;
						}
					}
            	}
			
				// In store mode, parsedPageNum counts pages in the current .prn file. Once it
				// passes storedPageNumber, the stream is closed and the file number goes up. With
				// storedPageNumber 2, pages 1 and 2 share a file and page 3 starts the next one.
				if (curPrtJob.executionMode == 1)
				{
					curPrtJob.parsedPageNum++;
					curPrtJob.currentPrintPageCount++;
	
					Log.d("OutputPageData", "OutputContentPage and current parsed page number is [" + curPrtJob.parsedPageNum + "]");
					
					if (curPrtJob.parsedPageNum > curPrtJob.storedPageNumber)
					{
						curPrtJob.parsedPageNum = 1;
						curPrtJob.currentFileNumber++;
						
						try
						{
							if (curPrtJob.printDataStoredStream != null)
							{
								curPrtJob.printDataStoredStream.close();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
		
						curPrtJob.printDataStoredStream = null;
					}
					
					Log.d("OutputPageData", "OutputContentPage and current printing file number is [" + curPrtJob.currentFileNumber + "]");
					
					// A new file is opened as printFileName-number.prn, and any existing file of
					// that name is deleted first.
					if (null == curPrtJob.printDataStoredStream)
					{
						try
						{		
							String prnFileName = curPrtJob.printFileName + "-" + curPrtJob.currentFileNumber + ".prn";
							
							Log.d("OutputPageData", "OutputContentPage and the stored PRN file name is [" + prnFileName + "]");
							
							if (prnFileName != null)
							{
								File tmpMapFile = new File(prnFileName);
								if (tmpMapFile != null && tmpMapFile.exists())
								{
									tmpMapFile.delete();
								}
		
								curPrtJob.printDataStoredStream = new FileOutputStream(prnFileName);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
	
					// This return still lets finally send the debug message and the next-step
					// message, because isDestory stays false.
					if (null == curPrtJob.printDataStoredStream)
					{
	            		Log.d("OutputPageData", "OutputContentPage and can not create the printing data stored file !!");
	            		
	            		Message msg = new Message();
	            		msg.what = PrtManage.MSG_STORE_FAILED;													
	            		mHandler.sendMessage(msg);
	            		
	            		return;
					}
					else
					{
						Message msg = new Message();
						msg.what = PrtManage.MSG_PROGRESS;
						
						// Store-mode progress counts pages, not bytes. For example, 3 of 8 pages
						// gives 37.
						float fPercent = ((float)curPrtJob.currentPrintPageCount / curPrtJob.totalPageCount) * 100;
						if ((int) fPercent < 1)
						{
							msg.arg1 = 1;
						}
						else
						{
							msg.arg1 = (int) fPercent;
						}
						
						mHandler.sendMessage(msg);
					}
				}
				
				File contentData = new File(contentFile);
				if (contentData == null || !contentData.exists())
				{
					// should not be null
					Log.e("OutputPageData", "contentData = null error..");
					Assert(true);
				}
				
            	// should do long to (int) point int64 to int32
            	long contentSizeL = contentData.length();
            	if (contentSizeL > Integer.MAX_VALUE) { 
            		Log.d("OutputContentPage", "file is too large, file.length==" + contentSizeL);
            	}
            	
            	int nFileSize = (int)contentSizeL;

    			contentSize += nFileSize;

				// Copies are handled as on the page-by-page path, including the single send for
				// printEmulator 1 or 2.
				int nPrintCount = curPrtJob.copy;
	            if ((curPrtJob.printEmulator == 2) || (curPrtJob.printEmulator == 1))
	            {
	            	nPrintCount = 1;
	            }
    			nFileSize = nFileSize * nPrintCount;				
							
				int totalWrite = 0;
				for(int i=0; i<nPrintCount; i++)
				{
            	Log.d("OutputPageData", "copyCount==" + nPrintCount + ", currPrint copy==" + (i+1));
				
				if (isDestory == true)
				{
					break;
				}	
				
				try (InputStream isFile = new FileInputStream(contentData))
				{
				byte[] buffer = new byte[20480];
				int readLen;
				while (((readLen = isFile.read(buffer)) > 0) && (isDestory != true))	
				{
					// In store mode the header goes into the .prn file. If it cannot be written,
					// MSG_STORE_FAILED is sent and the run ends.
					if (PrtManage.isHeader)
					{
	                   	String headerFile = TEMP_DIR + "header.prt";
	                	byte[] headerBuffer = PrtManage.getBytesFromFile(headerFile);                	
						if (curPrtJob.executionMode == 1)
						{
							boolean storeFileFailure = true;
							if (curPrtJob.printDataStoredStream != null)
							{
								try
								{
									curPrtJob.printDataStoredStream.write(headerBuffer, 0, headerBuffer.length);
									
									storeFileFailure = false;
								}
								catch (Exception e)
								{							
									e.printStackTrace();
								}
							}
							
							if (storeFileFailure == true)
							{
								Log.d("OutputPageData", "OutputContentPage and can not write the printing data into stored file !!");																
								Message msg = new Message();
								msg.what = PrtManage.MSG_STORE_FAILED;													
								mHandler.sendMessage(msg);
			            		return;
							}					
						}
						else
						{
            				socket.WriteData(headerBuffer, 0, headerBuffer.length);																	
						}
	                	PrtManage.isHeader = false;
					}

					// Store mode writes chunks to the file and sends no byte progress; page
					// progress was already sent above.
					if (curPrtJob.executionMode == 1)
					{
						boolean storeFileFailure = true;
						if (curPrtJob.printDataStoredStream != null)
						{
							try
							{
								curPrtJob.printDataStoredStream.write(buffer, 0, readLen);

								storeFileFailure = false;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						
						if (storeFileFailure == true)
						{
							Log.d("OutputPageData", "OutputContentPage and can not write the printing data into stored file !!");
		            		Message msg = new Message();
		            		msg.what = PrtManage.MSG_STORE_FAILED;													
		            		mHandler.sendMessage(msg);
		            		
		            		return;
						}
					}
					else
					{
						if (socket.WriteData(buffer, 0, readLen) != 0)
						{
							isDestory = true;
							isWriteDataFail = true;
							break;	// send failed, break please.
						}
						else
						{								
							totalWrite += readLen;
							
							Message msg_map = new Message();
			            	msg_map.what = PrtManage.MSG_PROGRESS;
			        		float fPercent = ((float)totalWrite / nFileSize) * 100;
							msg_map.arg1 = (int) fPercent;
							if (msg_map.arg1 < 1)
							{
								msg_map.arg1 = 1;
							}
									        		
			            	mHandler.sendMessage(msg_map);
						}
					}
					
					// When the collate stream is set, every chunk read is also copied to it in
					// either mode. Errors there are only printed.
					if (null != curPrtJob.pcl3GuiCollateStream)
					{
						try
						{
							curPrtJob.pcl3GuiCollateStream.write(buffer, 0, readLen);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, such as an unreadable content file, takes the failed-send route:
			// finally sends a cancel with arg1 1.
			e.printStackTrace();
			// a page that cannot be read or sent stops the job as a failed send
			isDestory = true;
			isWriteDataFail = true;
		}
		finally
		{						
        	// This message goes out on every exit, including early returns, so the UI always gets
        	// render time and content size.
        	Message msg_debug = new Message();
        	msg_debug.what = PrtManage.MSG_DEBUG;
        	msg_debug.arg1 = (int)renderTime;
			msg_debug.arg2 = contentSize;
        	mHandler.sendMessage(msg_debug);
			
            // If the job was cancelled or its data could not be read or sent, message 10 is sent. If
            // back-page data exists, message 15 is sent. Otherwise nextProcedure is sent with
            // proParam.
            if (!isLimitVersion)
            {
				if (isDestory != true)
				{
					if (duplexPageData == true)
	            	{
						Message sendMsg = new Message();
						sendMsg.what = PrtManage.MSG_DUPLEX_BACK;							
						mHandler.sendMessage(sendMsg);
	            	}
					else
					{						
						Message sendMsg = new Message();
						sendMsg.what = nextProcedure;
						sendMsg.arg1 = proParam;
						mHandler.sendMessage(sendMsg);
					}
				}
				else
				{
	            	// arg1 stays at Message's default 0 for a plain cancel. The flag is reset
	            	// after being reported.
	            	Message msg1 = new Message();
	            	msg1.what = PrtManage.MSG_CANCELLED;
	            	if (isWriteDataFail == true)
	            	{
	            		msg1.arg1 = 1;
	            		isWriteDataFail = false;
	            	}
	            	mHandler.sendMessage(msg1);	
				}
            }
		}
	}
	
	private void PRT_LOG(String strTag, String strLog)
	{
	}
	
	private void Assert(boolean isTrue)
	{
	}
	
	/**
	 * The flag is only checked between chunks, copies and pages, so a driver render already in
	 * progress runs to its end.
	 */
	public void SetDestoryFlag(boolean _destory)
	{
		isDestory = _destory;
	}	
	
	/**
	 * run reads this flag once when it picks the content file, so it has to be set before the
	 * thread reaches that choice.
	 */
	public void SetContinueForDuplexPageFlag()
	{		
		Log.d("OutputPageData", "Now can print the manual duplex back pages !\n");
		
		continueForDuplexBackPages = true;
	}
}
