/*
 * Entry screen of the app. onCreate fills the shared statics (Percorso, options, folders,
 * ListaMP3) from DBLocale and DBLocalePlayer and registers the call receiver once. On the first
 * start it may forward to Splash or PlayerOne; otherwise it rescans the source folder or resumes
 * the tag scan. Esegue walks ListaMP3 through a Handler, one file per post, checking, pairing and
 * moving files, and FineElaborazione prunes empty folders, rescans and reports the counts. Opening
 * any other screen finishes this activity.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen: source and destination folders, the options, and the Run that checks, sorts and
 * compares the MP3s of the source folder. Its static fields are read by every other class.
 */
public class MainActivity extends Activity {
	/**
	 * "INGLESE" selects the English texts; any other value gives the Italian ones.
	 */
	public static String Lingua = "INGLESE";
	public static String BannerID = "SistemaMP3";
	/**
	 * The app folder, empty until onCreate sets it; Log, DownloadWEBService and
	 * EliminaCartelleVuote read it.
	 */
	public static String Percorso = "";
	/**
	 * Full paths of the MP3s under Origine. LeggeMP3 replaces the list, and Esegue reads it one
	 * index per tick.
	 */
	public static List<String> ListaMP3 = new ArrayList<String>();
	public static Context context;
	public static AudioManager audioManager;
	public static boolean SuonaAudio = true;
	public static int QualeCanzoneStaSUonandoIlLettore;
	/**
	 * Each option holds "S" or "N". SN fills most of them from the checkboxes, while VisuaSplash
	 * and Cuffie are not set from any checkbox here.
	 */
	public static String Uguali, Smista, Rinomina, Backup, Anno, Vuote, Elimina, sAlbum, Scarica, SoloTAG,
		MP3NonValidi, VisuaSplash, Cuffie;
	/**
	 * An empty string means no folder has been chosen; SenzaOrigine and the Run button test for
	 * it.
	 */
	public static String Origine = "", Destinazione = "";
	/**
	 * StaLeggendoTag is true while a LeggeTAG scan runs; onCreate checks it so that it does not
	 * start a second scan.
	 */
	public static Boolean VieneDaPlayer, StaLeggendoTag = false;
	public static String NuovoNomePerEditTag;
	/**
	 * Esegue resets these to 0, and FineElaborazione reports them.
	 */
	public static int Spostati, ErroriSpostamento;

