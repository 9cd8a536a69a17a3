/*
 * Shows the about screen with a click sound, a banner ad and text in the chosen language. onCreate
 * loads the sound into a SoundPool, adds a banner AdView to the layout container and creates an
 * AdManager for interstitial requests. It then sets the back button and title text from
 * MainActivity.Lingua. The back button plays the sound, starts MainActivity and finishes this
 * activity, and onDestroy releases the SoundPool.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

import java.util.HashMap;

public class About extends Activity implements AdListener {
	private AdManager mManager;
	private AdView mAdView = null;
	private RelativeLayout layout;
	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		// Key 1 holds the sound id returned by load; the back button passes key 1 to SuonaAudio
		// with this pool.
		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));

		if (About.this.mAdView != null) {
			removeBanner();
		}

		layout = (RelativeLayout) findViewById(R.id.adMobFox);

		// The manager is used only by onClickShowVideoInterstitial; its callbacks return to this
		// activity's AdListener methods.
		this.mManager = new AdManager(About.this, "http://my.mobfox.com/vrequest.php",
				MainActivity.BannerID, true);
		this.mManager.setListener(this);

		mAdView = new AdView(About.this, "http://my.mobfox.com/request.php", MainActivity.BannerID,
				true, true);
		mAdView.setAdListener(this);

		// layout must be found first, or addView throws a NullPointerException.
		layout.addView(mAdView);

		Button indietro = (Button) findViewById(R.id.cmdIndietroA);
		indietro.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				// Opens a new MainActivity and finishes this one instead of returning through the
				// back stack.
				Intent Menu = new Intent(About.this, MainActivity.class);
				startActivity(Menu);
				finish();
			}
		});

		// Any value other than "INGLESE" gives the Italian text; a null Lingua would throw here.
		if (MainActivity.Lingua.equals("INGLESE")) {
			indietro.setText("Back");
		} else {
			indietro.setText("Indietro");
		}

		TextView t = (TextView) findViewById(R.id.txtTitoloAppl);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("MP3 Organizer");
		} else {
			t.setText("Sistema MP3");
		}
	}

	/*
	 * The back key is reported as not handled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Remove the banner
	 */
	private void removeBanner() {
		if (mAdView != null) {
			layout.removeView(mAdView);
			mAdView = null;
		}
	}

	public void onClickShowVideoInterstitial(View v) {
		// Any result arrives through the AdListener methods below, which do nothing.
		this.mManager.requestAd();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	public void adClicked() {

	}

	public void adClosed(Ad arg0, boolean arg1) {

	}

	public void adLoadSucceeded(Ad arg0) {

	}

	public void adShown(Ad arg0, boolean arg1) {

	}

	public void noAdFound() {

	}
}
