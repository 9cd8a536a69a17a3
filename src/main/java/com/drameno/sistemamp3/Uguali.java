/*
 * Shows the stored pairs of identical songs, lets the user play either file of a selected pair and
 * delete one of them, and keeps a banner ad at the top. Each pair is a string "first^second";
 * CaricaUguali loads them from the database into CoppieUguali and the list, and a row tap records
 * the index in QualeMP3 and fills the media panel. A delete goes through a confirmation dialog
 * that can back the file up first, removes it from disk and from the database calls listed there,
 * then ToglieFileDallaLista drops every pair touching the selected pair and reloads. Options come
 * from MainActivity's static fields, and the backup checkbox writes its choice back there and to
 * the database.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AdListener so the banner and the ad manager can report to it; its callbacks here do
 * nothing.
 */
public class Uguali extends Activity implements AdListener {
    private RelativeLayout layout;
    private AdManager mManager;
   	private AdView mAdView;
    HashMap<Integer, Integer> soundPoolMap;
    SoundPool soundPool;
	Context context;
	MediaPlayer mediaPlayer;
	LinearLayout layMedia;
	CheckBox chkBackup;
	/**
	 * Index into CoppieUguali of the last tapped row; ToglieFileDallaLista reads it and sets it
	 * back to 0.
	 */
	int QualeMP3 = 0;
	/**
	 * Each entry is "first^second", the two paths of one pair; CaricaUguali replaces the whole
	 * list on every load.
	 */
	List<String> CoppieUguali;
	/**
	 * "S" means back up before deleting; any other value means no backup.
	 */
	String Backup = "";
	/**
	 * Copies of MainActivity's option strings taken in onCreate; of these, only Backup is read
	 * again in this class.
	 */
	String sUguali = "";
    String Smista = "";
    String Rinomina = "";
    String Anno = "";
    String Vuote = "";
    String Elimina = "";
    String Album = "";
    String Scarica = "";
    String SoloTAG = "";
    String MP3NonValidi = "";
    String VisualizzaSplash = "";
    String Cuffie = "";
    	
