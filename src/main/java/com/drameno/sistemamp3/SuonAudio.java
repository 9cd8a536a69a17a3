/*
 * Plays a sound already loaded in the given SoundPool once, at the music stream's current volume
 * as a fraction of its maximum, and only while MainActivity.SuonaAudio is on.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

public class SuonAudio extends Activity {
	 public void SuonaAudio(int QualeSuono,
            SoundPool soundPool) {
		 
 	   if (MainActivity.SuonaAudio) {
           float curVolume = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
           float maxVolume = MainActivity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
           // For example, volume 7 of 15 gives about 0.47 on both channels.
           float leftVolume = curVolume/maxVolume;
           float rightVolume = curVolume/maxVolume;
           int priority = 1;
           int no_loop = 0; // non ripetere mai..
           float normal_playback_rate = 1f;
           soundPool.play(QualeSuono,leftVolume, rightVolume, priority, no_loop, normal_playback_rate);
 	   }
	}
}
