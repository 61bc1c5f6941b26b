/*
 * Shows a dialog without a title bar that loads a promo page in a WebView and offers two buttons,
 * both hidden at first. The close button reappears five seconds after construction through a
 * delayed Handler message. The more-apps button reappears only after HttpTextReader finishes
 * downloading the link text, which is then kept in Def.our_app_url and in preferences. The static
 * activity must be set before construction, because the constructor and the callbacks read strings
 * and preferences through it. Static helpers record whether the more-apps page was opened and
 * persist the downloaded URL.
 */
package com.mileno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.config.Def;
import com.heatonhead.fingerart.pro.R;
import com.evtatia.tools.HttpTextReader;
import com.mileno.maintop.RefUtility;

public class OtherAppsDlg extends Dialog implements View.OnClickListener
{
	/**
	 * Runs on the thread that created the dialog; any message just reveals the close button, and a
	 * failed lookup is tolerated.
	 */
	Handler    mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			Button btn6 = (Button) findViewById(R.id.our_page_go_top);
			if (btn6 != null) { btn6.setVisibility(View.VISIBLE); }
		}
	};
	private static final String  PREF_KEY = "OURPAGE_ZOMBIE";
	private static final String  PREF_KW  = "GO_FIN";
	private static final String  PREF_AURL  = "GO_AURL";

	public static Activity activity = null;
	private int[] btn_id_arr = {R.id.our_page_go_top, R.id.our_page_go_google,};


	/**
	 * True only when saveGoOurPage has stored its nonzero marker in the PREF_KEY preferences.
	 */
	public static boolean IsAlreadyFromDisk(final Context act)
	{
		SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		if (!pref.contains(PREF_KW))
		{
			return false;
		}
		int    record = pref.getInt(PREF_KW, 0);
		return record != 0;
	}

	public static boolean saveGoOurPage(final Context act)
	{
		SharedPreferences  pref     = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KW,100);
		return  editor.commit();
	}

	/**
	 * The URL goes to a separate preferences file named PREF_AURL, under a key of the same name.
	 */
	public static boolean saveMoreAppsURL(final Context act,final String more_apps_url)
	{
		SharedPreferences  pref     = act.getSharedPreferences(PREF_AURL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_AURL, more_apps_url);
		return  editor.commit();
	}

	/**
	 * Returns null when no URL was ever saved.
	 */
	public static String getMoreAppsURL(final Context act)
	{
		SharedPreferences pref = act.getSharedPreferences(PREF_AURL, Context.MODE_PRIVATE);
		if (!pref.contains(PREF_AURL))
		{
			return null;
		}
		return  pref.getString(PREF_AURL, "");
	}

	public OtherAppsDlg(Context context)
	{
		super(context);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.our_page_dlg);

		for (int i = 0; i < btn_id_arr.length; i++)
		{
			Button btn = (Button) findViewById(btn_id_arr[i]);
			btn.setOnClickListener(this);
		}

		//
		// Invisible
		//
		Button btn2 = (Button) findViewById(R.id.our_page_go_top);
		if (btn2 != null)
		{
			btn2.setVisibility(View.INVISIBLE);
		}

		// Both calls need activity to be set; the link download runs while the page loads.
		tryGetLink();


		gotoHeatOnHead();

		mHandler.sendEmptyMessageDelayed(0, 5000);
	}

	private void closeDlg()
	{
		this.dismiss();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.our_page_go_google:
		{	goOurPage();	}	break;
		case R.id.our_page_go_top:
		{	goBackToTop();	}	break;
		default:
		{ }
		}
	}


	private void goBackToTop()
	{
		this.dismiss();
	}

	/**
	 * Does nothing until Def.our_app_url holds a non-empty value; otherwise records the visit,
	 * opens the more-apps screen through RefUtility and closes the dialog.
	 */
	private void goOurPage()
	{
		if (Def.our_app_url == null  ||  Def.our_app_url.length() <= 0) { return; }

		OtherAppsDlg.saveGoOurPage(activity.getBaseContext());
		RefUtility.ShowMoreApps(activity);
		this.dismiss();
	}

	/// UI STUFF
	public void gotoHeatOnHead()
	{
		// The scheme is prepended here, so the string resource must hold the address without one.
		String url =  "http://" + activity.getString(R.string.promo_app_url);
		WebView web_view = (WebView) findViewById(R.id.go_market_page);
		web_view.setWebViewClient(new WebViewClient());
		WebSettings web_setting = web_view.getSettings();
		// Caching is disabled so the page is fetched again each time the dialog opens.
		web_setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		};

		// Replaces the client set above; with either client, links open inside the WebView instead
		// of being handed to another app.
		web_view.setWebViewClient(client);
		web_view.loadUrl(url);

	}


	//
	// get more app page URL
	//
	public void  tryGetLink()
	{
		Button btn = (Button) findViewById(R.id.our_page_go_google);
		if (btn != null)
		{    btn.setVisibility(View.INVISIBLE); }

		reader_text = new HttpTextReader();
		reader_text.callback = new HttpTextReader.CALLBACK()
		{
			@Override
			public void onCancel()
			{ }

			@Override
			public void onPreExecute()
			{
			}

			@Override
			public void changeProgress(int step, int index, int max_count)
			{

			}

			@Override
			public void onFinish(HttpTextReader.ST st)
			{
				// Only a completed download stores the text and reveals the button; any other
				// status leaves the button hidden and keeps the reader reference.
				if (st == HttpTextReader.ST.DOWNLOAD_FINISH)
				{
					Def.our_app_url = new String(reader_text.readed_text);
					OtherAppsDlg.saveMoreAppsURL(activity, Def.our_app_url);

					Button btn = (Button) findViewById(R.id.our_page_go_google);
					if (btn != null)
					{  btn.setVisibility(View.VISIBLE); }
					reader_text = null;
				}
			}
		};
		reader_text.startRead("https://promo.example/site/more-apps", activity.getString(R.string.dowload_filename));


	}

	HttpTextReader reader_text = null;

	private void viewWebNow()
	{
	}


};
