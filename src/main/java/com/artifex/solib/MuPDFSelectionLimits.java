package com.artifex.solib;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class MuPDFSelectionLimits extends SOSelectionLimits
{
	private boolean active = false;

	private Rect box = null;
	private PointF start = null;
	private PointF end = null;

	// --------------------------------------------------------------------
	public MuPDFSelectionLimits(PointF s, PointF e, boolean a)
	{
		super(0);

		// Points are copied so later changes to the caller's objects cannot move this selection.
		start = new PointF(s.x, s.y);
		end = new PointF(e.x, e.y);
		active = a;
	}

	// --------------------------------------------------------------------
	public MuPDFSelectionLimits(Rect r, boolean a)
	{
		super(0);

		// A box-based instance leaves start and end null, so the getters fall back to the box
		// corners.
		box = new Rect(r);
		active = a;
	}

	// --------------------------------------------------------------------
	public void combineWith(SOSelectionLimits limits)
	{
		// nothing required
	}

	// --------------------------------------------------------------------
	public RectF getBox()
	{
		RectF r = new RectF(box.left,box.top,box.right,box.bottom);
		return r;
	}


	// if there's just one point, prefer that one
	// else return upper left of rectangle
	// else null
	public PointF getStart()
	{
		// Each call returns a new PointF, so changing it does not alter the stored limits.
		PointF result = null;
		if (start!=null)
			result = new PointF(start.x,start.y);
		else if (box!=null)
			result = new PointF(box.left,box.top);
		return result;
	}

	// if there's just one point, prefer that one
	// else return bottom right of rectangle
	// else null
	public PointF getEnd()
	{
		PointF result = null;
		if (end!=null)
			result = new PointF(end.x,end.y);
		else if (box!=null)
			result = new PointF(box.right,box.bottom);
		return result;
	}


	// we have a very short selection
	// that may represent a caret insertion point
	public boolean getIsCaret() {
		return false;
	}


	public boolean getHasSelectionStart() {
		// An inactive selection reports no start or end even when points or a box are stored.
		return active && (start!=null || box!=null);
	}

	public boolean getHasSelectionEnd() {
		return active && (end!=null || box!=null);
	}

	public boolean getIsActive()
	{
		return active;
	}

}
