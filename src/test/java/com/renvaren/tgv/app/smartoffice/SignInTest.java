/*
 * Drives the viewer's sign-in flows under Robolectric: each test asks the engine's request object
 * for a login, catches the activity the viewer starts, feeds a result back and checks the
 * notification line the engine received. Box is tried cancelled, then signed in, then with a later
 * token refresh from the Box client. Google Docs is tried through WebViewActivity's redirect
 * handling and then cancelled. The last test checks that the web view takes the code parameter
 * from anywhere in the redirect query, returns none without one, and closes on its button.
 */
package com.renvaren.tgv.app.smartoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthDataController;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.renvaren.tgv.lib.request.TGVRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * The controller is kept so that close can tear down the same activity; activity is the one
     * that receives the login results.
     */
    private ActivityController<RenvarenViewer> viewer;
    private RenvarenViewer activity;
    private TGVRequest request;

    /**
     * Runs before each test, so each test gets a fresh viewer; request is TGVRequest's shared
     * instance.
     */
    @Before
    public void open()
    {
        viewer = Engine.open(new Intent(Intent.ACTION_MAIN));
        activity = viewer.get();
        request = TGVRequest.getInstance();
    }

    @After
    public void close()
    {
        Engine.close(viewer);
    }

    @Test
    public void boxLoginHandsTheTokensToTheEngineAndKeepsThemFresh() throws Exception
    {
        // The handle passed here comes back as handle=1 in the notify line, which ties the result
        // to this request.
        Engine.fire(request, "fireRequestBoxLogin", 1);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(OAuthActivity.class.getName(), login.getComponent().getClassName());
        // A cancel with no data intent gives result=1, and both tokens are reported as (null).
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("notifyBoxLogin handle=1 result=1 accessToken=(null) refreshToken=(null)", Engine.last("notifyBoxLogin"));

        Engine.fire(request, "fireRequestBoxLogin", 2);
        login = shadowOf(activity).getNextStartedActivity();
        // The tokens travel in the extra boxAndroidClient_oauth; an OK result with them gives
        // result=0 and both tokens passed on unchanged.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("boxAndroidClient_oauth", new BoxAndroidOAuthData("access-1", "refresh-1")));
        assertEquals("notifyBoxLogin handle=2 result=0 accessToken=access-1 refreshToken=refresh-1", Engine.last("notifyBoxLogin"));

        // the client reports a refreshed token
        Field field = OAuthDataController.class.getDeclaredField("refreshListener");
        field.setAccessible(true);
        OAuthRefreshListener listener = (OAuthRefreshListener) field.get(RenvarenViewer.boxClient.getOAuthDataController());
        listener.onRefresh(new BoxAndroidOAuthData("access-2", "refresh-2"));
        // Queued work runs before the check, so it passes even if the viewer hands the refreshed
        // token on asynchronously.
        Engine.idle();
        // Only the refresh token is checked, as the config value Boxdotnet_refreshToken.
        assertTrue(Engine.got("config Boxdotnet_refreshToken=refresh-2"));
    }

    private ActivityController<WebViewActivity> webView(Intent intent)
    {
        // setup runs the activity through create, start and resume, so the page has started
        // loading before a test inspects it.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @Test
    public void googleDocsLoginReturnsTheAuthorisationCode() throws Exception
    {
        Engine.fire(request, "fireRequestGoogleDocsLogin", 3);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
        // The default of true means this fails both when HISTORY is absent and when it is true.
        assertFalse(login.getBooleanExtra("HISTORY", true));

        ActivityController<WebViewActivity> web = webView(login);
        WebView page = web.get().findViewById(R.id.webView1);
        assertEquals(login.getStringExtra("URL"), shadowOf(page).getLastLoadedUrl());
        assertTrue(login.getStringExtra("URL").startsWith("https://accounts.google.com/o/oauth2/auth?"));
        // Imitates the sign-in page redirecting to localhost with code=abc in the middle of the
        // query.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/?state=x&code=abc&scope=y");
        assertTrue(web.get().isFinishing());
        // Android would deliver the finished web activity's result code and intent to the viewer;
        // here they are copied over by hand.
        shadowOf(activity).receiveResult(login, shadowOf(web.get()).getResultCode(), shadowOf(web.get()).getResultIntent());
        assertEquals("notifyGoogleDocsLogin handle=3 result=0 text=abc", Engine.last("notifyGoogleDocsLogin"));

        Engine.fire(request, "fireRequestGoogleDocsLogin", 4);
        login = shadowOf(activity).getNextStartedActivity();
        // A cancel reports result=1 with text=(null).
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("notifyGoogleDocsLogin handle=4 result=1 text=(null)", Engine.last("notifyGoogleDocsLogin"));
    }

    /** The code that the web view returns for a redirect to url, or null when it returns none. */
    private String codeFrom(String url)
    {
        // Any start URL serves, since only the redirect handling is exercised.
        ActivityController<WebViewActivity> web = webView(new Intent().putExtra("URL", "http://example.com"));
        WebView page = web.get().findViewById(R.id.webView1);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, url);
        // Every redirect tried here finishes the activity, whether or not it carries a code.
        assertTrue(web.get().isFinishing());
        Intent result = shadowOf(web.get()).getResultIntent();
        // Either no result intent or no CODE extra gives null.
        return result == null ? null : result.getStringExtra("CODE");
    }

    @Test
    public void theWebViewFindsTheCodeAnywhereInTheRedirect()
    {
        assertEquals("first", codeFrom("http://localhost/?code=first&state=x"));
        assertEquals("middle", codeFrom("http://localhost/?uid=1&code=middle&state=x"));
        assertEquals("last", codeFrom("http://localhost/?state=x&code=last"));
        // An error redirect without code yields no code, though the activity still finishes.
        assertNull(codeFrom("http://localhost/?state=x&error=denied"));
        assertNull(codeFrom("smartoffice://done"));

        ActivityController<WebViewActivity> web = webView(new Intent().putExtra("URL", "http://example.com"));
        // The button closes the web view without any redirect.
        web.get().findViewById(R.id.web_view_btn1).performClick();
        assertTrue(web.get().isFinishing());
    }
}
