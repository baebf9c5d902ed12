/*
 * Lists the broadcast action strings the media player receives: transport controls, a play-media
 * request, a layout swap, a media-info fetch and three send events, all under one prefix.
 */
package com.smart.mediaplayer.client;

/**
 * 定义MediaPlayer通过自定义广播接收的事件名称
 */
public class MediaPlayerActions {
	
	/**
	 * Each value is distinct, so a receiver can tell the actions apart by string equality alone.
	 */
	public static String PLAY = 		 "com.smart.mediaplayer.play";
	public static String PAUSE = 		 "com.smart.mediaplayer.pause";
	public static String PLAY_PAUSE = 	 "com.smart.mediaplayer.playpause";
	public static String STOP = 		 "com.smart.mediaplayer.stop";
	public static String FORWARD = 		 "com.smart.mediaplayer.forward";
	public static String BACKWARD = 	 "com.smart.mediaplayer.backward";
	public static String NEXT = 		 "com.smart.mediaplayer.next";
	public static String PREVIOUS = 	 "com.smart.mediaplayer.previous";
	public static String SEEK_TO = 		 "com.smart.mediaplayer.seekto";
	public static String FINISH = 		 "com.smart.mediaplayer.finish";
	
	/**
	 * MediaPlayerLauncher broadcasts PLAY_MEDIA with the media bundle just before it starts the
	 * player activity.
	 */
	public static String PLAY_MEDIA = 			"com.smart.mediaplayer.playmedia";
	public static String SWAP_LAYOUT_POSITION = "com.smart.mediaplayer.swaplayoutposition";
	
	public static String FETCH_MEDIA_INFO = 	"com.smart.mediaplayer.fetchmediainfo";
	
	public static String SEND_POSITION = 		"com.smart.mediaplayer.sendposition";
	public static String SEND_PLAYING_MEDIA = 	"com.smart.mediaplayer.sendplayingmedia";
	public static String SEND_RECORD_POINT = 	"com.smart.mediaplayer.sendrecordpoint";
	
}
