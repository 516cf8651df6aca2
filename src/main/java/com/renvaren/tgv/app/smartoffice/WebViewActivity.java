package com.renvaren.tgv.app.smartoffice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Button;

public class WebViewActivity extends Activity
{
    private static final String debugTag                = "native";
    private static final String purchaseDateTag         = "my-account-purchase-date";
    private static final String purchaseNameTag         = "my-account-purchase-name";
    private static final String purchaseCancelledTag    = "my-account-purchase-cancelled";
    private static final String applicationId           = "id=com.renvaren.tgv.app.smartoffice";

    private WebView             webView;
    private ProgressDialog      progressDialog;
    private boolean             enableHistoryBrowsing, scrape;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get extras urls
        final Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        String data = intent.getStringExtra("DATA");
        // Default HISTORY is true.
        enableHistoryBrowsing = intent.getBooleanExtra("HISTORY", true);
        // SCRAPE defaults to false - assume no-one wants to trawl web pages for content
        // by default.
        scrape = intent.getBooleanExtra("SCRAPE", false);

        // Internal variables
        boolean enableJscript = true;
        setContentView(R.layout.webview);
        Button button = (Button) findViewById(R.id.web_view_btn1);
        webView = (WebView) findViewById(R.id.webView1);

        // Create progress bar dialog and WebViewClient
        progressDialog = ProgressDialog.show(WebViewActivity.this, "", getString(R.string.web_view_progress) + "...", true, true);

        // Intercept the returning control URL from the sharing page
        WebViewClient webClient = new WebViewClient()
        {
        		@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                   if (url.startsWith("smartoffice://"))
                   {
                	   finish();
                   }
                   else if (url.startsWith("http://localhost/?"))
                   {
                	   // A user has authorised the application to collect an Access Token
                	   // from the sharing site.
                	   // The returned URL carries URL parameters, e.g.
                	   // - http://localhost/?uid=<uid>&oauth_token=<token>&code=<code>&oauth_token_secret=<secret>
                	   // and
                	   // - http://localhost/?code=<code>&state=<state>
                	   // The authorisation code is passed back to the caller.
                	   url = url.substring(18);
                	   
                	   int pos = url.indexOf("code=");
                	   while (pos > 0)
                	   {                		   
                		   pos = url.indexOf('&');
                		   if (pos < 0)
                		   {
                			   // Error - not sure what to do here
                			   url = "";
                		   }
                		   else
                		   {
                			   // Process remaining string to find "code="
                			   url = url.substring(pos+1);
                			   pos = url.indexOf("code=");
                		   }
                	   }
            	       if (url.startsWith("code="))
            	       {
            	    	   // We've detected an Authorisation code
            	    	   // Return with this value
            	    	   String code = "";
               	    	   pos = url.indexOf('&');
               	    	   if (pos > 0)
               	    	   {
               	    		   // Remove trailing parameters
               	    		   code = url.substring(0, pos);
               	    	   }
               	    	   else
               	    	   {
               	    		   code = url;
               	    	   }
               	    	   // Strip out 'code='
               	    	   code = code.substring(5);
               	    	   
                		   Intent intent = new Intent();
            	    	   intent.putExtra("CODE", code);
            	    	   setResult(RESULT_OK, intent);               	    	   
            	       }
            	       
                	   finish();
                   }
                   return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    if (progressDialog != null && !progressDialog.isShowing())
                    {
                        progressDialog.show();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }
        };

        // Assign button click Listener
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // Expose this activity to the page's JavaScript for scraping?
        if (scrape)
        {
            webView.addJavascriptInterface(this, "HTMLOUT");
            webView.getSettings().setUserAgentString("generic-browser");
        }

        // Configure WebView
        webView.getSettings().setJavaScriptEnabled(enableJscript);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(webClient);

        // Load webSite URL or data
        if (url != null)
            webView.loadUrl(url);
        if (data != null)
            webView.loadData(data, null, "utf-8");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A page may still be loading
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        // Clears a WebView
        clearWebView(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && enableHistoryBrowsing)
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears cookies, stored credentials, form data and the WebView cache.
     */
    static void clearWebView(Context context)
    {
        CookieSyncManager.createInstance(context);
        CookieManager cmInstance = CookieManager.getInstance();
        cmInstance.removeAllCookie();
        WebViewDatabase.getInstance(context).clearUsernamePassword();
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
        WebViewDatabase.getInstance(context).clearFormData();
        WebView wv = new WebView(context);
        wv.clearCache(true);
    }
}