    @Override
	 protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.uguali);

    	// Up to four click sounds at once on the music stream; the map keeps the load id of the
    	// click under key 1.
    	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    	soundPoolMap = new HashMap<Integer, Integer>();  
		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));
    	
		if (mAdView != null)
			removeBanner(); 
    	
        // The banner view goes into the ad container, and the manager with the same ID serves the
        // interstitials requested by onClickShowVideoInterstitial.
        layout = (RelativeLayout) findViewById(R.id.adMobFox);
        mManager = new AdManager(this, "http://my.mobfox.com/vrequest.php", MainActivity.BannerID, true);
        mManager.setListener(this);
        
        mAdView = new AdView(this, "http://my.mobfox.com/request.php", MainActivity.BannerID, true, true);
        mAdView.setAdListener(this);
           
        layout.addView(mAdView);        

		// Kept because inside the anonymous listeners "this" is the listener, not the activity.
		context = this;
	    CoppieUguali = new ArrayList<String>(); 
	    
	    // One player is reused for every song and released in onDestroy.
	    mediaPlayer = new MediaPlayer();
	    
	    layMedia = (LinearLayout) findViewById(R.id.layOggettiMedia);
	    // The media panel stays hidden until a pair is selected.
	    layMedia.setVisibility(View.GONE);
	    
	    chkBackup = (CheckBox) findViewById(R.id.chkBackup);
	    
	    sUguali = MainActivity.Uguali;    
        Smista = MainActivity.Smista;
        Rinomina = MainActivity.Rinomina;
        Anno = MainActivity.Anno;
        Vuote = MainActivity.Vuote;
        Elimina = MainActivity.Elimina;
        Album = MainActivity.sAlbum;
        Scarica = MainActivity.Scarica;
        SoloTAG = MainActivity.SoloTAG;
        MP3NonValidi = MainActivity.MP3NonValidi;
        VisualizzaSplash = MainActivity.VisuaSplash;
        Cuffie = MainActivity.Cuffie;
        Backup = MainActivity.Backup;
        
        // Only "S" checks the box; empty or any other value leaves it unchecked.
        if (Backup.equals("S"))
        	chkBackup.setChecked(true);
        else
        	chkBackup.setChecked(false);
        
        // Writes "S" or "N" to MainActivity, copies it to the local Backup so the next delete sees
        // it, and saves the options through ScriveOpzioni.
        chkBackup.setOnClickListener(new View.OnClickListener(){
	   		 public void onClick(View v) {
	   			SuonAudio s = new SuonAudio();
	       		s.SuonaAudio(1, soundPool);
	   			
	        	if (chkBackup.isChecked()) {
	        		MainActivity.Backup = "S";
	        	} else {
	        		MainActivity.Backup = "N";
	        	}
	        	Backup = MainActivity.Backup;
    	    	DBLocale dbl = new DBLocale();
	        	dbl.ScriveOpzioni(context);
	   	   }
        });
	    	
	    // Fills CoppieUguali and the list before any row tap can index it.
	    CaricaUguali(context);
	    
	    TextView t = (TextView) findViewById(R.id.txtTitoloU);
	    
	    // "INGLESE" selects English text; any other language value falls back to Italian.
	    if (MainActivity.Lingua.equals("INGLESE")) {
        	t.setText("Same files");
	    } else {
	    	t.setText("Uguali");
	    }
  	
	    ListView lvf = (ListView) findViewById(R.id.lstUguali);
	    lvf.setClickable(true);
	    lvf.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	     @Override 
	     public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) { 
	    	 SuonAudio s = new SuonAudio();
	    	 s.SuonaAudio(1, soundPool);
	    	 
	    	 // A new selection enables play and delete and hides Stop.
	    	 ImpostaTastiPlay(true);
	    	 
    		 // ToglieFileDallaLista reads CoppieUguali at this index after a delete, so it must match
    		 // the list currently loaded.
    		 QualeMP3 = position;
    		 
    		 // Splits at the first caret: "/a.mp3^/b.mp3" gives Primo "/a.mp3" and Secondo
    		 // "/b.mp3"; a string without a caret makes substring(0, -1) throw.
    		 String Filetti = CoppieUguali.get(position);
    	     int pos = Filetti.indexOf("^");
    	     String Primo = Filetti.substring(0, pos);
    	     String Secondo = Filetti.substring(pos + 1, Filetti.length());

    	     TextView tm1 = (TextView) findViewById(R.id.txtMp3Primo);
    	     // The first text view gets the part after the caret and the second the part before,
    	     // so buttons 1 act on the pair's second file.
    	     tm1.setText(Secondo);
    	     
    	     TextView tm2 = (TextView) findViewById(R.id.txtMP32);
    	     tm2.setText(Primo);
  		     
    	     layMedia.setVisibility(View.VISIBLE);
    	     
	     }
	    });
	    
	    // Both delete buttons open the same dialog; operation 1 or 2 tells it which text view
	    // holds the file to delete.
	    ImageView imgElimina1 = (ImageView) findViewById(R.id.imgElimina1);
	    imgElimina1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	SuonAudio s = new SuonAudio();
            	s.SuonaAudio(1, soundPool);
            	if (MainActivity.Lingua.equals("INGLESE")) {
                	VisualizzaPOPUP(context,"Do you want to delete the selected song?", true, 1);
    	    	} else {
                	VisualizzaPOPUP(context,"Si vuole eliminare la canzone selezionata?", true, 1);
    	    	}
            } 
	    });  
	    
	    ImageView imgElimina2 = (ImageView) findViewById(R.id.imgElimina2);
	    imgElimina2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
        		s.SuonaAudio(1, soundPool);
            	if (MainActivity.Lingua.equals("INGLESE")) {
                	VisualizzaPOPUP(context,"Do you want to delete the selected song?", true, 2);
    	    	} else {
            		VisualizzaPOPUP(context,"Si vuole eliminare la canzone selezionata?", true, 2);
    	    	}
            } 
	    });  
	    
	    // The path comes from the text view, not from CoppieUguali; play and delete stay disabled
	    // until Stop is pressed.
	    ImageView imgSuona1 = (ImageView) findViewById(R.id.imgSuona1);
	    imgSuona1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
        		s.SuonaAudio(1, soundPool);
            	
	   	        TextView tm1 = (TextView) findViewById(R.id.txtMp3Primo);
	   	        String Filetto = tm1.getText().toString();
            	
            	ImpostaTastiPlay(false);
            	
            	SuonaMP3(Filetto);
            } 
	    });
	    
	    ImageView imgSuona2 = (ImageView) findViewById(R.id.imgSuona2);
	    imgSuona2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
        		s.SuonaAudio(1, soundPool);
            	
	   	        TextView tm1 = (TextView) findViewById(R.id.txtMP32);
	   	        String Filetto = tm1.getText().toString();

            	ImpostaTastiPlay(false);
            	
            	SuonaMP3(Filetto);
            	
            } 
	    });
	    
	    ImageView imgFerma = (ImageView) findViewById(R.id.imgFerma);
	    imgFerma.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		SuonAudio s = new SuonAudio();
	    		s.SuonaAudio(1, soundPool);
		    	
	    		// Stops only a song still playing, but re-enables the buttons in either case, for
	    		// example after a song has ended by itself.
	    		if (mediaPlayer.isPlaying()) {
	    			mediaPlayer.stop();
	    			mediaPlayer.reset();
	   	    	}	    		
	    		
	    		ImpostaTastiPlay(true);
	    	}
	    });
	    
	    // Returns by starting MainActivity and finishing this screen.
	    ImageView imgUscita = (ImageView) findViewById(R.id.imgUscitaMain);
	    imgUscita.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
		    	s.SuonaAudio(1, soundPool);
            	
		    	Intent Indietro = new Intent(Uguali.this, MainActivity.class);
		    	startActivity(Indietro);

		    	Uguali.this.finish();
            } 
        });	    
	}
 
    /**
     * true enables play and delete and hides Stop (GONE). false disables them and shows Stop
     * (VISIBLE). Come must not be null, since it is unboxed.
     */
    private void ImpostaTastiPlay(Boolean Come) {
        ImageView imgSuona1 = (ImageView) findViewById(R.id.imgSuona1);
   	    imgSuona1.setEnabled(Come);
   	    
   	    ImageView imgSuona2 = (ImageView) findViewById(R.id.imgSuona2);
   	    imgSuona2.setEnabled(Come);
   	    
        ImageView imgElimina1 = (ImageView) findViewById(R.id.imgElimina1);
   	    imgElimina1.setEnabled(Come);
   	    
   	    ImageView imgElimina2 = (ImageView) findViewById(R.id.imgElimina2);
   	    imgElimina2.setEnabled(Come);
   	    
   	    // GONE while the buttons are enabled, VISIBLE while they are disabled, so Stop shows only
   	    // during playback.
   	    int Altro = View.GONE;
   	 
   	    if (Come == false) 
   	    	Altro = View.VISIBLE;
   	    
   	    ImageView imgFerma = (ImageView) findViewById(R.id.imgFerma);
   	    imgFerma.setVisibility(Altro);
    }

    /**
     * With Tasti true the dialog has OK and Cancel, and OK runs QualeOperazione (1 or 2; other
     * values do nothing); with Tasti false it has only OK, which just closes it.
     */
    private void VisualizzaPOPUP(Context context, String Messaggio, Boolean Tasti, int QualeOperazione)
    {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	 if (MainActivity.Lingua.equals("INGLESE")) {
    		 builder.setTitle("MP3 Organizer");
    	 } else {
    		 builder.setTitle("Sistema MP3");
    	 }
    	 builder.setMessage(Messaggio);
	     builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int id) {
	    		 SuonAudio s = new SuonAudio();
	    		 s.SuonaAudio(1, soundPool);
	    		 
	    		 GestioneFilesCartelle gfc = new GestioneFilesCartelle();
	    		 DBLocale dbl = new DBLocale();
	    		 DBLocalePlayer dblp = new DBLocalePlayer(); 
	    		 
	    		 // The dialog closes before the file and database work runs on the UI thread.
	    		 dialog.cancel();
	    		 if (Tasti == true) {
	    			 switch(QualeOperazione)
	    			 {
	    			 case 1:
	    				 TextView tm1 = (TextView) findViewById(R.id.txtMp3Primo);
	  	 		     	 String Filetto = tm1.getText().toString();
	  	 		     		// The backup is copied before EliminaFile, while the file still
	  	 		     		// exists.
	  	 		     		if (Backup.equals("S"))
	  	 		     			EffettuaBackup(Filetto);
	  	 		     	 // Order: the file on disk, then the DBLocale rows, then the
	  	 		     	 // DBLocalePlayer rows, and last the list, which is rebuilt from the
	  	 		     	 // database.
	  	 		     	 gfc.EliminaFile(Filetto);
	    		         dbl.EliminaDatiTag(context, Filetto);
		         		 dbl.EliminaDatiPreferiti(context, Filetto);
		         		 dbl.EliminaListaMP3(context, Filetto);
	   	         		 dbl.EliminaUgualiPerEliminazione(context, Filetto);    
	   	         		 dbl.EliminaInvalidiPerEliminazione(context, Filetto);    

	   	         		 dblp.EliminaMigliore(context, Filetto);
	   	         		 dblp.EliminaDaListaMP3(context, Filetto);
	   	     		     dblp.EliminaContatore(context, Filetto);    
	   	     		     // Uses the pair at QualeMP3, the row that filled the panel.
	   	     		     ToglieFileDallaLista();
	 	         		 break;
	    			 case 2:
	    				 TextView tm2 = (TextView) findViewById(R.id.txtMP32);
	  	 		     	 String Filetto2 = tm2.getText().toString();
	  	 		     		if (Backup.equals("S"))
	  	 		     			EffettuaBackup(Filetto2);
	  	 		     	 gfc.EliminaFile(Filetto2);
	    		         dbl.EliminaDatiTag(context, Filetto2);
		         		 dbl.EliminaDatiPreferiti(context, Filetto2);
		         		 dbl.EliminaListaMP3(context, Filetto2);
	   	         		 dbl.EliminaUgualiPerEliminazione(context, Filetto2);    
	   	         		 dbl.EliminaInvalidiPerEliminazione(context, Filetto2);    

	   	         		 dblp.EliminaMigliore(context, Filetto2);
	   	         		 dblp.EliminaDaListaMP3(context, Filetto2);
	   	     		     dblp.EliminaContatore(context, Filetto2);    
	   	     		     ToglieFileDallaLista();
	 	         		 break;
	    			 }
	    		 }
		     }
	     });
	     if (Tasti == true) {
    	     if (MainActivity.Lingua.equals("INGLESE")) {
    		     builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int id) {
    		            	SuonAudio s = new SuonAudio();
    		       		 	s.SuonaAudio(1, soundPool);
    		            	dialog.cancel();
    		            }
    		     });
    	     } else {
    		     builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
    		            public void onClick(DialogInterface dialog, int id) {
    		            	SuonAudio s = new SuonAudio();
    	    		 		s.SuonaAudio(1, soundPool);
    		            	dialog.cancel();
    		            }
    		     });
    	     }
	     }
	     AlertDialog alert = builder.create();
	     alert.show();   
    }
  
    /**
     * Copies NomeFile into a mirror of its folder under MainActivity.Percorso, creating that
     * folder first.
     */
    private void EffettuaBackup(String NomeFile)
    {
    	GestioneFilesCartelle gfc = new GestioneFilesCartelle();

    	String PercorsoCompleto;
    	String PercorsoFile;
    	String NomeFiletto;
    	
    	PercorsoCompleto = MainActivity.Percorso;
    	PercorsoFile = gfc.PrendeNomeCartella(NomeFile);
    	NomeFiletto = gfc.PrendeNomeFile(NomeFile);
    	
    	// Percorso must not be empty, since taking the last character of an empty string throws.
    	String UltimoCarattere = PercorsoCompleto.substring(PercorsoCompleto.length() - 1, PercorsoCompleto.length());
    	if (!UltimoCarattere.equals("/"))
    		PercorsoCompleto = PercorsoCompleto + "/";
    	// For example, Percorso "/b" and a folder part "/music" give "/b//music", then "/b/music",
    	// then "/b/music/".
    	PercorsoCompleto = PercorsoCompleto + PercorsoFile;
		PercorsoCompleto = PercorsoCompleto.replace("//", "/");
		
		UltimoCarattere = PercorsoCompleto.substring(PercorsoCompleto.length() - 1, PercorsoCompleto.length());
    	if (!UltimoCarattere.equals("/"))
    		PercorsoCompleto = PercorsoCompleto + "/";

    	// The folders must exist before CopiaFile writes into them.
    	gfc.CreaCartelleApplicazione(PercorsoCompleto);
    	
    	gfc.CopiaFile(NomeFile, PercorsoCompleto + NomeFiletto);
    }
    
    /**
     * Deletes from the database every pair sharing a file with the selected pair, then reloads.
     * For example, with "a^b" selected, rows "a^b" and "b^c" go and "d^e" stays.
     */
    private void ToglieFileDallaLista()
    {
    	String cFiletti = CoppieUguali.get(QualeMP3);
		int pos = cFiletti.indexOf("^");
		String cPrimo = cFiletti.substring(0, pos);
		String cSecondo = cFiletti.substring(pos + 1, cFiletti.length());
		  
		String Filetti;
		String Primo;
		String Secondo;
		
		DBLocale dbl = new DBLocale();
		
		// CoppieUguali is not changed inside the loop, so the indices stay valid; only the
		// database rows are deleted.
		for (int i=0;i<CoppieUguali.size();i++) {
			Filetti = CoppieUguali.get(i);
			pos = Filetti.indexOf("^");
			Primo = Filetti.substring(0, pos);
			Secondo = Filetti.substring(pos + 1, Filetti.length());

			if (Primo.equals(cPrimo) || Primo.equals(cSecondo) ||
				Secondo.equals(cPrimo) || Secondo.equals(cSecondo)) {
				dbl.EliminaUguali(context, Primo, Secondo);
			}
		}
		CaricaUguali(context);
		
		// Leaves play and delete disabled, with Stop shown, until the next row tap re-enables
		// them.
		ImpostaTastiPlay(false);
    	layMedia.setVisibility(View.GONE);
		
		QualeMP3 = 0;
    }
    
	/**
	 * Rebuilds CoppieUguali from RitornaUguali and shows each pair as a numbered row.
	 */
	private void CaricaUguali(Context context)
	 {
	  DBLocale dbl = new DBLocale();
	  
	  ListView Lista = (ListView) findViewById(R.id.lstUguali);
	  // Replaces CoppieUguali with the database contents. Row positions index this list.
	  CoppieUguali = dbl.RitornaUguali(context);
	  
	  int QuantiUguali = CoppieUguali.size();
	  
	  String Primo;
	  String Secondo;
	  
	  HashMap<String, Object> ListaUguali = new HashMap<String, Object>();
	  ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	  // The bound is inclusive; the pass at i equal to the size throws, and the empty catch skips
	  // it, as it does any entry without a caret.
	  for (int i = 0; i <= QuantiUguali; i++) {
			  try {
				  Primo = CoppieUguali.get(i);
				  int pos = Primo.indexOf("^");
				  Secondo = Primo.substring(pos + 1, Primo.length());
				  Primo = Primo.substring(0, pos);
			      
			      ListaUguali = new HashMap<String, Object>();
			      // Row numbers start at 1: index 0 shows as 1.
			      ListaUguali.put("numero", i + 1);
			      ListaUguali.put("primo", Primo);
			      ListaUguali.put("secondo", Secondo);
			      data.add(ListaUguali);
			  } catch (Exception e) {}
	  }

	  String[] from = { "numero", "primo", "secondo" };
	  // The keys in "from" map in order onto the three text views of each row.
	  SimpleAdapter adapter = new SimpleAdapter(context, data,
		R.layout.listview_uguali, from,
		new int[] { R.id.txtNumero, R.id.txtPrimo, R.id.txtSecondo });
	  Lista.setAdapter(adapter);
	 }
    
    /**
     * Restarts the shared player on the given path; any failure is only printed, and nothing is
     * shown to the user.
     */
    private void SuonaMP3(String NomeFile)
    {
    	try {
			// A song that ended or failed to load leaves the player out of the idle state that
			// setDataSource needs.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(NomeFile);
			// prepare blocks until the file is ready, so start follows without waiting for a
			// callback.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onDestroy() {
    	// A song still playing stops with the screen, and both players free their resources.
    	mediaPlayer.release();
    	soundPool.release();
    	super.onDestroy();
    }
    
    /**
     * Setting the field to null makes a second call do nothing.
     */
    private void removeBanner() {
		if (mAdView != null) {
    		layout.removeView(mAdView);
    		mAdView = null;
    	}
	}
    
    /**
     * Asks the ad manager for an interstitial; the View argument is not used.
     */
    public void onClickShowVideoInterstitial(View v) {
        mManager.requestAd();
    }
    /**
     * The ad callbacks from here to the end are empty, so ad events change nothing on this screen.
     */
    public void noAdFound() {}
 
 public void adLoadSucceeded(Ad arg0) {}

@Override
public void adClicked() {
    
}

@Override
public void adShown(Ad ad, boolean fullScreen) {

}

@Override
public void adClosed(Ad ad, boolean completed) {
    
}
}
