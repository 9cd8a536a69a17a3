/*
 * Reads the tags of a list of MP3 paths into DBLocale, one file per step, posting each step on a
 * Handler every 130 ms so the UI thread is not blocked. The scan resumes from the index saved by
 * SalvaDatiScanTag, saves progress every 10 files, and stops when MainActivity.StaLeggendoTag
 * turns false. For each file it looks first in the database, then in a ".smp" file beside it, and
 * only then reads the tag with GestioneMP3 and stores the result.
 */
package com.drameno.sistemamp3;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class LeggeTAG {
	/**
	 * Index of the next file to read; it persists between calls through RitornaScanTag and
	 * SalvaDatiScanTag.
	 */
	int QualeMP3;
	/**
	 * Files read since the last progress save.
	 */
	int Contatore;
	Handler handler;
	Runnable r;
	int QuantiMP3;
	Boolean Ancora;
	
	public void ScannaTAG(final Context context, final List<String> ListaMP3, final TextView tv) {
		QuantiMP3 = ListaMP3.size();
		final DBLocale dbl = new DBLocale();
		// Resumes where the last scan stopped; after a completed scan the saved index equals the
		// list size, so the same list finishes at once.
		QualeMP3 = dbl.RitornaScanTag(context);
		Contatore = 0;
    	
        // Handler() binds to the calling thread's Looper, so ScannaTAG must be called on a thread
        // that has one, such as the UI thread.
        handler = new Handler();
   
        final GestioneMP3 gm= new GestioneMP3();

        tv.setVisibility(View.VISIBLE);
        tv.setText("Scan tag: " + (QualeMP3+1) + "/" + QuantiMP3 + " ");
    	tv.setTextColor(Color.argb(255, 153, 221, 153));

		r = new Runnable() {
			   public void run() {
			       // Clearing StaLeggendoTag from elsewhere stops the scan at the next step, which
			       // saves its place.
			       if (MainActivity.StaLeggendoTag == true) {
			    	    if (QualeMP3 < QuantiMP3) {
					    	DatiMP3 d = dbl.LeggeTAG(context, ListaMP3.get(QualeMP3));
					    	
					    	tv.setText("Scan tag: " + (QualeMP3+1) + "/" + QuantiMP3 + " ");
					    	tv.setTextColor(Color.argb(255, 153, 221, 153));
					    	
					    	// "ERRORE" in Album marks a file with no tags in the database; the
					    	// .smp file is tried next.
					    	if (d.Album.equals("ERRORE")) {
					    		d = ControllaSeEsisteSMP(ListaMP3.get(QualeMP3));
					    		if (d.Album.equals("ERRORE")) {
					    			tv.setTextColor(Color.argb(255, 153, 153, 221));
						    		d = gm.LeggeTagMetodo2(ListaMP3.get(QualeMP3));
						    		// ""+ turns a null field into the text "null", and doubled
						    		// quotes are turned back into single ones.
						    		d.Titolo = (""+d.Titolo).replace("''", "'");
						    		d.Album = (""+d.Album).replace("''", "'");
						    		d.Autore = (""+d.Autore).replace("''", "'");
						    		d.NumeroTraccia = (""+d.NumeroTraccia).replace("''", "'");
						    		d.Data = (""+d.Data).replace("''", "'");
						    		d.Durata = (""+d.Durata).replace("''", "'");
						    		String Durata = ""+d.Durata;
						    		// A null duration shows up as "null" here and is stored as
						    		// "0", so parseInt gets a number.
						    		if (Durata.toUpperCase().trim().equals("NULL")) {
						    			Durata = "0";
						    		}
						    		d.DurataInSeconds = Integer.parseInt(Durata);
						    		d.Compositore = (""+d.Compositore).replace("''", "'");
						    		d.Anno = (""+d.Anno).replace("''", "'");
						    		d.NumeroDisco = (""+d.NumeroDisco).replace("''", "'");
						    		String dis = ""+d.DurataInSeconds;
						    		dbl.ScriveTAG(context, ListaMP3.get(QualeMP3), d.Album, d.Autore, 
						    			d.NumeroTraccia, d.Data, d.Durata, d.Titolo, 
						    			d.Compositore, dis, d.Anno, d.NumeroDisco);
					    		}
					    	}
					    	QualeMP3++;
					    	
					    	Contatore++;
					    	// Saves after every 10 files: starting from 0, once files 0 to 9 are
					    	// read, QualeMP3 is 10 and 10 is saved.
					    	if (Contatore > 9) {
					    		Contatore = 0;
					    		dbl.SalvaDatiScanTag(context, QualeMP3);
					    	}
					    	
					    	// Re-posts itself, so the scan continues one file at a time until the
					    	// list ends or the flag is cleared.
					    	handler.postDelayed(r, 130);
			    	    } else {
			    	    	// Scan tag concluso!
					    	dbl.SalvaDatiScanTag(context, ListaMP3.size());
					    	
					    	// Completion saves the list size, drops the handler and runnable,
					    	// hides the label and clears the flag.
					    	handler = null;
					    	r = null;
					    	
					    	tv.setText("");
					    	tv.setVisibility(View.GONE);
					    	
					    	MainActivity.StaLeggendoTag = false;
					    }
			      } else {
			    	  // Lettura tag interrotta
			    	  dbl.SalvaDatiScanTag(context, QualeMP3);
				    	
					  // On an interrupted scan the current index is saved, so the next call
					  // resumes from the first unread file.
					  handler = null;
				      r = null;
				    	
				      tv.setText("");
				      
				      MainActivity.StaLeggendoTag = false;
			      }
			   }
			};
			// The first step runs almost at once; each step after it is 130 ms apart.
			handler.postDelayed(r, 1);
    }

    /**
     * Reads tags from a text file with the same name as NomeFile and the extension ".smp"; when
     * the file is missing or cannot be read, Album is "ERRORE" and the other fields are blank.
     */
    public DatiMP3 ControllaSeEsisteSMP(String NomeFile) {
    	DatiMP3 d = new DatiMP3();

    	GestioneFilesCartelle gfc = new GestioneFilesCartelle();
    	String Perc = gfc.PrendeNomeCartella(NomeFile);
    	String NFile = gfc.PrendeNomeFile(NomeFile);
    	
    	// Only the last extension is replaced: "song.live.mp3" becomes "song.live.smp"; a name
    	// without a dot stays unchanged.
    	for (int i=NFile.length()-1; i>=0; i--) {
    		if (NFile.substring(i, i+1).equals(".")) {
    			NFile = NFile.substring(0, i) + ".smp";
    			break;
    		}
    	}

    	if (gfc.EsisteFile(NFile, Perc)) {
    		File f = new File(Perc, NFile);
    		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
    			String line;
    			while ((line = br.readLine()) != null) {
	    			if (!line.equals("")) {
	    				// Lines containing "RE-ORGANIZE THE SONG" in any case are skipped.
	    				if (line.toUpperCase().indexOf("RE-ORGANIZE THE SONG") == -1) {
		    	    		// A data line holds fields joined by "^!^" in this order: title,
		    	    		// album, artist, track, date, duration, seconds, composer, year, disc;
		    	    		// each later data line overwrites the earlier one.
		    	    		int pos = line.indexOf("^!^");
		    	    		if (pos > -1) {
		    	    			d.Titolo = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.Album = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.Autore = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.NumeroTraccia = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.Data = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.Durata = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			String P = line.substring(0, pos);
			    	    		d.DurataInSeconds = Integer.parseInt(P);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.Compositore = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.Anno = line.substring(0, pos);
		    	    			line = line.substring(pos + 3, line.length());
		    	    			pos = line.indexOf("^!^");
		    	    			d.NumeroDisco = line.substring(0, pos);
		    	    			P = line.substring(pos + 3, line.length());
		    	    			
		    	    		}
	    				}
	    			}
    			}
	   	    } catch (IOException e) {
	   	    	d.Album = "ERRORE";
	   	    	d.Titolo = "";
	   	    	d.Autore = "";
	   	    	d.NumeroTraccia = "";
	   	    	d.Data = "";
	   	    	d.Durata = "";
	   	    	d.DurataInSeconds = 0;
	   	    	d.Compositore = "";
	   	    	d.Anno = "";
	   	    	d.NumeroDisco = "";
	    	}
    	} else {
	    	d.Album = "ERRORE";
	    	d.Titolo = "";
	    	d.Autore = "";
	    	d.NumeroTraccia = "";
	    	d.Data = "";
	    	d.Durata = "";
	    	d.DurataInSeconds = 0;
	    	d.Compositore = "";
	    	d.Anno = "";
	    	d.NumeroDisco = "";
    	}

    	return d;
    }
}