	// Both are set once per process: the first creation may open Splash or PlayerOne instead of
	// this screen, and the call receiver is registered only once.
	static boolean GiaAvviato = false;
	static CallReceiver Chiamate;

	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;
	CheckBox chkUgualiMain, chkSmista, chkRinTag, chkBackupMain, chkAnno, chkVuote, chkElOrigine, chkAlbum,
		chkScarica, chkMP3NonValidi;
	TextView txtElaborazione, txtRilevati, txtScanTag;
	LinearLayout layElaborazione, layLettura, layDestinazione2, layOpzioni;
	ProgressBar progressBar1;
	/**
	 * handler and r drive the Esegue loop. QualeMP3 is the index of the next file to handle.
	 */
	Handler handler;
	Runnable r;
	int QualeMP3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Key 1 holds the click sound that every SuonaAudio(1, soundPool) call plays.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));

		// context is static and holds this activity; the listeners and popups below use it.
		context = this;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Percorso is set before any database call or scan, because other classes build file paths
		// from it.
		Percorso = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AcmeApps/SistemaMP3";

		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		// mkdirs creates the app folder and its PlayLists subfolder in one call and leaves
		// existing folders as they are.
		gfc.CreaCartelleApplicazione(Percorso + "/PlayLists");

		chkUgualiMain = (CheckBox) findViewById(R.id.chkUgualiMain);
		chkSmista = (CheckBox) findViewById(R.id.chkSmista);
		chkRinTag = (CheckBox) findViewById(R.id.chkRinTag);
		chkBackupMain = (CheckBox) findViewById(R.id.chkBackupMain);
		chkAnno = (CheckBox) findViewById(R.id.chkAnno);
		chkVuote = (CheckBox) findViewById(R.id.chkVuote);
		chkElOrigine = (CheckBox) findViewById(R.id.chkElOrigine);
		chkAlbum = (CheckBox) findViewById(R.id.chkAlbum);
		chkScarica = (CheckBox) findViewById(R.id.chkScarica);
		chkMP3NonValidi = (CheckBox) findViewById(R.id.chkMP3NonValidi);

		DBLocale dbl = new DBLocale();
		// The database is created before anything is read from it.
		dbl.CreaDB(context);
		dbl.LeggeOpzioni(context, chkUgualiMain, chkSmista, chkRinTag, chkBackupMain, chkAnno, chkVuote,
			chkElOrigine, chkAlbum, chkScarica, chkMP3NonValidi);
		// LeggeOpzioni sets only some statics itself: the others are taken from the checkboxes.
		Uguali = SN(chkUgualiMain);
		Smista = SN(chkSmista);
		Rinomina = SN(chkRinTag);
		Backup = SN(chkBackupMain);
		Anno = SN(chkAnno);
		Vuote = SN(chkVuote);
		Elimina = SN(chkElOrigine);
		sAlbum = SN(chkAlbum);
		Scarica = SN(chkScarica);
		MP3NonValidi = SN(chkMP3NonValidi);
		dbl.LeggePercorsi(context);

		// Splash reads PlayerOne.AvvioDiretto, so the player options are read here too.
		DBLocalePlayer dblp = new DBLocalePlayer();
		dblp.CreaDB(context);
		// The player options are read before the redirect below, which tests
		// PlayerOne.AvvioDiretto.
		dblp.LeggeOpzioni(context);
		dblp.LeggePercorsi(context);

		ListaMP3 = dbl.RitornaListaMP3(context);

		// The receiver is static and registered on the application context, so it outlives this
		// activity, and re-creating the screen does not register a second one.
		if (Chiamate == null) {
			Chiamate = new CallReceiver();
			IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			getApplicationContext().registerReceiver(Chiamate, filter);
		}

		if (!GiaAvviato) {
			GiaAvviato = true;
			// Splash takes precedence over the direct player start. The return skips the view
			// setup, since this instance is finishing.
			if (VisuaSplash.equals("S")) {
				startActivity(new Intent(this, Splash.class));
				finish();
				return;
			} else if (PlayerOne.AvvioDiretto.equals("S")) {
				startActivity(new Intent(this, PlayerOne.class));
				finish();
				return;
			}
		}

		txtElaborazione = (TextView) findViewById(R.id.txtElaborazione);
		txtRilevati = (TextView) findViewById(R.id.txtRilevati);
		txtScanTag = (TextView) findViewById(R.id.txtScanTag);
		layElaborazione = (LinearLayout) findViewById(R.id.layElaborazione);
		layLettura = (LinearLayout) findViewById(R.id.layLettura);
		layDestinazione2 = (LinearLayout) findViewById(R.id.layDestinazione2);
		layOpzioni = (LinearLayout) findViewById(R.id.layOpzioni);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		ImpostaScritte();
		VisualizzaPercorsi();
		// Shows the count of the stored list before any rescan.
		txtRilevati.setText("MP3: " + ListaMP3.size());

		ImpostaClickSuiTasti();

		// An empty stored list with a source folder set triggers a fresh scan. Example: with 100
		// stored files and a stored scan value of 40, ScannaTAG starts; with 100, nothing starts.
		if (ListaMP3.size() == 0 && !Origine.equals("")) {
			gfc.LeggeMP3(context, Origine, txtElaborazione, layElaborazione, txtRilevati, txtScanTag, false);
		} else if (!StaLeggendoTag && dbl.RitornaScanTag(context) < ListaMP3.size()) {
			// Resumes the tag scan where it stopped.
			StaLeggendoTag = true;
			new LeggeTAG().ScannaTAG(context, ListaMP3, txtScanTag);
		}
	}

	/**
	 * Maps a checkbox to the "S"/"N" strings that every option uses.
	 */
	private String SN(CheckBox c) {
		if (c.isChecked()) {
			return "S";
		} else {
			return "N";
		}
	}

	/**
	 * Shows the given panel and hides the other two; null hides all three.
	 */
	private void ApreChiudePannello(LinearLayout Quale) {
		// Hiding all three first keeps at most one panel open.
		layLettura.setVisibility(View.GONE);
		layDestinazione2.setVisibility(View.GONE);
		layOpzioni.setVisibility(View.GONE);
		if (Quale != null) {
			Quale.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes both folders twice: with a language label in the header texts and bare in the panel
	 * texts.
	 */
	private void VisualizzaPercorsi() {
		TextView tpo = (TextView) findViewById(R.id.txtPOrigine);
		TextView tpd = (TextView) findViewById(R.id.txtPDestinazione);
		if (Lingua.equals("INGLESE")) {
			tpo.setText("Source: " + Origine);
			tpd.setText("Destination: " + Destinazione);
		} else {
			tpo.setText("Origine: " + Origine);
			tpd.setText("Destinazione: " + Destinazione);
		}
		TextView t = (TextView) findViewById(R.id.txtPercorsoOrigine);
		t.setText(Origine);
		t = (TextView) findViewById(R.id.txtPercorsoDestin);
		t.setText(Destinazione);
	}

	/**
	 * Picks the text by Lingua. CheckBox is a TextView, so the option boxes use this too.
	 */
	private void ImpostaTesto(TextView t, String Inglese, String Italiano) {
		if (Lingua.equals("INGLESE")) {
			t.setText(Inglese);
		} else {
			t.setText(Italiano);
		}
	}

	/**
	 * This runs again after a language change, so every label set here changes with the language.
	 */
	private void ImpostaScritte() {
		ImpostaTesto((TextView) findViewById(R.id.txtImpOrigine), "Set", "Imposta");
		ImpostaTesto((TextView) findViewById(R.id.txtSetDest), "Destination", "Destinazione");
		ImpostaTesto((TextView) findViewById(R.id.txtOpzioni), "Options", "Opzioni");
		ImpostaTesto((TextView) findViewById(R.id.txtTestoTastoE), "Start", "Esegue");
		ImpostaTesto((TextView) findViewById(R.id.txtTestoTastoMT), "Edit Tags", "Modifica Tags");
		ImpostaTesto((TextView) findViewById(R.id.txtTestoTastoU), "Same files", "Uguali");
		ImpostaTesto((TextView) findViewById(R.id.txtTestoTastoInvalidi), "Invalid", "Invalidi");
		ImpostaTesto((TextView) findViewById(R.id.txtTestoTastoPT), "Cleans Tag", "Pulisce Tag");
		ImpostaTesto((TextView) findViewById(R.id.txtTestoTastoUsc), "Exit", "Uscita");
		ImpostaTesto((TextView) findViewById(R.id.txtTitoloOrigine), "Folder reading", "Cartella di lettura");
		ImpostaTesto((TextView) findViewById(R.id.txtImpostaOrigine), "Set", "Imposta");
		ImpostaTesto((TextView) findViewById(R.id.txtTitoloDest), "Destination folder", "Cartella di destinazione");
		ImpostaTesto((TextView) findViewById(R.id.txtImpostaDest), "Set", "Imposta");
		ImpostaTesto((TextView) findViewById(R.id.txtImpComeOrig), "Source", "Origine");
		ImpostaTesto(chkRinTag, "Rename by tag", "Rinomina in base al tag");
		ImpostaTesto(chkSmista, "Sorting into folders (the destination)", "Smista in cartelle (nella destinazione)");
		ImpostaTesto(chkAlbum, "Album in the path", "Album nel percorso");
		ImpostaTesto(chkAnno, "Year in the path", "Anno nel percorso");
		ImpostaTesto(chkElOrigine, "Delete MP3 of origin", "Elimina MP3 di origine");
		ImpostaTesto(chkMP3NonValidi, "Invalid MP3", "MP3 non validi");
		ImpostaTesto(chkUgualiMain, "Find the same", "Trova uguali");
		ImpostaTesto(chkBackupMain, "Backup", "Backup");
		ImpostaTesto(chkVuote, "Delete empty folders", "Elimina cartelle vuote");
		ImpostaTesto(chkScarica, "Download album covers", "Scarica copertine album");
	}

	/**
	 * Each option checkbox copies its state into its static and stores all the options.
	 */
	private void ImpostaOpzione(final CheckBox c) {
		c.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// The static is chosen by comparing identity. chkScarica is not among these
				// because it has its own listener.
				if (c == chkUgualiMain) Uguali = SN(c);
				if (c == chkSmista) Smista = SN(c);
				if (c == chkRinTag) Rinomina = SN(c);
				if (c == chkBackupMain) Backup = SN(c);
				if (c == chkAnno) Anno = SN(c);
				if (c == chkVuote) Vuote = SN(c);
				if (c == chkElOrigine) Elimina = SN(c);
				if (c == chkAlbum) sAlbum = SN(c);
				if (c == chkMP3NonValidi) MP3NonValidi = SN(c);
				DBLocale dbl = new DBLocale();
				// ScriveOpzioni stores the statics, so the static is updated before this call.
				dbl.ScriveOpzioni(context);
			}
		});
	}

	private void ApreSchermata(ImageView Tasto, final Class<?> Schermata) {
		Tasto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// The other screens come back by starting MainActivity and finishing.
				startActivity(new Intent(MainActivity.this, Schermata));
				finish();
			}
		});
	}

	/**
	 * Opens SceltaCartella with TIPO, which tells it whether the source or the destination folder
	 * is being chosen, and finishes this screen.
	 */
	private void ApreScelta(ImageView Tasto, final String Tipo) {
		Tasto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				Intent Scelta = new Intent(MainActivity.this, SceltaCartella.class);
				Scelta.putExtra(SceltaCartella.TIPO, Tipo);
				startActivity(Scelta);
				finish();
			}
		});
	}

	/**
	 * A null Pannello makes the button close every panel.
	 */
	private void ApreChiude(ImageView Tasto, final LinearLayout Pannello) {
		Tasto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				ApreChiudePannello(Pannello);
			}
		});
	}

	private void ImpostaLingua(ImageView Tasto, final String QualeLingua) {
		Tasto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				DBLocale dbl = new DBLocale();
				dbl.SalvaLingua(context, QualeLingua);
				// The labels are redrawn right after, so they show whatever Lingua holds once
				// SalvaLingua returns.
				ImpostaScritte();
				VisualizzaPercorsi();
			}
		});
	}

	/**
	 * Wires every view of the screen to its action. It must run after the views are looked up in
	 * onCreate.
	 */
	private void ImpostaClickSuiTasti() {
		ImpostaOpzione(chkUgualiMain);
		ImpostaOpzione(chkSmista);
		ImpostaOpzione(chkRinTag);
		ImpostaOpzione(chkBackupMain);
		ImpostaOpzione(chkAnno);
		ImpostaOpzione(chkVuote);
		ImpostaOpzione(chkElOrigine);
		ImpostaOpzione(chkAlbum);
		ImpostaOpzione(chkMP3NonValidi);

		// Downloading covers is a PRO feature: the box stays unchecked.
		chkScarica.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// The box is unchecked again at once, and Scarica keeps the value SN gave it in
				// onCreate.
				chkScarica.setChecked(false);
				if (Lingua.equals("INGLESE")) {
					VisualizzaPOPUP(context, "Only for PRO Version");
				} else {
					VisualizzaPOPUP(context, "La funzionalità è solo per la versione PRO");
				}
			}
		});

		ApreChiude((ImageView) findViewById(R.id.imgImpOrigine), layLettura);
		ApreChiude((ImageView) findViewById(R.id.imgSetDest), layDestinazione2);
		ApreChiude((ImageView) findViewById(R.id.imgOpzioni), layOpzioni);
		ApreChiude((ImageView) findViewById(R.id.imgChiudeImpOrig), null);
		ApreChiude((ImageView) findViewById(R.id.imgChiudeDest), null);
		ApreChiude((ImageView) findViewById(R.id.imgChiudeOpzioni), null);

		ApreScelta((ImageView) findViewById(R.id.imgCercaOrig), SceltaCartella.ORIGINE);
		ApreScelta((ImageView) findViewById(R.id.imgCercaDest), SceltaCartella.DESTINAZIONE);

		ApreSchermata((ImageView) findViewById(R.id.imgTag), ModificaTag.class);
		ApreSchermata((ImageView) findViewById(R.id.imgUguali), Uguali.class);
		ApreSchermata((ImageView) findViewById(R.id.imgInvalidi), Invalidi.class);
		ApreSchermata((ImageView) findViewById(R.id.imgPlayer), PlayerOne.class);
		ApreSchermata((ImageView) findViewById(R.id.imgHelpM), Help.class);
		ApreSchermata((ImageView) findViewById(R.id.imgAbout), About.class);

		ImpostaLingua((ImageView) findViewById(R.id.imgItaliano), "ITALIANO");
		ImpostaLingua((ImageView) findViewById(R.id.imgInglese), "INGLESE");

		ImageView i = (ImageView) findViewById(R.id.imgImpostaOrigine);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// Makes the destination the same folder as the source and stores it.
				if (!SenzaOrigine()) {
					Destinazione = Origine;
					DBLocale dbl = new DBLocale();
					dbl.CambiaPercorsoDestinazione(context, Destinazione);
					VisualizzaPercorsi();
				}
			}
		});

		i = (ImageView) findViewById(R.id.imgRefresh);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// Refresh rescans Origine without touching the player list, because DaPlayer is
				// false.
				if (!SenzaOrigine()) {
					GestioneFilesCartelle gfc = new GestioneFilesCartelle();
					gfc.LeggeMP3(context, Origine, txtElaborazione, layElaborazione, txtRilevati, txtScanTag, false);
				}
			}
		});

		i = (ImageView) findViewById(R.id.imgEsegue);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// Run needs both a source folder and a non-empty list; a scan that found no MP3s
				// gives the same message.
				if (Origine.equals("") || ListaMP3.size() == 0) {
					if (Lingua.equals("INGLESE")) {
						VisualizzaPOPUP(context, "Set a source folder that holds MP3s first");
					} else {
						VisualizzaPOPUP(context, "Impostare prima una cartella di origine che contenga MP3");
					}
				} else {
					Esegue();
				}
			}
		});

		i = (ImageView) findViewById(R.id.imgEliminaTag);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				DBLocale dbl = new DBLocale();
				// Clears the stored tags and the scan progress; ListaMP3 itself is kept.
				dbl.EliminaListaTag(context);
				dbl.EliminaDatiScanTag(context);
				if (Lingua.equals("INGLESE")) {
					VisualizzaPOPUP(context, "Tags cleaned");
				} else {
					VisualizzaPOPUP(context, "Tag puliti");
				}
			}
		});

		i = (ImageView) findViewById(R.id.imgUscitaMain);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// FermaMusica needs the views of PlayerOne, which exist only once it has been
				// opened.
				if (Boolean.TRUE.equals(PlayerOne.StaSuonando)) {
					GestioneMusica g = new GestioneMusica();
					g.FermaMusica();
				}
				// finish closes only this activity; the call receiver on the application context
				// stays registered.
				finish();
			}
		});
	}

	/**
	 * Without a source folder, asks for one and returns true.
	 */
	private boolean SenzaOrigine() {
		if (Origine.equals("")) {
			if (Lingua.equals("INGLESE")) {
				VisualizzaPOPUP(context, "Set the source folder first");
			} else {
				VisualizzaPOPUP(context, "Impostare prima la cartella di origine");
			}
		}
		return Origine.equals("");
	}

	/**
	 * Steps through ListaMP3 one file per tick, like LeggeTAG.ScannaTAG: each file is checked
	 * (MP3NonValidi) and then renamed or moved (Rinomina). The same files (Uguali) are looked for
	 * first and stay where they are, so that the Same files screen can show them. FineElaborazione
	 * runs after the last.
	 */
	private void Esegue() {
		final DBLocale dbl = new DBLocale();

		// A running tag scan is told to stop before any file starts moving.
		StaLeggendoTag = false;
		Spostati = 0;
		ErroriSpostamento = 0;
		// Old invalid entries are cleared only when this run records new ones.
		if (MP3NonValidi.equals("S")) {
			dbl.PulisceMP3NonValidi(context);
		}
		final List<String> InCoppia = new ArrayList<String>();
		if (Uguali.equals("S")) {
			// TrovaUguali runs on the UI thread before the first tick. n files need n prepares and
			// n(n-1)/2 comparisons, so 100 files give 4950 comparisons.
			InCoppia.addAll(TrovaUguali());
		}

		layElaborazione.setVisibility(View.VISIBLE);
		// Max is the list size and progress is set to index + 1, so the bar is full on the last
		// file.
		progressBar1.setMax(ListaMP3.size());
		progressBar1.setProgress(0);
		QualeMP3 = 0;

		handler = new Handler();
		r = new Runnable() {
			public void run() {
				// ListaMP3 is read again on every tick, so the loop follows its current size.
				if (QualeMP3 < ListaMP3.size()) {
					String NomeFile = ListaMP3.get(QualeMP3);
					txtElaborazione.setText(NomeFile);
					progressBar1.setProgress(QualeMP3 + 1);

					boolean Valido = true;
					if (MP3NonValidi.equals("S")) {
						// Code "0": empty file; code "1": MediaPlayer cannot prepare it.
						if (new File(NomeFile).length() == 0) {
							dbl.AggiungeMP3NonValido(context, NomeFile, "0");
							Valido = false;
						} else if (DurataMP3(NomeFile) == -1) {
							dbl.AggiungeMP3NonValido(context, NomeFile, "1");
							Valido = false;
						}
					}
					// Invalid files and files in a same-size pair stay in place. With Rinomina "N"
					// nothing moves, but the checks still run.
					if (Valido && Rinomina.equals("S") && !InCoppia.contains(NomeFile)) {
						GestioneMP3 gm = new GestioneMP3();
						gm.SpostaRinomina(context, Destinazione, NomeFile, null);
					}

					QualeMP3++;
					// One file per post lets the UI redraw between files; the 1 ms delay only
					// queues the next tick.
					handler.postDelayed(r, 1);
				} else {
					// Both are cleared before FineElaborazione, so a finished run keeps no
					// reference to its runnable.
					handler = null;
					r = null;
					FineElaborazione();
				}
			}
		};
		handler.postDelayed(r, 1);
	}

	private void FineElaborazione() {
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		DBLocale dbl = new DBLocale();

		if (Vuote.equals("S")) {
			// Pruning runs before the rescan, so the rescan sees the pruned trees.
			gfc.EliminaCartelleVuote(context, Origine);
			gfc.EliminaCartelleVuote(context, Destinazione);
		}
		// Renamed files have new paths, so the list is read again.
		gfc.LeggeMP3(context, Origine, txtElaborazione, layElaborazione, txtRilevati, txtScanTag, false);

		if (Lingua.equals("INGLESE")) {
			// Spostati and ErroriSpostamento come from this run; the other two counts are read
			// from DBLocale.
			VisualizzaPOPUP(context, "Moved: " + Spostati + "\nErrors: " + ErroriSpostamento +
				"\nSame files: " + dbl.QuantiUguali(context) + "\nInvalid: " + dbl.QuantiNonValidi(context));
		} else {
			VisualizzaPOPUP(context, "Spostati: " + Spostati + "\nErrori: " + ErroriSpostamento +
				"\nUguali: " + dbl.QuantiUguali(context) + "\nNon validi: " + dbl.QuantiNonValidi(context));
		}
	}

	/**
	 * Stores every pair of playable files with the same size in bytes and the same duration, and
	 * returns the files of the pairs.
	 */
	private List<String> TrovaUguali() {
		DBLocale dbl = new DBLocale();
		List<String> Primo = new ArrayList<String>();
		List<String> Secondo = new ArrayList<String>();
		List<Integer> Durate = new ArrayList<Integer>();

		// Earlier pairs are erased, so the stored pairs match only this run.
		dbl.PulisceUguali(context);
		for (int i = 0; i < ListaMP3.size(); i++) {
			// Each duration is computed once per file, not once per comparison.
			Durate.add(DurataMP3(ListaMP3.get(i)));
		}
		for (int i = 0; i < ListaMP3.size(); i++) {
			for (int k = i + 1; k < ListaMP3.size(); k++) {
				// Durate.get(i) > -1 skips unplayable files, and equals compares the Integer
				// values. Example: A, B and C, all 245123 bytes and 180000 ms, store (A,B), (A,C)
				// and (B,C).
				if (Durate.get(i) > -1 && Durate.get(i).equals(Durate.get(k)) &&
						new File(ListaMP3.get(i)).length() == new File(ListaMP3.get(k)).length()) {
					Primo.add(ListaMP3.get(i));
					Secondo.add(ListaMP3.get(k));
				}
			}
		}
		dbl.ScriveUguali(context, Primo, Secondo);
		// In that example the result is A, A, B, B, C, C; repeats don't matter to contains.
		Primo.addAll(Secondo);
		return Primo;
	}

	/**
	 * The duration in ms, or -1 when MediaPlayer cannot prepare the file.
	 */
	private int DurataMP3(String NomeFile) {
		MediaPlayer mp = new MediaPlayer();
		int Durata = -1;
		try {
			mp.setDataSource(NomeFile);
			mp.prepare();
			Durata = mp.getDuration();
		} catch (Exception e) {
		}
		// release runs whether or not prepare succeeded.
		mp.release();
		return Durata;
	}

	/**
	 * The dialog needs an activity context; the callers pass the static context, which is this
	 * activity.
	 */
	private void VisualizzaPOPUP(Context context, String Messaggio) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Lingua.equals("INGLESE")) {
			builder.setTitle("MP3 Organizer");
		} else {
			builder.setTitle("Sistema MP3");
		}
		builder.setMessage(Messaggio);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// cancel closes the dialog after the click sound plays.
				dialog.cancel();
			}
		});
		builder.show();
	}
}
