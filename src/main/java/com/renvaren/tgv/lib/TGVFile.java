/*
 * Gives native code a file interface over three sources: Android asset files, content URIs encoded
 * in a "/content/" path, and URIs registered under generated "/cpcontent/" names. fileOpen wraps
 * the chosen stream in an AssetStream that records its size, MIME type and current offset, and
 * marks the stream at offset 0. fileRead advances that offset, and fileSeek emulates C-style
 * SEEK_SET/CUR/END positioning by resetting to the mark and skipping forward. A registered name
 * resolves only while its entry stays in uriMap, so clearUriMap invalidates names handed out
 * earlier.
 */
package com.renvaren.tgv.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final public class TGVFile
{
	// buffer size used for content streams whose size is unknown
	private final static int BUFFERED_STREAM_SIZE = 4096;
	
	/**
	 * Holds an open stream with the size and position that InputStream itself cannot report.
	 * currentOffset changes only through fileRead and fileSeek.
	 */
	private class AssetStream
	{
		InputStream is;
		int fileSize = 0;
		int currentOffset = 0;
		String fileType;
		
		void setStream(InputStream input)
		{
			is = input;
		}
		
		InputStream getStream()
		{
			return is;
		}
		
		void setSize(int size)
		{
			fileSize = size;
		}
		
		int getSize()
		{
			return fileSize;
		}
		
		void setType(String type)
		{
			fileType = type;
		}
		
		String getType()
		{
			return fileType;
		}
		
		void setCurrentOffset(int offset)
		{
			currentOffset = offset;
		}
		
		int getCurrentOffset()
		{
			return currentOffset;
		}
		
		/**
		 * Marks the start of the stream with fileSize as the read limit, so a later reset()
		 * returns to offset 0. Call it only after setSize.
		 */
		void setMark()
		{
			is.mark(fileSize);
		}
	}
	
	private native void initFile();
	
	private native void freeResources();
	private final static String debugTag = "TGVFile.java";
	
	public static final int SEEK_SET = 0;
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;
	
	private Context context;
	
	// For mapping abstract filenames onto content URIs
	private Map<String, Uri > uriMap;
	private static int contentIndex;
	private static final String contentScheme = "content://";
	private static final String contentPrefix = "/content/";

	private static final String cpcontentPrefix = "/cpcontent/";

	/**
	 * contentIndex is static, so each new instance restarts generated names at item1 for every
	 * instance.
	 */
	public TGVFile(Context c)
	{
		context = c;
		initFile();
		contentIndex = 1;
		uriMap = new HashMap< String, Uri >();
	}
		
	public void clearUriMap()
	{
		uriMap.clear();
	}
	
	/**
	 * Returns null for a null URI. Otherwise it builds a name from the counter and the extension
	 * MimeTypeMap gives for the URI's MIME type, such as "/cpcontent/item1.jpg". fileOpen later
	 * opens that name.
	 */
	public String addContentUri (Uri uri) 
	{
		String name = null;
		if ( uri == null)
		{
			name = null;
		}
		else
		{ 
			ContentResolver cr = context.getContentResolver();
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String imageType = mime.getExtensionFromMimeType(cr.getType(uri));
			// the "cp" prefix marks the name as one mapped onto a content URI
			name = cpcontentPrefix + "item" + (contentIndex++) + "." + imageType;
			TGVLog.d(debugTag, "adding content map entry for:" + name);

			uriMap.put(name, uri);
		}
		
		return name;
	}
	
	/**
	 * Returns null for unsupported names and for any exception during opening. The exception is
	 * only logged. mode is not read.
	 */
	public AssetStream fileOpen(String name, int mode)
	{
		InputStream is;
		try
		{
			AssetStream f = new AssetStream();
			
			// naming must begin with "cp" to intercept
			if (name.startsWith(cpcontentPrefix))
			{ 
				// Look up in the map and return an appropriate content stream
				Uri uri = uriMap.get(name);
				ContentResolver cr = context.getContentResolver();
				// The descriptor is used only to size the buffer from the content length, and is
				// closed once read. Without one, or without a known length, the buffer is 4096 bytes.
				ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
				f.setType(cr.getType(uri));
				TGVLog.d(debugTag, "opening as a content file:" + name);
				is = new BufferedInputStream(cr.openInputStream(uri), bufferSize(pfd));
 			}
			else if (name.startsWith (contentPrefix))
			{   
				// get the uri from the filename passed in
				String root = contentScheme;
				String filepart = name.substring(contentScheme.length()-1, name.lastIndexOf('/'));
				String uriString = root + filepart;
				Uri uri = Uri.parse(uriString);
				ContentResolver cr = context.getContentResolver();
				ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
				f.setType(cr.getType(uri));
				TGVLog.d(debugTag, "opening as a content file:" + uriString);
				is = new BufferedInputStream(cr.openInputStream(uri), bufferSize(pfd));

			}      
			else if (name.contains(".mcf") || name.contains(".jpg") || 
					name.contains(".vcf") || name.contains(".png"))
			{
				TGVLog.d(debugTag, "opening as an asset");
				is = context.getAssets().open(name, AssetManager.ACCESS_RANDOM); 
			}
			else
			{
				return null;
			}

			f.setStream(is);
			// The size is whatever available() reports at open time. Seeking relative to the end
			// and clamping both depend on this value.
			f.setSize(is.available());
			
			f.setMark();
			TGVLog.d(debugTag, "is.markSupported():" +  is.markSupported());
			TGVLog.d(debugTag,"File length is "+ f.getSize());

			return f;
		}
		
		catch (Exception reason)
		{
			TGVLog.d(debugTag,"Error in Resource open: "+ reason);
		}
		
		return null;
	}	
	
	// the buffer size for content of pfd's length; closes pfd
	private static int bufferSize(ParcelFileDescriptor pfd) throws IOException
	{
		if (pfd == null)
		{
			return BUFFERED_STREAM_SIZE;
		}
		// A stat size of 20000 gives a 20000-byte buffer. A size of 0 or -1 falls back to 4096.
		long size = pfd.getStatSize();
		pfd.close();
		return size > 0 ? (int)size : BUFFERED_STREAM_SIZE;
	}
	
	public int fileClose(AssetStream stream)
	{
		int ret = 0;
		
		InputStream is = stream.getStream();
		
		try
		{
			is.close();
		}
		catch (IOException e)
		{
			TGVLog.d(debugTag,"Error in Resource Close");
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * Returns the bytes read. It returns 0 at end of stream, where read gives -1, and -1 on an
	 * IOException.
	 */
	public int fileRead(AssetStream stream, byte buffer[], int maxLength)
	{
		InputStream is = stream.getStream();
		int numRead = 0;
		
		try
		{
			numRead = is.read(buffer, 0, maxLength);
			
			if (numRead <= 0)
			{
				numRead = 0;
			}
			else
			{
				stream.setCurrentOffset(stream.getCurrentOffset() + numRead);
			}
		}
		
		catch (IOException e)
		{
			TGVLog.d(debugTag,"Read Error in Resource: ");
			numRead = -1;
		}
		
		return numRead;
	}
	
	public String fileType(AssetStream stream)
	{
		return stream.getType();
	}
	
	/**
	 * A failed seek returns -1 and tries to restore the previous position. A successful seek
	 * stores the new offset.
	 */
	public int fileSeek(AssetStream stream, int offset, int whence)
	{
		int returnOffset = -1;
		InputStream is = stream.getStream();

		returnOffset = seek(stream, offset, whence);
		
		// The stream may already have been reset by moveOffset, so it is rewound to the mark and
		// skipped back to the recorded offset.
		if (returnOffset < 0)
		{
			try
			{
				is.reset();
				is.skip(stream.getCurrentOffset());
				returnOffset = -1;
			}
			
			catch(IOException e)
			{
				TGVLog.d(debugTag,"Cannot seek in Resource "+ e);
				returnOffset = -1;
			}
		}
		else
		{
			stream.setCurrentOffset(returnOffset);
		}
		
		return returnOffset;
	}
	
	public int fileSize(AssetStream stream)
	{
		return stream.getSize();
	}
	
	/**
	 * Moves the stream to absolute offset and returns the resulting position, clamped to the size.
	 * It returns -1 on an IOException.
	 */
	private int moveOffset(AssetStream stream, int offset)
	{
		int currentOffset = stream.getCurrentOffset();
		int newOffset = -1;
		InputStream is = stream.getStream();
		
		try
		{
			// Moving backwards works only by rewinding to the mark. For example, from current 100
			// to target 40, the stream resets and skips 40, giving 40.
			if (offset < currentOffset)
			{
				is.reset();
				newOffset = (int)is.skip(offset);
				
				// A skip of 0 means no progress, so the old position is restored and reported.
				if ((offset != 0) && (newOffset == 0))
				{
					// the skip failed, so return to the previous position
					is.skip(currentOffset);
					newOffset = currentOffset;
				}
			}
			
			else
			{
				// Moving forwards skips the difference. From 100 to 150, it skips 50 and returns
				// 150. A skip of 0 leaves the position at 100.
				newOffset = (int)is.skip(offset - currentOffset); 
			
				if (newOffset > 0)
				{
					newOffset += currentOffset;
				}
				else
				{
					newOffset = currentOffset;
				}
			}
			
			if (newOffset > stream.getSize())
			{
				newOffset = stream.getSize();
			}
		}
		
		catch (IOException e)
		{
			TGVLog.d(debugTag, "Seek Error in Resource: " + e);
			newOffset = -1;
		}
		
		return newOffset;
	}
	
	/**
	 * Converts whence and offset to an absolute target. A negative SEEK_SET offset, a positive
	 * SEEK_END offset or an unknown whence gives -1.
	 */
	private int seek(AssetStream stream, int offset, int whence)
	{
		int newOffset = -1;
		
		if (whence == SEEK_SET)
		{
			if (offset < 0)
			{
				newOffset = -1;
			}

			else
			{
				newOffset = moveOffset(stream, offset);
			}
		}
		
		else if (whence == SEEK_CUR)
		{
			int currentOffset = stream.getCurrentOffset();
			newOffset = moveOffset(stream, offset + currentOffset);
		}
		
		else if (whence == SEEK_END)
		{
			if (offset > 0)
			{
				newOffset = -1;
			}
			
			else
			{
				// With a size of 1000 and an offset of -10, the target is 990.
				newOffset = moveOffset(stream, offset + stream.getSize());	
			}
		}
		
		else
		{
			// an unknown whence is a failed seek
			newOffset = -1;
		}
		
		return newOffset;
	}
	
	// Closes any currently open resources
	private void closeResources()
	{
		TGVLog.d(debugTag, "closeResources called");
		// Delegate to native code.
		freeResources();
	}
}
