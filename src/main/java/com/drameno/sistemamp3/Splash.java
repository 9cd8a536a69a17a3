package com.drameno.sistemamp3;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Splash screen shown for a fixed time or until tapped, then replaced by the player or the main
 * screen. Back is ignored while it is shown.
 */
public class Splash extends Activity {
	HashMap<Integer, Integer> soundPoolMap;
	SoundPool soundPool;
	Handler handler;
	Runnable r;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.splash);
		
		// At most 4 click sounds can play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();  
		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));
		
		// Prima imposto le dimensioni dell'immagine di sfondo in base alla risoluzione corrente
		// definendo solo la larghezza e l'altezza
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Image is 5 px smaller than the display on each axis, e.g. 1080x1920 gives 1075x1915.
	    int DimeSfondoX=metrics.widthPixels - 5;
	    int DimeSfondoY=metrics.heightPixels - 5;
	    
	    // Trovo l'ID dell'immagine 
	    ImageView iSplash = (ImageView) findViewById(R.id.imgSplash); 
	    // E la imposto con le dimensioni precedentemente calcolate
	    iSplash.setLayoutParams(new LinearLayout.LayoutParams(DimeSfondoX,DimeSfondoY));    
	    
	    // Tempo di attesa in millisecondi per la visualizzazione dell'immagine
	    int iDopoQuantoTempo = 5000; 
	    // Passato questo tempo, si lancia la videata successiva
	    
	    handler = new Handler();
	    r = new Runnable()
	    {
	        public void run() 
	        {
	            Chiude();
	        }
	    };
	    handler.postDelayed(r, iDopoQuantoTempo);

	    ImageView cmdChiudeSplash = (ImageView) findViewById(R.id.imgSplash);  
	    cmdChiudeSplash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	SuonAudio s = new SuonAudio();
            	s.SuonaAudio(1, soundPool);
            	// Ferma la procedura automatica e lanciata la videata successiva,
            	// in base a quello che indica l'opzione del Player
            	
        	    handler.removeCallbacks(r);
        	    Chiude();
            } 
	    });
	}
	
	private void Chiude()
	{
		// AvvioDiretto "S" opens PlayerOne directly; any other value opens MainActivity. It must
		// be non-null when this runs.
		if (PlayerOne.AvvioDiretto.equals("S")) {
			 Intent Player = new Intent(this, PlayerOne.class);
			 startActivity(Player);	    	
		} else {
		    Intent Menu = new Intent(this, MainActivity.class);
		    startActivity(Menu);    	
		}
	   	// Finishing keeps the splash off the back stack.
	   	finish();
	   	
	   	return;
	}

	@Override
	protected void onStop() {
		// Left (or rotated away) before its time, the splash opens nothing by itself.
		handler.removeCallbacks(r);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back on the splash, the wait starts again.
		handler.postDelayed(r, 5000);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  // Returning false without calling super leaves Back untracked, so it never closes
			  // the splash.
			  return false;
		  }
		  return super.onKeyDown(keyCode, event);
    }

}
