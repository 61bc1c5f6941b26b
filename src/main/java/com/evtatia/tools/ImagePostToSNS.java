/*
 * Shares a PNG image with a text message through ACTION_SEND intents, using only static state.
 * Callers must set context and activity and register image file paths with SetPath before posting.
 * postToAll offers every activity that accepts image/png. postToSNS offers only the first matching
 * activity for the "twitter" and "instagram" package-name searches. In both cases getURI turns
 * file paths into content URIs through FileProvider on Android 7.0 and later, or into file URIs on
 * older versions. GetWidth and GetHeight give the target image size for each ShareType.
 */
package com.evtatia.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evtatia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePostToSNS {
  /**
   * The same type is used to query activities and to build intents, so only apps that accept
   * image/png are found.
   */
  static final String MIME_type =  "image/png";  // image/* 하면 전체다 검색됨..
  public static Context context = null;
  public static  Activity activity = null;
  
  public enum ShareType {
	  Instargram
	  , Twitter
  }
  
  public static final int INSTARGRAM_WIDTH = 604;
  public static final int INSTARGRAM_HEIGHT = 604;

  public static final int TWITTER_WIDTH = 600;        /// 2:1
  public static final int TWITTER_HEIGHT = 300;       /// 2:1
  
  /**
   * Both enum values are covered, so 512 is returned only for a null argument.
   */
  public static int GetWidth(ShareType share_type) {
	  if( share_type == ShareType.Instargram ) return INSTARGRAM_WIDTH;
	  else if( share_type == ShareType.Twitter ) return TWITTER_WIDTH;
	  else return 512;
  }
  
  public static int GetHeight(ShareType share_type) {
	  if( share_type == ShareType.Instargram ) return INSTARGRAM_HEIGHT;
	  else if( share_type == ShareType.Twitter ) return TWITTER_HEIGHT;
	  else return 512;
  }
	
  private static final String instagram_packname = "com.instagram.android";
  /**
   * These paths are shared static state; postToAll can copy one into the other and that change
   * persists.
   */
  private static String instargram_src_path = "";		// 인스타 그램 사이즈 트위터와 다름
  private static String twitter_src_path = "";		// 트위터
  public static void SetPath(ShareType type, String path) {
	if( type == ShareType.Instargram ) instargram_src_path = path;
  	else if( type == ShareType.Twitter ) twitter_src_path = path;
  	else log.Error("[NEED] coding: " + type);
  }
  
  private static final String twitter_packname = "com.twitter.android";
  private static final String twitter_direct_message_act_name = "com.twitter.android.DMActivity";
  
  public static String TS() { return twitter_src_path; }
  public static String IT() { return instargram_src_path; }
  
  /**
   * The authority is the package name plus ".fileprovider", for example "com.evtatia" becomes
   * "com.evtatia.fileprovider". FileProvider rejects an authority that has no matching provider
   * declaration, and both context and activity must be set.
   */
  public static Uri getURI(String file_path) {
	  Uri uri = null;
	  File src_file = new File(file_path);
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {           //  Android 버전 7.0 이상
		  uri = FileProvider.getUriForFile(context,
				  activity.getApplicationContext().getPackageName() + ".fileprovider",
				  src_file);
	  } else {
		  uri = Uri.fromFile(src_file);
	  }
	  
	  return uri;
  }
  
  public static boolean postToAll(String str_msg) {
  	// Returns false without showing anything when no path has been registered.
  	if( instargram_src_path.isEmpty() && twitter_src_path.isEmpty() ) {
		log.Cat("[INFO] coding: loading data is nothing!!!!");
		return false;
	}

	// If only one path is set, it is copied into the empty one, so every target gets the same
	// image.
	if( instargram_src_path.isEmpty() ) {
  		instargram_src_path = twitter_src_path;
	} else if(twitter_src_path.isEmpty() )
		twitter_src_path = instargram_src_path;
  	
	PackageManager packageManager = context.getPackageManager();
	Intent act_send_intent = new Intent(android.content.Intent.ACTION_SEND);
	act_send_intent.setType(MIME_type);
	List<ResolveInfo> resInfos = packageManager.queryIntentActivities(act_send_intent, 0);
	// The toast is posted through runOnUiThread so it is shown on the UI thread.
	if( resInfos.isEmpty() ) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity,activity.getString(R.string.need_share_app), Toast.LENGTH_LONG ).show();
			}
		});
		return false;
	}

	List<Intent> shareIntentList = new ArrayList<Intent>();
	
	// Builds one explicit intent per resolved activity, skipping the activity named by
	// twitter_direct_message_act_name.
	for (final ResolveInfo resInfo : resInfos) {
		final String packageName = resInfo.activityInfo.packageName;
		if (TextUtils.equals(resInfo.activityInfo.name, twitter_direct_message_act_name))
			continue;

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType(MIME_type);
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, str_msg   );
		intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
		
		// Only the package named by twitter_packname receives twitter_src_path; every other app
		// receives instargram_src_path.
		if( TextUtils.equals(packageName, twitter_packname) )
			/// 트위터만의 특수 처리
			intent.putExtra(Intent.EXTRA_STREAM, getURI(twitter_src_path));
		else
			/// 그외 인스타, FB, 등등
			intent.putExtra(Intent.EXTRA_STREAM,getURI(instargram_src_path));

		shareIntentList.add(intent);
	}
	
	// The first intent becomes the chooser's main target and the rest are passed as
	// EXTRA_INITIAL_INTENTS, so every collected activity is listed.
	Intent chooserIntent = Intent.createChooser(shareIntentList.remove(0), activity.getString(R.string.select_app_share) );
	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntentList.toArray(new Parcelable[]{}));
	activity.startActivity(chooserIntent);
	
	return true;
  }
	
  /**
   * Returns an intent bound to the first resolved activity whose package name contains sns_name,
   * ignoring case, or null if the path is empty or nothing matches.
   */
  private static Intent getIntent(String sns_name, String mime_type, String str_intent, String image_path) {
	  if( image_path == null || image_path.isEmpty() ) {
		  log.Cat("[INFO] getIntent ["+sns_name+"]" + mime_type+", path is null");
		  return null;
	  }

	  try {
		  log.Cat("getIntent ["+sns_name+"]" + mime_type + ", \'" + image_path + "\'");
		  final Intent intent = new Intent(Intent.ACTION_SEND);
		  intent.setType(mime_type);
		  intent.putExtra(Intent.EXTRA_TEXT, str_intent);
		  PackageManager packageManager = activity.getApplicationContext().getPackageManager();
		  List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, 0);
		  for (ResolveInfo info : matches) {
			  ActivityInfo act_info = info.activityInfo;
			  if( act_info.packageName == null ) continue;
			  // A substring test, so "com.twitter.android" matches "twitter".
			  if (act_info.packageName.toLowerCase().contains(sns_name.toLowerCase())) {
				  intent.setPackage(act_info.packageName);
				  // Only the names "twitter" and "instagram" produce an intent; any other name
				  // skips every match.
				  if( sns_name.toLowerCase().equals("twitter")) {
					  // Both the Twitter and the Instagram paths are treated as file paths.
					  Uri uri = getURI(image_path);
					  // Grants the receiving app read access to the content URI from getURI.
					  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					  log.Cat("twitter ["+uri+"]");
					  intent.putExtra(Intent.EXTRA_STREAM, uri);
				  } else if(sns_name.toLowerCase().equals("instagram")) {
					  Uri uri = getURI(image_path);
					  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					  log.Cat("instagram ["+uri+"]");
					  intent.putExtra(Intent.EXTRA_STREAM, uri);
				  } else {
					  continue;
				  }
				  log.Cat(sns_name+"> "+intent);
				  return intent;
			  }
		  }
	  } catch (ActivityNotFoundException e) {
	  }
	  return null;
  }
  
  /**
   * caption becomes the chooser title and str_defualt_intent the EXTRA_TEXT; at most two intents
   * are offered.
   */
  public static boolean postToSNS(String caption, String str_defualt_intent) {
	  log.Cat("postToSNS ["+caption+"]");
	  Intent twitter_intent = getIntent("twitter", MIME_type, str_defualt_intent, twitter_src_path);
	  Intent instargram_intent = getIntent("instagram", MIME_type, str_defualt_intent, instargram_src_path);
	  final List<Intent> intents = new ArrayList<>();
	  if (twitter_intent != null)
		  intents.add(twitter_intent);
	  if (instargram_intent != null)
		  intents.add(instargram_intent);
	  
	  int initial_intent_len = intents.size();
	  if( initial_intent_len <= 0 ) {
		  activity.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  Toast.makeText(activity,activity.getString(R.string.need_share_app), Toast.LENGTH_LONG ).show();
			  }
		  });
		  return false;
	  }
	  // The first non-null intent is the main target and the remaining one is added as an initial
	  // intent.
	  final Intent chooser = Intent.createChooser(intents.remove(0), caption);
	  List<Intent> filtered = intents;
	  chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, filtered.toArray(new Parcelable[filtered.size()]));
	  activity.startActivity(chooser);
	  return true;
  }

}
