/*
 * Lets the user browse folders on external storage and pick one as the source or the destination
 * path, depending on the TIPO extra. onCreate sets the labels in the chosen language and starts
 * from the stored path. If that path is empty or not a directory, it starts from the storage root.
 * The list tap, back, select and create handlers all change or read the shared field
 * CartellaAttuale, and each change is followed by CaricaCartelle so the path label and the list
 * match it. Every exit goes through TornaAlMenu, which starts MainActivity again and finishes this
 * screen.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Folder chooser for the source or the destination folder (extra TIPO): browse, create a folder,
 * select the current one and go back to MainActivity.
 */
public class SceltaCartella extends Activity {
	/**
	 * Key of the intent extra; only the value ORIGINE picks the source branch, and any other value
	 * is handled as the destination.
	 */
	static final String TIPO = "TipoPercorso";
	static final String ORIGINE = "ORIGINE";
	static final String DESTINAZIONE = "DESTINAZIONE";

	/**
	 * Shared by every click handler: the click sound is loaded under key 1 of soundPoolMap, and
	 * the handlers pass 1 to SuonaAudio together with this pool.
	 */
	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;
	Context context;
	String Tipo;
	/**
	 * Radice is the level at which back closes the chooser; CartellaAttuale is the folder on
	 * screen.
	 */
	File Radice, CartellaAttuale;
	/**
	 * Names in the order shown, so a tapped list position indexes this list directly.
	 */
	List<String> Cartelle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scelta_cartella);

		// At most 4 sounds can play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));

		context = this;
		Tipo = getIntent().getStringExtra(TIPO);

		TextView t = (TextView) findViewById(R.id.txtTipoPerc);
		String Inizio;
		if (Tipo.equals(ORIGINE)) {
			Inizio = MainActivity.Origine;
			if (MainActivity.Lingua.equals("INGLESE")) {
				t.setText("Source folder");
			} else {
				t.setText("Cartella di origine");
			}
		} else {
			Inizio = MainActivity.Destinazione;
			if (MainActivity.Lingua.equals("INGLESE")) {
				t.setText("Destination folder");
			} else {
				t.setText("Cartella di destinazione");
			}
		}
		t = (TextView) findViewById(R.id.txtSeleziona);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("Select");
		} else {
			t.setText("Seleziona");
		}
		t = (TextView) findViewById(R.id.txtNuovaC);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("Create Folder");
		} else {
			t.setText("Crea Cartella");
		}

		// If the stored path was deleted or never set, browsing falls back to the storage root.
		Radice = Environment.getExternalStorageDirectory();
		CartellaAttuale = new File(Inizio);
		if (Inizio.equals("") || !CartellaAttuale.isDirectory()) {
			CartellaAttuale = Radice;
		}
		CaricaCartelle();

		ListView lvf = (ListView) findViewById(R.id.lstFolder);
		lvf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// Cartelle must still be the list the adapter was built from, or the position
				// would name another folder.
				CartellaAttuale = new File(CartellaAttuale, Cartelle.get(position));
				CaricaCartelle();
			}
		});

		ImageView i = (ImageView) findViewById(R.id.imgIndietroSCa);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// At the top the chooser closes.
				if (CartellaAttuale.equals(Radice) || CartellaAttuale.getParentFile() == null) {
					TornaAlMenu();
				} else {
					// A start folder outside the root is walked up one parent per tap; for
					// example, "/data/x" goes to "/data", then "/", then closes because "/" has no
					// parent.
					CartellaAttuale = CartellaAttuale.getParentFile();
					CaricaCartelle();
				}
			}
		});

		i = (ImageView) findViewById(R.id.imgSeleziona);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// The absolute path is what gets stored and copied into MainActivity.
				String Scelta = CartellaAttuale.getAbsolutePath();
				DBLocale dbl = new DBLocale();
				if (Tipo.equals(ORIGINE)) {
					DBLocalePlayer dblp = new DBLocalePlayer();
					// A new source is written to both databases, so the player reads the same
					// folder.
					dbl.CambiaPercorsoOrigine(context, Scelta);
					dblp.CambiaPercorsoOrigine(context, Scelta);
					MainActivity.Origine = Scelta;
					// With an empty list the main screen reads the new folder.
					dbl.EliminaListaMP3(context);
					dblp.EliminaListaMP3(context);
					MainActivity.ListaMP3 = new ArrayList<String>();
				} else {
					// A destination is saved only in DBLocale, not in DBLocalePlayer.
					dbl.CambiaPercorsoDestinazione(context, Scelta);
					MainActivity.Destinazione = Scelta;
				}
				TornaAlMenu();
			}
		});

		i = (ImageView) findViewById(R.id.imgNuova);
		i.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				ChiedeNomeCartella();
			}
		});
	}

	/**
	 * A new MainActivity is started rather than returning to the old one; finish removes the
	 * chooser from the back stack.
	 */
	private void TornaAlMenu() {
		Intent Indietro = new Intent(SceltaCartella.this, MainActivity.class);
		startActivity(Indietro);
		finish();
	}

	private void CaricaCartelle() {
		TextView t = (TextView) findViewById(R.id.txtPercorsoSC);
		t.setText(CartellaAttuale.getAbsolutePath());

		Cartelle = new ArrayList<String>();
		// listFiles returns null for a folder that cannot be read, and that case shows an empty
		// list instead of failing.
		File[] Files = CartellaAttuale.listFiles();
		if (Files != null) {
			for (File f : Files) {
				if (f.isDirectory()) {
					Cartelle.add(f.getName());
				}
			}
		}
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();
		// Replacing Cartelle with the sorted copy keeps the list positions and the names aligned
		// for onItemClick.
		Cartelle = gfc.OrdinaListaFiles(Cartelle);

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (String Nome : Cartelle) {
			HashMap<String, Object> Riga = new HashMap<String, Object>();
			Riga.put("immagine", R.drawable.folder);
			Riga.put("cartella", Nome);
			data.add(Riga);
		}
		// Keys and view ids pair by index: the image goes to imgCartella and the name to
		// txtCartella.
		String[] from = {"immagine", "cartella"};
		int[] views = {R.id.imgCartella, R.id.txtCartella};
		SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.listview_cartelle, from, views);

		ListView Lista = (ListView) findViewById(R.id.lstFolder);
		Lista.setAdapter(adapter);
	}

	/**
	 * Asks the name of the new folder; an empty name creates nothing.
	 */
	private void ChiedeNomeCartella() {
		// Declared final so the OK listener can read the typed name.
		final EditText Nome = new EditText(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (MainActivity.Lingua.equals("INGLESE")) {
			builder.setTitle("MP3 Organizer");
			builder.setMessage("Name of the new folder");
		} else {
			builder.setTitle("Sistema MP3");
			builder.setMessage("Nome della nuova cartella");
		}
		builder.setView(Nome);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				String Cartella = Nome.getText().toString().trim();
				if (!Cartella.equals("")) {
					GestioneFilesCartelle gfc = new GestioneFilesCartelle();
					// The name is appended to the shown folder; for example, "/sdcard/Music" and
					// "Rock" give "/sdcard/Music/Rock", and the reload then lists it among the
					// folders.
					gfc.CreaCartella(CartellaAttuale.getAbsolutePath() + "/" + Cartella);
					CaricaCartelle();
				}
				// The dialog is closed whether or not a folder was made.
				dialog.cancel();
			}
		});
		String Annulla = "Cancel";
		if (!MainActivity.Lingua.equals("INGLESE")) {
			Annulla = "Annulla";
		}
		builder.setNegativeButton(Annulla, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				dialog.cancel();
			}
		});
		builder.show();
	}
}
