// Stand-in for Box's Android OAuth data (not served, a sign-in service): the served BoxOAuthToken
// as a Parcelable carrying its access and refresh tokens.
package com.box.boxandroidlibv2.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.dao.BoxOAuthToken;

import java.util.HashMap;
import java.util.Map;

public class BoxAndroidOAuthData extends BoxOAuthToken implements Parcelable
{
    public BoxAndroidOAuthData(String accessToken, String refreshToken)
    {
        super(tokens(accessToken, refreshToken));
    }

    private static Map<String, Object> tokens(String accessToken, String refreshToken)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(FIELD_ACCESS_TOKEN, accessToken);
        map.put(FIELD_REFRESH_TOKEN, refreshToken);
        return map;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the two tokens cross a parcel here; the library's class parcels all of the token's
        // fields.
        dest.writeString(getAccessToken());
        dest.writeString(getRefreshToken());
    }

    public static final Parcelable.Creator<BoxAndroidOAuthData> CREATOR = new Parcelable.Creator<BoxAndroidOAuthData>()
    {
        public BoxAndroidOAuthData createFromParcel(Parcel source)
        {
            return new BoxAndroidOAuthData(source.readString(), source.readString());
        }

        public BoxAndroidOAuthData[] newArray(int size)
        {
            return new BoxAndroidOAuthData[size];
        }
    };
}
