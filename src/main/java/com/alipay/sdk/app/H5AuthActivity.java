/*
 * Loads the page whose address arrives in the "url" intent extra inside a WebView, watches where
 * that page tries to navigate, and stores an outcome in p.a before it closes. onCreate checks the
 * extras and builds the WebView. AuthWebViewClient then drives the rest: it shows a loading dialog
 * with a 30 second timeout, handles SSL errors, passes app-scheme links to the installed package,
 * and turns quit URLs into results. Every exit goes through finish, which wakes a thread waiting
 * on the AuthTask.a monitor, so p.a should be set before finish is called.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.util.i;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * DefaultLocale is suppressed because shouldOverrideUrlLoading calls toLowerCase without a locale.
 */
@SuppressLint(value = { "DefaultLocale" })
public class H5AuthActivity extends Activity
{
	// Created lazily by showLoading and set back to null by dismissLoading, so each page load can
	// get a fresh dialog.
	com.alipay.sdk.widget.a loadingDialog;

	// One-shot flag read in onReceivedSslError: when it is true, the next SSL error is allowed to
	// proceed and the flag is cleared.
	boolean sslProceed;

	private WebView webView;
	// Set only by onReceivedError and never reset, so after one failed load a back press with
	// history reports a network error.
	private boolean loadError;
	private Handler handler;

	// Posted 30 seconds after each page start and removed when a page finishes.
	private Runnable timeoutTask = new d(this);

