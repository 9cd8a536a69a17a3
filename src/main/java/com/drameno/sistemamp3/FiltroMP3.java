/*
 * Lets the user build a song list in one of five modes (all, favourites, title search, artist with
 * optional album, favourites by value), shows its size and on OK hands it to the player. onCreate
 * binds the views, sets localized labels, fills the three spinners and enters mode 1. After that,
 * the radio buttons call Accende while the spinners and the search button refine the list. The
 * list lives in ListaMP3Filtrata, and the choices live in Artista, sAlbum and Preferito, where an
 * empty string means nothing chosen yet. OK stores the list and opens PlayerOne; Annulla opens
 * PlayerOne without storing it.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FiltroMP3 extends Activity {
	Context context;
	RadioButton optTutte;
	RadioButton optPreferiti;
	RadioButton optRicerca;
	RadioButton optArtista;
	RadioButton optValPref;
	EditText txtRicerca;
	Spinner spnArtista;
	Spinner spnValPref;
	Spinner spnAlbum;
	ImageView imgOk;
	ImageView imgCerca;
	ImageView imgAnnulla;
	TextView txtQuante;
	TextView txtOk;
	TextView txtCerca;
	TextView txtAnnulla;
	/**
	 * The current result, replaced whole by every mode switch, search or spinner pick. Each of
	 * those updates also rewrites the count label, and the OK handler writes exactly this list.
	 */
	List<String> ListaMP3Filtrata;
	/**
	 * Filled once in onCreate. Accende(4) reads its size and first entry, so it must be loaded
	 * before artist mode is entered.
	 */
	List<String> Artisti;
	List<String> Album;
	/**
	 * The selected album, or empty to list all of the artist's songs. CaricaSpinnerAlbum clears it
	 * each time it reloads.
	 */
	String sAlbum;
	/**
	 * The strings "1" to "5" shown in the value spinner, parsed back to int for RitornaPreferiti.
	 */
	List<String> Preferiti;
	/**
	 * Preferito and Artista hold the current value and artist, with empty meaning none yet. The
	 * spinner listeners test this to tell the fill-time callback from a real pick.
	 */
	String Preferito;
	String Artista;

	/** Chiamato quando l'attivita' viene creata per la prima volta */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtromp3);

        context = this;
        optTutte = (RadioButton) findViewById(R.id.optTutte);
        optPreferiti = (RadioButton) findViewById(R.id.optPreferiti);
        optRicerca = (RadioButton) findViewById(R.id.optRicerca);
        optArtista = (RadioButton) findViewById(R.id.optArtista);
        optValPref = (RadioButton) findViewById(R.id.optPrefVal);
        txtRicerca = (EditText) findViewById(R.id.editText1);
        spnArtista = (Spinner) findViewById(R.id.spnArtista);
        spnValPref = (Spinner) findViewById(R.id.spnPreferiti);
        spnAlbum = (Spinner) findViewById(R.id.spnAlbum);
        imgOk = (ImageView) findViewById(R.id.imgOK);
        imgCerca = (ImageView) findViewById(R.id.imgCerca);
        imgAnnulla = (ImageView) findViewById(R.id.imgAnnullaF);
        txtQuante = (TextView) findViewById(R.id.txtQuante);
        txtOk = (TextView) findViewById(R.id.txtOk);
        txtCerca = (TextView) findViewById(R.id.txtCerca);
        txtAnnulla = (TextView) findViewById(R.id.txtAnnulla);

        // These calls write to the views, so they must follow the lookups above.
        // CaricaSpinnerAlbum("") leaves the album spinner empty until an artist is chosen. All
        // spinners are filled before any Accende call, which modes 4 and 5 rely on.
        ImpostaScritte();
        CaricaSpinnerArtista();
        CaricaSpinnerAlbum("");
        CaricaSpinnerPreferiti();

        // Starts in "all songs" mode, so OK is usable at once and the count shows the size of
        // RitornaListaMP3's list.
        Accende(1);

        optTutte.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Accende(1);
            }
        });
        
        optPreferiti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Accende(2);
            }
        });
        
        optRicerca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Accende(3);
            }
        });
        
        optArtista.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Accende(4);
            }
        });
        
        optValPref.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Accende(5);
            }
        });
        
        imgOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// An empty result only shows a notice with a single OK button and stays on this
            	// screen. This can happen after a search with no matches, because the search
            	// button enables OK whatever the count.
            	if (ListaMP3Filtrata.size() < 1) {
            		if (MainActivity.Lingua.equals("INGLESE")) {
            			VisualizzaPOPUP(context, "The search did not return any results", false, 0);
            		} else {
            			VisualizzaPOPUP(context, "La ricerca non ha prodotto risultati", false, 0);
            		}
            	} else {
	    			// The player store is cleared, rewritten from ListaMP3Filtrata and has
	    			// AzzeraUltimaCanzone called, in that order. The shared
	    			// MainActivity.QualeCanzoneStaSUonandoIlLettore index is set to 0 before
	    			// PlayerOne starts and this activity finishes.
	    			DBLocalePlayer dbl2 = new DBLocalePlayer();
		    		dbl2.EliminaListaMP3(context);
		    		dbl2.ScriveListaMP3(context, ListaMP3Filtrata);
		    		dbl2.AzzeraUltimaCanzone(context);
	    			MainActivity.QualeCanzoneStaSUonandoIlLettore = 0;
	    			
	                Intent Indietro = new Intent(FiltroMP3.this, PlayerOne.class);
	                startActivity(Indietro);
	                finish();
            	}
            }
        });
        
        // Returns to PlayerOne without touching the player store, whatever has been filtered here.
        imgAnnulla.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent Indietro = new Intent(FiltroMP3.this, PlayerOne.class);
                startActivity(Indietro);
                finish();
            }
        });
        
        imgCerca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The text goes as typed: RitornaCanzoniPerTitolo doubles the single quotes itself.
            	String Ricerca = txtRicerca.getText().toString();
    	    	DBLocale dbl = new DBLocale();
    	    	ListaMP3Filtrata = new ArrayList<String>();
    	    	ListaMP3Filtrata = dbl.RitornaCanzoniPerTitolo(context, Ricerca);
    	    	// OK is enabled after any search, even one with zero hits; the OK handler catches
    	    	// the empty case.
    	    	imgOk.setEnabled(true);
	    		if (MainActivity.Lingua.equals("INGLESE")) {
	    			txtQuante.setText("Detected: " + ListaMP3Filtrata.size());
	    		} else {
	    			txtQuante.setText("Rilevate: " + ListaMP3Filtrata.size());
	    		}
            }
        });
        
        // Keeps the soft keyboard hidden when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        
    }
    
    /**
     * Uses English labels when MainActivity.Lingua is "INGLESE" and Italian for any other value.
     * The same test picks the messages, popup title and count prefix throughout this class.
     */
    private void ImpostaScritte() {
		if (MainActivity.Lingua.equals("INGLESE")) {
			optTutte.setText("All songs");
			optPreferiti.setText("Top songs");
			optRicerca.setText("Search");
			optArtista.setText("Artist");
			optValPref.setText("Top songs for value");
			txtOk.setText("Ok");
			txtAnnulla.setText("Back");
			txtCerca.setText("Search");
		} else {
			optTutte.setText("Tutte le canzoni");
			optPreferiti.setText("Preferite");
			optRicerca.setText("Ricerca");
			optArtista.setText("Artista");
			optValPref.setText("Preferiti per valore");
			txtOk.setText("Ok");
			txtAnnulla.setText("Indietro");
			txtCerca.setText("Cerca");
		}
    }

	/**
	 * Replaces the album spinner's items and listener for pArtista; an empty name skips the query
	 * and leaves the spinner empty. Clearing sAlbum here makes the next position-0 callback count
	 * as the fill-time one, so it is skipped.
	 */
	private void CaricaSpinnerAlbum(String pArtista) {
		Album = new ArrayList<String>();

		DBLocale dbl = new DBLocale();
		sAlbum = "";
    	if (!pArtista.equals("")) {
    		Album = dbl.RitornaAlbumPerArtista(context, pArtista);
    	}

    	String[] sAAlbum = new String[Album.size()];
    	for (int i = 0; i < Album.size(); i++) {
    		sAAlbum[i] = (Album.get(i));
    	}

    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sAAlbum);
    	spnAlbum.setAdapter(adapter);
    	spnAlbum.setPrompt("");
    	spnAlbum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> adapter, View v, int i, long id) {
                String selected = (String) adapter.getItemAtPosition(i);
                // Position 0 is skipped only while no album is held: that is the callback the
                // spinner raises for its initial selection when filled, so the artist's songs stay
                // all listed.
                if (i > 0 || !sAlbum.equals("")) {
                	// Re-picking the album already held does nothing. A changed pick reloads the
                	// artist's songs, limited to that album unless its name is empty.
                	if (!selected.equals(sAlbum)) {
	                	sAlbum = selected;
	        	    	DBLocale dbl = new DBLocale();
	        	    	ListaMP3Filtrata = new ArrayList<String>();
	        	    	if (sAlbum.equals("")) {
			    			ListaMP3Filtrata = dbl.RitornaCanzoniPerAutore(context, Artista);
			    		} else {
			    			ListaMP3Filtrata = dbl.RitornaCanzoniPerAutoreEAlbum(context, Artista, sAlbum);
			    		}
			    		if (MainActivity.Lingua.equals("INGLESE")) {
			    			txtQuante.setText("Detected: " + ListaMP3Filtrata.size());
			    		} else {
			    			txtQuante.setText("Rilevate: " + ListaMP3Filtrata.size());
			    		}
                	}
                }
    		}
    	    public void onNothingSelected(AdapterView<?> parent) {
    	    	return;
    	    }
    	});
	}

	/**
	 * Fills the value spinner with "1" to "5" (i runs 1..5) and clears Preferito. Each real pick
	 * reloads ListaMP3Filtrata from RitornaPreferiti for that number.
	 */
	private void CaricaSpinnerPreferiti() {
		Preferiti = new ArrayList<String>();
		
		Preferito = "";
		
		for (int i = 1; i < 6; i++) {
			Preferiti.add(Integer.toString(i));
    	}
    		
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, Preferiti);
    	spnValPref.setAdapter(adapter);
    	spnValPref.setPrompt("");
    	spnValPref.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> adapter, View v, int i, long id) {
                String selected = (String) adapter.getItemAtPosition(i);
                // As with the album spinner, position 0 ("1") is skipped only for the initial
                // selection, raised before Accende(5) sets its default.
                if (i > 0 || !Preferito.equals("")) {
                	// Picking the value already held leaves the list as is. For example, with
                	// Preferito "3", choosing "3" does nothing, while choosing "4" queries
                	// RitornaPreferiti(context, 4).
                	if (!selected.equals(Preferito)) {
                		Preferito = selected;
                		DBLocale dbl = new DBLocale();
        				ListaMP3Filtrata = new ArrayList<String>();
        				ListaMP3Filtrata = dbl.RitornaPreferiti(context, Integer.parseInt(Preferito));
        				if (MainActivity.Lingua.equals("INGLESE")) {
        	    			txtQuante.setText("Detected: " + ListaMP3Filtrata.size());
        	    		} else {
        	    			txtQuante.setText("Rilevate: " + ListaMP3Filtrata.size());
        	    		}
                	}
                }
    		}
    	    public void onNothingSelected(AdapterView<?> parent) {
    	    	return;
    	    }
    	});
	}

	/**
	 * Loads every artist into the artist spinner and clears Artista. A real pick of a different
	 * artist reloads the album spinner for that artist and lists all of that artist's songs.
	 */
	private void CaricaSpinnerArtista() {
		Artisti = new ArrayList<String>();

		DBLocale dbl = new DBLocale();
		Artista = "";
		Artisti = dbl.RitornaArtisti(context);

    	String[] sArtisti = new String[Artisti.size()];
    	for (int i = 0; i < Artisti.size(); i++) {
    		sArtisti[i] = (Artisti.get(i));
    	}

    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, sArtisti);
    	spnArtista.setAdapter(adapter);
    	spnArtista.setPrompt("");
    	spnArtista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		public void onItemSelected(AdapterView<?> adapter, View v, int i, long id) {
                String selected = (String) adapter.getItemAtPosition(i);
                // Position 0 is skipped only for the initial selection, raised before Accende(4)
                // sets the first artist.
                if (i > 0 || !Artista.equals("")) {
                	if (!selected.equals(Artista)) {
                		Artista = selected;
                		// The album is cleared before the reload so the new artist's songs are not
                		// filtered by the previous artist's album at the sAlbum test below.
                		// CaricaSpinnerAlbum clears it again.
                		sAlbum = "";
                		CaricaSpinnerAlbum(Artista);

                		DBLocale dbl = new DBLocale();
        				ListaMP3Filtrata = new ArrayList<String>();
        				if (sAlbum.equals("")) {
        					ListaMP3Filtrata = dbl.RitornaCanzoniPerAutore(context, Artista);
        				} else {
        					ListaMP3Filtrata = dbl.RitornaCanzoniPerAutoreEAlbum(context, Artista, sAlbum);
        				}
        				if (MainActivity.Lingua.equals("INGLESE")) {
        	    			txtQuante.setText("Detected: " + ListaMP3Filtrata.size());
        	    		} else {
        	    			txtQuante.setText("Rilevate: " + ListaMP3Filtrata.size());
        	    		}
                	}
                }
    		}
    	    public void onNothingSelected(AdapterView<?> parent) {
    	    	return;
    	    }
    	});
	}

	/**
	 * Switches to mode Cosa (1 all, 2 favourites, 3 search, 4 artist, 5 by value). It checks that
	 * mode's radio button and unchecks the other four, enables the controls the mode uses, reloads
	 * ListaMP3Filtrata and rewrites the count. Values outside 1..5 change no control and leave the
	 * list empty.
	 */
	private void Accende(int Cosa) {
		// Starts from an empty list, so search mode, which runs no query here, shows 0 until the
		// search button is pressed.
		ListaMP3Filtrata = new ArrayList<String>();
		DBLocale dbl = new DBLocale();
		DBLocalePlayer dbl2 = new DBLocalePlayer();
    	switch(Cosa) {
    	case 1:	// Tutte
    		optTutte.setChecked(true);
    		optPreferiti.setChecked(false);
    		optRicerca.setChecked(false);
    		optArtista.setChecked(false);
    		txtRicerca.setEnabled(false);
    		spnArtista.setEnabled(false);
    		spnAlbum.setEnabled(false);
    		imgCerca.setEnabled(false);
    		txtCerca.setEnabled(false);
    		imgOk.setEnabled(true);
    		optValPref.setChecked(false);
    		spnValPref.setEnabled(false);
    		ListaMP3Filtrata = dbl.RitornaListaMP3(context);
    		break;
    	case 2: // Preferiti
    		optTutte.setChecked(false);
    		optPreferiti.setChecked(true);
    		optRicerca.setChecked(false);
    		optArtista.setChecked(false);
    		txtRicerca.setEnabled(false);
    		spnArtista.setEnabled(false);
    		spnAlbum.setEnabled(false);
    		imgCerca.setEnabled(false);
    		txtCerca.setEnabled(false);
    		imgOk.setEnabled(true);
    		optValPref.setChecked(false);
    		spnValPref.setEnabled(false);
    		ListaMP3Filtrata = dbl2.RitornaPreferiti(context);
    		break;
    	case 3: // Ricerca
    		optTutte.setChecked(false);
    		optPreferiti.setChecked(false);
    		optRicerca.setChecked(true);
    		optArtista.setChecked(false);
    		txtRicerca.setEnabled(true);
    		spnArtista.setEnabled(false);
    		spnAlbum.setEnabled(false);
    		imgCerca.setEnabled(true);
    		txtCerca.setEnabled(false);
    		// OK stays disabled in search mode until a search has run.
    		imgOk.setEnabled(false);
    		optValPref.setChecked(false);
    		spnValPref.setEnabled(false);
    		break;
    	case 4: // Artista
    		optTutte.setChecked(false);
    		optPreferiti.setChecked(false);
    		optRicerca.setChecked(false);
    		optArtista.setChecked(true);
    		txtRicerca.setEnabled(false);
    		spnArtista.setEnabled(true);
    		spnAlbum.setEnabled(true);
    		imgCerca.setEnabled(false);
    		txtCerca.setEnabled(false);
    		imgOk.setEnabled(true);
    		optValPref.setChecked(false);
    		spnValPref.setEnabled(false);
    		
            // The first entry into artist mode defaults to the first artist and loads its albums.
            // With no artists, Artista stays empty and the list is empty.
            if (Artista.equals("") && Artisti.size() > 0) {
        		// With Artisti ["A","B"] and no artist yet, Artista becomes "A" and A's albums
        		// fill the spinner. A later visit keeps whichever artist was last picked.
        		Artista = Artisti.get(0);
        		CaricaSpinnerAlbum(Artista);
            }
            
            // An album chosen before leaving artist mode still holds.
            if (sAlbum.equals("")) {
            	ListaMP3Filtrata = dbl.RitornaCanzoniPerAutore(context, Artista);
            } else {
            	ListaMP3Filtrata = dbl.RitornaCanzoniPerAutoreEAlbum(context, Artista, sAlbum);
            }
            break;
    	case 5: // Preferiti per valore
    		optTutte.setChecked(false);
    		optPreferiti.setChecked(false);
    		optRicerca.setChecked(false);
    		optArtista.setChecked(false);
    		txtRicerca.setEnabled(false);
    		spnArtista.setEnabled(false);
    		spnAlbum.setEnabled(false);
    		imgCerca.setEnabled(false);
    		txtCerca.setEnabled(false);
    		imgOk.setEnabled(true);
    		optValPref.setChecked(true);
    		spnValPref.setEnabled(true);
    		
            // Preferito stays empty until the first pick or visit, so entering this mode for the
            // first time uses "1", the head of Preferiti. Later visits keep the last value picked.
            if (Preferito == null || Preferito.equals("")) {
            	Preferito = Preferiti.get(0);
            }

            // Preferito only ever holds an entry of Preferiti here, so parseInt always receives
            // one of "1" to "5".
            ListaMP3Filtrata = dbl.RitornaPreferiti(context, Integer.parseInt(Preferito));
            break;
    	default:
    		break;
    	}
		if (MainActivity.Lingua.equals("INGLESE")) {
			txtQuante.setText("Detected: " + ListaMP3Filtrata.size());
		} else {
			txtQuante.setText("Rilevate: " + ListaMP3Filtrata.size());
		}
    }

	/**
	 * Shows an alert titled in the current language, with an OK button that closes it. When Tasti
	 * is true, it adds a localized Cancel button that also just closes the alert.
	 */
	private void VisualizzaPOPUP(Context context, String Messaggio, final Boolean Tasti, final int QualeOperazione) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (MainActivity.Lingua.equals("INGLESE")) {
			builder.setTitle("MP3 Organizer");
		} else {
			builder.setTitle("Sistema MP3");
		}
		builder.setMessage(Messaggio);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (Tasti) {
					switch (QualeOperazione) {
					}
				}
			}
		});
		if (Tasti) {
			if (MainActivity.Lingua.equals("INGLESE")) {
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			} else {
				builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			}
		}
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back, this returns false without calling super, so the Activity's own onKeyDown
		// handling of that key is skipped. Leaving this screen goes through the Annulla image or
		// OK.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
