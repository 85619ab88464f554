/*
 * Shows an OAuth login page in a full-screen translucent dialog and turns its redirect into an
 * OAuthInfo result for an ISDKListener. The constructor builds the authorization URL and clears
 * session cookies, and onCreate builds a loading spinner and a WebView whose client inspects each
 * page start. A URL containing access_token goes to handleRedirectUrl, which sets bAuthSucc before
 * calling onSuccess, so the dismiss that follows reports nothing more. The back key on the
 * spinner, a cancel_oauth URL, a load error or a missing token all end in dismiss, whose listener
 * calls onError("-1") while bAuthSucc is still false.
 */
package com.briveno.qknplatform.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.qknplatform.Config;
import com.briveno.qknplatform.QKNLogger;
import com.briveno.qknplatform.base.ISDKListener;
import com.briveno.qknplatform.entity.OAuthInfo;

public class OAuthDialog extends Dialog {
	private static final String TAG = OAuthDialog.class.getSimpleName();
	
	/**
	 * Shared by every instance and applied to the WebView before setUpWebView adds it to its
	 * container with its own margin params.
	 */
	private static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
	
	private String mUrl;
	private Context mActivityContext;
	private WebView mWebView;
	private RelativeLayout mContent;
	private ProgressDialog mSpinner;
    private ISDKListener<OAuthInfo> mListener;
    /**
     * Set only by handleRedirectUrl once a token and user id are present; the dismiss listener
     * reads it to choose between silence and onError.
     */
    private boolean bAuthSucc = false;
    
	public OAuthDialog(Context context) {
		super(context);
		mActivityContext = context;
	}
	
