// Stand-in for Box's OAuth sign-in activity (not served, a sign-in service). It signs nobody in:
// it ends at once, cancelled.
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OAuthActivity extends Activity
{
    public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret, boolean allowShowRedirect, String redirectUrl)
    {
        return new Intent(context, OAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
