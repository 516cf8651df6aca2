package com.renvaren.tgv.lib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

import rbQmfNRpQ.jp8gElgIK;

/**
 * Class describing the current trial settings
 */
public final class TGVTrial
{
	/**
	 * Set on the first getStartDate call. Later calls return the cached startDate without touching
	 * the files.
	 */
	private static boolean polled = false;
	/**
	 * This value is written into each date file and is also the garble seed. Changing it stops old
	 * files from decoding, and files recording a higher value are flagged oldVersion.
	 */
	final static int version = 803010;
	private static Date startDate;

	public static final int 
	    TGVTRIAL_OK         = 0,
	    TGVTRIAL_OVER       = 1; // trial expired

	public static boolean isTimeLimitedTrialVersion()
	{
		// With this returning false, trialPeriodOver always returns TGVTRIAL_OK and reads no date
		// files.
		return false;
	}

	public static int trialPeriodOver(Context ctx)
	{

		if( isTimeLimitedTrialVersion() )
		{
			Date start = TGVTrial.getStartDate(ctx);
			Date end = TGVTrial.getEndDate(ctx);
			Date now = new Date();

			// A missing start or end date counts as expired. So does a clock outside the window,
			// including one set before the start.
			if (start == null || end == null || now.after(end) || now.before(start))
				return TGVTrial.TGVTRIAL_OVER;
		}
	    
		return TGVTrial.TGVTRIAL_OK;
	}

	public static int getTimeLimit()
	{
		return trialLength();
	}

    public static Date getEndDate(Context ctx)
	{
		Date start = getStartDate(ctx);
		// 30 days gives 30 * 86,400,000 = 2,592,000,000 ms. The closing L makes only the last
		// multiply long; days times 86,400 is still int.
		return (start == null) ? null : new Date(start.getTime() + trialLength() * 24*60*60*1000L);
    }
  
    private static native int trialLength();

	// Garble the date stored in the file.
	private static void garble(byte[] b)
	{
		// Create some pseudo random garble based on the version number
		byte[] s = new byte[b.length];
		// A fixed seed yields the same bytes every run. XORing twice restores the input, so this
		// one call both encodes and decodes.
		Random r = new Random(version);
		r.nextBytes(s);
		// This should garble b
		for (int i = 0; i < b.length; ++i)
		{
			b[i] ^= s[i];
		}
	}
	
	// Read the first 4 bytes from the file
	// If they are the magic string then we know the file is ours
	// Next we read a 4 byte little endian integer that is the version number
	// If the version is greater than the version of the library the file is marked as oldVersion
	// Otherwise the rest of the file is read and ungarbled
	// The date is a long integer stored as a string.
	// Read it back and store in 'date'
	private static void readDateFromFile(DateFromFile dateFromFile)
	{
		// check if the file exists
		if (dateFromFile.file != null && dateFromFile.file.exists())
		{
			/*
			 * The file format of the date file is
			 *   int					magicString
			 *   int					version
			 *   byte bytes[]			date (rest of the file)
			 */
			try
			{
				// Bytes are assembled low byte first, matching the order writeDateToFile uses.
				final int magic = 'S' | ('E' << 8) | ('C' << 16) | ('0' << 24);
				// First 4 bytes are the magic string
				FileInputStream fis = new FileInputStream(dateFromFile.file);

				if (fis != null)
				{
					// This value, less the 8 header bytes, is taken as the length of the date
					// text.
					int len = (int) jp8gElgIK.neEA56gcw(dateFromFile.file);
					// check magic string in bytes 1 - 4
					int magicBytes = (fis.read() & 0xff);
					magicBytes |= (fis.read() & 0xff) << 8;
					magicBytes |= (fis.read() & 0xff) << 16;
					magicBytes |= (fis.read() & 0xff) << 24;					
					if (magicBytes == magic)
					{
						// check the version of the file (bytes 5 - 8)
						int fileVersion = (fis.read() & 0xff);
						fileVersion |= (fis.read() & 0xff) << 8;
						fileVersion |= (fis.read() & 0xff) << 16;
						fileVersion |= (fis.read() & 0xff) << 24;
						// A file version above this library's is left unread and flagged, which
						// makes getStartDate return an epoch date.
						if (fileVersion <= version)
						{	
							// remaining length of the date
							len -= 8;
							byte[] b = new byte[len];
							int i;
							int ret;
							// read may return fewer bytes than asked. Only a complete read is
							// decoded; a short file leaves date null.
							for (i = 0; i < len; i += ret)
							{
								ret = fis.read(b, i, len - i);
								if (ret <= 0)
									break;
							}
							if (i == len)
							{	
								// simple encoding
								garble(b);
								// Non-numeric text makes parseLong throw. The exception is caught
								// below and date stays null.
								String t = new String(b, 0, i);
								if (t != null)
								{
									// This parses to the number of milliseconds since 1/1/1970
									long date = Long.parseLong(t);
									dateFromFile.date = new Date(date);
								}
							}
						}
						else
						{
							dateFromFile.oldVersion = true;
						}
					}
					fis.close();
				}
			} 
			catch (IOException ioe)
			{
			}
			catch (Exception e)
			{
			}
		}
	}

