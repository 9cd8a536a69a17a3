/*
 * Shows the stored list of files flagged as invalid and lets the user play one or delete it, with
 * an ad banner in the layout. CaricaInvalidi fills FileInvalidi from DBLocale with "path^code"
 * strings and binds them to the ListView. Tapping a row stores its index in QualeMP3 and writes
 * its path into txtMp3Primo, which the play and delete buttons then read. Deleting goes through a
 * confirm dialog that may back the file up, removes the file and its database rows, then reloads
 * the list. ImpostaTastiPlay switches the buttons between the idle and playing states.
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

public class Invalidi extends Activity implements AdListener {
	SoundPool soundPool;
	HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Each entry is "path^code": the text before the first '^' is the file path, and the rest is
	 * "0" for a zero-length file or any other value for an invalid MP3.
	 */
	List<String> FileInvalidi;
	Context context;
	MediaPlayer mediaPlayer;
	/**
	 * Index into FileInvalidi of the row last tapped; it is set back to 0 after a delete.
	 */
	int QualeMP3 = 0;
	CheckBox chkBackup;
	/**
	 * Only "S" makes a delete copy the file to the backup folder first; any other value skips the
	 * copy.
	 */
	String Backup = "";
	/**
	 * Panel that shows the selected path and its buttons; hidden until a row is tapped, and hidden
	 * again after a delete.
	 */
	LinearLayout layMedia;
	
    private RelativeLayout layout;
    private AdView mAdView;
    private AdManager mManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invalidi);

		// Up to 4 streams at once on the music stream; key 1 maps to the loaded id of
		// R.raw.premuto, the click that every handler plays through SuonAudio before doing its
		// work.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));
		
	   	if (mAdView != null) {
    		removeBanner();
    	}
	   	layout = (RelativeLayout)findViewById(R.id.adMobFox);
	   	mManager = new AdManager(this, "http://my.mobfox.com/vrequest.php", MainActivity.BannerID, true);
	   	mManager.setListener(this);
		mAdView = new AdView(this, "http://my.mobfox.com/request.php", MainActivity.BannerID, true, true);
		mAdView.setAdListener(this);
				
	    layout.addView(mAdView);

		context = this;
		
		FileInvalidi = new ArrayList<String>();
		mediaPlayer = new MediaPlayer(); 
		
		layMedia = (LinearLayout) findViewById(R.id.layOggettiMedia);
		layMedia.setVisibility(View.GONE);

		chkBackup = (CheckBox) findViewById(R.id.chkBackup);
		// The checkbox starts from the shared setting, so it matches what the delete handler will
		// check.
		Backup = MainActivity.Backup;
		if (Backup.equals("S")){
			chkBackup.setChecked(true);
		} else {
			chkBackup.setChecked(false);
		}
		chkBackup.setOnClickListener(new View.OnClickListener() {
	        @Override
	            public void onClick(View v) {
	            SuonAudio s = new SuonAudio();
	            s.SuonaAudio(1, soundPool);
	            
	            // The app's option is stored through ScriveOpzioni. The Backup field set here is what
	            // the delete handler checks before deleting.
	            if (chkBackup.isChecked()){
	            	MainActivity.Backup = "S";
	            } else {
	            	MainActivity.Backup = "N";
	            }
	            Backup = MainActivity.Backup;
	            DBLocale dbl = new DBLocale();
	            dbl.ScriveOpzioni(context);
	        }
	    });		

		// The list must be loaded before any row can be tapped, since the handlers index into
		// FileInvalidi.
		CaricaInvalidi(context);

		TextView t = (TextView) findViewById(R.id.txtTitoloNValidi);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("Invalids");
		} else {
			t.setText("NON Validi");
		}

	    ListView lvf = (ListView) findViewById(R.id.lstInvalidi);
	    lvf.setClickable(true);
	    lvf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, View view,
	                            int position, long id) {
	    		SuonAudio s = new SuonAudio();
	    		s.SuonaAudio(1, soundPool);
	    		
	    		ImpostaTastiPlay(true);
	    		
	    		// QualeMP3 is what later ties the confirmed delete to this row in
	    		// ToglieFileDallaLista.
	    		QualeMP3 = position;	    		

	    		String Filetti = FileInvalidi.get(position);
				// The path is the text before the first '^'; an entry without '^' gives -1 here
				// and substring throws.
				int pos = Filetti.indexOf("^");
				String Primo = Filetti.substring(0, pos);

				TextView tm1 = (TextView) findViewById(R.id.txtMp3Primo);
				tm1.setText(Primo);
				
				layMedia.setVisibility(LinearLayout.VISIBLE);
	    	}
	    });
		
		ImageView imgElimina1 = (ImageView) findViewById(R.id.imgElimina1);
		imgElimina1.setOnClickListener(new View.OnClickListener() {
            @Override
        		public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
                s.SuonaAudio(1, soundPool);
            	
	    		if (MainActivity.Lingua.equals("INGLESE")) {
	    			VisualizzaPOPUP(context, "Do you want to delete the selected song?", true, 1);
	    		} else {
	    			VisualizzaPOPUP(context, "Si vuole eliminare la canzone selezionata?", true, 1);
	    		}
            }
        });	

		
		ImageView imgSuona1 = (ImageView) findViewById(R.id.imgSuona1);
		imgSuona1.setOnClickListener(new View.OnClickListener() {
            @Override
        		public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
                s.SuonaAudio(1, soundPool);
            	
            	TextView tm1 = (TextView) findViewById(R.id.txtMp3Primo);
            	String Filetto = tm1.getText().toString();

            	// Buttons switch to the playing state before playback starts; SuonaMP3 switches
            	// them back if loading fails.
            	ImpostaTastiPlay(false);

            	SuonaMP3(Filetto);
            }
        });		
		
		ImageView imgFerma = (ImageView) findViewById(R.id.imgFerma);
		imgFerma.setOnClickListener(new View.OnClickListener() {
            @Override
        		public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
                s.SuonaAudio(1, soundPool);
            	
            	// If the song has already ended, isPlaying is false and the player is left as is;
            	// SuonaMP3 resets it before the next song.
            	if(mediaPlayer.isPlaying()){
            		mediaPlayer.stop();
            		mediaPlayer.reset();
            	}
            	
            	ImpostaTastiPlay(true);
            }
        });		
		
		ImageView imgUscita = (ImageView) findViewById(R.id.imgUscitaMain); 
		imgUscita.setOnClickListener(new View.OnClickListener() {
            @Override
        		public void onClick(View v) {
            	SuonAudio s = new SuonAudio();
                s.SuonaAudio(1, soundPool);
            	
                // Leaving starts MainActivity anew and finishes this screen instead of returning
                // through the back stack.
                Intent Indietro = new Intent(Invalidi.this,  
                		MainActivity.class); 
                startActivity(Indietro); 
    			finish();
            }
        });			
	}

	/**
	 * true is the idle state (play and delete enabled, stop hidden); false is the playing state
	 * (play and delete disabled, stop shown).
	 */
	private void ImpostaTastiPlay(Boolean Come) {
		ImageView imgSuona1 = (ImageView) findViewById(R.id.imgSuona1);
		imgSuona1.setEnabled(Come);

		ImageView imgElimina1 = (ImageView) findViewById(R.id.imgElimina1);
		imgElimina1.setEnabled(Come);

		int Altro = View.GONE;
		if (!Come) {
			Altro = View.VISIBLE;
		}
		ImageView imgFerma = (ImageView) findViewById(R.id.imgFerma);
		imgFerma.setVisibility(Altro);
	}
	
	/**
	 * With Tasti true the dialog gets a Cancel button and OK runs operation QualeOperazione; case
	 * 1 deletes the file shown in txtMp3Primo.
	 */
	private void VisualizzaPOPUP(Context context, String Messaggio, Boolean Tasti, final int QualeOperazione) {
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
                
                String Filetto;
                GestioneFilesCartelle gfc = new GestioneFilesCartelle();
                DBLocale dbl = new DBLocale();
                DBLocalePlayer dblp = new DBLocalePlayer();
                
            	// The dialog is closed before the delete work runs on the UI thread.
            	dialog.cancel();

            	if (Tasti == true) {
                	switch(QualeOperazione) {
	                	case 1: // Eliminazione file locali
			        		TextView tm1 = (TextView) findViewById(R.id.txtMp3Primo);
			        		// Every database call below is keyed on this same full path.
			        		Filetto = tm1.getText().toString();
			        		
					        	// The backup has to come before EliminaFile because the copy reads
					        	// the file that is about to be removed.
					        	if (Backup.equals("S")){
					        		EffettuaBackup(Filetto);
					        	}

		        			gfc.EliminaFile(Filetto);

                	        // Eliminazioni vari dai DB
				    	        dbl.EliminaDatiTag(context, Filetto);
				    	        dbl.EliminaDatiPreferiti(context, Filetto);
				    	        dbl.EliminaListaMP3(context, Filetto);
				    			dbl.EliminaUgualiPerEliminazione(context, Filetto);
				    			dbl.EliminaInvalidiPerEliminazione(context, Filetto);
				    			dblp.EliminaMigliore(context, Filetto);
				    			dblp.EliminaDaListaMP3(context, Filetto);
				    			dblp.EliminaContatore(context, Filetto);
					        	
		    			// ToglieFileDallaLista reads FileInvalidi at QualeMP3, so QualeMP3 must
		    			// still point at the deleted entry when this runs.
		    			ToglieFileDallaLista();
		    		
	                		break;
	                }
                }
            }
        });
    	// Cancel is added only for a confirm dialog; the button text follows the language setting.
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
        builder.show();
	}
	
	
	/**
	 * Copies the file under MainActivity.Percorso, keeping its folder part: with Percorso "/b" and
	 * a folder part "/music", "/b/" + "/music" gives "/b//music", which becomes "/b/music/", and
	 * the copy goes to "/b/music/" + file name.
	 */
	private void EffettuaBackup(String NomeFile) {
		GestioneFilesCartelle gfc = new GestioneFilesCartelle();

		String PercorsoCompleto = MainActivity.Percorso;
		String PercorsoFile = gfc.PrendeNomeCartella(NomeFile);
		String NomeFiletto = gfc.PrendeNomeFile(NomeFile);

		// A trailing slash is added so the folder part joins as a subfolder and not as part of the
		// last name.
		if (!PercorsoCompleto.substring(PercorsoCompleto.length() - 1, PercorsoCompleto.length()).equals("/")) {
			PercorsoCompleto += "/";
		}
		PercorsoCompleto += PercorsoFile;
		// Collapses the doubled slash that appears when the folder part already starts with '/'.
		PercorsoCompleto = PercorsoCompleto.replace("//","/");
		
		if (!PercorsoCompleto.substring(PercorsoCompleto.length() - 1, PercorsoCompleto.length()).equals("/")) {
			PercorsoCompleto += "/";
		}
		// The target folders are created first so that the copy has somewhere to write.
		gfc.CreaCartelleApplicazione(PercorsoCompleto);
		
		gfc.CopiaFile(NomeFile, PercorsoCompleto+NomeFiletto);
	}
	
	/**
	 * Removes the invalid-list database records for the path at QualeMP3, then rebuilds the
	 * screen; every entry sharing that path is removed, so duplicates go too.
	 */
	private void ToglieFileDallaLista() {
		String cFiletti = FileInvalidi.get(QualeMP3);
		int pos = cFiletti.indexOf("^");
		String cPrimo = cFiletti.substring(0, pos);
		String cSecondo = cFiletti.substring(pos+1, cFiletti.length());
    	
		DBLocale dbl = new DBLocale();

    	for (int i=0; i<FileInvalidi.size(); i++) {
    		String Filetti = FileInvalidi.get(i);
    		pos = Filetti.indexOf("^");
    		String Primo = Filetti.substring(0, pos);
    		String Secondo = Filetti.substring(pos+1, Filetti.length());
    		
    		// Only the selected file's entry is dropped: Secondo is the kind code, which other
    		// entries share.
    		if (Primo.equals(cPrimo)) {
            		dbl.EliminaInvalidi(context, Primo);
    		} 
    	}

		// The list is reloaded from the database, the buttons are disabled, the panel is hidden,
		// and the selection goes back to the first row.
		CaricaInvalidi(context);
		ImpostaTastiPlay(false);
		layMedia.setVisibility(LinearLayout.GONE);		
		QualeMP3 = 0;
	}
	
	/**
	 * Reads the invalid entries from DBLocale into FileInvalidi and shows each one as a path plus
	 * a readable type in listview_invalidi.
	 */
	private void CaricaInvalidi(Context context) {
		DBLocale dbl = new DBLocale();
		String Primo;
		String Secondo;
		ListView Lista = (ListView) findViewById(R.id.lstInvalidi);
		
		FileInvalidi = dbl.RitornaInvalidi(context);
    	
		int QuantiInvalidi = FileInvalidi.size();

		 HashMap<String, Object> map = new HashMap<String, Object>();
		 ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		 
    	// Any entry that throws while being split is skipped by the empty catch and not shown, and
    	// this includes the final pass where i equals the size.
    	for (int i=0; i<=QuantiInvalidi; i++) {
    		try {
    			Primo = FileInvalidi.get(i);
    			
    			int pos = Primo.indexOf("^");
    			Secondo = Primo.substring(pos+1, Primo.length());
    			Primo = Primo.substring(0, pos);
    			
    			String Tipologia = "";
    			// A code of "0" means a zero-length file; any other code is shown as an invalid
    			// MP3.
    			if (Secondo.equals("0")) {
    				if (MainActivity.Lingua.equals("INGLESE")) {
        				Tipologia = "Size 0";
    				} else {
        				Tipologia = "Lunghezza 0";
    				}
    			} else {
    				if (MainActivity.Lingua.equals("INGLESE")) {
        				Tipologia = "Invalid MP3";
    				} else {
    	    			Tipologia = "Non valido";
    				}
    			}
    			
    			HashMap<String, Object> ListaInvalidi = new HashMap<String, Object>();
    			ListaInvalidi.put("filetto", Primo);
    			ListaInvalidi.put("tipologia", Tipologia);
    			data.add(ListaInvalidi);
    		} catch(Exception e) {
    		}
    	}
    	
    	// The map keys feed txtPrimo with the path and txtSecondo with the type in each row.
    	String[] from = {"filetto", "tipologia"};
    	int[] views = { R.id.txtPrimo, R.id.txtSecondo };
    	
    	SimpleAdapter adapter = new SimpleAdapter(context, data, 
    	 R.layout.listview_invalidi, from, views);
    	    	
    	Lista.setAdapter(adapter);
	}

	private void SuonaMP3(String NomeFile) {
	   try {
		      // setDataSource is accepted only in the idle state, so the player is reset first: a
		      // song that ended or failed to load leaves it in another state. A failure is printed
		      // and the buttons go back to idle, since nothing plays.
		      mediaPlayer.reset();
		      mediaPlayer.setDataSource(NomeFile);
		      mediaPlayer.prepare();
		      mediaPlayer.start();
		   } catch (IllegalArgumentException e) {
		   	   e.printStackTrace();
		   	   ImpostaTastiPlay(true);

		   } catch (SecurityException e) {
		   	   e.printStackTrace();
		   	   ImpostaTastiPlay(true);

		   } catch (IllegalStateException e) {
		   	   e.printStackTrace();
		   	   ImpostaTastiPlay(true);

		   } catch (IOException e) {
		   	   e.printStackTrace();
		   	   ImpostaTastiPlay(true);

		   }
		   catch(Exception e){
		       e.printStackTrace();
		       ImpostaTastiPlay(true);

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
     * Detaches the banner from the layout and drops the reference.
     */
    private void removeBanner() {
        if (mAdView != null) {
                layout.removeView(mAdView);
                mAdView = null;
        }
    }

    /** called when user presses the show interstitial button */
    public void onClickShowVideoInterstitial(View v) {
        // Asks the manager built in onCreate for a new ad.
        mManager.requestAd();
    }
    
	/**
	 * Ad events are received but not acted on.
	 */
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
}