	@Override
	@SuppressLint(value = { "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String url;
		try
		{
			// Missing extras, or any exception while reading them, ends the activity through
			// finish, so the waiting thread is still notified.
			Bundle extras = getIntent().getExtras();
			if (extras == null)
			{
				finish();
				return;
			}
			url = extras.getString("url");
		}
		catch (Exception e)
		{
			finish();
			return;
		}
		if (!i.b(url))
		{
			finish();
			return;
		}
		// This must come before setContentView, because Android throws if a window feature is
		// requested after content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = new Handler(getMainLooper());
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout, layoutParams);
		this.webView = new WebView(getApplicationContext());
		// The same params object is reused, and the weight is set after the layout was added, so
		// only the WebView gets weight 1 and fills the column.
		layoutParams.weight = 1.0F;
		this.webView.setVisibility(View.VISIBLE);
		layout.addView(this.webView, layoutParams);
		WebSettings settings = this.webView.getSettings();
		settings.setUserAgentString(settings.getUserAgentString() + i.c(getApplicationContext()));
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Raises the minimum font size by 8 above the WebView default.
		settings.setMinimumFontSize(8 + settings.getMinimumFontSize());
		settings.setAllowFileAccess(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		this.webView.setVerticalScrollbarOverlay(true);
		this.webView.setWebViewClient(new AuthWebViewClient());
		this.webView.setDownloadListener(new b(this));
		this.webView.loadUrl(url);
		this.webView.setDownloadListener(new c(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
		{
			try
			{
				// Reflection is used here, and any failure leaves DOM storage at its default.
				Method domStorageMethod = this.webView.getSettings().getClass().getMethod("setDomStorageEnabled", boolean.class);
				if (domStorageMethod != null)
					domStorageMethod.invoke(this.webView.getSettings(), true);
			}
			catch (Exception ignored)
			{
			}
		}
		// Remove JavaScript bridges that expose the WebView to page scripts
		try
		{
			// On platforms without this method the call throws NoSuchMethodError, which the
			// Throwable catch takes; the reflective retry then fails silently too.
			this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
			this.webView.removeJavascriptInterface("accessibility");
			this.webView.removeJavascriptInterface("accessibilityTraversal");
		}
		catch (Throwable e)
		{
			try
			{
				Method removeMethod = this.webView.getClass().getMethod("removeJavascriptInterface", String.class);
				if (removeMethod != null)
				{
					removeMethod.invoke(this.webView, "searchBoxJavaBridge_");
					removeMethod.invoke(this.webView, "accessibility");
					removeMethod.invoke(this.webView, "accessibilityTraversal");
				}
			}
			catch (Throwable ignored)
			{
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	public void onBackPressed()
	{
		// When history exists and no load error was seen, the press is consumed and nothing
		// happens; the page does not go back.
		if (this.webView.canGoBack())
		{
			if (this.loadError)
			{
				q status = q.a(q.NETWORK_ERROR.a());
				p.a = p.a(status.a(), status.b(), "");
				finish();
			}
		}
		else
		{
			p.a = p.a();
			finish();
		}
	}

	@Override
	public void finish()
	{
		// notify is called while holding the monitor, which avoids IllegalMonitorStateException,
		// and it wakes at most one waiter before the activity closes.
		Object lock = AuthTask.a;
		synchronized (lock)
		{
			try
			{
				lock.notify();
			}
			catch (Exception e)
			{
			}
		}
		super.finish();
	}

	// Performs the same wake-up as finish without closing the activity.
	private static void notifyAuthTask()
	{
		Object lock = AuthTask.a;
		synchronized (lock)
		{
			try
			{
				lock.notify();
			}
			catch (Exception e)
			{
			}
		}
	}

	private void showLoading()
	{
		if (this.loadingDialog == null)
			this.loadingDialog = new com.alipay.sdk.widget.a(this, "正在加载");
		try
		{
			this.loadingDialog.a();
		}
		catch (Exception e)
		{
			// If showing the dialog fails, the reference is dropped so the next page start creates
			// a new one.
			this.loadingDialog = null;
		}
	}

	private void dismissLoading()
	{
		if (this.loadingDialog != null)
			this.loadingDialog.b();
		this.loadingDialog = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// webView is null when onCreate returned early, before the WebView was created.
		if (this.webView != null)
		{
			this.webView.removeAllViews();
			try
			{
				this.webView.destroy();
			}
			catch (Throwable e)
			{
			}
			finally
			{
				// Cleared in finally so a destroy that throws still releases the reference.
				this.webView = null;
			}
		}
	}

	final class AuthWebViewClient extends WebViewClient
	{
		private AuthWebViewClient()
		{
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			H5AuthActivity.this.loadError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError error)
		{
			com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");
			if (H5AuthActivity.this.sslProceed)
			{
				sslErrorHandler.proceed();
				H5AuthActivity.this.sslProceed = false;
				return;
			}
			// Unless the one-shot flag was set, the handler is passed to e on the UI thread and no
			// decision is made here.
			H5AuthActivity.this.runOnUiThread(new e(this, sslErrorHandler));
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (!TextUtils.isEmpty(url))
			{
				// Both prefixes are matched case-insensitively.
				if ((url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase())) || (url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())))
				{
					try
					{
						// If no package info comes back, control falls through to the final return
						// true, so the link is neither loaded nor launched.
						i.a alipayPackage = i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
						if (alipayPackage != null)
						{
							String sign = i.a(alipayPackage.a);
							// A null signature passes this check; a non-null one that differs from
							// the constant is logged and the link is dropped.
							if ((sign != null) && (!TextUtils.equals(sign, "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")))
							{
								com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", sign);
								return true;
							}
							// Only the exact lowercase intent prefix is rewritten, so other
							// casings are launched exactly as given.
							if (url.startsWith("intent://platformapi/startapp"))
								url = url.replaceFirst(Pattern.quote("intent://platformapi/startapp?"), "alipays://platformapi/startApp?");
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							H5AuthActivity.this.startActivity(intent);
							return true;
						}
					}
					catch (Throwable e)
					{
						// Any failure, such as no activity handling the intent, is swallowed and
						// the URL is still consumed.
						return true;
					}
				}
				else if ((TextUtils.equals(url, "sdklite://h5quit")) || (TextUtils.equals(url, "http://m.alipay.com/?action=h5quit"))){
					p.a = p.a();
					H5AuthActivity.this.finish();
				}else{
					if (url.startsWith("sdklite://h5quit?result=")){
						try
						{
						
							int endCode = Integer.parseInt(url.substring(url.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length()).substring(url.substring(url.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length()).lastIndexOf("&end_code=") + "&end_code=".length()));
							if (endCode == q.SUCCEEDED.a()) {
								// Decoding happens only after the code is parsed. The result is
								// the decoded text between the prefix and the last "&end_code=".
								url = URLDecoder.decode(url);
								String result = url.substring(url.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length(), url.lastIndexOf("&end_code="));
								q returnContent = q.a(endCode);
								p.a = p.a(returnContent.a(), returnContent.b(), result);
								}
								else{
									// Any other end code is recorded as the FAILED status with an
									// empty result.
									q returnContent = q.a(q.FAILED.a());
									p.a = p.a(returnContent.a(), returnContent.b(), "");
								}
							
							}

							 catch (Exception e) { p.a =p.b();
								}
							  

						// h is run on the UI thread only after p.a has been assigned by one of the
						// three branches.
						h quitTask=	new h(this);
							H5AuthActivity.this.runOnUiThread(quitTask);
						
						return true;
					}
					// Any other non-empty URL is loaded in this same WebView, and the final return
					// true stops the WebView from loading it a second time.
					view.loadUrl(url);
				}
			}
			return true;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			H5AuthActivity.this.showLoading();
			// removeCallbacks in onPageFinished clears every pending post of this Runnable, so one
			// finished page cancels the timeouts queued by several starts.
			H5AuthActivity.this.handler.postDelayed(H5AuthActivity.this.timeoutTask, 30000L);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView view, String url)
		{
			H5AuthActivity.this.dismissLoading();
			H5AuthActivity.this.handler.removeCallbacks(H5AuthActivity.this.timeoutTask);
		}
	}
}
