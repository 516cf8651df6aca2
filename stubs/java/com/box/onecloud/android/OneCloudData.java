// Stand-in for the Box app's OneCloud SDK (not served; the Box app is another program). The Box
// app's copy of a document is a local file here: the data gives its name and MIME type, streams to
// read and write it, and reports uploads through the listener.
package com.box.onecloud.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OneCloudData implements Parcelable
{
    private static final String TAG = "OneCloudData";

    private final String fileName;
    private final String mimeType;
    private final String boxCopyPath;

    public interface UploadListener
    {
        void onProgress(long bytesTransferred, long totalBytes);

        void onComplete();

        void onError();
    }

    public OneCloudData(String fileName, String mimeType, String boxCopyPath)
    {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.boxCopyPath = boxCopyPath;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    /** The Box copy to read, or null when it cannot be read. */
    public InputStream getInputStream()
    {
        try
        {
            return new FileInputStream(boxCopyPath);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public OutputStream getOutputStream() throws IOException
    {
        return new FileOutputStream(boxCopyPath);
    }

    public void uploadNewVersion(UploadListener listener)
    {
        upload(fileName, listener);
    }

    public void uploadNewFile(String newFileName, UploadListener listener)
    {
        upload(newFileName, listener);
    }

    private void upload(String name, UploadListener listener)
    {
        File copy = new File(boxCopyPath);
        Log.i(TAG, "upload of " + copy.length() + " bytes as " + name);
        if (listener == null)
            return;
        if (copy.isFile())
        {
            listener.onProgress(copy.length(), copy.length());
            listener.onComplete();
        }
        else
        {
            listener.onError();
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(fileName);
        dest.writeString(mimeType);
        dest.writeString(boxCopyPath);
    }

    public static final Parcelable.Creator<OneCloudData> CREATOR = new Parcelable.Creator<OneCloudData>()
    {
        public OneCloudData createFromParcel(Parcel source)
        {
            return new OneCloudData(source.readString(), source.readString(), source.readString());
        }

        public OneCloudData[] newArray(int size)
        {
            return new OneCloudData[size];
        }
    };
}
