/*
 * Plays one sound resource at a time through a single static MediaPlayer, stopping and releasing
 * any earlier player before it creates the next one.
 */
package com.dravenex.boringkiller.audio;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
	
	public static MediaPlayer player = null; 
	
	public static void stopPlayer(Context activity){
		if(player != null){
			player.stop();
			player.release();
			player = null;
		}
	}
	
	/**
	 * The level is applied to both the left and the right channel; any exception while creating or
	 * starting the player is swallowed.
	 */
	public static void playResource(Context activity, int effect, float level){
		stopPlayer(activity);
		try {
			player = MediaPlayer.create(activity, effect);			
			player.setVolume(level, level);
			player.start();
		} catch (Exception e) {

		}
	}
}
