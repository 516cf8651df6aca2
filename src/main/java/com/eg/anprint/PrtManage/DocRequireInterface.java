package com.eg.anprint.PrtManage;

/**
 * The document's side of a print job: how many pages it has and the spooled image of each page.
 */
public interface DocRequireInterface
{
	int RequireDocTotalPageNumberCallback(int[] pageSize, int paperTray);

	/**
	 * @return the path of the image file of pageID (1-based).
	 */
	String RequirePrintDataCallback(int[] pageSize, int paperTray, int pageID, int[] bmpSize, int percent);
}
