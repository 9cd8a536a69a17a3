/*
 * Lists the MP3 paths from MainActivity.ListaMP3 and lets the user view, edit, save, rename,
 * delete and preview the tags of one song at a time. Tapping a row calls ScriveDatiTag, which
 * looks for tags in DBLocale first, then in a .smp side file, then in the file itself, and caches
 * whatever it finds back into DBLocale. SalvaTag writes the edited tags into the file and, when
 * MainActivity.Smista is "S", moves the file and updates the shared list, the database and the
 * visible row. One MediaPlayer is shared by preview playback and length probing, so the delete,
 * rename, search, select, save, stop and exit handlers stop and reset it and call FermaTimer
 * before doing anything else. Rename and delete keep MainActivity.ListaMP3, the database rows and
 * the .smp side file in step with the file on disk, then rebuild the list through RiempieLista.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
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
 * Implements AdListener only to receive banner and interstitial events, and every one of its five
 * callbacks is empty.
 */
public class ModificaTag extends Activity implements AdListener
{
	/**
	 * The ad manager serves the interstitial requested in onClickShowVideoInterstitial, while the
	 * banner view is placed in the adMobFox layout.
	 */
	private AdManager mManager;
	private AdView mAdView;
	private RelativeLayout layout;
	/**
	 * Holds the button click sound; soundPoolMap key 1 maps to its load id, and the click handlers
	 * pass key 1 and the pool to SuonAudio.
	 */
	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;
	/**
	 * A sorted and optionally filtered copy of MainActivity.ListaMP3, built by CaricaLista; the
	 * ListView positions passed to ScriveDatiTag and kept in MP3Selezionato index into it.
	 */
	List<String> AppoLista;
	String StringaDiRicerca = "";
	/**
	 * Shared by preview playback in SuonaMP3 and length probing in PrendeTempoCanzone, so it has
	 * to be stopped and reset to idle before either of them sets a new data source.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Parallel arrays of downloaded search results filled by ScannaDownloadTags from index 1; slot
	 * 0 is never written, and QualeTagDown picks the slot on screen.
	 */
	String[] sArtista;
	String[] sLunghezza;
	String[] sTraccia;
	String[] sTitolo;
	String[] sAlbum;
	/**
	 * Position in AppoLista of the song open in the editor; SalvaTag uses it to find which shared
	 * list entry to replace after a move.
	 */
	int MP3Selezionato;
	Context context;
	/**
	 * 1-based index of the downloaded result on screen, which the back and forward buttons keep
	 * between 1 and QuantiTagHaTrovato.
	 */
	int QualeTagDown;
	int QuantiTagHaTrovato;
	/**
	 * Count of .mp3 entries before the tag filter is applied. CaricaLista only increments it, so
	 * RiempieLista zeroes it first.
	 */
	int QuantiMP3Totali;
	/**
	 * Handler and runnable of the progress poll; FermaTimer sets both to null once the poll stops.
	 */
	Handler handler;
	Runnable r;
	/**
	 * Last known playback position in milliseconds, shared by the poll and the seek listener.
	 */
	int DoveSto;
	/**
	 * The progress bar runs 0..100 while no song plays and 0..duration in milliseconds once
	 * SuonaMP3 starts one.
	 */
	SeekBar Barra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mod_tag);	
		
		Barra = (SeekBar) findViewById(R.id.seekBar1);
		
		// Allows up to four simultaneous streams on the music stream, and the click sound is
		// loaded once here for every handler below.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));
			
		// On a new instance mAdView is still null, so the banner is only removed if one already
		// exists.
		if (mAdView != null) 
		{
		    removeBanner();
		}
		layout = (RelativeLayout) findViewById(R.id.adMobFox);		
		// The banner and the interstitial share MainActivity.BannerID and report to this
		// activity's empty listener methods.
		mManager = new AdManager(this, "http://my.mobfox.com/vrequest.php", MainActivity.BannerID, true);
		mManager.setListener(this);			
		mAdView = new AdView(this, "http://my.mobfox.com/request.php", MainActivity.BannerID, true, true);
		mAdView.setAdListener(this);
		layout.addView(mAdView);
		
		ImpostaTestoPerLingua();
		
		// The tag editor and the result navigation stay hidden until a song is picked or a
		// download finds results.
		LinearLayout lv = (LinearLayout) findViewById(R.id.layTags);
		lv.setVisibility(View.GONE);
		
		LinearLayout lv2 = (LinearLayout) findViewById(R.id.layAvInd);
		lv2.setVisibility(View.GONE);
		
		// Kept in a field so the anonymous handlers and dialogs can reach the activity as a
		// Context.
		context = this;
		
		mediaPlayer = new MediaPlayer();
		
		EditText et = (EditText) findViewById(R.id.txtRicerca);
		StringaDiRicerca = "";
		et.setText("");

		ImageView imgElimina = (ImageView) findViewById(R.id.imgEliminaMP3);
		// Stops the player and the poll, then asks for confirmation; only OK runs operation 1 of
		// VisualizzaPOPUP, which deletes the file shown in the editor.
		imgElimina.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				FermaTimer();
				String Stringa;
				if (MainActivity.Lingua.equals("INGLESE"))
				{
					Stringa = "Do you want delete the selected mp3?";
				}
				else
				{
					Stringa = "Vuoi eliminare il file selezionato?";
				}				
				VisualizzaPOPUP(context, Stringa, true, 1);
			}
		});
		
		ImageView imgRinomina = (ImageView) findViewById(R.id.imgRinominaMP3);
		// Same stop-and-reset as delete, then RinominaCanzone opens the rename dialog for the file
		// shown in the editor.
		imgRinomina.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				FermaTimer();
				RinominaCanzone();
			}
		});
		
		ImageView imgRicerca = (ImageView) findViewById(R.id.imgRicerca);
		// Clears the search box and shows the PRO-only notice; no search is run.
		imgRicerca.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				FermaTimer();
				EditText et = (EditText) findViewById(R.id.txtRicerca);
				et.setText("");
				
				if (MainActivity.Lingua.equals("INGLESE"))
				{
					VisualizzaPOPUP(context, "Sorry... Search tag functionality it's only for the PRO Version", false, 0);
				}
				else
				{
					VisualizzaPOPUP(context, "La funzionalità di ricerca è solo per la versione PRO", false, 0);
				}	
			}
		});
		
		ListView lvf = (ListView) findViewById(R.id.lstMP3);
		lvf.setClickable(true);
		// Hides the navigation left over from any earlier download, records the row in
		// MP3Selezionato and fills the editor for the AppoLista entry at that position.
		lvf.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);				
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				FermaTimer();
				LinearLayout lv = (LinearLayout) findViewById(R.id.layAvInd);
				lv.setVisibility(View.GONE);
				MP3Selezionato = position;
				ScriveDatiTag(position);								
			}
		});
		
		ImageView imgDownTag = (ImageView) findViewById(R.id.imgDownloadTag);
		// Goes through ImmissioneTesto, which only shows the PRO-only notice.
		imgDownTag.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				ImmissioneTesto(1, "");
			}
		});

		ImageView imgInd = (ImageView) findViewById(R.id.imgIndietroTD);
		// Steps back through the downloaded results and never goes below 1.
		imgInd.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
								
				if (QualeTagDown > 1)
				{
					QualeTagDown--;							
					VisualizzaTagDownload();
				}
			}
		});

		ImageView imgAva = (ImageView) findViewById(R.id.imgAvantiTD);
		// Steps forward and never goes past QuantiTagHaTrovato.
		imgAva.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				
				if (QualeTagDown < QuantiTagHaTrovato)
				{
					QualeTagDown++;
					VisualizzaTagDownload();
				}
			}
		});
		
		ImageView imgUscita = (ImageView) findViewById(R.id.imgUscitaTag);
		// Stops playback and returns to MainActivity; finish() ends this screen.
		imgUscita.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				FermaTimer();

				Intent Indietro = new Intent(ModificaTag.this, MainActivity.class);
				startActivity(Indietro);
				finish();
			}
		});
		
		// Hidden until ScriveDatiTag shows it. A click plays the file named by the path and name
		// labels, then swaps Play for Stop.
		ImageView imgPlay = (ImageView) findViewById(R.id.imgPlayTag);
		imgPlay.setVisibility(View.GONE);
		imgPlay.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				
				TextView tPercorso = (TextView) findViewById(R.id.txtPercorsoTag);
				TextView tNomeMP3 = (TextView) findViewById(R.id.txtNomeMP3Tag);
				
				// The path is the folder label plus "/" plus the name label, for example
				// "/sdcard/Music" and "Song.mp3" give "/sdcard/Music/Song.mp3".
				String NomeFile = tPercorso.getText().toString() + "/" + tNomeMP3.getText().toString();
				
				SuonaMP3(NomeFile);
				
				ImageView imgStop = (ImageView) findViewById(R.id.imgStopTag);
				imgStop.setVisibility(View.VISIBLE);
				
				ImageView imgPlay = (ImageView) findViewById(R.id.imgPlayTag);
				imgPlay.setVisibility(View.GONE);
				
				TextView txtStop = (TextView) findViewById(R.id.textView12);
				txtStop.setVisibility(View.VISIBLE);
				
				TextView txtPlay = (TextView) findViewById(R.id.textView11);
				txtPlay.setVisibility(View.GONE);
			}
		});
		
		ImageView imgStop = (ImageView) findViewById(R.id.imgStopTag);
		imgStop.setVisibility(View.GONE);
		// FermaTimer switches the buttons back to Play after the player is stopped and reset.
		imgStop.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				FermaTimer();
			}
		});
		
		ImageView imgSalva = (ImageView) findViewById(R.id.imgSalvaTag);
		// The player is stopped before SalvaTag, which may write to or move the very file being
		// played.
		imgSalva.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				FermaTimer();

				SalvaTag();
			}
		});
		
		// The checkbox mirrors MainActivity.SoloTAG, where "S" means that only songs missing tags
		// are listed.
		CheckBox cb = (CheckBox) findViewById(R.id.chkSoloTAG);
		if (MainActivity.SoloTAG.equals("S"))
		{
			cb.setChecked(true);
		}
		else
		{
			cb.setChecked(false);
		}
		// When this runs the checkbox has already toggled, so flipping SoloTAG keeps the two in
		// step. The option is saved with ScriveOpzioni and the list is rebuilt, because
		// CaricaLista reads the checkbox.
		cb.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);
				if (MainActivity.SoloTAG.equals("S"))
				{
					MainActivity.SoloTAG = "N";
				}
				else
				{
					MainActivity.SoloTAG = "S";
				}
				DBLocale dbl = new DBLocale();
				dbl.ScriveOpzioni(context);
				RiempieLista();
			}
		});

		// The list is built after the checkbox state is set, because the filter depends on that
		// state.
		RiempieLista();

		// Keeps the soft keyboard hidden when the screen opens, even though the search box is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The poll is removed before the player is released, so no queued run calls isPlaying on a
		// released player.
		FermaTimer();
		mediaPlayer.release();
		soundPool.release();
	}

	/**
	 * Asks for a new file name, prefilled with the current one. On OK, everything keyed by the old
	 * path moves to the same folder under the typed name: the tag row, the favourites, the player
	 * list, the file itself, MainActivity.ListaMP3 and the .smp side file. The typed text replaces
	 * the whole file name, extension included.
	 */
	private void RinominaCanzone()
	{
		final GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		int i = MainActivity.QualeCanzoneStaSUonandoIlLettore;
			TextView tPercorso = (TextView) findViewById(R.id.txtPercorsoTag);
			TextView tNomeMP3 = (TextView) findViewById(R.id.txtNomeMP3Tag);
			// Captured as finals because the OK handler runs later; the labels hold the song that
			// ScriveDatiTag opened.
			final String Cartelletta = tPercorso.getText().toString();
			final String Filetto = tNomeMP3.getText().toString();
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final EditText input = new EditText(this); 					
			if (MainActivity.Lingua.equals("INGLESE"))
			{
				alert.setTitle("MP3 Organizer");
			}
			else
			{
				alert.setTitle("Sistema MP3");						
			}
			if (MainActivity.Lingua.equals("INGLESE"))
			{
				alert.setMessage("Please insert the new name of the song");
			}
			else
			{
				alert.setMessage("Immettere il nuovo nome del brano");						
			}
			input.setText(Filetto);
			alert.setView(input);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					final String NuovoNome = input.getText().toString();
					
					GestioneMP3 gm = new GestioneMP3();
					DBLocale dbl = new DBLocale();
					DatiMP3 d = new DatiMP3();
					d = dbl.LeggeTAG(context, Cartelletta + "/" + Filetto);
					// Makes sure DBLocale has a tag row for the old path before AggiornaTAG
					// receives the new one. The lookup tries the DB first, then the .smp side
					// file, then the file's own tags, and writes what it finds back with
					// ScriveTAG.
					if (d.Album.equals("ERRORE"))
					{
						LeggeTAG l = new LeggeTAG();
						d = l.ControllaSeEsisteSMP(Cartelletta + "/" + Filetto);
						if (d.Album.equals("ERRORE"))
						{
							d = gm.LeggeTagMetodo2(Cartelletta + "/" + Filetto);
							String dis = "" + d.DurataInSeconds;
							dbl.ScriveTAG(context, Cartelletta + "/" + Filetto, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, 
									d.Compositore, dis, d.Anno, d.NumeroDisco);
						}
						else
						{
							String dis = "" + d.DurataInSeconds;
							dbl.ScriveTAG(context, Cartelletta + "/" + Filetto, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, 
									d.Compositore, dis, d.Anno, d.NumeroDisco);
						}
					}
					String dis = "" + d.DurataInSeconds;
					DBLocalePlayer dbl2 = new DBLocalePlayer();
					// The tag row, the favourites in both databases and the stored player list all
					// go from the old path to the new one before the file is renamed on disk.
					dbl.AggiornaTAG(context, Cartelletta + "/" + Filetto, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, 
							d.Compositore, dis, d.Anno, d.NumeroDisco, Cartelletta + "/" + NuovoNome);
					dbl2.AggiornaPreferito(context, Cartelletta + "/" + Filetto, Cartelletta + "/" + NuovoNome);
					dbl.AggiornaPreferiti(context, Cartelletta + "/" + Filetto, Cartelletta + "/" + NuovoNome);
					dbl2.AggiornaCanzoneListaMP3(context, Cartelletta + "/" + Filetto, Cartelletta + "/" + NuovoNome);
					
					gfc.RinominaFile(Cartelletta, Filetto, NuovoNome);
					
					// Replaces the first entry that matches the old path, ignoring case and outer
					// spaces, and then persists the whole list.
					String N = Cartelletta + "/" + Filetto;
					N = N.trim().toUpperCase();
					for (int q = 0; q < MainActivity.ListaMP3.size(); q++)
					{
						if (MainActivity.ListaMP3.get(q).toUpperCase().trim().equals(N))
						{
							MainActivity.ListaMP3.set(q, Cartelletta + "/" + NuovoNome);
							break;
						}
					}															
					dbl.ScriveListaMP3(context, MainActivity.ListaMP3);
					
					// Side file names come from bare file names, for example old "Song.mp3" gives
					// "Song.smp" and new "New.mp3" gives "New.smp".
					String PercO = Cartelletta;
					String NFileO = gfc.PrendeNomeFile(Filetto);
					String NFileN = NuovoNome.lastIndexOf(".") > 0 ? NuovoNome.substring(0, NuovoNome.lastIndexOf(".")) + ".smp" : NuovoNome;
					// Replaces the text after the last dot with ".smp", in the old name and in the
					// new one. A dot at index 0 is never treated as the extension.
					for (int i = NFileO.length() - 1; i > 0; i--)
					{
						if (NFileO.substring(i, i + 1).equals("."))
						{
							NFileO = NFileO.substring(0, i) + ".smp";
							break;
						}
					}
					// With no dot in the new name the side file would take the song's own name, so
					// it is then left as it is.
					if (gfc.EsisteFile(NFileO, PercO) && !NFileN.equals(NuovoNome))
					{
						gfc.RinominaFile(PercO, NFileO, NFileN);
					}
					
					// Rebuilds the list so the row shows the new name.
					RiempieLista();
				}
			});
			// Cancel closes the dialog and leaves both the file and the databases as they were.
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					
				}
			});
			
			alert.show();
	}

	/**
	 * Stops the progress poll and puts back the Play button and its label. If no poll was ever
	 * started, handler is null; the exception that follows is caught, so the button reset below
	 * still runs.
	 */
	private void FermaTimer()
	{
		try
		{
			handler.removeCallbacks(r);
			handler = null;
			r = null;
		}
		catch (Exception e)
		{
			
		}
		
		ImageView imgStop = (ImageView) findViewById(R.id.imgStopTag);
		imgStop.setVisibility(View.GONE);
		
		ImageView imgPlay = (ImageView) findViewById(R.id.imgPlayTag);
		imgPlay.setVisibility(View.VISIBLE);

		TextView txtStop = (TextView) findViewById(R.id.textView12);
		txtStop.setVisibility(View.GONE);
		
		TextView txtPlay = (TextView) findViewById(R.id.textView11);
		txtPlay.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Polls every 500 ms while playing, moving Barra to the current position in milliseconds. Once
	 * playback has ended, it resets mediaPlayer and stops polling.
	 */
	private void FaiPartireTimer(Context context)
	{
		handler=new Handler();
        r = new Runnable() 
        {
        	public void run() 
            {			    
        		if (mediaPlayer != null)
        		{
				    Boolean StaS = mediaPlayer.isPlaying();
				    if (StaS)
				    {
				    	try
				    	{
				    		DoveSto = mediaPlayer.getCurrentPosition();
				    		Barra.setProgress(DoveSto);
				    	}
				    	catch (Exception e)
				    	{
				    		
				    	}
					    // Reschedules through the field r, which still points at this runnable
					    // until FermaTimer clears it.
					    handler.postDelayed(r, 500);
				    }
				    else
				    {
				    	// Reset puts the finished player back in the idle state so the next Play
				    	// can set a source, and FermaTimer then clears handler and r.
				    	mediaPlayer.reset();
				    	FermaTimer();
				    }
        		}
            }
        };
        handler.postDelayed(r, 500);
	}

	/**
	 * Rebuilds AppoLista from MainActivity.ListaMP3. Entries whose upper-cased path contains
	 * ".MP3" anywhere are counted in QuantiMP3Totali. With the checkbox ticked, only those whose
	 * DB album, title or author is empty, "NULL" or "ERRORE" are kept.
	 */
	private void CaricaLista()
	{    
		AppoLista = new ArrayList<String>();
		
		DBLocale dbl = new DBLocale();
		DatiMP3 d = new DatiMP3();

		CheckBox cb = (CheckBox) findViewById(R.id.chkSoloTAG);
		
		for (int i = 0; i < MainActivity.ListaMP3.size(); i++)
		{
			if (MainActivity.ListaMP3.get(i).toUpperCase().indexOf(".MP3") > -1)
			{
				QuantiMP3Totali++;
				
				Boolean Ok = true;
				if (cb.isChecked())
				{
					d = dbl.LeggeTAG(context, MainActivity.ListaMP3.get(i));
					
					String Confr1 = d.Album.trim().toUpperCase();
					String Confr2 = d.Titolo.trim().toUpperCase();
					String Confr3 = d.Autore.trim().toUpperCase();
					
					// A lookup that returns ERRORE, the same marker ScriveDatiTag treats as not
					// found, counts as missing tags, so uncached songs stay in the filtered list.
					if (Confr1.equals("ERRORE") || Confr1.equals("") || Confr1.equals("NULL")) Ok = true;
					else if (Confr2.equals("ERRORE") || Confr2.equals("") || Confr2.equals("NULL")) Ok = true;
					else if (Confr3.equals("ERRORE") || Confr3.equals("") || Confr3.equals("NULL")) Ok = true;
					else Ok = false;
				}
				
				if (Ok)
				{
					AppoLista.add(MainActivity.ListaMP3.get(i));
				}
			}
		}
		// Comparing every pair and swapping when the i-th entry is smaller leaves the list in
		// ascending, case-sensitive String.compareTo order, for example "/m/B.mp3" sorts before
		// "/m/a.mp3". The cost is n squared comparisons.
		for (int i = 0; i < AppoLista.size(); i++)
		{
			for (int k = 0; k < AppoLista.size(); k++)
			{
				if (AppoLista.get(i).compareTo(AppoLista.get(k)) < 0)
				{
					String Appoggio = AppoLista.get(i);
					AppoLista.set(i, AppoLista.get(k));
					AppoLista.set(k, Appoggio);
				}
			}
		}
	}
	
	private void ScannaTagDown(String PrimaParte, String sNomeMP3)
	{
		String Link1 = ""; 
		
		// Builds a MusicBrainz recording search for the quoted song name, narrowed with an artist
		// clause only when PrimaParte is not empty.
		Link1 = "http://musicbrainz.org/ws/2/recording/?query=\"" + sNomeMP3 + "\"";
		if (!PrimaParte.equals(""))
		{
			Link1 = Link1 + " AND artist:\"" + PrimaParte + "\"";
		}

		// ScannaDownloadTags runs right after and parses Ritorno.dat in MainActivity.Percorso into
		// the result arrays.
		new DownloadWEBService(context, Link1, true, "");
		ScannaDownloadTags();
		
		// Results are 1-based, so the first one is shown. The navigation appears only when at
		// least one result was stored; otherwise a not-found notice is shown.
		QualeTagDown = 1;
		if (QuantiTagHaTrovato > 0)
		{
			VisualizzaTagDownload();
			LinearLayout lv2 = (LinearLayout) findViewById(R.id.layAvInd);
			lv2.setVisibility(View.VISIBLE);
		}
		else
		{
			if (MainActivity.Lingua.equals("INGLESE"))
			{
				VisualizzaPOPUP(context, "Sorry, no tag founded for the selected file", false, 0);
			}
			else
			{
				VisualizzaPOPUP(context, "Nessun tag rilevato per il brano selezionato", false, 0);
			}		    	
			LinearLayout lv2 = (LinearLayout) findViewById(R.id.layAvInd);
			lv2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies the result at QualeTagDown into the editor. Date, composer, year and disc are cleared
	 * because the search gives none of them, and the counter shows the position, for example
	 * "2/5".
	 */
	private void VisualizzaTagDownload()
	{
		EditText tTitolo = (EditText) findViewById(R.id.txtTitolo);
		EditText tAlbum = (EditText) findViewById(R.id.txtAlbum);
		EditText tAutore = (EditText) findViewById(R.id.txtAutoreTag);
		EditText tNumeroTraccia = (EditText) findViewById(R.id.txtNumeroTraccia);
		EditText tData = (EditText) findViewById(R.id.txtData);
		EditText tDurata = (EditText) findViewById(R.id.txtDurata);
		EditText tCompositore = (EditText) findViewById(R.id.txtCompositore);
		EditText tAnno = (EditText) findViewById(R.id.txtAnno);
		EditText tNumeroDisco = (EditText) findViewById(R.id.txtNumeroDisco);
		
		tAutore.setText(sArtista[QualeTagDown]);
		tDurata.setText(sLunghezza[QualeTagDown]);
		tNumeroTraccia.setText(sTraccia[QualeTagDown]);
		tTitolo.setText(sTitolo[QualeTagDown]);
		tAlbum.setText(sAlbum[QualeTagDown]);
		tData.setText("");
		tCompositore.setText("");
		tAnno.setText("");
		tNumeroDisco.setText("");
		
		TextView tv = (TextView) findViewById(R.id.txtQualeTAG);
		tv.setText(QualeTagDown + "/" + QuantiTagHaTrovato);
	}
	
	/**
	 * Both parameters are ignored; the method only shows the PRO-only notice in the current
	 * language.
	 */
	private void ImmissioneTesto(int Modalita, String PrimoParametro)
	{
		if (MainActivity.Lingua.equals("INGLESE"))
		{
			VisualizzaPOPUP(context, "Sorry, functionality it's only for the PRO Version", false, 0);
		}
		else
		{
			VisualizzaPOPUP(context, "La funzionalità è solo per la versione PRO", false, 0);
		}
	}

	// Reads the recordings found in the downloaded Ritorno.dat response
	private void ScannaDownloadTags()
	{
		// Each call starts fresh arrays, so results from an earlier download do not carry over.
		File f = new File(MainActivity.Percorso, "Ritorno.dat");
		
		int NumRilevato = 0;
		String Artista = ""; 
		String Lunghezza = ""; 
		String Traccia = "";
		String Titolo = "";
		String Album = "";
		// Forty-one slots, so indices 1 to 40 can hold results. The inner loop breaks once
		// NumRilevato passes 40.
		sArtista = new String[41];
		sLunghezza = new String[41];
		sTraccia = new String[41];
		sTitolo = new String[41];
		sAlbum = new String[41];
		
		Boolean tAlbum = false;
		
		try 
		{
			BufferedReader br = new BufferedReader(new FileReader(f));
			while (true) 
			{
				String line = br.readLine();
				if (line == null)
				{
					break;
				}
				
				// Only lines that contain a closing recording tag are parsed. The inner loop
				// handles several recordings on one line by cutting the line after each closing
				// tag and searching again.
				int pos = line.indexOf("</recording>");
			    while (pos > -1)
			    {
			    	// A new recording id stores the values gathered so far under the previous
			    	// recording's number. Example with three ids: the first only moves NumRilevato
			    	// to 1, the second stores slot 1, the third stores slot 2, and
			    	// QuantiTagHaTrovato ends at 2.
			    	if (line.indexOf("recording id=") > -1)
			    	{
			    		if (NumRilevato > 0)
			    		{
							sArtista[NumRilevato] = Artista.trim();
							sLunghezza[NumRilevato] = Lunghezza.trim();
							sTraccia[NumRilevato] = Traccia.trim();
							sTitolo[NumRilevato] = Titolo.trim();
							sAlbum[NumRilevato] = Album.trim();
			    		}
						tAlbum = false;
						QuantiTagHaTrovato = NumRilevato;
						NumRilevato++;
						if (NumRilevato > 40) break;
			    	}
			    	
					if (tAlbum == false)
					{
						// The first title on the line is taken as the recording title. Cutting the
						// line past it and finding a second title gives the album. The offsets 7,
						// 8 and 11 skip the text of each opening tag.
						if (line.indexOf("<title>") > -1)
						{
							int pos2 = line.indexOf("<title>");
							Titolo = line.substring(pos2 + 7, line.length());
							Titolo = Titolo.substring(0, Titolo.indexOf("</title>"));
							line = line.substring(pos2 + 9, line.length());
							
							if (line.indexOf("<title>") > -1)
							{
								Album = line.substring(line.indexOf("<title>") + 7, line.length());
								Album = Album.substring(0, Album.indexOf("</title>"));
							}
						}
					}
					// Each field keeps its last value until a new one is read, so a recording
					// without one gets the value of the previous recording.
					if (line.indexOf("<length>") > -1)
					{
						Lunghezza = line.substring(line.indexOf("<length>") + 8, line.length());
						Lunghezza = Lunghezza.substring(0, Lunghezza.indexOf("</length>"));
					}
					if (line.indexOf("<sort-name>") > -1)
					{
						Artista = line.substring(line.indexOf("<sort-name>") + 11, line.length());
						Artista = Artista.substring(0, Artista.indexOf("</sort-name>"));
					}
					if (line.indexOf("<number>") > -1)
					{
						Traccia = line.substring(line.indexOf("<number>") + 8, line.length());
						Traccia = Traccia.substring(0, Traccia.indexOf("</number>"));
					}
				    pos = line.indexOf("</recording>");
				    if (pos > -1)
				    {
				    	line = line.substring(pos + 13, line.length());
				    }								
			    }
			}
		}
		catch (IOException e) 
		{}		
	}
	
	private void SalvaTag()
	{
		EditText tDurata = (EditText) findViewById(R.id.txtDurata);
		String Durata = ToglieNull(tDurata.getText().toString());
		// ConverteTempo returns an Integer on every path, so this cast holds. A result of -1 marks
		// an invalid length, for example "3:75", whose seconds are above 59.
		Number NDd = ConverteTempo(Durata);
		int Dd = (Integer) NDd;
		if (Dd < 0)
		{
			if (MainActivity.Lingua.equals("INGLESE"))
			{
				VisualizzaPOPUP(context, "Length not valid", false, 0);		    	
			}
			else
			{
				VisualizzaPOPUP(context, "Durata non valida", false, 0);
			}
		}
		else
		{
			TextView tPercorso = (TextView) findViewById(R.id.txtPercorsoTag);
			TextView tNomeMP3 = (TextView) findViewById(R.id.txtNomeMP3Tag);
			EditText tTitolo = (EditText) findViewById(R.id.txtTitolo);
			EditText tAlbum = (EditText) findViewById(R.id.txtAlbum);
			EditText tAutore = (EditText) findViewById(R.id.txtAutoreTag);
			EditText tNumeroTraccia = (EditText) findViewById(R.id.txtNumeroTraccia);
			EditText tData = (EditText) findViewById(R.id.txtData);
			EditText tCompositore = (EditText) findViewById(R.id.txtCompositore);
			EditText tAnno = (EditText) findViewById(R.id.txtAnno);
			EditText tNumeroDisco = (EditText) findViewById(R.id.txtNumeroDisco);
			
			String Titolo = ToglieNull(tTitolo.getText().toString());
			String Album = ToglieNull(tAlbum.getText().toString());
			String Autore = ToglieNull(tAutore.getText().toString());
			String NumeroTraccia = ToglieNull(tNumeroTraccia.getText().toString());
			String Data = ToglieNull(tData.getText().toString());
			String Compositore = ToglieNull(tCompositore.getText().toString());
			String Anno = ToglieNull(tAnno.getText().toString());
			String Disco = ToglieNull(tNumeroDisco.getText().toString());
			
			// Every text field goes through ImpostaMaiuscole before it is written. The length is
			// stored in milliseconds, for example "3:25" becomes "205000" in both Durata and
			// DurataInSeconds.
			DatiMP3 d = new DatiMP3();
			d.Titolo = ImpostaMaiuscole(Titolo);
			d.Album = ImpostaMaiuscole(Album);
			d.Autore = ImpostaMaiuscole(Autore);
			d.NumeroTraccia = ImpostaMaiuscole(NumeroTraccia);
			d.Data = ImpostaMaiuscole(Data);
			d.Durata = "" + NDd;
			d.DurataInSeconds = NDd;
			d.Compositore = ImpostaMaiuscole(Compositore);
			d.Anno = ImpostaMaiuscole(Anno);
			d.NumeroDisco = ImpostaMaiuscole(Disco);
			
			String NomeFile = tPercorso.getText().toString() + "/" + tNomeMP3.getText().toString();
			
			GestioneMP3 gm = new GestioneMP3();
			// Writes the tags into the file. The return value is kept only on the moving path
			// below.
			int Ritorno = gm.ScriveTag(NomeFile, d);
			
			String NuovoNome = "";
			// With Smista set to "S", the file is moved and renamed from its tags. The new full
			// path is read from MainActivity.NuovoNomePerEditTag, which is cleared before the call
			// and read after it.
			if (MainActivity.Smista.equals("S"))
			{
				MainActivity.NuovoNomePerEditTag = "";
				gm.SpostaRinomina(context, MainActivity.Destinazione, NomeFile, d);
				
				GestioneFilesCartelle gfc = new GestioneFilesCartelle();
				// Folders left empty are removed under both the source and the destination roots.
				gfc.EliminaCartelleVuote(context, MainActivity.Origine);
				gfc.EliminaCartelleVuote(context, MainActivity.Destinazione);

				NuovoNome = MainActivity.NuovoNomePerEditTag;
				// The shared list entry that held the selected AppoLista path gets the new path
				// and the list is saved. Only the on-screen row is then patched through
				// updateView, without rebuilding the list.
				MainActivity.ListaMP3.set(MainActivity.ListaMP3.indexOf(AppoLista.get(MP3Selezionato)), NuovoNome);
				new DBLocale().ScriveListaMP3(context, MainActivity.ListaMP3);
				AppoLista.set(MP3Selezionato, NuovoNome);
				
				updateView(MP3Selezionato, gfc.PrendeNomeCartella(NuovoNome), 
						gfc.PrendeNomeFile(NuovoNome));
			}
			else
			{
				// Without a move, the DB row is updated in place, with the same path as both the
				// old and the new key. Ritorno is forced to 0, so no side file is written.
				Ritorno = 0;
				new DBLocale().AggiornaTAG(context, NomeFile, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, 
						d.Compositore, "" + d.DurataInSeconds, d.Anno, d.NumeroDisco, NomeFile);
			}
			
			LinearLayout lv = (LinearLayout) findViewById(R.id.layTags);
			lv.setVisibility(View.GONE);

			// The .smp side file is written only when the tag write returned 1 and the file got a
			// new path, which happens only on the moving path.
			if (Ritorno == 1 && !NuovoNome.equals(""))
			{
				CreaFileDiTesto(NuovoNome, d.Titolo, d.Album, d.Autore, d.NumeroTraccia, 
						d.Data, d.Durata, d.DurataInSeconds, d.Compositore, d.Anno, d.NumeroDisco);
			}
			
			if (MainActivity.Lingua.equals("INGLESE"))
			{
				VisualizzaPOPUP(context, "Tag updated", false, 0);		    	
			}
			else
			{
				VisualizzaPOPUP(context, "Tag salvato", false, 0);
			}
		}
	}
	
	// Writes the tags into a .smp file beside the song
	public void CreaFileDiTesto(String NomeFile, String Titolo, String Album, String Autore,
			String NumeroTraccia, String Data, String Durata, Number durataInSeconds, String Compositore, String Anno,	String NumeroDisco) 
	{
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		
		String Perc = gfc.PrendeNomeCartella(NomeFile);
		String NFile = gfc.PrendeNomeFile(NomeFile);
		// The last dot past index 0 starts the extension, which is replaced by .smp, so "Song.mp3"
		// gives "Song.smp".
		for (int i = NFile.length() - 1; i > 0; i--)
		{
			if (NFile.substring(i, i + 1).equals("."))
			{
				NFile = NFile.substring(0, i) + ".smp";
				break;
			}
		}		
		// Any old side file is deleted first, so the new one starts empty.
		gfc.EliminaFile(Perc + "/" + NFile);
		
		final File gpxfile = new File(Perc, NFile);

        try 
        {
            // The format is ten fields in a fixed order, each followed by ^!^, then a note for the
            // user after three line breaks. From SalvaTag, Durata and durataInSeconds carry the
            // same millisecond value.
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(Titolo + "^!^");
            writer.append(Album + "^!^");
            writer.append(Autore + "^!^");
            writer.append(NumeroTraccia + "^!^");
            writer.append(Data + "^!^");
            writer.append(Durata + "^!^");
            writer.append(durataInSeconds + "^!^");
            writer.append(Compositore + "^!^");
            writer.append(Anno + "^!^");
            writer.append(NumeroDisco + "^!^");
            writer.append("\n\n\nPlease don't delete this file if you want re-organize the song");
            
            writer.flush();
            writer.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        } 
	}

	private void updateView(int index, String Cartella, String NomeFile)
	{
	    // Patches one row in place. The ListView only has child views for on-screen rows, so index
	    // is shifted by the first visible position, and a row off screen gives a null child and is
	    // skipped.
	    ListView Lista = (ListView) findViewById(R.id.lstMP3);
	    int riga = index - Lista.getFirstVisiblePosition();
	    View v = Lista.getChildAt(riga);
	    if (v == null) return;

	    TextView someText = (TextView)v.findViewById(R.id.txtMP3);
	    someText.setText(NomeFile);
	    
	    TextView someText2 = (TextView)v.findViewById(R.id.txtPercorso);
	    someText2.setText(Cartella);
	}

	private String ImpostaMaiuscole(String Cosa)
	{
		// Turns a tag into title case. It lower-cases and trims, turns backticks into apostrophes,
		// closes " - " up to "-" and collapses runs of spaces, then upper-cases the first
		// character and each character after a space, slash, hyphen or opening bracket. Example:
		// "the  beatles - help (live)" gives "The Beatles-Help (Live)".
		String Ritorno = Cosa.toLowerCase();
		Ritorno = Ritorno.trim();
		
		if (!Ritorno.equals(""))
		{
			Ritorno = Ritorno.replace("`", "'");
			Ritorno = Ritorno.replace(" - ", "-");
			// Loops because a single replace pass turns three spaces into two.
			while (Ritorno.indexOf("  ") > -1)
			{
				Ritorno = Ritorno.replace("  ", " ");
			}
			char primoCarattere = Ritorno.charAt(0);
			int ascii = (int) primoCarattere;
			// A first character with a code from 48 to 57 is left as it is.
			if (ascii >= 48 && ascii <= 57)
			{			
			}
			else
			{
				// Only letters change: a bracket, quote or other symbol is kept as it is.
				primoCarattere = Character.toUpperCase(primoCarattere);
				Ritorno = primoCarattere + Ritorno.substring(1, Ritorno.length());			
			}
			// Stops one short of the end so that charAt(i + 1) stays in range; a separator in the
			// last position has nothing after it to change.
			for (int i = 1; i < Ritorno.length() - 1; i++)
			{
				if (Ritorno.substring(i, i + 1).equals(" ") ||
						Ritorno.substring(i, i + 1).equals("/") ||
						Ritorno.substring(i, i + 1).equals("-") ||
						Ritorno.substring(i, i + 1).equals("(")
						)
				{
					char carattere = Ritorno.charAt(i + 1);
					int ascii1 = (int) carattere;
					// After a separator, characters with codes 48 to 57, 40, 45 or 38 are left
					// unchanged.
					if ((ascii1 >= 48 && ascii1 <= 57) || ascii1 == 40 || ascii1 == 45 || ascii1 == 38)
					{
						
					}
					else
					{
						carattere = Character.toUpperCase(carattere);
						Ritorno = Ritorno.substring(0, i + 1) + carattere + Ritorno.substring(i + 2, Ritorno.length());
					}
				}
			}
		}
		
		Ritorno = Ritorno.trim();
		
		return Ritorno;
	}
	
	private void VisualizzaPOPUP(Context context, String Messaggio, final Boolean Tasti, final int QualeOperazione)
	{
   	    // Shows a message dialog titled "Downloader". With Tasti true it adds a Cancel or Annulla
   	    // button, and OK runs operation QualeOperazione. Operation 1 is the only one handled and
   	    // deletes the song shown in the editor. With Tasti false, OK just closes the dialog.
   	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("Downloader");
        builder.setMessage(Messaggio);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                if (Tasti)
                {
                	switch (QualeOperazione)
                	{
                		case 1:
                			TextView tPercorso = (TextView) findViewById(R.id.txtPercorsoTag);
                			TextView tNomeMP3 = (TextView) findViewById(R.id.txtNomeMP3Tag);
        					final String NomeFile = tPercorso.getText().toString() + "/" + tNomeMP3.getText().toString();
        					GestioneFilesCartelle gfc = new GestioneFilesCartelle();
        					gfc.EliminaFile(NomeFile);
        					
        					// Removes the first list entry that matches the path, ignoring case
        					// and outer spaces, and saves the list. It then deletes the .smp side
        					// file in the same folder if one exists, for example "Song.smp" for
        					// "Song.mp3".
        					String N = NomeFile;
        					N = N.trim().toUpperCase();
        					for (int q = 0; q < MainActivity.ListaMP3.size(); q++)
        					{
        						if (MainActivity.ListaMP3.get(q).toUpperCase().trim().equals(N))
        						{
        							MainActivity.ListaMP3.remove(q);
        							break;
        						}
        					}													
        					new DBLocale().ScriveListaMP3(context, MainActivity.ListaMP3);
        					
        					String PercO = gfc.PrendeNomeCartella(NomeFile);
        					String NFileO = gfc.PrendeNomeFile(NomeFile);
        					for (int i = NFileO.length() - 1; i > 0; i--)
        					{
        						if (NFileO.substring(i, i + 1).equals("."))
        						{
        							NFileO = NFileO.substring(0, i) + ".smp";
        							break;
        						}
        					}
        					if (gfc.EsisteFile(NFileO, PercO))
        					{
        						gfc.EliminaFile(PercO + "/" + NFileO);
        					}
        					
        					// Rebuilds the list so the deleted song disappears from it.
        					RiempieLista();        					
        					break;
                	}
                }
            }
        });
        if (Tasti)
        {
        	if (MainActivity.Lingua.equals("INGLESE"))
        	{
            	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            	{
            		public void onClick(DialogInterface dialog, int id)
            		{
            			dialog.cancel();
            		}
            	});
        	}
        	else
        	{
        		builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener()
       			{
       				public void onClick(DialogInterface dialog, int id) 
       				{
       					dialog.cancel();
       				}
        		});
        	}
        }
	    builder.show();
	}
	
	private String ScriveTempo(int Durata)
	{
		// Formats milliseconds as mm:ss and drops any remainder below a second. For example 205000
		// gives "03:25", 0 gives "00:00", and 6000000 gives "100:00", because minutes are padded
		// to two digits but never capped.
		String Ritorno;
		int Minuti = 0;
		int Secondi = 0;
		
		if (Durata != 0)
		{
			Secondi = Durata / 1000;
		}
    	while (Secondi > 59)
    	{
    		Minuti++;
    		Secondi = Secondi - 60;
    	}
    	String sMinuti = Integer.toString(Minuti);
    	if (sMinuti.length() == 1) sMinuti = "0" + sMinuti;
    	String sSecondi = Integer.toString(Secondi);
    	if (sSecondi.length() == 1) sSecondi = "0" + sSecondi;
    	Ritorno = sMinuti + ":" + sSecondi;
    	
    	return Ritorno;
	}

	/**
	 * Turns "m:ss" or "m.ss" into milliseconds. For example, "3:25" gives (3 * 60 + 25) * 1000 =
	 * 205000. Null or empty input gives 0. A missing separator, negative minutes, seconds outside
	 * 0 to 59, or parts that are not numbers give -1. Minutes may pass 59, as ScriveTempo shows
	 * them: "62:05" gives 3725000.
	 */
	public Number ConverteTempo(String Durata)
	{
		Number Ritorno = 0;
		Integer QuanteParti = 0;
		
		if (Durata != null && !Durata.equals(""))
		{
			int pos = Durata.indexOf(":");
			if (pos == -1)
			{
				// Falls back to a dot as the separator, so "3.25" reads the same as "3:25".
				pos = Durata.indexOf(".");
				if (pos == -1)
				{
					QuanteParti = -1;
					Ritorno = -1;
				}				
			}
			if (QuanteParti != -1)
			{
				String sMinuti = Durata.substring(0, pos);
				String sSecondi = Durata.substring(pos + 1, Durata.length());
				
				int Minuti = -1;
				int Secondi = -1;
				// A failed parse leaves that part at -1, which the checks below turn into a result
				// of -1; for example "3:x" gives -1.
				try
				{
					Minuti = Integer.parseInt(sMinuti);
					Secondi = Integer.parseInt(sSecondi);
				}
				catch (Exception e)
				{
					
				}
				
				if (Minuti >= 0)
				{
					if (Secondi >= 0 && Secondi <= 59)
					{
						Ritorno = (Minuti * 60 + Secondi) * 1000;
					}
					else
					{
						Ritorno = -1;
					}
				}
				else
				{
					Ritorno = -1;
				}
			}
		}
		return Ritorno;
	}
	
	private void ScriveDatiTag(int Pos)
	{		
		// Opens the editor for AppoLista[Pos]. It loads the tags with the DB, side file, file
		// fallback and caches them; fills the fields; shows the length, the cover art and the Play
		// button; and resets the progress bar to 0..100.
		LinearLayout lv = (LinearLayout) findViewById(R.id.layTags);
		lv.setVisibility(View.VISIBLE);
		
        DatiMP3 d = new DatiMP3();
		DBLocale dbl = new DBLocale();
		GestioneMP3 gm = new GestioneMP3();
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
	
		// Doubled apostrophes in the stored path are undone before the lookup, so the DB key and
		// the file path match the real name.
		String NomeMP3 = AppoLista.get(Pos).replace("''", "'");
		d = dbl.LeggeTAG(context, NomeMP3);
		if (d.Album.equals("ERRORE"))
		{
			LeggeTAG lt = new LeggeTAG();
			d = lt.ControllaSeEsisteSMP(NomeMP3);
			if (d.Album.equals("ERRORE"))
			{
				d = gm.LeggeTagMetodo2(NomeMP3);
				String dis = "" + d.DurataInSeconds;
				dbl.ScriveTAG(context, NomeMP3, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, 
						d.Compositore, dis, d.Anno, d.NumeroDisco);
			}
			else
			{
				String dis = "" + d.DurataInSeconds;
				dbl.ScriveTAG(context, NomeMP3, d.Album, d.Autore, d.NumeroTraccia, d.Data, d.Durata, d.Titolo, 
						d.Compositore, dis, d.Anno, d.NumeroDisco);
			}
		}
		
		TextView tPercorso = (TextView) findViewById(R.id.txtPercorsoTag);
		TextView tNomeMP3 = (TextView) findViewById(R.id.txtNomeMP3Tag);
		EditText tTitolo = (EditText) findViewById(R.id.txtTitolo);
		EditText tAlbum = (EditText) findViewById(R.id.txtAlbum);
		EditText tAutore = (EditText) findViewById(R.id.txtAutoreTag);
		EditText tNumeroTraccia = (EditText) findViewById(R.id.txtNumeroTraccia);
		EditText tData = (EditText) findViewById(R.id.txtData);
		EditText tDurata = (EditText) findViewById(R.id.txtDurata);
		EditText tCompositore = (EditText) findViewById(R.id.txtCompositore);
		EditText tAnno = (EditText) findViewById(R.id.txtAnno);
		EditText tNumeroDisco = (EditText) findViewById(R.id.txtNumeroDisco);

		String Percorso = gfc.PrendeNomeCartella(NomeMP3);
		tPercorso.setText(Percorso);
		tNomeMP3.setText(gfc.PrendeNomeFile(NomeMP3));

		String Titolo = ToglieNull("" + d.Titolo);
		String Album = ToglieNull("" + d.Album);
		String Autore = ToglieNull("" + d.Autore);
		String NumeroTraccia = ToglieNull("" + d.NumeroTraccia);
		String Data = ToglieNull("" +  d.Data);
		String Durata = ToglieNull("" +  d.DurataInSeconds);
		String Compositore = ToglieNull("" +  d.Compositore);
		String Anno = ToglieNull("" +  d.Anno);
		String Disco = ToglieNull("" +  d.NumeroDisco);

		// With no title, the fields come from the file name. Example: "05 - Yesterday.mp3" loses
		// its extension and splits at the first hyphen into "05" and "Yesterday". Since "05"
		// parses to the non-zero number 5, it becomes the track number and the author stays empty.
		if (Titolo.equals(""))
		{
			Titolo = gfc.PrendeNomeFile(NomeMP3);
			for (int i = Titolo.length() - 1; i > 0; i--)
			{
				if (Titolo.substring(i, i + 1).equals("."))
				{
					Titolo = Titolo.substring(0, i).trim();
					break;
				}
			}
			int pos = Titolo.indexOf("-");
			if (pos == -1)
			{
				pos = Titolo.indexOf(".");
			}
			if (pos > -1)
			{
				Autore = Titolo.substring(0, pos).trim();
				Titolo = Titolo.substring(pos + 1, Titolo.length()).trim();
			}
			if (!Autore.equals(""))
			{
				int p = 0;
				try
				{
					p = Integer.parseInt(Autore);								
				}
				catch (Exception e)
				{
					
				}
				if (p != 0)
				{
					NumeroTraccia = Autore;
					Autore = "";
				}
			}
		}

		tTitolo.setText(ToglieDoppiApici(Titolo));
		tAlbum.setText(ToglieDoppiApici(Album));
		tAutore.setText(ToglieDoppiApici(Autore));
		tNumeroTraccia.setText(ToglieDoppiApici(NumeroTraccia));
		tData.setText(ToglieDoppiApici(Data));
		
		// The stored length is in milliseconds. If it is zero, missing or cannot be parsed, the
		// file itself is probed with PrendeTempoCanzone.
		Integer dd = 0;
		try
		{
		    dd = Integer.parseInt(Durata);
		}
		catch (Exception e)
		{
		    
		}
		if (dd == null) dd = 0;
		if (dd == 0)
		{
			dd = PrendeTempoCanzone(NomeMP3);
		}
		tDurata.setText(ScriveTempo(dd));

		tCompositore.setText(ToglieDoppiApici(Compositore));
		tAnno.setText(ToglieDoppiApici(Anno));
		tNumeroDisco.setText(ToglieDoppiApici(Disco));
		
		ImageView imgView = (ImageView) findViewById(R.id.imgAlbumTag);	
		// For a result of "" or "*****" the launcher icon is shown instead of decoding a file.
		String NomeImmagine = gfc.PrendeImmagineLarge(Percorso);				
		if (NomeImmagine.equals("") || NomeImmagine.equals("*****"))
		{
			imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		}
		else
		{
			imgView.setImageBitmap(BitmapFactory.decodeFile(NomeImmagine));
		}			
		
		// PlayerOne.StaSuonando is a shared flag, and a null value counts as false; when it is
		// true, the Play button and the progress bar are hidden. Stop and its label end up hidden
		// in every case, because the two lines after these blocks override the first choice.
		Boolean StaS = PlayerOne.StaSuonando;
		if (StaS == null) StaS = false;
	    LinearLayout layBar = (LinearLayout) findViewById(R.id.layBarraAvanz);
		ImageView imgStop = (ImageView) findViewById(R.id.imgStopTag);
		TextView txtStop = (TextView) findViewById(R.id.textView12);
		if (StaS == false)
		{
			imgStop.setVisibility(View.VISIBLE);
			txtStop.setVisibility(View.VISIBLE);
			layBar.setVisibility(View.VISIBLE);
		}
		else
		{
			imgStop.setVisibility(View.GONE);
			txtStop.setVisibility(View.GONE);
			layBar.setVisibility(View.GONE);
		}
		ImageView imgPlay = (ImageView) findViewById(R.id.imgPlayTag);
		TextView txtPlay = (TextView) findViewById(R.id.textView11);
		if (StaS == false)
		{
			imgPlay.setVisibility(View.VISIBLE);
			txtPlay.setVisibility(View.VISIBLE);
		}
		else
		{
			imgPlay.setVisibility(View.GONE);
			txtPlay.setVisibility(View.GONE);
		}
		imgStop.setVisibility(View.GONE);
		txtStop.setVisibility(View.GONE);
		
		// The bar runs 0..100 until SuonaMP3 sets the real duration.
		Barra.setMax(100);
		Barra.setProgress(0);
		Barra.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar bar) 
			{
				// Nothing
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar bar) 
			{
				// Nothing
			}
			
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) 
			{
				// Only user drags seek, and only while playing: a seek on the reset player would
				// leave it in its error state. The timer's own setProgress calls come back with
				// fromUser false.
				if (fromUser)
				{
					// A drag is honoured only while the player is playing.
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						Barra.setProgress(progress);
						DoveSto = progress;
						mediaPlayer.seekTo(DoveSto);
					}
		    	}
			}
		});
}
	
	/**
	 * Reads the length in milliseconds by preparing the shared mediaPlayer, then resets it, also
	 * after a failure, so it can take a new data source. Any failure returns 0.
	 */
	private int PrendeTempoCanzone(String NomeFile)
	{
		int Tempo = 0;
		try 
        {
			mediaPlayer.setDataSource(NomeFile);
			mediaPlayer.prepare();
			Tempo = mediaPlayer.getDuration();
			// Stopping after a successful prepare, followed by the reset in finally, leaves the
			// player idle for the next song.
			mediaPlayer.stop();
        } 
        catch (IllegalArgumentException e) 
        {
                e.printStackTrace();
        } 
        catch (SecurityException e) 
        {
                e.printStackTrace();
        } 
        catch (IllegalStateException e) 
        {
                e.printStackTrace();
        } 
        catch (IOException e) 
        {
                e.printStackTrace();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	mediaPlayer.reset();
        }
		
		return Tempo;
	}
	
	private String ToglieDoppiApici(String Cosa)
	{
		// Repeats until no pair is left, so "''''" becomes "''" and then "'".
		String Ritorno = Cosa;
		
		while (Ritorno.indexOf("''") > -1)
		{
			Ritorno = Ritorno.replace("''", "'");
		}
		
		return Ritorno;
	}
	
	private String ToglieNull(String Cosa)
	{
		// Only the word null, in any case and with outer spaces, is blanked: " Null " gives "" but
		// "Nullo" is kept.
		String Ritorno = Cosa;
		
		if (Ritorno.toUpperCase().trim().equals("NULL"))
		{
			Ritorno = "";
		}
		
		return Ritorno;
	}
	
	private void RiempieLista()
	{
		// Zeroed here because CaricaLista only adds to it.
		QuantiMP3Totali = 0;
		CaricaLista();
		
		// Each row shows the folder, the file name and an icon taken from the DB tags: vuota when
		// the album, title or author is empty, NULL or ERRORE, and tag otherwise.
		ListView Lista = (ListView) findViewById(R.id.lstMP3);
		final int QuantiMP3 = AppoLista.size();
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		DBLocale dbl = new DBLocale();
		DatiMP3 d = new DatiMP3();

		int Quanti = 0;
		for (int i = 0; i < QuantiMP3; i++)
		{
			int Immagine;
			
			// A row that throws while being built is skipped, so Quanti counts only the rows shown
			// and the label reads shown/total, for example "MP3 detected: 3/10".
			try
			{
				d = dbl.LeggeTAG(context, AppoLista.get(i));
								
				String Confr1 = d.Album.trim().toUpperCase();
				String Confr2 = d.Titolo.trim().toUpperCase();
				String Confr3 = d.Autore.trim().toUpperCase();
				
				if (Confr1.equals("ERRORE") || Confr1.equals("") || Confr1.equals("NULL")) Immagine = com.drameno.sistemamp3.R.drawable.vuota;
				else if (Confr2.equals("ERRORE") || Confr2.equals("") || Confr2.equals("NULL")) Immagine = com.drameno.sistemamp3.R.drawable.vuota;
				else if (Confr3.equals("ERRORE") || Confr3.equals("") || Confr3.equals("NULL")) Immagine = com.drameno.sistemamp3.R.drawable.vuota;
				else Immagine = R.drawable.tag;			
										
				HashMap<String, Object> ListaLink = new HashMap<String, Object>();
				ListaLink.put("Cartella", gfc.PrendeNomeCartella(AppoLista.get(i)));				
				ListaLink.put("MP3", gfc.PrendeNomeFile(AppoLista.get(i)));				
				ListaLink.put("Immagine", Immagine);
				
		    	Quanti++;
				data.add(ListaLink);
			}
			catch (Exception e)
			{}
		}		
		        
		// The keys map to the row layout's views in the same order.
		String [] from={"Cartella","MP3","Immagine"};
		int [] to={R.id.txtPercorso, R.id.txtMP3, R.id.imgCartella};        
		SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.listview_mp3, from, to);		
		Lista.setAdapter(adapter);
		 
		TextView tv = (TextView) findViewById(R.id.txtNumMP3);
		if (MainActivity.Lingua.equals("INGLESE"))
		{
			tv.setText("MP3 detected: " + Quanti + "/" + QuantiMP3Totali);		    	
		}
		else
		{
			tv.setText("MP3 rilevati: " + Quanti + "/" + QuantiMP3Totali);
		}
	}
		

	  /*
	* Ignores the hardware back button. 
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{   
			case KeyEvent.KEYCODE_BACK:
				return false;
		}
	
		// Every other key gets the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * setDataSource needs the player in its idle state, which is why the click handlers stop and
	 * reset it first, and a file that cannot be prepared resets it here. Doubled apostrophes in
	 * the path are undone first.
	 */
	private void SuonaMP3(String NomeFile)
	{    
		try 
        {
			mediaPlayer.setDataSource(NomeFile.replace("''", "'"));
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The bar's range becomes the duration in milliseconds, which matches the
			// getCurrentPosition values used by the poll and the seekTo calls in the bar listener.
			Barra.setMax(mediaPlayer.getDuration());
			Barra.setProgress(0);
			DoveSto = 0;
			
			// The poll starts only after a successful start, so a file that fails never leaves a
			// poll running.
			FaiPartireTimer(context);
        } 
        catch (IllegalArgumentException e) 
        {
                e.printStackTrace();
        } 
        catch (SecurityException e) 
        {
                e.printStackTrace();
        } 
        catch (IllegalStateException e) 
        {
                e.printStackTrace();
        } 
        catch (IOException e) 
        {
                e.printStackTrace();
                mediaPlayer.reset();
        }

	}
	
	private void ImpostaTestoPerLingua()
	{
		// Sets the sixteen static labels of the layout in English when MainActivity.Lingua is
		// "INGLESE", and in Italian otherwise.
		String SoloTag;
		String Ricerca;
		String Titolo;
		String Autore;
		String Traccia;
		String Data;
		String Durata;
		String Compositore;
		String Anno;
		String Disco;
		String Indietro;
		String Avanti;
		String Salva;
		String tTitolo;
		String Elimina;
		String Rinomina;
		
		if (MainActivity.Lingua.equals("INGLESE"))
		{
			SoloTag = "Only MP3 without tags";
			Ricerca = "Search";
			Titolo = "Title";
			Autore = "Author";
			Traccia = "Track";
			Data = "Date";
			Durata = "Length";
			Compositore = "Composer";
			Anno = "Year";
			Disco = "Disc Number";
			Indietro = "Back";
			Avanti = "Forward";
			Salva = "Save Tag";
			tTitolo = "Change Tags";
			Elimina = "Delete";
			Rinomina = "Rename";
		}
		else
		{
			SoloTag = "MP3 senza tag";
			Ricerca = "Ricerca";
			Titolo = "Titolo";
			Autore = "Autore";
			Traccia = "Traccia";
			Data = "Data";
			Durata = "Durata";
			Compositore = "Compositore";
			Anno = "Anno";
			Disco = "Disco";
			Indietro = "Indietro";
			Avanti = "Avanti";
			Salva = "Salva Tag";
			tTitolo = "Rinomina Tags";
			Elimina = "Elimina MP3";
			Rinomina = "Rinomina MP3";
		}
		
		CheckBox cb = (CheckBox) findViewById(R.id.chkSoloTAG);
		cb.setText(SoloTag);
		
		TextView tr = (TextView) findViewById(R.id.txtRicercaT);
		tr.setText(Ricerca);
		
		TextView tt = (TextView) findViewById(R.id.txtTitoloT);
		tt.setText(Titolo);
		
		TextView ta = (TextView) findViewById(R.id.txtAutoreTagT);
		ta.setText(Autore);
		
		TextView ttr = (TextView) findViewById(R.id.txtNumeroTracciaT);
		ttr.setText(Traccia);
		
		TextView td = (TextView) findViewById(R.id.txtDataT);
		td.setText(Data);
		
		TextView tdu = (TextView) findViewById(R.id.txtDurataT);
		tdu.setText(Durata);
		
		TextView tc = (TextView) findViewById(R.id.txtCompositoreT);
		tc.setText(Compositore);
		
		TextView tan = (TextView) findViewById(R.id.txtAnnoT);
		tan.setText(Anno);
		
		TextView tnd = (TextView) findViewById(R.id.txtNumeroDiscoT);
		tnd.setText(Disco);
		
		TextView tind = (TextView) findViewById(R.id.txtIndietroT);
		tind.setText(Indietro);
		
		TextView tava = (TextView) findViewById(R.id.txtAvantiT);
		tava.setText(Avanti);
		
		TextView ts = (TextView) findViewById(R.id.txtSalvaT);
		ts.setText(Salva);

		TextView ttti = (TextView) findViewById(R.id.txtTitoloRT);
		ttti.setText(tTitolo);

		TextView ttte = (TextView) findViewById(R.id.txtEliminaMP3);
		ttte.setText(Elimina);

		TextView tttr = (TextView) findViewById(R.id.txtRinominaMP3);
		tttr.setText(Rinomina);
	}
	
	private void removeBanner()
	{
		// Detaches the banner from its layout and drops the reference; nothing happens when there
		// is no banner.
		if (mAdView != null) 
		{
			layout.removeView(mAdView);
			mAdView = null;
		}
	}

	public void onClickShowVideoInterstitial(View v) 
	{
      // Requests an interstitial through mManager; the listener callbacks below do nothing with
      // the result.
      mManager.requestAd(); 
	}
	/**
	 * All listener callbacks are empty, so ad events have no effect on this screen.
	 */
	@Override
	public void noAdFound() {
	}
	@Override
	public void adLoadSucceeded(Ad ad) {
	}
	@Override
	public void adShown(Ad ad, boolean arg1) {
	}
	@Override
	public void adClosed(Ad ad, boolean arg1) {
	}
	@Override
	public void adClicked() {
	}

}