	public OAuthDialog(Context context,
            ISDKListener<OAuthInfo> listener) {
		// The translucent no-title theme, together with the transparent mContent background, lets
		// the host screen show around the inset WebView.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		this.mActivityContext = context;
		
		long time_now = System.currentTimeMillis();
		
		// The state parameter is the current time in milliseconds, so each dialog requests a URL
		// that differs from the last one.
		mUrl = Config.OAUTH_URL + Config.client_id + "&channel=" + Config.ChannelID + "&state=" + time_now;
		mUrl += "&terminal=aphone-game";
		mListener = listener;
		
		// Runs before the page loads, so the login page opens without session cookies from an
		// earlier login.
		deleteCookie(context);
		
		// With no connected network a toast is shown and the dialog is dismissed straight away.
		if(!Util.isHasNetWork(context))
		{
			Toast.makeText(context, "未检测到网络连接，请检查网络设置", Toast.LENGTH_SHORT).show();
			this.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("加载中...");
        // Any key event reaching the spinner, down or up, calls onBack, so the back key cancels
        // the login while a page is loading; returning false leaves the event unconsumed.
        mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                onBack();
                return false;
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        mContent = new RelativeLayout(getContext());
        setUpWebView();
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Registered here, so it only exists once the dialog has been created by show().
        this.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!bAuthSucc)
                {
                    mListener.onError("-1");
                }
            }
        });
    }
	
    @Override
    public void show() {
        super.show();
        // The cast needs an Activity context; anything else throws and is caught, leaving the soft
        // input mode unchanged.
        try
        {
            ((Activity)mActivityContext).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void dismiss() {
       super.dismiss();
    }
    
    /**
	 * 删除cookie
	 * 
	 * @param context
	 *            Context
	 */
	private void deleteCookie(Context context) {
		// CookieSyncManager must be created before getInstance() is used; any exception is
		// swallowed so cookie trouble never stops the dialog.
		try {
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
		} catch (Exception e) {
			
		}
	}
    
    /**
     * 返回键处理(用户点击取消)
     */
    protected void onBack() {
    	// Stops and destroys the WebView before dismissing, so no late page callback can fire; the
    	// dismiss then reports onError unless authorization already succeeded.
    	try
    	{
        	mSpinner.dismiss();
        	if (null != mWebView) {
        	    mWebView.stopLoading();
        	    mWebView.destroy();
        	}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	dismiss();
    }
    
	private void setUpWebView() {
		RelativeLayout webViewContainer = new RelativeLayout(getContext());
		
		mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WeiboWebViewClient());
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        // Kept hidden until the first onPageFinished, so only the spinner is seen while the first
        // page loads.
        mWebView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mContent.setBackgroundColor(Color.TRANSPARENT);
        try
        {
            // Margins are given in dp and scaled by density; on a density of 2.0 the 10 dp WebView
            // margin becomes 20 px and the 30 dp container top margin becomes 60 px.
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            float density = dm.density;
            webViewParams.leftMargin = (int) (10 * density);
            webViewParams.topMargin = (int) (10 * density);
            webViewParams.rightMargin = (int) (10 * density);
            webViewParams.bottomMargin = (int) (2 * density);
            
            containerParams.leftMargin = (int) ( 2 * density);
            containerParams.topMargin = (int) (30 * density);
            containerParams.rightMargin = (int) (2 * density);
            containerParams.bottomMargin = (int) (2 * density);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        webViewContainer.addView(mWebView, webViewParams);
        
        webViewContainer.setGravity(Gravity.CENTER);
        mContent.addView(webViewContainer, containerParams);
    }
	
	private void handleRedirectUrl(WebView view, String url) {
        // Values come from the URL query and fragment. A missing token or user id dismisses the dialog,
        // which reports onError.
        Bundle values = Util.parseUrl(url);
        
        String access_token = values.getString("access_token");
        String user_id = values.getString("user_id");
        
        if(Strings.isEmpty(access_token) || Strings.isEmpty(user_id)) {
        	dismiss();
        	return;
        }
        
        // Set before onSuccess so that the dismiss issued afterwards by onPageStarted does not
        // also report onError.
        bAuthSucc = true;
        OAuthInfo oauthInfo = new OAuthInfo();
        
        oauthInfo.access_token = values.getString("access_token");
        oauthInfo.user_id = values.getString("user_id");
        
        // expires_in is optional; when it is absent the field keeps its default value.
        if(values.containsKey("expires_in"))
        {
        	oauthInfo.expires_in = Long.valueOf(values.getString("expires_in"));
        }
        
        oauthInfo.token_type = "sso";
        mListener.onSuccess(oauthInfo);
    }
	
	private class WeiboWebViewClient extends WebViewClient 
    {   
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	QKNLogger.i(TAG, "Redirect URL: " + url);
			// 可以在此处截获重定向url的内容做自己需要的处理
        	boolean bRet = true;
        	
        	// An sms: link opens the system SMS composer with everything after the scheme as the
        	// address, and returning true keeps the WebView from loading it.
        	if(url.startsWith("sms:")){
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);

				sendIntent.putExtra("address", url.replace("sms:", ""));

				sendIntent.setType("vnd.android-dir/mms-sms");
				getContext().startActivity(sendIntent);
			}
        	else
        	{
				// The base WebViewClient returns false here, so every other URL is loaded by the
				// WebView itself.
				bRet = super.shouldOverrideUrlLoading(view, url);
			}
        	
            return bRet;  
        }  
        
        @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog, which reports onError unless a token was already
			// received.
			OAuthDialog.this.dismiss();
		}
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted URL: " + url);
            // The redirect is caught at page start, before it loads; the URL is parsed, loading
            // stops and the dialog closes.
            if (url.contains("access_token")) {
                handleRedirectUrl(view, url);
                view.stopLoading();
                dismiss();
                return;
            }
            // A URL containing cancel_oauth closes the dialog without a result, so the listener
            // gets onError("-1").
            if (url.contains("cancel_oauth"))
            {
                dismiss();
                return;
            }
            super.onPageStarted(view, url, favicon);
            // Shown for every page that is not a token or cancel URL and hidden again in
            // onPageFinished.
            mSpinner.show();
        }
        
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
			if(mSpinner.isShowing()){
				mSpinner.dismiss();
			}
			
			mWebView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// On any certificate error the load is cancelled, so that page is never shown.
			handler.cancel();
		}
    }
}