	// Stores 'date' to its file
	// We write out the file info
	private static boolean writeDateToFile(DateFromFile dateFromFile, Date date)
	{
		boolean result = false;

		// if there is no file to write to then we obviously can not write the date to it and return false
		if (dateFromFile.file == null)
		{
			return result;
		}
		
		// if we can not create the file then return false
		try
		{
			if (!dateFromFile.file.exists())
			{
				if (!dateFromFile.file.createNewFile())
					return result;
			}
		} catch (IOException e)
		{
			return result;
		}
		
		try
		{
			// attempt to open the file for output
			// All we need to do is write out the bytes for the magic string
			// 4 byte little-endian version
			// garbled date stored as a string
			FileOutputStream fos = new FileOutputStream(dateFromFile.file); // overwrites existing file
			if (fos != null)
			{
				final int magic = 'S' | ('E' << 8) | ('C' << 16) | ('0' << 24);
				// write the magic bytes in little endian format
				fos.write((magic & 0xff));
				fos.write(((magic >> 8) & 0xff));
				fos.write(((magic >> 16) & 0xff));
				fos.write(((magic >> 24) & 0xff));
				// write the version in little endian format
				fos.write(version);
				fos.write(version >> 8);
				fos.write(version >> 16);
				fos.write(version >> 24);
				// The date is stored as the decimal digits of epoch milliseconds, garbled.
				byte[] b = new Long(date.getTime()).toString().getBytes();
				// write out the date
				garble(b);
				fos.write(b);
				fos.close();
				result = true;
			}
		} catch (IOException e)
		{
		}
		
		// verify that we were able to write the date
		if (result)
		{
			// Success requires the file to read back as exactly the date written.
			DateFromFile date2 = new DateFromFile(dateFromFile.file);
			readDateFromFile(date2);
			result = (date != null && date2.date != null && date.compareTo(date2.date) == 0);
		}
		
		return result;
	}
	
	// Returns the earlier of the two start dates
	private static Date combineDate(Date date1, DateFromFile dateFile2)
	{
		// A null on either side is ignored. Both null gives null.
		Date combinedDate = date1;

		if (date1 == null)
		{
			// Check date2 has been initialised to something
			if (dateFile2.date != null)
			{
				combinedDate = dateFile2.date;
			}
		} 
		else
		{
			// Check date2's date and if both have been initialised set the 
			// current date to the earlier of the two
			if (dateFile2.date != null && date1.compareTo(dateFile2.date) > 0)
			{
				combinedDate = dateFile2.date;
			}
		}
		return combinedDate;
	}
	
