/*
 * Runs the player screen of the music app: it builds the views, loads the song list, shows the
 * current song's tags, cover, play and skip counters and rating, and sends button presses to the
 * shared GestioneMusica instance g for play, pause, next and previous. State lives in static
 * fields shared with the other classes, and the current song is the index
 * MainActivity.QualeCanzoneStaSUonandoIlLettore into ListaMP3. onCreate has to read the stored
 * options before ImpostaListaCanzoni and ImpostaClickSuiTasti run, because both call equals on
 * option strings that this class never assigns. Options are saved through DBLocalePlayer, and the
 * settings that belong to MainActivity go through DBLocale.
 */
package com.drameno.sistemamp3;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the ad banner callbacks, which are all empty here, and the text-to-speech init result,
 * which sets PuoParlare.
 */
public class PlayerOne extends Activity implements AdListener, OnInitListener {
	/**
	 * Plays the short click heard on every button press; soundPoolMap maps key 1 to the sample id
	 * that load returns.
	 */
	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;
	
	/**
	 * The view fields are static, so they outlive a single activity instance; each onCreate finds
	 * the views again and overwrites them.
	 */
	static EditText txtRicArtista;
	static WebView vw;	
	static HorizontalScrollView BarraMenuTasti;
	/**
	 * True while the horizontal button bar is hidden; the bar toggle and the auto-close timer both
	 * flip it.
	 */
	static Boolean BarraNascosta;
	/**
	 * Set true when the screen is sent to the background or left for the organizer; onCreate sets
	 * it back to false.
	 */
	static Boolean Iconizzato;
	static TextView txtUscita,txtAnalizzatore,tRilevati,tScanTag,txtNascondi,txtOrganizer,txtFiltro,txtPath,
		txtLista,txtRefresh,txtEliminaCanzone,txtRinominaCanzone,txtPlay,txtStop,txtAvanti,txtIndietro,
		tElaboraz,tTitoloCanzone,tNomeCanzone,txtTesto,txtRingtone,
		tNumCanzone,txtAlbum,txtAnno,txtArtista,tDimeCanzone,txtQualePreset,
		txtTitoloOpzioni,tInizio,tFine,txtGestTesti,txtDisco;
	static ImageView imgIndietro,imgPlay,imgStop,imgAvanti,imgFiltro,imgLista,imgRefresh,imgCondividi,imgOrganizer,
		imgEliminaCanzone,imgRinominaCanzone,imgUscita,imgNascondi,immDisco,imgPlaylist,imgAggPlaylist,
		imgEqualizz,imgpreferito1,imgpreferito2,imgpreferito3,imgpreferito4,imgpreferito5,imgRingtone,
		imgAnalizzatore,imgBarraNascondi,imgGestTesti,imgRicTesto,imgApriRicercaArtista;
	Handler handler,handlerBarra;
	Runnable r,rBarra;
	Context context;
	/**
	 * Shared player controller that the listeners use for stop, play, next and previous; onCreate
	 * replaces it with a new instance.
	 */
	static GestioneMusica g;
	static SeekBar Barra;
	static SeekBar BarraVolume;
	static List<String> ListaMP3;
	/**
	 * DoveSto and Durata are in milliseconds (from getCurrentPosition and getDuration);
	 * TempoBarraAperta counts seconds down; QualeStaSentendo is the cursor into CanzoniGiaSentite.
	 */
	static int DoveSto,Durata,VolumeAttuale,VecchioVolume,SecondoUltimoCambio,TempoBarraAperta,QualeStaSentendo;
	/**
	 * History of list positions shown in order; the song list click and ImpostaImmagineETesto
	 * write into it.
	 */
	static List<Integer> CanzoniGiaSentite;
	static int UltimaCanzone;
	static int QualeStaSuonando;
	/**
	 * Modes passed to ImpostaTastiSchermata, where they match the literal cases 1, 2 and 3: start
	 * with no songs, waiting, and playing.
	 */
	static int ModalitaAvvio = 1;
	static int ModalitaAttesa = 2;
	static int ModalitaPlay = 3;
	static Boolean PuoParlare;
	private AdManager mManager;
	private RelativeLayout layout;
	private AdView mAdView;
	static GestoreCuffie myReceiver;
	static GestioneTastoCuffie myReceiverGTC;
	static Equalizer mEqualizer;
	static LinearLayout layOrganizer,lLista,layFiltro,layRefresh,lPresets,
		layLista,layAnalizzatore,lEqualizzatore,layRingtone,lOpzioni,layEqualizz,
		lElaborazione,lInfo,lDestra,layUscita,layNasconde,layPlaylist,layAggPlayList,layCondividi,
		layGestTesti;
	static ListView ListaCanzoni;
	/**
	 * Labels for the equalizer spinner: index 0 is a placeholder row and index i+1 names device
	 * preset i.
	 */
	String[] Preset;
	short QuantiPresets;
	/**
	 * Spinner position of the chosen preset; the device preset applied is this value minus one.
	 */
	static int PresetEqualizzatore;
	static String ArtistaStatico;
	static MediaPlayer mediaPlayer;
	/**
	 * Option flags stored as "S" for on and any other value for off.
	 */
	static String EqualizzatoreAttivo,Random,AvvioDiretto,BassBoost,Origine;
	static Boolean StaSuonando,MostrataLista,MostrateOpzioni,MostratoEqualizzatore,MostratoInfo,
		ScaricaArtista,ChiudiBarra;
	static int ModalitaScaricoArtista;
	static Boolean DatiArtistaCaricati,CuffieInserite,BarraAperta,Ripeti1,RipetiTutti,Chiacchiera,VisualizzaAnalizzatore,CanzonePreferita;
	static CheckBox chkRandom,chkAvvioDiretto,chkEqAttivo,chkCuffie,chkSplash,chkRipeti1,chkRipetiTutti,chkChiacchiera,chkBassBoost,chkScaricaArtista,
		chkChiudeBarra;
	String NomeListaScelta;
	static Boolean started = false;
	static TextToSpeech speech;
	static RecordAudio recordTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before any findViewById call below, or every lookup returns
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerone);

		// Up to 4 click sounds at once, on the music stream, so the volume keys and the volume bar
		// also govern the clicks.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

		soundPoolMap = new HashMap<Integer, Integer>(); 

		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1)); 

		context = this;
		g = new GestioneMusica();
		
		if (mAdView != null) {
			removeBanner();
		}
		// The banner goes into the adMobFox layout, and this activity becomes the listener for the
		// banner and the interstitial manager.
		layout = (RelativeLayout) findViewById(R.id.adMobFox);
		mManager = new AdManager(this, "http://my.mobfox.com/vrequest.php", MainActivity.BannerID, true);
		mManager.setListener(this);
		
		mAdView = new AdView(this, "http://my.mobfox.com/request.php", MainActivity.BannerID, true, true);
		mAdView.setAdListener(this);
		layout.addView(mAdView);
		
		// Headset plug and media button broadcasts go to the two receivers; both are unregistered
		// in onDestroy and on the direct-start exit path.
		myReceiver = new GestoreCuffie();
    	IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    	registerReceiver(myReceiver, filter);
    	
    	myReceiverGTC = new GestioneTastoCuffie();
    	IntentFilter filterGTC = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
    	registerReceiver(myReceiverGTC, filterGTC);
    	
		// VieneDaPlayer is true only when the organizer button left this screen for MainActivity;
		// in every other case the playing flag starts false.
		if (MainActivity.VieneDaPlayer==null) {
			MainActivity.VieneDaPlayer = false;
		}
		if (!MainActivity.VieneDaPlayer) {
			StaSuonando = false;
		}
    	
    	// ImpostaOggetti creates the MediaPlayer whose audio session the equalizer attaches to, so
    	// it must come before AttivaEqualizzatore.
    	ImpostaOggetti();
    	AttivaEqualizzatore();
    	
    	MostrateOpzioni = true;
    	MostrataLista = true;
    	MostrateOpzioni = true;
    	MostratoEqualizzatore = true;
    	MostratoInfo = true;
    	
    	// The database is created, then paths and player options are read; the calls after this
    	// depend on those options being set.
    	DBLocalePlayer dbl = new DBLocalePlayer();
    	dbl.CreaDB(context);
    	dbl.LeggePercorsi(context);
    	dbl.LeggeOpzioni(context);

    	ImpostaScritteSchermata();
    	ImpostaListaCanzoni();
    	ImpostaDimensioneImmagine();
    	ImpostaClickSuiTasti();
		
    	// A local GestioneMusica shadows the field only for setting the volume: full 100 on a
    	// normal start, or the saved VolumeAttuale when returning from MainActivity, after which
    	// the flag is cleared so that the next start counts as normal.
    	GestioneMusica g = new GestioneMusica();
    	if (!MainActivity.VieneDaPlayer) {
    		g.ImpostaVolume(100);
    	} else {
    		g.ImpostaVolume(VolumeAttuale);
    		MainActivity.VieneDaPlayer = false;
    	}
    	
		// Passing -1 reads the stored rating of the current song and draws the stars without
		// saving anything.
		MettePreferito(-1);
		AccendiSpegniAnalizzatore();
		
		Iconizzato = false;
		
		// The artist search row starts hidden; the arrow button opens it.
		LinearLayout l = (LinearLayout) findViewById(R.id.layArtistaTesto);
		l.setVisibility(View.GONE);
	}
	
	/**
	 * Counts TempoBarraAperta down once a second and hides the bar once it drops below zero.
	 * Starting from 5, the ticks give 4, 3, 2, 1, 0 and then -1, so the bar closes after about 6
	 * seconds. Listeners that set it back to 5 keep the bar open longer.
	 */
	private void FaiPartireTimerBarra(Context context) {
		handlerBarra = new Handler();
		rBarra = new Runnable() {
	    	public void run() { 
	    		TempoBarraAperta--;
	    		if (TempoBarraAperta<0) {
	    			BarraNascosta = true;
					BarraMenuTasti.setVisibility(View.GONE);
					handlerBarra.removeCallbacks(rBarra);
	    		} else {
	    			handlerBarra.postDelayed(rBarra, 1000); 
				}
			}
		};
		handlerBarra.postDelayed(rBarra, 1000);
	}
	
	/**
	 * The first block shows the organizer only in direct-start mode and hides it while playing,
	 * but each of cases 1, 2 and 3 sets layOrganizer again, so that block decides only for other
	 * values. Case 1 hides every transport and menu entry. Case 2 shows Play and hides Stop. Case
	 * 3 swaps Stop for Play, and hides refresh, filter, lyrics and share.
	 */
	public void ImpostaTastiSchermata(int Modalita) {
		if (AvvioDiretto.equals("S")) {
			if (Modalita != ModalitaPlay) {
				layOrganizer.setVisibility(View.VISIBLE);
			} else {
				layOrganizer.setVisibility(View.GONE);
			}
		} else {
			layOrganizer.setVisibility(View.GONE);
		}
		
		switch (Modalita) {
			case 1: 
					imgIndietro.setVisibility(View.GONE);
					imgPlay.setVisibility(View.GONE);
					imgStop.setVisibility(View.GONE);
					imgAvanti.setVisibility(View.GONE);
					
					txtIndietro.setVisibility(View.GONE);
					txtPlay.setVisibility(View.GONE);
					txtStop.setVisibility(View.GONE);
					txtAvanti.setVisibility(View.GONE);
					
					layOrganizer.setVisibility(View.GONE);
					layRefresh.setVisibility(View.GONE);
					layFiltro.setVisibility(View.GONE);
					layLista.setVisibility(View.GONE);
					layAnalizzatore.setVisibility(View.GONE);
					layGestTesti.setVisibility(View.GONE);
					layNasconde.setVisibility(View.GONE);
					layUscita.setVisibility(View.GONE);
					layCondividi.setVisibility(View.GONE);
					layPlaylist.setVisibility(View.GONE);
					layRingtone.setVisibility(View.GONE);
					
					break;
			case 2:
					imgIndietro.setVisibility(View.VISIBLE);
					imgPlay.setVisibility(View.VISIBLE);
					imgStop.setVisibility(View.GONE);
					imgAvanti.setVisibility(View.VISIBLE);
				
					txtIndietro.setVisibility(View.VISIBLE);
					txtPlay.setVisibility(View.VISIBLE);
					txtStop.setVisibility(View.GONE);
					txtAvanti.setVisibility(View.VISIBLE);
					
					layOrganizer.setVisibility(View.VISIBLE);
					layRefresh.setVisibility(View.VISIBLE);
					layFiltro.setVisibility(View.VISIBLE);
					layLista.setVisibility(View.VISIBLE);
					layAnalizzatore.setVisibility(View.VISIBLE);
					layGestTesti.setVisibility(View.VISIBLE);
					layNasconde.setVisibility(View.GONE);
					layUscita.setVisibility(View.VISIBLE);
					layCondividi.setVisibility(View.VISIBLE);
					layPlaylist.setVisibility(View.VISIBLE);
					layRingtone.setVisibility(View.VISIBLE);

					break;
			case 3:
					imgIndietro.setVisibility(View.VISIBLE);
					imgPlay.setVisibility(View.GONE);
					imgStop.setVisibility(View.VISIBLE);
					imgAvanti.setVisibility(View.VISIBLE);
					
					txtIndietro.setVisibility(View.VISIBLE);
					txtPlay.setVisibility(View.GONE);
					txtStop.setVisibility(View.VISIBLE);
					txtAvanti.setVisibility(View.VISIBLE);
					
					layOrganizer.setVisibility(View.VISIBLE);
					layRefresh.setVisibility(View.GONE);
					layFiltro.setVisibility(View.GONE);
					layLista.setVisibility(View.VISIBLE);
					layAnalizzatore.setVisibility(View.VISIBLE);
					layGestTesti.setVisibility(View.GONE);
					layNasconde.setVisibility(View.VISIBLE);
					layUscita.setVisibility(View.VISIBLE);
					layCondividi.setVisibility(View.GONE);
					layPlaylist.setVisibility(View.VISIBLE);
					layRingtone.setVisibility(View.VISIBLE);

					break;
		}
	}
	
	private void ImpostaOggetti() {
		// The listening history and its cursor start empty on each creation of the screen.
		CanzoniGiaSentite = new ArrayList<Integer>();
		QualeStaSentendo = 0;

		// PuoParlare starts true, and onInit sets it to false later if the engine fails to start;
		// the catch covers a constructor that throws.
		try {
			speech = new TextToSpeech(context,this);
			PuoParlare = true;
		} catch (Exception e) {
			PuoParlare = false;
		}

		imgIndietro = (ImageView) findViewById(R.id.imgIndietro);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgStop = (ImageView) findViewById(R.id.imgStop);
		imgAvanti = (ImageView) findViewById(R.id.imgAvanti);
		immDisco = (ImageView) findViewById(R.id.imgDisco);
		imgUscita = (ImageView) findViewById(R.id.imgIndietroMain);
		imgNascondi = (ImageView) findViewById(R.id.imgNascondi);
		imgOrganizer = (ImageView) findViewById(R.id.imgOrganizer);
		imgFiltro = (ImageView) findViewById(R.id.imgFiltro);
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		imgLista = (ImageView) findViewById(R.id.imgLista);
		imgEliminaCanzone = (ImageView) findViewById(R.id.imgEliminaCanzone);
		imgRinominaCanzone = (ImageView) findViewById(R.id.imgRinominaCanzone);
		imgAnalizzatore = (ImageView) findViewById(R.id.imgAnalizzatore);
		imgBarraNascondi = (ImageView) findViewById(R.id.imgPApriChiudi);
		imgRicTesto = (ImageView) findViewById(R.id.imgRicTesto);
		imgApriRicercaArtista = (ImageView) findViewById(R.id.ImgApreChiudeTesto);
		imgPlaylist = (ImageView) findViewById(R.id.imgPlayList);
		imgAggPlaylist = (ImageView) findViewById(R.id.imgAggPlayList);
		imgRingtone = (ImageView) findViewById(R.id.imgRingtone);
		
		txtRingtone = (TextView) findViewById(R.id.txtRingtone);
		txtAnalizzatore = (TextView) findViewById(R.id.txtAnalizzatore);
		txtIndietro = (TextView) findViewById(R.id.txtIndietro);
		txtPlay = (TextView) findViewById(R.id.txtPlay);
		txtStop = (TextView) findViewById(R.id.txtStop);
		txtAvanti = (TextView) findViewById(R.id.txtAvanti);
		txtUscita = (TextView) findViewById(R.id.txtIndietroPlayer);
		txtNascondi = (TextView) findViewById(R.id.txtNasconde);
		txtOrganizer = (TextView) findViewById(R.id.txtOrganizer);
		txtFiltro = (TextView) findViewById(R.id.txtFiltro);
		txtLista = (TextView) findViewById(R.id.txtLista);
		txtRefresh = (TextView) findViewById(R.id.txtRefresh);
		txtGestTesti = (TextView) findViewById(R.id.txtGestTesti);
		tTitoloCanzone = (TextView) findViewById(R.id.txtTitoloCanzone);
		txtTesto = (TextView) findViewById(R.id.txtTestoCanzone);
		txtPath = (TextView) findViewById(R.id.txtPath);
		txtEliminaCanzone = (TextView) findViewById(R.id.txtEliminaCanzone);
		txtRinominaCanzone = (TextView) findViewById(R.id.txtRinominaCanzone);
		
		txtRicArtista = (EditText) findViewById(R.id.txtRicArtista);
		
		vw = (WebView) findViewById(R.id.webView1);
		
		tNomeCanzone = (TextView) findViewById(R.id.txtCanzone);
		tNumCanzone = (TextView) findViewById(R.id.txtNumCanzone);
		tDimeCanzone = (TextView) findViewById(R.id.txtDimeCanzone);
		tElaboraz = (TextView) findViewById(R.id.txtElaborazione);
		tRilevati = (TextView) findViewById(R.id.txtRilevati);
		tScanTag = (TextView) findViewById(R.id.txtScanTag);
		tInizio = (TextView) findViewById(R.id.txtInizio);
		tFine = (TextView) findViewById(R.id.txtFine);
		
		lElaborazione = (LinearLayout) findViewById(R.id.layElaborazione);
		lElaborazione.setVisibility(View.GONE);
		lOpzioni = (LinearLayout) findViewById(R.id.layOpzioni);
		lOpzioni.setVisibility(View.VISIBLE);
		lEqualizzatore = (LinearLayout) findViewById(R.id.layEqualizzatore);
		lEqualizzatore.setVisibility(View.VISIBLE);
		lPresets = (LinearLayout) findViewById(R.id.layPresets);
		lPresets.setVisibility(View.GONE);
		tInizio.setText("");
		tFine.setText("");
		lInfo = (LinearLayout) findViewById(R.id.layInformazioni);
		lDestra = (LinearLayout) findViewById(R.id.layTastoni2);
		
		lLista = (LinearLayout) findViewById(R.id.layCanzoni);
		ListaCanzoni = (ListView) findViewById(R.id.lstCanzoni);
		imgGestTesti = (ImageView) findViewById(R.id.imgGestTesti);
		layEqualizz = (LinearLayout) findViewById(R.id.layEqualizz);
		layPlaylist = (LinearLayout) findViewById(R.id.layPlayList);
		layAggPlayList = (LinearLayout) findViewById(R.id.layAggPlaylist);
		layAggPlayList.setVisibility(View.GONE);

		layRingtone = (LinearLayout) findViewById(R.id.layRingtone);

		imgpreferito1 = (ImageView) findViewById(R.id.imgPreferito1);
		imgpreferito2 = (ImageView) findViewById(R.id.ImgPreferito2);
		imgpreferito3 = (ImageView) findViewById(R.id.ImgPreferito3);
		imgpreferito4 = (ImageView) findViewById(R.id.ImgPreferito4);
		imgpreferito5 = (ImageView) findViewById(R.id.ImgPreferito5);
		imgCondividi = (ImageView) findViewById(R.id.imgCondividi);
		layCondividi = (LinearLayout) findViewById(R.id.layCondividi);
		
		immDisco.setImageResource(R.drawable.apre_chiude);
		BarraAperta = true;
		
		txtArtista = (TextView) findViewById(R.id.txtArtista);
		txtAlbum = (TextView) findViewById(R.id.txtAlbum);
		txtAnno = (TextView) findViewById(R.id.txtAnno);
		txtQualePreset = (TextView) findViewById(R.id.txtQualePreset);
		txtTitoloOpzioni = (TextView) findViewById(R.id.txtTitoloOpz);
		chkRandom = (CheckBox) findViewById(R.id.chkRandom);
		chkAvvioDiretto = (CheckBox) findViewById(R.id.chkAvvioDiretto);
		chkEqAttivo = (CheckBox) findViewById(R.id.chkEqAttivo);
		chkSplash = (CheckBox) findViewById(R.id.chkSplash);
		chkCuffie = (CheckBox) findViewById(R.id.chkCuffie);
		chkBassBoost = (CheckBox) findViewById(R.id.chkBassBoost);
		chkChiacchiera = (CheckBox) findViewById(R.id.chkChiacchiera);
		chkRipeti1 = (CheckBox) findViewById(R.id.chkRipeti1);
		chkRipetiTutti = (CheckBox) findViewById(R.id.chkRipetiTutti);
		chkChiudeBarra = (CheckBox) findViewById(R.id.chkChiudeBarra);
		chkScaricaArtista = (CheckBox) findViewById(R.id.chkScaricaDatiArtista);
		
		imgEqualizz = (ImageView) findViewById(R.id.imgGrEqualizzatore);
		// Before the player is set up, a missing playing flag counts as not playing, and then no
		// song counts as the current or the last one (-1).
		if (StaSuonando==null) {
			StaSuonando = false;
		}
		if (!StaSuonando) {
			QualeStaSuonando = -1;
			UltimaCanzone = -1;
		}
		// The existing MediaPlayer is kept only when coming back from MainActivity while a song is
		// playing. In every other case a new one replaces it, and the old one is released.
		if (!((MainActivity.VieneDaPlayer) && (StaSuonando))) {
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
		}
		txtArtista.setText("");
		txtAlbum.setText("");
		txtAnno.setText("");
		tNomeCanzone.setText("");
		tNumCanzone.setText("");
		tDimeCanzone.setText("");
		// The lyrics area shows only a notice, in English or Italian according to
		// MainActivity.Lingua.
		if (MainActivity.Lingua.equals("INGLESE")) {
			txtTesto.setText("Lyric is only for PRO Version");	
		} else {
			txtTesto.setText("I testi sono soltanto per la versione PRO");
		}
		tTitoloCanzone.setText("");
		txtPath.setText("");

		Barra = (SeekBar) findViewById(R.id.seekBar1);
		BarraVolume = (SeekBar) findViewById(R.id.seekVolume);
		// The volume bar runs from 0 to 100 and starts full, matching the ImpostaVolume(100) of a
		// normal start.
		BarraVolume.setMax(100);
		BarraVolume.setProgress(100);
		// Only moves made by the user count. The bar's value is a position in milliseconds, since
		// Barra.setMax gets the duration. While a song plays, the position change stops it and
		// starts it again through g.
		Barra.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
			
			@Override
			public void onProgressChanged(SeekBar bar,
					int progress, boolean fromUser) {
				if (fromUser) {
					if (mediaPlayer!=null) {
						DoveSto = progress;
						Barra.setProgress(DoveSto);
						if (StaSuonando) {
							g.FermaMusica();
							g.SuonaMusica(context);
						}
						tInizio.setText(g.ScriveTempo(DoveSto));
					}
				}
			}
		});

		BarraVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
			
			@Override
			public void onProgressChanged(SeekBar bar,
					int progress, boolean fromUser) {
				if (fromUser) {
					// The bar value, from 0 to 100, goes straight to g.ImpostaVolume.
					g.ImpostaVolume(progress);
				}
			}
		});

		Barra.setProgress(0);

		// The button bar starts hidden, and BarraNascosta has to agree with it so that the first
		// toggle opens it.
		BarraMenuTasti = (HorizontalScrollView) findViewById(R.id.barraMenuTastoni);
		BarraMenuTasti.setVisibility(View.GONE);
		BarraNascosta = true;
		
		// ImpostaTastiSchermata needs these layouts, so it can only run after this method.
		layOrganizer = (LinearLayout) findViewById(R.id.layOrganizer);
		layRefresh = (LinearLayout) findViewById(R.id.layRefresh);
		layFiltro = (LinearLayout) findViewById(R.id.layFiltro);
		layLista = (LinearLayout) findViewById(R.id.layLista);
		layAnalizzatore = (LinearLayout) findViewById(R.id.layAnalizzatore);
		layGestTesti = (LinearLayout) findViewById(R.id.layGestTesti);
		layNasconde = (LinearLayout) findViewById(R.id.layNasconde);
		layUscita = (LinearLayout) findViewById(R.id.layUscita);
	}

    /**
     * The local names Random and AvvioDiretto shadow the static option fields, so the label text
     * set here never changes the options. Texts are English when MainActivity.Lingua is "INGLESE"
     * and Italian otherwise.
     */
    private void ImpostaScritteSchermata() {
    	String Ringtone,Indietro,Play,Stop,Avanti,Uscita,Nasconde,Random,AvvioDiretto,EqAttivo,
    		Organizer,TitOpz,Filtro,Lista,sGestTesti,EliminaC,RinominaC,Splash,Cuffie,Anal,
    		Parla,sRip1,sRipT,sCB,sSDA;
    	
    	if (MainActivity.Lingua.equals("INGLESE")) {
        	Ringtone="Set as\nringtone";
        	Indietro="Prev";
        	Play="Play";
        	Stop="Pause";
        	Avanti="Next";
        	Uscita="Exit";
        	Nasconde="Hide";
        	Random="Random play";
        	AvvioDiretto="Player Direct Start";
        	EqAttivo="Equalizer On";
        	Organizer="Organizer";
        	TitOpz="OPTIONS";
        	Filtro="Filter";
        	Lista="Songs List";
        	sGestTesti="Edit\nLyrics";
        	EliminaC="Delete";
        	RinominaC="Rename";
        	Splash="Display splash page";
        	Cuffie="Stops the music when\ndisconnecting headphones";
        	Anal="Show/Hide S.A.";
        	Parla="Says titles";
        	sRip1="Repeat 1";
        	sRipT="Repeat All";
        	sCB="Automatically close\nbuttons bar";
        	sSDA="Download artist data (Wikipedia)";
    	} else {
        	Ringtone="Imp. suoneria";
        	Indietro="Indietro";
        	Play="Play";
        	Stop="Pause";
        	Avanti="Avanti";
        	Uscita="Uscita";
        	Nasconde="Nascondi";
        	Random="Modalità Random";
        	AvvioDiretto="Avvio diretto Player";
        	EqAttivo="Equalizz. Attivo";
        	Organizer="Sistema\nMP3";
        	TitOpz="OPZIONI";
        	Filtro="Filtro";
        	Lista="Lista";
        	sGestTesti="Gestisce\nTesti";
        	EliminaC="Elimina";
        	RinominaC="Rinomina";
        	Splash="Visualizza pagina di splash";
        	Cuffie="Ferma la musica in caso\ndi cuffie scollegate";
        	Anal="Spectrum";
        	Parla="Pronuncia i titoli";
        	sRip1="Ripeti 1";
        	sRipT="Ripeti Tutti";
        	sCB="Chiude automaticamente\nla barra dei bottoni";
        	sSDA="Scarica i dati dell'artista (Wikipedia)";
    	}
    	
    	txtRingtone.setText(Ringtone);
    	txtIndietro.setText(Indietro);
    	txtPlay.setText(Play);
    	txtStop.setText(Stop);
    	txtAvanti.setText(Avanti);
    	txtUscita.setText(Uscita);
    	txtNascondi.setText(Nasconde);
    	chkRandom.setText(Random);
    	chkAvvioDiretto.setText(AvvioDiretto);
    	chkEqAttivo.setText(EqAttivo);
    	
    	txtOrganizer.setText(Organizer);
    	txtTitoloOpzioni.setText(TitOpz);
    	txtFiltro.setText(Filtro);
    	txtLista.setText(Lista);
    	txtGestTesti.setText(sGestTesti);
    	txtEliminaCanzone.setText(EliminaC);
    	txtRinominaCanzone.setText(RinominaC);
    	chkSplash.setText(Splash);
    	chkCuffie.setText(Cuffie);
    	chkChiacchiera.setText(Parla);
    	txtAnalizzatore.setText(Anal);
    	chkRipeti1.setText(sRip1);
    	chkRipetiTutti.setText(sRipT);
    	chkChiudeBarra.setText(sCB);
    	chkScaricaArtista.setText(sSDA);
    }
    
	/**
	 * Picks the song list through a fallback chain. The player store's list comes first. When that
	 * is empty, MainActivity.ListaMP3 is used if it has songs and is copied into the player store.
	 * Otherwise the DBLocale list is used, and it is copied only when MainActivity's list was
	 * null. When every source is empty or null, a rescan starts and the screen is not filled.
	 */
	private void ImpostaListaCanzoni() {
		Boolean Ok = true;
		DBLocalePlayer dbl = new DBLocalePlayer();
		DBLocale dbl2 = new DBLocale();
		ListaMP3 = dbl.RitornaListaMP3(context);
		if (ListaMP3.size()<1) {
			ListaMP3 = MainActivity.ListaMP3;
			if (ListaMP3!=null) {
				if (ListaMP3.size()>0) {
					dbl.EliminaListaMP3(context);
					dbl.ScriveListaMP3(context,ListaMP3);
				} else {
					ListaMP3 = dbl2.RitornaListaMP3(context);
					if (ListaMP3==null) {
						Ok = false;
						RileggeDatiMP3(context);
					} else {
						if (ListaMP3.size()<1) {
							Ok = false;
							RileggeDatiMP3(context);
						}
					}
				}
			} else {
				ListaMP3 = dbl2.RitornaListaMP3(context);
				if (ListaMP3==null) {
					Ok = false;
					RileggeDatiMP3(context);
				} else {
					if (ListaMP3.size()<1) {
						Ok = false;
						RileggeDatiMP3(context);
					} else {
						dbl.EliminaListaMP3(context);
						dbl.ScriveListaMP3(context, ListaMP3);
					}
				}
			}
		}
		
		// When returning while a song plays, the saved Durata and DoveSto are shown instead of
		// probing the file, because ImpostaTempiAVideo resets the shared MediaPlayer and would
		// stop the playing song.
		if (Ok) {
			ImpostaImmagineETesto(context);
			if (!MainActivity.VieneDaPlayer) {
				ImpostaTempiAVideo();
				ImpostaTastiSchermata(ModalitaAttesa);
			} else {
				if (StaSuonando) {
					ImpostaTastiSchermata(ModalitaPlay);
					Barra.setMax(Durata);
					tInizio.setText(g.ScriveTempo(DoveSto));
					tFine.setText(g.ScriveTempo(Durata));
				} else {
					ImpostaTempiAVideo();
					ImpostaTastiSchermata(ModalitaAttesa);
				}
			}
			RiempieListaCanzoni(context);
		}
	}
	
	/**
	 * Builds one row per path, numbered from 1 and showing only the file name. A click is ignored
	 * while Repeat 1 is on. Otherwise it stops any playing song, makes the clicked position
	 * current, records it in the history, saves the settings, refreshes the info and stars, and
	 * restarts playback only if a song was playing.
	 */
	public void RiempieListaCanzoni(Context context) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		for (int i = 0; i < ListaMP3.size(); i++) {
				String p = gfc.PrendeNomeFile(ListaMP3.get(i));
				HashMap<String, Object> ListaFinale = new HashMap<String, Object>();
				ListaFinale.put("numero", i+1);
				ListaFinale.put("canzone", p);
				data.add(ListaFinale);
		}
		String[] from = { "numero", "canzone" };
		SimpleAdapter adapter = new SimpleAdapter(context, data,
				R.layout.listview_records, from,
				new int[] { R.id.txtNumero, R.id.txtCanzone });
		ListaCanzoni.setAdapter(adapter);
		ListaCanzoni.setClickable(true);
		ListaCanzoni.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// For example, with history [3] and cursor 0, a click on row 7 moves the cursor to
				// 1, which equals the size, so 7 is added and the history becomes [3, 7].
				if (!Ripeti1) {
					Boolean Partito = false;
					Partito = StaSuonando;
					if (Partito) {
						g.FermaMusica();
					}
					QualeStaSuonando = -1;
					UltimaCanzone = position;
					MainActivity.QualeCanzoneStaSUonandoIlLettore = position;
					
					// Advances the history cursor before the chosen position is recorded. A cursor
					// past the end (no song was shown yet) moves to the entry that is added.
					QualeStaSentendo++; 
					if (QualeStaSentendo<CanzoniGiaSentite.size()) {
						CanzoniGiaSentite.set(QualeStaSentendo, MainActivity.QualeCanzoneStaSUonandoIlLettore);
					} else {
						QualeStaSentendo = CanzoniGiaSentite.size();
						CanzoniGiaSentite.add(MainActivity.QualeCanzoneStaSUonandoIlLettore);
					}
					
					SalvaImpostazioniPlayer();
					ImpostaImmagineETesto(context);
					MettePreferito(-1);
					if (Partito) {
						g.SuonaMusica(context);
					}	
				}
			}
		});		
	}
	
	/**
	 * Finds the duration by preparing the current file on the shared MediaPlayer, then stops and
	 * resets it so that it goes back to idle. Any failure, such as a bad index or an unreadable
	 * file, shows 00:00 at both ends. For example, a 215000 ms file shows 00:00 and 03:35.
	 */
	public void ImpostaTempiAVideo() {
		Boolean Ok = true;
		try {
			String NomeFile = ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);
			mediaPlayer.setDataSource(NomeFile);
			mediaPlayer.prepare();
			Durata = mediaPlayer.getDuration();
			mediaPlayer.stop();
			mediaPlayer.reset();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Ok = false;
		} catch (SecurityException e) {
			e.printStackTrace();
			Ok = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Ok = false;
		} catch (IOException e) {
			e.printStackTrace();
			Ok = false;
		} catch (Exception e) {
			e.printStackTrace();
			Ok = false;
		}
		if (Ok) {
			tInizio.setText("00:00");
			tFine.setText(ScriveTempo(Durata));
		} else {
			tInizio.setText("00:00");
			tFine.setText("00:00");
		}
	}
	
	/**
	 * Loads a waiting page into the web view and clears the artist search box before new artist
	 * data is fetched.
	 */
	private void PulisceDatiArtista(WebView vw) {
		String mimeType = "text/html";
		String encoding = "ISO-8859-1";
		String Dati;
		if (MainActivity.Lingua.equals("INGLESE")) {
			Dati="<html><body><center><h2>Trying to download</h2></center></body></html>";
		} else {
			Dati="<html><body><center><h2>Download in corso</h2></center></body></html>";
		}
		vw.loadData(Dati, mimeType, encoding);
		txtRicArtista.setText("");
	}
	
	/**
	 * Fills every song label for the current index. A bad index or a null list leaves the labels
	 * cleared. An empty path clears them and hides the info panel. Otherwise the method shows the
	 * cover, position, size and tag fields, the play and skip counters, and a scrolling title,
	 * starts the artist data download, and may speak the title aloud.
	 */
	public void ImpostaImmagineETesto(Context context) {
        Boolean Ok = true;
        DBLocale dbl = new DBLocale();
        GestioneFilesCartelle gfc = new GestioneFilesCartelle();
        
        int Quale = MainActivity.QualeCanzoneStaSUonandoIlLettore;
        
        try {
        	gfc.PrendeNomeFile(ListaMP3.get(Quale));
        } catch (Exception e) {
        	Ok = false;
        }
        
        if (Ok) {
        	if (!ListaMP3.get(Quale).equals("")) {
	        	int QuanteSongs = CanzoniGiaSentite.size();
	        	// The first song shown, with an empty history and a cursor at 0, becomes the
	        	// history's first entry.
	        	if ((QuanteSongs==0) && (QualeStaSentendo==0)) {
	        		CanzoniGiaSentite.add(Quale);
	        	} else {
	        		if (QualeStaSentendo>QuanteSongs) {
	        			CanzoniGiaSentite.set(QualeStaSentendo, Quale);
	        		}
	        	}
	        	
        		PulisceDatiArtista(vw);
        		
				String NomeFile = gfc.PrendeNomeFile(ListaMP3.get(Quale));
	            String NomeDir = gfc.PrendeNomeCartella(ListaMP3.get(Quale));
				String NomeImmagine = gfc.PrendeImmagineLarge(NomeDir);
				// An empty name or "*****" from PrendeImmagineLarge means that the folder has no
				// cover, so the placeholder picture is shown.
				if ((NomeImmagine.equals("")) || (NomeImmagine.equals("*****"))) {
					immDisco.setImageResource(R.drawable.immnontrovata);
				} else {
					Bitmap b = BitmapFactory.decodeFile(NomeImmagine);
					immDisco.setImageBitmap(b);
				}
            
				if (MainActivity.Lingua.equals("INGLESE")) {
					// The position is shown from 1; for example, index 3 in a list of 120 reads
					// "Song 4/120".
					tNumCanzone.setText("Song " + (Quale+1) + "/"+ListaMP3.size());
					tDimeCanzone.setText("Size Kb.: " + gfc.DimensioniFile(ListaMP3.get(Quale)));
				} else {
					tNumCanzone.setText("Canzone " + (Quale+1) + "/"+ListaMP3.size());
					tDimeCanzone.setText("Dimens. Kb.: " + gfc.DimensioniFile(ListaMP3.get(Quale)));
				}
	            
	            String Artista = "";
	            String NomeAlbum = "";
	            DatiMP3 d = new DatiMP3();
	            // Tags come first from the DBLocale cache, where Album "ERRORE" marks a miss. Next
	            // comes the side file checked by ControllaSeEsisteSMP, and last a read of the song
	            // itself. Whatever either fallback finds is written back into the cache, so the
	            // next lookup hits.
	            d = dbl.LeggeTAG(context, ListaMP3.get(Quale));
	            if (d.Album.equals("ERRORE")) {
	    			LeggeTAG lt = new LeggeTAG();
	    			d = lt.ControllaSeEsisteSMP(ListaMP3.get(Quale));
	    			if (d.Album.equals("ERRORE")) {
			            GestioneMP3 gm = new GestioneMP3();
			            d = gm.LeggeTagMetodo2(ListaMP3.get(Quale));
			            String dis = d.DurataInSeconds + "";
			        	dbl.ScriveTAG(context, ListaMP3.get(Quale), d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, d.Compositore, dis, d.Anno, d.NumeroDisco);
	    			} else {
			            String dis = d.DurataInSeconds + "";
			        	dbl.ScriveTAG(context, ListaMP3.get(Quale), d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, d.Compositore, dis, d.Anno, d.NumeroDisco);
	    			}
	            }
	            // A tag whose Album is null or the literal text "null" leaves the artist, year and
	            // album labels empty and shows the file name as the title.
	            if ((d!=null) && (d.Album!=null) && (!d.Album.equals("null"))) {
	            	if (!d.Album.equals("ERRORE")) {
	            		if (MainActivity.Lingua.equals("INGLESE")) {
	            			txtArtista.setText("Author: " + ToglieTuttiGliApici(d.Autore));
							txtAnno.setText("Year: " + ToglieTuttiGliApici(d.Anno));
							txtAlbum.setText("Album: " + ToglieTuttiGliApici(d.Album));
							NomeAlbum = ToglieTuttiGliApici(d.Album);
	            		} else {
	            			txtArtista.setText("Autore: " + ToglieTuttiGliApici(d.Autore));
							txtAnno.setText("Anno: " + ToglieTuttiGliApici(d.Anno));
							txtAlbum.setText("Album: " + ToglieTuttiGliApici(d.Album));
							NomeAlbum = ToglieTuttiGliApici(d.Album);
	            		}
						Artista = ToglieTuttiGliApici(d.Autore);
						ArtistaStatico = Artista;
	            	} else {
	            		txtArtista.setText("");
		            	txtAnno.setText("");
		            	txtAlbum.setText("");
	            		Artista = "";
		            	NomeAlbum = "";		            		
	            	}
							            	
					if (d.Titolo != null) {
		            	// An empty title, or one that reads "null" in any case after trimming,
		            	// falls back to the file name.
		            	if ((d.Titolo.equals("")) || (d.Titolo.trim().toUpperCase().equals("NULL"))) {
		            		tNomeCanzone.setText(NomeFile);
		            	} else {
		            		tNomeCanzone.setText(d.Titolo.replace("''", "'"));
		            	}
					} else {
						tNomeCanzone.setText(NomeFile);
					}
	            } else {
					txtArtista.setText("");
					txtAnno.setText("");
					txtAlbum.setText("");
					tNomeCanzone.setText(NomeFile);
				}
				lInfo.setVisibility(View.VISIBLE);

				DBLocalePlayer dbl2 = new DBLocalePlayer();
				String Desc;
				
				// Exactly 1 takes the singular word; 0 and every other count take the plural. For
				// example, 1 gives "Played: 1 Time" and 0 gives "Played: 0 Times".
				int QuanteVolte = dbl2.RitornaContatore(context, ListaMP3.get(Quale));
				if (QuanteVolte==1) {
					if (MainActivity.Lingua.equals("INGLESE")) {
						Desc = " Time";
					} else {
						Desc = " Volta";
					}
				} else {
					if (MainActivity.Lingua.equals("INGLESE")) {
						Desc = " Times";
					} else {
						Desc = " Volte";
					}
				}
				String QuanteV;
				if (MainActivity.Lingua.equals("INGLESE")) {
					QuanteV = "Played: " + QuanteVolte + Desc;
				} else {
					QuanteV = "Ascoltata: " + QuanteVolte + Desc;
				}
				int QuanteVolteSkip = dbl2.RitornaContatoreSkip(context, ListaMP3.get(Quale)); 
				if (QuanteVolteSkip==1) {
					if (MainActivity.Lingua.equals("INGLESE")) {
						Desc = " Time";
					} else {
						Desc = " Volta";
					}
				} else {
					if (MainActivity.Lingua.equals("INGLESE")) {
						Desc = " Times";
					} else {
						Desc = " Volte";
					}
				}
				String QuanteVSkip;
				if (MainActivity.Lingua.equals("INGLESE")) {
					QuanteVSkip = "Skipped: " + QuanteVolteSkip + Desc;
				} else {
					QuanteVSkip = "Saltata: " + QuanteVolteSkip + Desc;
				}
				
				// Cleared before the download starts; the local g shadows the shared player
				// controller only inside this method.
				DatiArtistaCaricati = false;
				GestioneMP3 g = new GestioneMP3();
				g.ScaricaDatiArtista(context,Artista,vw,true);

				// The dash is added only when there is an artist, so the title does not begin with
				// a stray " - ".
				if (!Artista.equals("")) {
					Artista = Artista + " - ";
				}
				tTitoloCanzone.setText("    " + Artista + " " + tNomeCanzone.getText().toString() + " - " + NomeAlbum + " (" + QuanteV + " - " + QuanteVSkip + ")    ");
				// A TextView's marquee scrolls only while the view is selected.
				tTitoloCanzone.setSelected(true);

				// Speaks the title, artist and album when the "says titles" option is on; speak
				// only acts when the engine reported success.
				if (Chiacchiera) {
					if (speech!=null) {
						String TestoDaPronunciare = tNomeCanzone.getText().toString() + ". " + Artista + ", " +
							NomeAlbum + ",!";
						speak(TestoDaPronunciare);
					}
				}
        	} else {
    			tNomeCanzone.setText("");
    			tDimeCanzone.setText("");
    			tNumCanzone.setText("");
    			txtArtista.setText("");
    			txtAnno.setText("");
    			txtAlbum.setText("");
    			immDisco.setImageResource(R.drawable.ic_launcher);
    			lInfo.setVisibility(View.GONE);
    			tTitoloCanzone.setText("");
        	}
        	
        	// Runs for every valid index, including an empty path, and updates CanzonePreferita.
        	ControllaSePreferito(context,ListaMP3.get(Quale));
		} else {
			tNomeCanzone.setText("");
			tDimeCanzone.setText("");
			tNumCanzone.setText("");
			txtArtista.setText("");
			txtAnno.setText("");
			txtAlbum.setText("");
			immDisco.setImageResource(R.drawable.ic_launcher);
			lInfo.setVisibility(View.GONE);
		}
	}
	
	public void ImpostaDimensioneImmagine() {
		DisplayMetrics metrics=new DisplayMetrics();
		WindowManager windowManager;
		windowManager=getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int SchermoX=metrics.widthPixels;
		int SchermoY=metrics.heightPixels;
		// The panel width is the screen width minus 40 px; the song list and the info column share
		// the screen, a third and two thirds. For example, a 720 px screen gives 680, 240 and 480.
		int DimeImmX=SchermoX-40;
		int DimeImmY=SchermoY/2;
		DimeImmY=(int) (DimeImmY/1.3);
		// Every panel below fills its parent's height.
		DimeImmY=LinearLayout.LayoutParams.MATCH_PARENT;
		LinearLayout lCanzoni = (LinearLayout) findViewById(R.id.layCanzoni);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SchermoX/3, DimeImmY);
		lCanzoni.setLayoutParams(lp);
		LinearLayout lTesto = (LinearLayout) findViewById(R.id.layTesto);
		lp = new LinearLayout.LayoutParams(DimeImmX, DimeImmY);
		lTesto.setLayoutParams(lp);
		LinearLayout lArtista = (LinearLayout) findViewById(R.id.layArtista);
		lp = new LinearLayout.LayoutParams(DimeImmX, DimeImmY);
		lArtista.setLayoutParams(lp);
		LinearLayout lOpzioniI = (LinearLayout) findViewById(R.id.layOpzInterno);
		lp = new LinearLayout.LayoutParams(DimeImmX, DimeImmY);
		lOpzioniI.setLayoutParams(lp);
		LinearLayout lInfoI = (LinearLayout) findViewById(R.id.layInfoInterno);
		lp = new LinearLayout.LayoutParams(SchermoX-SchermoX/3, DimeImmY);
		lInfoI.setLayoutParams(lp);
		LinearLayout lEqI = (LinearLayout) findViewById(R.id.layEqInterno);
		lp = new LinearLayout.LayoutParams(DimeImmX, DimeImmY);
		lEqI.setLayoutParams(lp);
	}
	
	/**
	 * First sets every checkbox from the stored options, then attaches the click listeners. Each
	 * listener plays the click, changes its option field, and saves it with
	 * SalvaImpostazioniPlayer; splash and headphones are MainActivity options and are saved with
	 * SalvaImpostazioni.
	 */
	private void ImpostaClickSuiTasti() {
		if (Random.equals("S")) {
			chkRandom.setChecked(true);
		} else {
			chkRandom.setChecked(false);
		}
		
		if (AvvioDiretto.equals("S")) {
			chkAvvioDiretto.setChecked(true);
		} else {
			chkAvvioDiretto.setChecked(false);
		}
		
		// The Equalizer effect needs API 9. On older systems the option is forced off and its
		// checkbox is disabled.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			chkEqAttivo.setEnabled(true);
			
			if (EqualizzatoreAttivo.equals("S")) {
				chkEqAttivo.setChecked(true);
				if (EqualizzatoreAttivo.equals("S")) {
					lPresets.setVisibility(View.VISIBLE);
				} else {
					lPresets.setVisibility(View.GONE);
				}
			} else {
				chkEqAttivo.setChecked(false);
			}
		} else {
			EqualizzatoreAttivo = "N";
			chkEqAttivo.setChecked(false);
			chkEqAttivo.setEnabled(false);
		}
		
		if (MainActivity.VisuaSplash.equals("S")) {
			chkSplash.setChecked(true);
		} else {
			chkSplash.setChecked(false);
		}
		
		if (MainActivity.Cuffie.equals("S")) {
			chkCuffie.setChecked(true);
		} else {
			chkCuffie.setChecked(false);
		}
		
		if (BassBoost.equals("S")) {
			chkBassBoost.setChecked(true);
		} else {
			chkBassBoost.setChecked(false);
		}
		
		if (Chiacchiera) {
			chkChiacchiera.setChecked(true);
		} else {
			chkChiacchiera.setChecked(false);
		}
		
		if (MostrataLista) {
			ListaCanzoni.setVisibility(View.VISIBLE);
		} else {
			ListaCanzoni.setVisibility(View.GONE);
		}
		
		if (Ripeti1) {
			chkRipeti1.setChecked(true);
		} else {
			chkRipeti1.setChecked(false);
		}
		
		if (RipetiTutti) {
			chkRipetiTutti.setChecked(true);
		} else {
			chkRipetiTutti.setChecked(false);
		}
		
		if (ChiudiBarra) {
			chkChiudeBarra.setChecked(true);
		} else {
			chkChiudeBarra.setChecked(false);
		}
		
		LinearLayout l = (LinearLayout) findViewById(R.id.layArtista);
		// The artist panel is shown only while downloading artist data is enabled.
		if (ScaricaArtista) {
			chkScaricaArtista.setChecked(true);
			l.setVisibility(View.VISIBLE);
		} else {
			chkScaricaArtista.setChecked(false);
			l.setVisibility(View.GONE);
		}
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			// Preset is filled only by AttivaEqualizzatore, and only when a MediaPlayer exists.
			txtQualePreset.setText("Preset: " + Preset[PresetEqualizzatore]);
		}
			
		// Stops the music first. In normal mode it goes back to MainActivity. In direct-start mode
		// this screen is the entry point, so it unregisters both receivers, ignoring any that are
		// no longer registered, and ends the process.
		imgUscita.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				g.FermaMusica();
				
				if (!AvvioDiretto.equals("S")) {
					Intent Indietro = new Intent(PlayerOne.this,MainActivity.class);
					startActivity(Indietro);
					PlayerOne.this.finish();
				} else {
					if (myReceiver!=null) {
			    		try {
			    			PlayerOne.this.unregisterReceiver(myReceiver);
			    		} catch (Exception e) {
			    			
			    		}
		    		}
					if (myReceiverGTC!=null) {
			    		try {
			    			PlayerOne.this.unregisterReceiver(myReceiverGTC);
			    		} catch (Exception e) {
			    			
			    		}
		    		}
		    		System.exit(0);
		    		PlayerOne.this.finish();
				}
			}
		}); 
	
		// Fetches the current song's tags through the same cache, side file and file chain as the
		// info panel, then passes the path and tags to ImpostaSuoneria.
		imgRingtone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				
				DatiMP3 d;
				String NP = ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);
				DBLocale dbl = new DBLocale();
				d = new DatiMP3();
				d = dbl.LeggeTAG(context, NP);
				if (d.Album.equals("ERRORE")) {
					LeggeTAG l = new LeggeTAG();
					d = l.ControllaSeEsisteSMP(NP);
					if (d.Album.equals("ERRORE")) {
			            GestioneMP3 gm = new GestioneMP3();
						d = gm.LeggeTagMetodo2(NP);
			            String dis = d.DurataInSeconds + "";
			        	dbl.ScriveTAG(context, NP, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, d.Compositore, dis, d.Anno, d.NumeroDisco);
					} else {
			            String dis = d.DurataInSeconds + "";
			        	dbl.ScriveTAG(context, NP, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, d.Compositore, dis, d.Anno, d.NumeroDisco);
					}
				}
				ImpostaSuoneria is = new ImpostaSuoneria();
				is.Imposta(context, NP, d);
			}
		}); 
	
		// Normalises the typed artist into a page name: underscores become spaces, the text is
		// trimmed and capitalised by ImpostaMaiuscole, then spaces become underscores and commas
		// are dropped. The cached data of the last artist shown (ArtistaStatico) is deleted, a
		// waiting page is shown, and the page address is built in English or Italian to match
		// MainActivity.Lingua.
		imgRicTesto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				String Artista = txtRicArtista.getText().toString();
				
				if (Artista!=null) {
					Artista = Artista.replace("_", " ");
					GestioneMP3 m = new GestioneMP3();
					Artista=Artista.trim();
					Artista = m.ImpostaMaiuscole(Artista);
					Artista = Artista.replace(" ", "_").replace(",", "");
					
					DBLocalePlayer dbl = new DBLocalePlayer();
					dbl.EliminaDatiArtista(context, ArtistaStatico);
					
					String mimeType = "text/html";
					String encoding = "ISO-8859-1";
					String Dati;
					if (MainActivity.Lingua.equals("INGLESE")) {
						Dati="<html><body><center><h2>Trying to download</h2></center></body></html>";
					} else {
						Dati="<html><body><center><h2>Download in corso</h2></center></body></html>";
					}
					vw.loadData(Dati, mimeType, encoding);
		
					String Nazione;
					if (MainActivity.Lingua.equals("INGLESE")) {
						Nazione = "en";
					} else {
						Nazione = "it";
					}
					String Link1 = "http://" + Nazione + ".wikipedia.org/wiki/"+Artista;
					DownloadArtistaAsincrono dca = new DownloadArtistaAsincrono(context,Link1,false,"ICONA");
				}
			}
		}); 
	
		imgGestTesti.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (MainActivity.Lingua.equals("INGLESE")) {
					VisualizzaPOPUP(context,"Only for PRO Version",false,0);
				} else {
					VisualizzaPOPUP(context,"La funzionalità è solo per la versione PRO",false,0);
				}
			}
		}); 
	
		// Each star sets and saves a rating from 1 to 5 for the current song and redraws the row.
		imgpreferito1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				MettePreferito(1);
			}
		});
		
		imgpreferito2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				MettePreferito(2);
			}
		});

		imgpreferito3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				MettePreferito(3);
			}
		});

		imgpreferito4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				MettePreferito(4);
			}
		});

		imgpreferito5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				MettePreferito(5);
			}
		});

		// Marks the return, so that the next onCreate of this screen keeps the playing MediaPlayer
		// and the saved volume.
		imgOrganizer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				Iconizzato = true;
				MainActivity.VieneDaPlayer=true;
				Intent Indietro = new Intent(PlayerOne.this,MainActivity.class);
				startActivity(Indietro);
				PlayerOne.this.finish();
			}
		}); 
		
		// Opening the bar with auto-close on gives it 5 seconds. Closing cancels the countdown;
		// the catch covers handlerBarra still being null when the timer never ran.
		imgBarraNascondi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (BarraNascosta) {
					BarraNascosta = false;
					BarraMenuTasti.setVisibility(View.VISIBLE);
					if (ChiudiBarra) {
						TempoBarraAperta = 5;
						FaiPartireTimerBarra(context);
					}
				} else {
					BarraNascosta = true;
					BarraMenuTasti.setVisibility(View.GONE);
					if (ChiudiBarra) {
						try {
						handlerBarra.removeCallbacks(rBarra);
						} catch (Exception e) {};
						TempoBarraAperta = 0;
					}
				}
				
				SalvaImpostazioniPlayer();
			}
		});

		// Dropping the cached player list makes ImpostaListaCanzoni go through its fallback chain
		// again, down to a rescan if no source has songs.
		imgRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				DBLocalePlayer dbl = new DBLocalePlayer();
				dbl.EliminaListaMP3(context);
				ImpostaListaCanzoni();
				String Messaggio;
				if (MainActivity.Lingua.equals("INGLESE")) {
					Messaggio = "Refresh done";
				} else {
					Messaggio = "Refresh effettuato";
				}
				VisualizzaPOPUP(context,Messaggio,false,0);
			}
		}); 

		imgFiltro.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				Intent Filtro = new Intent(PlayerOne.this,FiltroMP3.class);
				startActivity(Filtro);
				PlayerOne.this.finish();
			}
		}); 
	
		// Each opening clears the chosen list and refills the spinner. The two inner buttons get
		// new listeners each time, which replace the earlier ones. Saving needs a chosen list
		// name.
		imgAggPlaylist.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				NomeListaScelta = "";
				
				layAggPlayList.setVisibility(View.VISIBLE);
				CaricaSpinnerPlayList();
				
				ImageView imgAnnullaPL = (ImageView) findViewById(R.id.imgAnnullaPlayList);
				imgAnnullaPL.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SuonAudio s = new SuonAudio();
						s.SuonaAudio(1, soundPool);

						layAggPlayList.setVisibility(View.GONE);
					}
				});

				ImageView imgSalvaPL = (ImageView) findViewById(R.id.imgAggiungePlayList);
				imgSalvaPL.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SuonAudio s = new SuonAudio();
						s.SuonaAudio(1, soundPool);

						if (NomeListaScelta.equals("")) {
							String Messaggio;
							if (MainActivity.Lingua.equals("INGLESE")) {
								Messaggio = "Please select a list";
							} else {
								Messaggio = "Prima selezionare una lista";
							}
							VisualizzaPOPUP(context,Messaggio,false,0);
						} else {
							AggiungeCanzoneAllaPlayList(NomeListaScelta);
							layAggPlayList.setVisibility(View.GONE);
						}
					}
				});
			}
		}); 

		// Always stops first, then starts the current song through g.
		imgPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				g.FermaMusica();
				g.SuonaMusica(context);
			}
		}); 
		
		imgStop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				g.FermaMusica();
			}
		}); 
		
		// Leaving a song with Next or Prev counts as a skip for that song, recorded before the
		// index moves.
		imgAvanti.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				
				String Nome = ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);
				DBLocalePlayer dbl2 = new DBLocalePlayer();
				dbl2.IncrementaContatoreSkip(context, Nome);
				g.Avanti(context);
			}
		}); 

		imgIndietro.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				
				String Nome = ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);
				DBLocalePlayer dbl2 = new DBLocalePlayer();
				dbl2.IncrementaContatoreSkip(context, Nome);
				g.Indietro(context);
			}
		}); 

		// The activity only moves to the background, so it stays alive and is not finished.
		imgNascondi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				Iconizzato = true;
				PlayerOne.this.moveTaskToBack(true);
			}
		}); 

		imgApriRicercaArtista.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				LinearLayout la = (LinearLayout) findViewById(R.id.layArtistaTesto);
				if (la.getVisibility()==View.VISIBLE) {
					la.setVisibility(View.GONE);
					imgApriRicercaArtista.setImageResource(R.drawable.avanti);
				} else {
					la.setVisibility(View.VISIBLE);				
					imgApriRicercaArtista.setImageResource(R.drawable.indietro);
				}
			}
		});
		
		// Showing or hiding the list also restarts the 5 second auto-close count, so the bar stays
		// open after the tap.
		imgLista.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (MostrataLista) {
					ListaCanzoni.setVisibility(View.GONE);
					MostrataLista = false;
				} else {
					ListaCanzoni.setVisibility(View.VISIBLE);
					MostrataLista = true;
				}
				TempoBarraAperta = 5;
				SalvaImpostazioniPlayer();
			}
		}); 

		// Deletion happens only through the confirm dialog, as operation 1 in VisualizzaPOPUP.
		imgEliminaCanzone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (MainActivity.Lingua.equals("INGLESE")) {
					VisualizzaPOPUP(context,"Do you want delete the selected song?",true,1);
				} else {
					VisualizzaPOPUP(context,"Si vuole eliminare la canzone selezionata?",true,1);
				}
			}
		}); 

		imgRinominaCanzone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				RinominaCanzone();
			}
		}); 
		
		imgPlaylist.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				Intent Playlist = new Intent(PlayerOne.this,Playlist.class);
				startActivity(Playlist);
				PlayerOne.this.finish();
			}
		});

		imgAnalizzatore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				
				if (VisualizzaAnalizzatore==false) {
					VisualizzaAnalizzatore = true;
				} else {
					VisualizzaAnalizzatore = false;
				}
				AccendiSpegniAnalizzatore();
				
				TempoBarraAperta = 5;
				// The analyser flag is kept by the player store.
				SalvaImpostazioniPlayer();
			}
		});
		
		imgCondividi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				CondividiCanzone();
			}
		});
		
		chkScaricaArtista.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				
				LinearLayout l = (LinearLayout) findViewById(R.id.layArtista);
				if (chkScaricaArtista.isChecked()) {
					ScaricaArtista = true;
					l.setVisibility(View.VISIBLE);
				} else {
					ScaricaArtista = false;
					l.setVisibility(View.GONE);
				}
				
				SalvaImpostazioniPlayer();
			}
		});
		
		chkSplash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (chkSplash.isChecked()) {
					MainActivity.VisuaSplash = "S";
				} else {
					MainActivity.VisuaSplash = "N";
				}
				SalvaImpostazioni();
			}
		});

		chkCuffie.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (chkCuffie.isChecked()) {
					MainActivity.Cuffie = "S";
				} else {
					MainActivity.Cuffie = "N";
				}
				SalvaImpostazioni();
			}
		});

		chkRandom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (chkRandom.isChecked()) {
					Random = "S";
				} else {
					Random = "N";
				}
				SalvaImpostazioniPlayer();
			}
		});
	
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			chkEqAttivo.setOnClickListener(new OnClickListener() {
				@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
				public void onClick(View v) {
					SuonAudio s = new SuonAudio();
					s.SuonaAudio(1, soundPool);

					if (chkEqAttivo.isChecked()) {
						EqualizzatoreAttivo = "S";
						lPresets.setVisibility(View.VISIBLE);
						// mEqualizer is null after a stop; SuonaMusica then applies the stored
						// choice when the next song starts.
						if (mEqualizer!=null)
							mEqualizer.setEnabled(true);
					} else {
						if (mEqualizer!=null)
							mEqualizer.setEnabled(false);
						EqualizzatoreAttivo = "N";
						lPresets.setVisibility(View.GONE);
					}
					SalvaImpostazioniPlayer();
				}
			});
		} else {
			chkEqAttivo.setEnabled(false);
			chkEqAttivo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}			
			});
		}
		
		chkAvvioDiretto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (chkAvvioDiretto.isChecked()) {
					AvvioDiretto = "S";
				} else {
					AvvioDiretto = "N";
				}
				SalvaImpostazioniPlayer();
			}
		});

		chkChiudeBarra.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (chkChiudeBarra.isChecked()) {
					ChiudiBarra = true;
				} else {
					ChiudiBarra = false;
				}
				SalvaImpostazioniPlayer();
			}
		});
		
		// The new choice is applied at once through g, then saved.
		chkBassBoost.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (chkBassBoost.isChecked()) {
					BassBoost = "S";
				} else {
					BassBoost = "N";
				}
				g.setUpBassBostandUI();
				SalvaImpostazioniPlayer();
			}
		});
		
		// The state comes from the field, not from the box; the box is then set to match, so that
		// the two cannot drift apart.
		chkChiacchiera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (Chiacchiera) {
					Chiacchiera = false;
				} else {
					Chiacchiera = true;
				}
				chkChiacchiera.setChecked(Chiacchiera);
				
				SalvaImpostazioniPlayer();
			}
		});
		
		// Repeat 1 and Repeat All are never both on after either handler runs. For example, with
		// Repeat 1 off and Repeat All on, a tap here turns Repeat 1 on and Repeat All off.
		chkRipeti1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (Ripeti1) {
					Ripeti1 = false;
				} else {
					Ripeti1 = true;
				}
				chkRipeti1.setChecked(Ripeti1);
				if (RipetiTutti) {
					RipetiTutti = false;
					chkRipetiTutti.setChecked(false);
				}
				SalvaImpostazioniPlayer();
			}
		});
		
		chkRipetiTutti.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				if (RipetiTutti) {
					RipetiTutti = false;
				} else {
					RipetiTutti = true;
				}
				chkRipetiTutti.setChecked(RipetiTutti);
				if (Ripeti1) {
					Ripeti1 = false;
					chkRipeti1.setChecked(Ripeti1);
				}
				SalvaImpostazioniPlayer();
			}
		});
	}
	
	/**
	 * The list name is cut at its first dot, "" becomes "Untitled", and ".lst" is added; for
	 * example, "Rock.old" gives "Rock.lst" under Percorso/PlayLists. A line that equals the song's
	 * full path means it is already listed. A missing file raises an IOException that is ignored,
	 * so the song is appended, which creates the file.
	 */
	private void AggiungeCanzoneAllaPlayList(String NomeFiletto) {
		if ((NomeFiletto.indexOf(".")) > -1) {
			NomeFiletto = NomeFiletto.substring(0,NomeFiletto.indexOf("."));
		}
		if (NomeFiletto.equals("")) {
			NomeFiletto = "Untitled";
		}
		NomeFiletto = NomeFiletto + ".lst";
		
		String Canzone = ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);

		Boolean Ok = true;
	   
		File f = new File(MainActivity.Percorso + "/PlayLists/", NomeFiletto);
		BufferedReader br = null;
		 try {
			  String sCurrentLine;
			  br = new BufferedReader(new FileReader(f));

			  while ((sCurrentLine = br.readLine()) != null) {
				  if (sCurrentLine.equals(Canzone)) {
					  Ok = false;
					  break;
				  }
			  }
			  br.close();

		  } catch (IOException e) {
		  }
		 
		 if (Ok==false) {
				String Messaggio;
				if (MainActivity.Lingua.equals("INGLESE")) {
					Messaggio = "Song already in list";
				} else {
					Messaggio = "Canzone già in lista";
				}
				VisualizzaPOPUP(context,Messaggio,false,0);
		 } else {  
		  File gpxfile = new File( MainActivity.Percorso + "/PlayLists", NomeFiletto);
		  String Messaggio;
		  try {
			  FileWriter writer = new FileWriter(gpxfile,true);
		 
			  writer.append(Canzone + "\n");
			  writer.flush();
			  writer.close();
				
			  if (MainActivity.Lingua.equals("INGLESE")) {
					Messaggio = "Playlist updated";
			  } else {
					Messaggio = "Playlist aggiornata";
			  }
			  VisualizzaPOPUP(context,Messaggio,false,0);
			 } catch(Exception e) {
					e.printStackTrace();
					if (MainActivity.Lingua.equals("INGLESE")) {
						Messaggio = "Error: Playlist not updated\n" + e.getMessage();
					} else {
						Messaggio = "Errore: Playlist non aggiornata\n" + e.getMessage();
					}
					VisualizzaPOPUP(context,Messaggio,false,0);
			}
		 }
	}
	
	/**
	 * Makes sure the playlist folder exists, then lists every file whose path contains ".LST" in
	 * any case. Names are cut at their first dot and sorted by OrdinaListaFiles. The first entry
	 * is "", so nothing is chosen until the user picks a list, and picking it again clears the
	 * choice.
	 */
	private void CaricaSpinnerPlayList() {
	   	String Perco = MainActivity.Percorso + "/PlayLists";
    	GestioneFilesCartelle gfc = new GestioneFilesCartelle();
    	gfc.CreaCartelleApplicazione(Perco);
            	
    	List<String> Cart = new ArrayList<String>();
		File root = new File(Perco);
		File[] files = root.listFiles();
		Cart.add("");
		if (files != null) {
			String NomeFile;
			for (File file : files) {
				if (!file.isDirectory()) {
					NomeFile = file.getPath().toString();
					if (NomeFile.toUpperCase().indexOf(".LST") > -1) {
	        		    NomeFile=gfc.PrendeNomeFile(NomeFile);
	        		    if ((NomeFile.indexOf(".")) > -1) {
	        		    	NomeFile=NomeFile.substring(0,NomeFile.indexOf("."));
	        		    }
						Cart.add(NomeFile);
					}
				}
			}
		}
	    		       	        	
    	List<String> CartOrdinata = gfc.OrdinaListaFiles(Cart);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_text, CartOrdinata);
		final Spinner spinner = (Spinner) findViewById(R.id.spnListe);
		spinner.setAdapter(adapter);
		spinner.setPrompt("");
		spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				String selected = "";
				try {
					selected = adapter.getItemAtPosition(pos).toString().trim();
				} catch (Exception e) {
					
				};
				if (!selected.equals("")) {
					NomeListaScelta=selected;
				} else {
					NomeListaScelta="";
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Offers the current song file to other apps as audio/mpeg through a file URI.
	 */
	private void CondividiCanzone() {
		String NomeFile = ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);
	    File sourceFile = new File(NomeFile);

	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_SEND);
	    intent.setType("audio/mpeg");
	    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( sourceFile ));
	    startActivity(intent);

	}
	
	private void SalvaImpostazioni() {
		DBLocale dbl = new DBLocale();
		dbl.ScriveOpzioni(context);
	}
	
	private void SalvaImpostazioniPlayer() {
		DBLocalePlayer dbl = new DBLocalePlayer();
		dbl.ScriveOpzioni(context);
	}
	
	/**
	 * A missing flag counts as off; the spectrum view is shown only when the flag is true.
	 */
	private void AccendiSpegniAnalizzatore() {
		if (VisualizzaAnalizzatore==null) {
			VisualizzaAnalizzatore = false;
		}
		if (VisualizzaAnalizzatore) {
			layEqualizz.setVisibility(View.VISIBLE);
		} else {
			layEqualizz.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks for a new file name, prefilled with the current one. On Ok it first makes sure the tags
	 * are cached, then moves the tag row, the favourites in both stores and the player list entry
	 * to the new path. It then updates the in-memory list and the rows, renames the song file, and
	 * finally renames its .smp side file.
	 */
	private void RinominaCanzone() {
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		int Quale = MainActivity.QualeCanzoneStaSUonandoIlLettore;
		final String Cartelletta = gfc.PrendeNomeCartella(ListaMP3.get(Quale));
		final String Filetto = gfc.PrendeNomeFile(ListaMP3.get(Quale));
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		if (MainActivity.Lingua.equals("INGLESE")) {
			alert.setTitle("MP3 Organizer");
		} else {
			alert.setTitle("Sistema MP3");
		}
		if (MainActivity.Lingua.equals("INGLESE")) {
			alert.setMessage("Please insert the new name of the song");
		} else {
			alert.setMessage("Immettere il nuovo nome del brano");
		}
		input.setText(Filetto);
		alert.setView(input);
	
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			SuonAudio s = new SuonAudio();
			s.SuonaAudio(1, soundPool);

		  String NuovoNome = input.getText().toString();
		  GestioneMP3 gm = new GestioneMP3();

		  DatiMP3 d1;
		  DBLocale dbl = new DBLocale();
		  d1 = new DatiMP3();
		  d1 = dbl.LeggeTAG(context, Cartelletta + "/" + Filetto);
		  if (d1.Album.equals("ERRORE")) {
				LeggeTAG l = new LeggeTAG();
				d1 = l.ControllaSeEsisteSMP(Cartelletta + "/" + Filetto);
				if (d1.Album.equals("ERRORE")) {
					  d1 = gm.LeggeTagMetodo2(Cartelletta + "/" + Filetto);
					  String dis = d1.DurataInSeconds + "";
					  dbl.ScriveTAG(context, Cartelletta + "/" + Filetto, d1.Album, d1.Autore, d1.NumeroTraccia, d1.Data, d1.Durata, d1.Titolo, d1.Compositore, dis, d1.Anno, d1.NumeroDisco);
				} else {
					  String dis = d1.DurataInSeconds + "";
					  dbl.ScriveTAG(context, Cartelletta + "/" + Filetto, d1.Album, d1.Autore, d1.NumeroTraccia, d1.Data, d1.Durata, d1.Titolo, d1.Compositore, dis, d1.Anno, d1.NumeroDisco);					
				}
		  }
		  String dis = d1.DurataInSeconds + "";
		  DBLocalePlayer dbl2 = new DBLocalePlayer();
		  dbl.AggiornaTAG(context, Cartelletta + "/" + Filetto, d1.Album, d1.Autore, d1.NumeroTraccia, d1.Data, d1.Durata, 
				  d1.Titolo, d1.Compositore, dis, d1.Anno, d1.NumeroDisco, Cartelletta + "/" + NuovoNome);
		  dbl2.AggiornaPreferito(context, Cartelletta + "/" + Filetto, Cartelletta + "/" + NuovoNome);
		  dbl.AggiornaPreferiti(context, Cartelletta + "/" + Filetto, Cartelletta + "/" + NuovoNome);
		  dbl2.AggiornaCanzoneListaMP3(context, Cartelletta + "/" + Filetto, Cartelletta + "/" + NuovoNome);
		  ListaMP3.set(Quale, Cartelletta + "/" + NuovoNome);
		  RiempieListaCanzoni(context);
		  gfc.RinominaFile(Cartelletta, Filetto, NuovoNome);
		  
		  String PercO=Cartelletta;
		  String NFileO=gfc.PrendeNomeFile(Filetto);
		  // The new side file name replaces the last extension with ".smp"; for example, "new.mp3"
		  // gives "new.smp", and a name with no dot after index 0 stays unchanged.
		  String NFileN=NuovoNome.lastIndexOf(".")>0 ? NuovoNome.substring(0,NuovoNome.lastIndexOf("."))+".smp" : NuovoNome;
		  String NomeSenzaEstensione="";
		  // Looks for the last dot, scanning from the end, and keeps the part before it with
		  // ".smp" added. For example, "song.mp3" becomes "song.smp". The loop stops before index
		  // 0, so a dot in the first position is not taken as an extension. A name with no dot is
		  // left as it is. The side file follows the song to its new name, unless that name has no
		  // dot, which would give the side file the song's own name.
		  for (int i=NFileO.length()-1;i>0;i--) {
			  if (NFileO.substring(i,i+1).equals(".")) {
				  NomeSenzaEstensione=NFileO.substring(0,i);
				  NFileO=NomeSenzaEstensione+".smp";
				  break;
			  }
		  }
		  if (gfc.EsisteFile(NFileO,PercO) && !NFileN.equals(NuovoNome)) {
				  gfc.RinominaFile(PercO, NFileO, NFileN);
		  }
		  
		  }
		});
	
		alert.setNegativeButton("Cancel",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,
		int whichButton) {
			SuonAudio s = new SuonAudio();
			s.SuonaAudio(1, soundPool);

			// Canceled.
		  }
		});
		alert.show();	
	}	
	
	/**
	 * -1 reads the stored rating; any other value is saved as the new rating. The first Quanto
	 * stars are filled and the rest are empty; for example, 3 gives three filled and two empty,
	 * and 0 gives five empty. An index that does not resolve leaves all five empty. The context
	 * falls back to MainActivity.context when this screen has none.
	 */
	public void MettePreferito(int Quanto) {
		int[] pre=new int[5];
		Context cont = context;
		if (cont==null) {
			cont=MainActivity.context;
		}
		DBLocale dbl=new DBLocale();
		String NomeFile = "";
		Boolean Errore = false;
		try {
			   NomeFile=ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);
		} catch (Exception e) {
			   Errore = true;
		}
		if (!Errore) {
			if (Quanto==-1) {
				 Quanto=dbl.RitornaPreferito(cont, NomeFile);
			} else {
			    dbl.SalvaPreferito(cont, NomeFile,Quanto);
			}
			for (int i=0;i<Quanto;i++) {
				pre[i]=R.drawable.preferito;
			}
			for (int i=Quanto;i<5;i++) {
				pre[i]=R.drawable.preferito_vuoto;
			}
		} else {
			for (int i=0;i<5;i++) {
				pre[i]=R.drawable.preferito_vuoto;
			}
		}
		imgpreferito1.setImageResource(pre[0]);
		imgpreferito2.setImageResource(pre[1]);
		imgpreferito3.setImageResource(pre[2]);
		imgpreferito4.setImageResource(pre[3]);
		imgpreferito5.setImageResource(pre[4]);
	}
	
	/**
	 * A non-empty result from LeggeMigliore marks the song as a favourite, which sets the static
	 * CanzonePreferita as well as the return value.
	 */
	private Boolean ControllaSePreferito(Context context, String NomeFile) {
		Boolean Ritorno = false;
		DBLocalePlayer dbl = new DBLocalePlayer();
		if (!(dbl.LeggeMigliore(context, NomeFile).equals(""))) {
			Ritorno = true;
			CanzonePreferita = true;
		} else {
			CanzonePreferita = false;
		}
		return Ritorno;
	}
	
	/**
	 * Repeats until no doubled apostrophe is left; for example, "''''" becomes "''" on the first
	 * pass and "'" on the second.
	 */
	private String ToglieTuttiGliApici(String Cosa) {
		String Ritorno = Cosa;
		
		while (Ritorno.indexOf("''")>-1) {
			Ritorno = Ritorno.replace("''", "'");
		}
		
		return Ritorno;
	}
	
	/**
	 * Converts milliseconds to mm:ss, padding each part to two digits, and minutes are not capped
	 * at 59. For example, 3725000 ms is 3725 s, which gives 62 minutes and 5 seconds, shown as
	 * "62:05". Anything under 1000 ms gives "00:00".
	 */
	private String ScriveTempo(int Durata) {
		int Secondi,Minuti;
		if (Durata!=0) {
			Secondi=Durata/1000;
		} else {
			Secondi=0;
		}
		Minuti=0;
		while (Secondi>=60) {
			Minuti++;
			Secondi-=60;
		}
		String sMinuti=Integer.toString(Minuti);
		if (sMinuti.length()==1) {
			sMinuti="0"+sMinuti;
		}
		String sSecondi=Integer.toString(Secondi);
		if (sSecondi.length()==1) {
			sSecondi="0"+sSecondi;
		}
		String Ritorno=sMinuti+":"+sSecondi;
		return Ritorno;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
	private void AttivaEqualizzatore() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			if (mediaPlayer!=null) {
				Spinner spinner = (Spinner) findViewById(R.id.Spinner1);
				
				// Priority 0 on the player's audio session; the effect follows that MediaPlayer
				// only, so a new MediaPlayer needs its own equalizer.
				mEqualizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
				
				short numPresets = mEqualizer.getNumberOfPresets();
				// Two slots more than the device presets, with the placeholder row in slot 0.
				Preset = new String[numPresets+2];
				Preset[0]="------------";
				for (short i=0;i<=numPresets;i++) {
					Preset[i+1]=mEqualizer.getPresetName(i);
				}
				
				short numVoci = (short) (numPresets+1);
				QuantiPresets = numPresets;
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, Preset);
				spinner.setAdapter(adapter);
				spinner.setPrompt(Preset[PresetEqualizzatore]);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
						SuonAudio s = new SuonAudio();
						s.SuonaAudio(1, soundPool);

						String selected = (String) adapter.getItemAtPosition(pos);
						// The placeholder at position 0 is never applied. Position pos is the device
						// preset pos-1. After a stop there is no equalizer: SuonaMusica applies the
						// stored choice at the next start.
						if ((id>0) && (pos>0)) {
							if (pos!=PresetEqualizzatore) {
								txtQualePreset.setText("Preset: " + Preset[pos]);
								PresetEqualizzatore = pos;
								SalvaImpostazioniPlayer();
								if (mEqualizer!=null) {
									try {
										mEqualizer.usePreset((short) (PresetEqualizzatore-1));
									} catch (Exception e) {
										PresetEqualizzatore = 0;
										SalvaImpostazioniPlayer();
										mEqualizer.usePreset((short) PresetEqualizzatore);
									}
								}
							}
						}
					}
				   public void onNothingSelected(AdapterView<?> parent) {
				   }
				});
			}
		} else {
			// On systems older than API 9 the preset spinner is left disabled.
			Spinner spinner = (Spinner) findViewById(R.id.Spinner1);
			spinner.setEnabled(false);
		}
	}
	
	/**
	 * Polls every 500 ms. While the song plays, it moves the bar and the elapsed time. When
	 * playback has stopped, it counts one full play for the current song, resets the player and
	 * moves on with g.Avanti. That branch does not post itself again, so polling goes on only if
	 * another call to this method starts it.
	 */
	public void FaiPartireTimer() {
		handler = new Handler();
		r = new Runnable() {
	    	public void run() { 
	    		if (mediaPlayer.isPlaying()) {
			    	   DoveSto=mediaPlayer.getCurrentPosition();
			    	   Barra.setProgress(DoveSto);
			    	   tInizio.setText(ScriveTempo(DoveSto));
			    	   handler.postDelayed(r, 500); 
	    		} else {
	    			// Song finished: count it and move to the next one
	    			DBLocalePlayer dbl = new DBLocalePlayer();
	    			int Quale = MainActivity.QualeCanzoneStaSUonandoIlLettore;	
	    			dbl.IncrementaContatore(context, ListaMP3.get(Quale));
	    			
	    			mediaPlayer.reset();
	    			g.Avanti(context);
	    		}
			}
		};
		handler.postDelayed(r, 500);
	}

	/**
	 * With a source folder set, the list is emptied and a rescan runs with the progress views;
	 * with none, the screen goes to start mode, where every button is hidden.
	 */
	private void RileggeDatiMP3(Context context) {
		if (!MainActivity.Origine.equals("")) {
			ListaMP3=new ArrayList<String>();
			GestioneFilesCartelle m = new GestioneFilesCartelle();
			m.LeggeMP3(context, MainActivity.Origine, tElaboraz, lElaborazione, tRilevati, tScanTag, true);
		} else {
			ImpostaTastiSchermata(ModalitaAvvio);
		}
	}

	/**
	 * Shows a message with an OK button. When Tasti is true a Cancel button is added, and OK also
	 * runs the operation chosen by QualeOperazione; 1 deletes the current song.
	 */
	private void VisualizzaPOPUP(Context context, String Messaggio, Boolean Tasti, final int QualeOperazione) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (MainActivity.Lingua.equals("INGLESE")) {
        	builder.setTitle("MP3 Organizer");
        } else {
            builder.setTitle("Sistema MP3");
        }
        builder.setMessage(Messaggio);
        
        builder.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int id) {
		       SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

	    	   dialog.cancel();
	    	   if (Tasti) {
		    	   switch (QualeOperazione) {
		    	   // StaSuonando is saved before the stop and written back after it, so that
		    	   // Avanti sees whether a song was playing.
		    	   case 1: Boolean StaS=StaSuonando;
			    	   int Quale=MainActivity.QualeCanzoneStaSUonandoIlLettore;
			    	   String Filetto=ListaMP3.get(Quale);
			    	   GestioneMusica g = new GestioneMusica();
			    	   g.FermaMusica();
			    	   StaSuonando=StaS;
			    	   GestioneFilesCartelle gfc = new GestioneFilesCartelle();
			    	   // Deletes the file, then every record for that path in both stores: tags,
			    	   // favourites, list entries, duplicate and invalid markers, best mark, and
			    	   // play and skip counters.
			    	   gfc.EliminaFile(Filetto);
			    	   String Cartella=gfc.PrendeNomeCartella(ListaMP3.get(Quale));
			    	   DBLocale dbl = new DBLocale();
			    	   DBLocalePlayer dblp = new DBLocalePlayer();
			    	   dbl.EliminaDatiTag(context, Filetto);
			    	   dbl.EliminaDatiPreferiti(context,Filetto);
			    	   dbl.EliminaListaMP3(context, Filetto);
			    	   dbl.EliminaUgualiPerEliminazione(context,Filetto);
			    	   dbl.EliminaInvalidiPerEliminazione(context,Filetto);
			    	   dblp.EliminaMigliore(context, Filetto);
			    	   dblp.EliminaDaListaMP3(context, Filetto);
			    	   dblp.EliminaContatore(context, Filetto);
			    	   dblp.EliminaContatoreSkip(context, Filetto);
						
			    	   String PercO=gfc.PrendeNomeCartella(Filetto);
			    	   String NFileO=gfc.PrendeNomeFile(Filetto);
			    	   String NomeSenzaEstensione="";
			    	   for (int i=NFileO.length()-1;i>0;i--) {
			    		   if (NFileO.substring(i,i+1).equals(".")) {
			    			   NomeSenzaEstensione=NFileO.substring(0,i);
			    			   NFileO=NomeSenzaEstensione+".smp";
			    			   break;
			    		   }
			    	   }
			    	   // The .smp side file, named as in RinominaCanzone, is deleted too, and then
			    	   // any folder the deletion left empty.
			    	   if (gfc.EsisteFile(NFileO,PercO)) {
			    			   gfc.EliminaFile(PercO+"/"+NFileO);
			    	   }

						gfc.EliminaCartelleVuote(context, Cartella);
						// Out of the list and rows; Avanti goes on from the song before it. Repeat 1
						// keeps the index, which then points at the song that followed, if any.
						ListaMP3.remove(Quale);
						RiempieListaCanzoni(context);
						if (!Ripeti1 || Quale == ListaMP3.size())
							MainActivity.QualeCanzoneStaSUonandoIlLettore--;
						g.Avanti(context);
			    	   break;
		    	   }
	    	   }
	       }
        });

        if (Tasti) {
	        if (MainActivity.Lingua.equals("INGLESE")) {
	            builder.setNegativeButton("Cancel",
	   	        	new DialogInterface.OnClickListener() {
	            	    public void onClick(DialogInterface dialog, int id) {
	            	    	SuonAudio s = new SuonAudio();
	            			s.SuonaAudio(1, soundPool);

	                    dialog.cancel();
	            	    }
	            	});
        	} else {
	            builder.setNegativeButton("Annulla",
	   	        	new DialogInterface.OnClickListener() {
	            	    public void onClick(DialogInterface dialog, int id) {
	            	    	SuonAudio s = new SuonAudio();
	            			s.SuonaAudio(1, soundPool);

	                    dialog.cancel();
	            	    }
	            	});
        	}
        }
        
        builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Ritorna;
		// Back does not close the screen: super is not called, the task goes to the background and
		// playback keeps running.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			SuonAudio s = new SuonAudio();
			s.SuonaAudio(1, soundPool);
			
			Iconizzato = true;
			moveTaskToBack(true);
			Ritorna=false;
		} else {
			Ritorna=super.onKeyDown(keyCode, event);
		}
		return Ritorna;
	}
	
	@Override
	  public void adClicked() {
	  }

	  @Override
	  public void adClosed(Ad arg0, boolean arg1) {
	  }

	  @Override
	  public void adLoadSucceeded(Ad arg0) {
	  }

	  @Override
	  public void adShown(Ad arg0, boolean arg1) {
	  }

	  @Override
	  public void noAdFound() {
	  }

	  /**
	   * Removes the ad banner, if any.
	   */
	  private void removeBanner() {
	    if (mAdView != null) {
	      layout.removeView(mAdView);
	      mAdView = null;
	    }
	  }
	  
	  /**
	   * Asks the interstitial manager for an ad; the manager is created in onCreate.
	   */
	  public void onClickShowVideoInterstitial(View v) {
		    mManager.requestAd();
		  }
	  
	  @Override
	  public void onDestroy() {
		try {
	  	  	if (speech!=null){
	  	  	  speech.stop();
	    	  speech.shutdown();
	    	}
		} catch (Exception e) {}
		// Unregisters the receivers that onCreate registered; one no longer registered throws.
		try {
			unregisterReceiver(myReceiver);
		} catch (Exception e) {}
		try {
			unregisterReceiver(myReceiverGTC);
		} catch (Exception e) {}

		super.onDestroy();
	  }

	  /**
	   * Any status other than SUCCESS turns speaking off for the rest of the session.
	   */
	  public void onInit(int status) {
		PuoParlare = true;
		if (status != TextToSpeech.SUCCESS){
			try {
				PuoParlare = false;
			} catch (Exception e) {}
		}
	}
	
	/**
	 * QUEUE_FLUSH drops any phrase still queued, so a quick song change speaks only the newest
	 * title.
	 */
	public void speak(String Cosa) {
		if (PuoParlare) {
			try {
			  speech.speak(Cosa, TextToSpeech.QUEUE_FLUSH, null);
			} catch (Exception e) {}
		}
	}

}
