/*
 * Wraps a MuPDF Cookie so a render can be cancelled through the SORender interface, remembering
 * whether cancellation was requested.
 */
package com.artifex.solib;

import com.artifex.mupdf.fitz.Cookie;

public class MuPDFRender extends SORender
{
	private Cookie cookie;
	private boolean aborted = false;

	// -------------------------------------------------------------------------
	MuPDFRender(Cookie cookie)
	{
		super(0);
		this.cookie = cookie;
	}

	// -------------------------------------------------------------------------
	public void abort()
	{
		if (cookie!=null)
		{
			cookie.abort();
			// Set only when a cookie exists, so isAborted stays false for a null cookie even after
			// abort is called.
			aborted = true;
		}
	}

	// -------------------------------------------------------------------------
	public void destroy()
	{
		return;
	}

	// -------------------------------------------------------------------------
	public boolean isAborted()
	{
		return aborted;
	}

}
