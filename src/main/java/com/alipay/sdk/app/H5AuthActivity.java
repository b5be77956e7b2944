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
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.util.i;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.regex.Pattern;

@SuppressLint(value = { "DefaultLocale" })
public class H5AuthActivity extends Activity
{
	com.alipay.sdk.widget.a loadingDialog;

	boolean sslProceed;

	private WebView webView;
	private boolean loadError;
	private Handler handler;

	private Runnable timeoutTask = new d(this);

	@Override
	@SuppressLint(value = { "SetJavaScriptEnabled" })
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		String str;
		try
		{
			Bundle localBundle = getIntent().getExtras();
			if (localBundle == null)
			{
				finish();
				return;
			}
			str = localBundle.getString("url");
		}
		catch (Exception localException)
		{
			finish();
			return;
		}
		if (!i.b(str))
		{
			finish();
			return;
		}
		super.requestWindowFeature(1);
		this.handler = new Handler(getMainLooper());
		LinearLayout localLinearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1);
		localLinearLayout.setOrientation(1);
		setContentView(localLinearLayout, localLayoutParams);
		this.webView = new WebView(getApplicationContext());
		localLayoutParams.weight = 1.0F;
		this.webView.setVisibility(0);
		localLinearLayout.addView(this.webView, localLayoutParams);
		WebSettings localWebSettings = this.webView.getSettings();
		localWebSettings.setUserAgentString(localWebSettings.getUserAgentString() + i.c(getApplicationContext()));
		localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		localWebSettings.setSupportMultipleWindows(true);
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setSavePassword(false);
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		localWebSettings.setMinimumFontSize(8 + localWebSettings.getMinimumFontSize());
		localWebSettings.setAllowFileAccess(false);
		localWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
		this.webView.setVerticalScrollbarOverlay(true);
		this.webView.setWebViewClient(new AuthWebViewClient());
		this.webView.setDownloadListener(new b(this));
		this.webView.loadUrl(str);
		this.webView.setDownloadListener(new c(this));
		if (Build.VERSION.SDK_INT >= 7)
		{
			try
			{
				Method localMethod = this.webView.getSettings().getClass().getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE });
				if (localMethod != null)
					localMethod.invoke(this.webView.getSettings(), new Object[] { Boolean.valueOf(true) });
			}
			catch (Exception localException1)
			{
			}
		}
		// Remove JavaScript bridges that expose the WebView to page scripts
		try
		{
			this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
			this.webView.removeJavascriptInterface("accessibility");
			this.webView.removeJavascriptInterface("accessibilityTraversal");
		}
		catch (Throwable localThrowable)
		{
			try
			{
				Method localMethod1 = this.webView.getClass().getMethod("removeJavascriptInterface", new Class[] { String.class });
				if (localMethod1 != null)
				{
					Object[] arrayOfObject2 = new Object[1];
					arrayOfObject2[0] = "searchBoxJavaBridge_";
					localMethod1.invoke(this.webView, arrayOfObject2);
					Object[] arrayOfObject3 = new Object[1];
					arrayOfObject3[0] = "accessibility";
					localMethod1.invoke(this.webView, arrayOfObject3);
					Object[] arrayOfObject4 = new Object[1];
					arrayOfObject4[0] = "accessibilityTraversal";
					localMethod1.invoke(this.webView, arrayOfObject4);
				}
			}
			catch (Throwable localThrowable1)
			{
			}
		}
		if (Build.VERSION.SDK_INT >= 19)
			this.webView.getSettings().setCacheMode(1);
	}

	@Override
	public void onBackPressed()
	{
		if (this.webView.canGoBack())
		{
			if (this.loadError)
			{
				q localq = q.a(q.NETWORK_ERROR.a());
				p.a = p.a(localq.a(), localq.b(), "");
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
		Object lock = AuthTask.a_3;
		synchronized (lock)
		{
			try
			{
				lock.notify();
			}
			catch (Exception localException)
			{
			}
		}
		super.finish();
	}

	private static void a()
	{
		Object lock = AuthTask.a_3;
		synchronized (lock)
		{
			try
			{
				lock.notify();
			}
			catch (Exception localException)
			{
			}
		}
	}

	private void b()
	{
		if (this.loadingDialog == null)
			this.loadingDialog = new com.alipay.sdk.widget.a(this, "正在加载");
		try
		{
			this.loadingDialog.a();
			return;
		}
		catch (Exception localException)
		{
			this.loadingDialog = null;
		}
	}

	private void c()
	{
		if (this.loadingDialog != null)
			this.loadingDialog.b();
		this.loadingDialog = null;
	}

	@Override
	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		super.onConfigurationChanged(paramConfiguration);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (this.webView != null)
		{
			this.webView.removeAllViews();
			try
			{
				this.webView.destroy();
				this.webView = null;
				return;
			}
			catch (Throwable localThrowable)
			{
			}
			finally
			{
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
		public final void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
		{
			H5AuthActivity.this.loadError = true;
			super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
		}

		@Override
		public final void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError)
		{
			com.alipay.sdk.app.statistic.a.a("net", "SSLAUTHError", "证书错误");
			if (H5AuthActivity.this.sslProceed)
			{
				paramSslErrorHandler.proceed();
				H5AuthActivity.this.sslProceed = false;
				return;
			}
			H5AuthActivity.this.runOnUiThread(new e(this, paramSslErrorHandler));
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
		{
			if (!TextUtils.isEmpty(paramString))
			{
				if ((paramString.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase())) || (paramString.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())))
				{
					try
					{
						i.a localC = i.a(H5AuthActivity.this, "com.eg.android.AlipayGphone");
						if (localC != null)
						{
							String str = i.a(localC.a);
							if ((str != null) && (!TextUtils.equals(str, "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")))
							{
								com.alipay.sdk.app.statistic.a.a("biz", "ClientSignError", str);
								return true;
							}
							if (paramString.startsWith("intent://platformapi/startapp"))
								paramString = paramString.replaceFirst(Pattern.quote("intent://platformapi/startapp?"), "alipays://platformapi/startApp?");
							Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
							H5AuthActivity.this.startActivity(localIntent);
							return true;
						}
					}
					catch (Throwable localThrowable)
					{
						return true;
					}
				}
				else if ((TextUtils.equals(paramString, "sdklite://h5quit")) || (TextUtils.equals(paramString, "http://m.alipay.com/?action=h5quit"))){
					p.a = p.a();
					H5AuthActivity.this.finish();
				}else{
					if (paramString.startsWith("sdklite://h5quit?result=")){
						try
						{
						
							int endCode = Integer.parseInt(paramString.substring(paramString.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length()).substring(paramString.substring(paramString.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length()).lastIndexOf("&end_code=") + "&end_code=".length()));
							if (endCode == q.SUCCEEDED.a()) {
								paramString = URLDecoder.decode(paramString);
								String result = paramString.substring(paramString.indexOf("sdklite://h5quit?result=") + "sdklite://h5quit?result=".length(), paramString.lastIndexOf("&end_code="));
								q returnContent = q.a(endCode);
								p.a = p.a(returnContent.a(), returnContent.b(), result);
								}
								else{
									q returnContent = q.a(q.FAILED.a());
									p.a = p.a(returnContent.a(), returnContent.b(), "");
								}
							
							}

							 catch (Exception e) { p.a =p.b();
								}
							  

						h quitTask=	new h(this);
							H5AuthActivity.this.runOnUiThread(quitTask);
						
						return true;
					}
					paramWebView.loadUrl(paramString);
				}
			}
			return true;
		}

		@Override
		public final void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
		{
			H5AuthActivity.this.b();
			H5AuthActivity.this.handler.postDelayed(H5AuthActivity.this.timeoutTask, 30000L);
			super.onPageStarted(paramWebView, paramString, paramBitmap);
		}

		@Override
		public final void onPageFinished(WebView paramWebView, String paramString)
		{
			H5AuthActivity.this.c();
			H5AuthActivity.this.handler.removeCallbacks(H5AuthActivity.this.timeoutTask);
		}
	}
}
