/*
 * Hands a MediaItem to the external package "app.mediaplayer". playMedia packs the item into a
 * bundle, launchWithType sets the MIME type, and launchPlayer checks that the package is
 * installed, broadcasts PLAY_MEDIA and then starts the player activity with the same intent.
 */
package com.smart.mediaplayer.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

/**
 * 请求MediaPlayer播放视频，此方式完全是跳转并没有返回值
 */
public class MediaPlayerLauncher {
	
	private static String activityClassName =  "com.smart.mediaplayer.MediaPlayerActivity";

	private static void launchPlayer(Context context, Intent intent) throws NameNotFoundException {
		
		if(isPlayerInstalled(context)){
			intent.setAction(MediaPlayerActions.PLAY_MEDIA);
			context.sendBroadcast(intent);
			// The class name is set only after the broadcast, so the broadcast stays an implicit,
			// action-based intent while the activity start is explicit.
			intent.setClassName("app.mediaplayer", activityClassName);
			intent.setAction(Intent.ACTION_VIEW);
			// NEW_TASK lets a non-Activity context start the activity.
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |  
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			context.startActivity(intent);
		}
	}
	
	private static void launchWithType(Context context, Intent intent,
			String mime) throws NameNotFoundException {
		intent.setType(mime);
		launchPlayer( context, intent );
	}
	
	public static void playMedia(Context context,MediaItem media, int layoutPosition) throws NameNotFoundException {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("media",media.toJson().toString());
		bundle.putInt("layoutPosition", layoutPosition);
		if(media.getMediaType() != -1) {
			bundle.putInt("mediaType", media.getMediaType());
		} else {
			bundle.putInt("mediaType", 5);
		}
		intent.putExtras(bundle);
		launchWithType(context, intent, "application/playmedia");
	}
	
	private static boolean isPlayerInstalled(Context context) throws NameNotFoundException{
		// getPackageInfo throws NameNotFoundException for a missing package, so callers get that
		// exception rather than a false result.
		PackageInfo pi = context.getPackageManager().getPackageInfo("app.mediaplayer", 0);
		if(pi==null)
			throw new NameNotFoundException("SmartPlayer is not installed!");
		return true;
	}

}
