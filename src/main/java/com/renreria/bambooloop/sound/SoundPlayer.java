/*
 * Plays short sound resources through a SoundPool, or the device's default notification ringtone
 * for R.raw.system_notification. Callers reach the instance through the "loop_app_sound_man"
 * system service via playSound. A sound plays only while in-app sound is enabled and transient
 * audio focus is granted, and focus is given back right after playback starts.
 */
package com.renreria.bambooloop.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.util.SparseIntArray;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.UserPreferences;

public final class SoundPlayer {
	private Context context;
	/**
	 * Maps a resource id to a SoundPool sound id; get returns 0 for a resource never loaded.
	 */
	private SparseIntArray soundIds;
	private SoundPool soundPool;
	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		
		@Override
		public final void onAudioFocusChange(final int focusChange) {
		}
	};
	
	
	public SoundPlayer(final Context aContext) {
		super();
		
		this.context = aContext;
		
		this.soundIds = new SparseIntArray();
		
		// Up to 10 streams can play at once, on the system stream.
		this.soundPool = new SoundPool(/* voices: */10, /* audio type: */AudioManager.STREAM_SYSTEM, /* quality: */0);
		this.soundPool.setVolume(1, 1F, 1F);
		
		this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public final void onLoadComplete(final SoundPool aSoundPool, 
										     final int aSoundId, 
										     /* 0 = success */final int aStatus) {
											    
				if (aStatus == 0) {
					// Plays each sound as soon as it loads successfully, which is how the first
					// request for a resource is heard.
					aSoundPool.play(aSoundId, 1, 1, 1, 0, 1);
				}
			}
		});
	}
	
	/**
	 * shortcut method to get context and do proper call
	 * 
	 * @param aContext
	 */
	public static void playSound(final Context aContext ,final int aResId) {
		SoundPlayer player = (SoundPlayer) aContext.getSystemService("loop_app_sound_man");
		player.play(aResId);
	}
	
	
	/**
	 * plays a sound ID
	 * 
	 * @param aResId resource ID
	 */
	public final void play(final int aResId) {
		
		if (UserPreferences.getInstance(this.context).isInAppSoundEnabled() && ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this.focusListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			
			if(aResId == R.raw.system_notification){
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context, notification);
				if(r!=null){
					r.play();
				}
			} else {
				// sounds not loaded before are played by the load listener
				boolean play = this.soundIds.indexOfKey(aResId) >= 0;

				if (this.soundIds.get(aResId) == 0) {
					final int soundId = this.soundPool.load(this.context, aResId, 1);
					this.soundIds.put(aResId, soundId);
				}

				final int resourceId = this.soundIds.get(aResId);
				if (play) {
					this.soundPool.play(resourceId, 1, 1, 1, 0, 1);
				}
			}
			((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this.focusListener);
		}
	}
}