	/* Returns the date that the trial started */
	public static synchronized Date getStartDate(Context ctx)
	{
		// The files are only read on the first call
		if(polled)
		{
			// return the stored startDate record
			return startDate;
		}
		else
		{
			// if this is the first update retrieve/store record as normal
			polled = true;
		}

		// The date is stored in the internal storage and in several
		// external storage locations
		DateFromFile localDate = new DateFromFile(new File(
				ctx.getApplicationInfo().dataDir, "dates.db"));
		
		TGVExternalStorage extStorageObj = TGVExternalStorage.getTGVExternalStorageObject();
		File sdPath = new File(extStorageObj.getPrimaryExternalDrive(), "Android/data/");
		File sdDateFile = new File(sdPath, ".xfp");
		// Files in the storages named by the environment variables
		File teskDate = new File(System.getenv("EXTERNAL_STORAGE"), ".xfp");
		// If the variable is unset, File(null, ".xfp") resolves to a relative ".xfp" path.
		File secondaryDate = new File(System.getenv("SECONDARY_STORAGE"), ".xfp");
		
		DateFromFile sdDate = new DateFromFile(sdDateFile);
		DateFromFile teskDateFile = new DateFromFile(teskDate);
		DateFromFile secondaryDateFile = new DateFromFile(secondaryDate);

		readDateFromFile(localDate);
		readDateFromFile(sdDate);
		readDateFromFile(teskDateFile);
		readDateFromFile(secondaryDateFile);
			
		if ((localDate.oldVersion) || (sdDate.oldVersion)
			|| (teskDateFile.oldVersion) || (secondaryDateFile.oldVersion))
		{
			// Any newer-version file yields the epoch date. startDate stays unset on this path, so
			// later calls return null.
			return new Date(0);
		} 
		else
		{
			// use the earliest of all the stored dates
			startDate = localDate.date;
			startDate = combineDate(startDate, sdDate);
			startDate = combineDate(startDate, teskDateFile);
			startDate = combineDate(startDate, secondaryDateFile);
			// With no stored date anywhere, the trial starts now.
			if (startDate == null)
				startDate = new Date();
			// write the date to all the locations.
			if (!writeDateToFiles(ctx, startDate, localDate, sdDate, teskDateFile, secondaryDateFile))
			{
				// A failed local or SD write makes this call and every later one return null,
				// which trialPeriodOver treats as expired.
				startDate = null;
			}
		}

		return startDate;
	}
	
	// Returns false if writing to the local or the SD card file failed
	private static boolean writeDateToFiles(Context ctx, Date startDate, DateFromFile localDate, DateFromFile sd,
			DateFromFile teskDateFile, DateFromFile secondaryDateFile)
	{
		boolean ret = true;
		// only write to files that don't already hold the date.
		if ((localDate.file != null) && !((localDate.date != null)
			&& (localDate.date.compareTo(startDate) == 0)))
		{
			// ret tracks only the local and SD files. Results for the environment-variable
			// locations are ignored.
			ret &= writeDateToFile(localDate, startDate);
		}
		// SD file...
		if ((sd.file != null)
			&& !((sd.date != null) && (sd.date.compareTo(startDate) == 0)))
		{
			// check that the directory exists
			File dir = sd.file.getParentFile();
			if (!dir.exists())
			{
				// create the directory as it doesn't exist.
				try
				{
					dir.mkdirs();
				} catch (Exception e)
				{
					// existence is checked below
				}
			}
			// If the directory still does not exist, the SD file is skipped and ret is unchanged.
			if (dir.exists())
			{
				ret &= writeDateToFile(sd, startDate);
			}
		}
		// Teskdate...
		if ((teskDateFile.file != null)
			&& !((teskDateFile.date != null) && (teskDateFile.date
					.compareTo(startDate) == 0)))
		{
			writeDateToFile(teskDateFile, startDate);
		}
		// secondaryDateFile...
		if ((secondaryDateFile.file != null)
			&& !((secondaryDateFile.date != null) && (secondaryDateFile.date
					.compareTo(startDate) == 0)))
		{
			writeDateToFile(secondaryDateFile, startDate);
		}
		return ret;
	}
	
	// Need to store the file and whether the file version is too new for our version
	private static class DateFromFile
	{
		public Date date;
		
		/**
		 * True when the file records a version newer than this library's.
		 */
		public boolean oldVersion;
		
		public File file;
		
		public DateFromFile(File file)
		{
			oldVersion = false;
			date = null;
			this.file = file;
		}
	};
}
