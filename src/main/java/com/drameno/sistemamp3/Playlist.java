/*
 * Lets the user build a playlist by moving song paths between two lists. One holds the songs
 * loaded through DBLocale that are not yet chosen (AppoLista), filtered by a case-insensitive
 * search text. The other holds the chosen songs (AppoListaScelte). Saved playlists are .lst files
 * under MainActivity.Percorso/PlayLists with one path per line: the spinner lists them, picking
 * one rebuilds both lists from its file, and the blank entry resets them. Every change to either
 * list is followed by RiempieListaScelte and RiempieListaTutti, which rebuild the adapters and
 * counters. Each touch handler first passes the shared SoundPool to SuonAudio.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * Activity showing the playlist editor. It also acts as the ad listener for both the AdManager and
 * the banner AdView.
 */
public class Playlist extends Activity implements AdListener {
    /**
     * Created in onCreate with room for 4 streams on the music stream, and released in onDestroy.
     */
    SoundPool soundPool;
    /**
     * Stores the id returned by soundPool.load for R.raw.premuto under key 1.
     */
    HashMap<Integer, Integer> soundPoolMap;

	/**
	 * Name of the playlist picked in the spinner, without the .lst extension. It is "" after the
	 * blank entry is picked and null before any selection, so readers must handle both.
	 */
	String NomeListaScelta;
	/**
	 * Songs not in the chosen list. Row numbers shown in lstTutti are indexes into this list, so
	 * it must not be reordered between a redraw and a click.
	 */
	List<String> AppoLista;
	/**
	 * Songs in the playlist being edited, in playlist order. Rows in lstPlaylist carry their index
	 * in this list.
	 */
	List<String> AppoListaScelte;
	/**
	 * Subset of AppoLista that matched the last search, rebuilt by every RiempieListaTutti call
	 * and read by the add-all button.
	 */
	List<String> AppoListaVisualizzati;

	/**
	 * Activity reference kept for the dialogs and adapters built inside the anonymous listeners.
	 */
	Context context;
	
	private AdView mAdView;
	private AdManager mManager;
    // Relative Layout to add the ad view
    private RelativeLayout layout;
    
    /**
     * Builds the ad banner, wires every button and both lists, then loads the song list and the
     * spinner and draws the unfiltered song list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.playlist);

	 // The third argument is the source quality passed to SoundPool.
	 soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
	 
     soundPoolMap = new HashMap<Integer, Integer>();
     
     soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));
     
     if (mAdView != null) {
         removeBanner();
     }
     // The banner is placed inside this layout, so the layout must contain R.id.adMobFox.
     layout = (RelativeLayout) this.findViewById(R.id.adMobFox);
     
     // create a new AdManager
     mManager = new AdManager(this, "http://my.mobfox.com/vrequest.php", MainActivity.BannerID, true);

     // set your listener
     mManager.setListener(this);

     // create the AdView
     mAdView = new AdView(this, "http://my.mobfox.com/request.php", MainActivity.BannerID, true, true);

     mAdView.setAdListener(this);
     
     layout.addView(mAdView);

	 context=this;
	 
     // Tasti
     final ImageView indietro = (ImageView)findViewById(R.id.imgIndietro);
     // Goes back to MainActivity and finishes this screen, so nothing chosen is kept unless it was
     // saved first.
     indietro.setOnClickListener(new OnClickListener() {
       public void onClick(View arg0) {
    	   SuonAudio s=new SuonAudio();
    	   s.SuonaAudio(1, soundPool);

    	   Intent Menu = new Intent(Playlist.this,MainActivity.class);
    	   startActivity(Menu);
    	   Playlist.this.finish();
       }
     });

     final ImageView MetteTutti = (ImageView)findViewById(R.id.imgTutti);
     // Adds every currently visible song to the chosen list, skipping paths already there, and
     // removes the first equal path from AppoLista. It works on AppoListaVisualizzati, so only
     // songs matching the last search move.
     MetteTutti.setOnClickListener(new OnClickListener() {
       public void onClick(View arg0) {
    	   SuonAudio s=new SuonAudio();
    	   s.SuonaAudio(1, soundPool);
    	   
    	   // The loop reads AppoListaVisualizzati as it was before the redraw below, which
    	   // rebuilds it.
    	   if (AppoListaVisualizzati.size()>0) {
        	   for (int i=0; i<AppoListaVisualizzati.size(); i++) {
        		  Boolean Ok=true;
        		  int k;
        		  for (k=0; k<AppoListaScelte.size(); k++) {
        			  if (AppoListaScelte.get(k).equals(AppoListaVisualizzati.get(i))) {
        				  Ok=false;
        				  break;
        			  }
        		  }
        		  if (Ok) {
        			  AppoListaScelte.add(AppoListaVisualizzati.get(i));
        		  }
    			  // Runs even when the path was already chosen, so a duplicate entry in AppoLista
    			  // is still taken out once.
    			  for (k=0; k<AppoLista.size(); k++) {
    				  if (AppoListaVisualizzati.get(i).equals(AppoLista.get(k))) {
    					  AppoLista.remove(k);
    					  break;
    				  }
    			  }
        	   }
           }
    	   
    	   RiempieListaScelte();
    	   // The redraw uses this fixed string instead of the search field, so only names
    	   // containing it stay visible.
    	   RiempieListaTutti("*\u00a7\u00e9^*\u00e9^");
        }
     });
     
     final ImageView ToglieTutti = (ImageView)findViewById(R.id.imgNessuno);
     // Empties the chosen list. Its songs are appended to the end of AppoLista, so the original
     // order of the full list is not restored.
     ToglieTutti.setOnClickListener(new OnClickListener() {
       public void onClick(View arg0) {
    	   SuonAudio s=new SuonAudio();
    	   s.SuonaAudio(1, soundPool);
    	   
    	   // The chosen songs go back to the end of AppoLista and the chosen list is emptied. The
    	   // search text is kept.
    	   if (AppoListaScelte.size()>0) {
    		   // Read before the redraw so the filtered view stays the same.
    		   EditText et=(EditText) findViewById(R.id.txtRicerca);
        	   String Ricerca=et.getText().toString();
    		   
    		   AppoLista.addAll(AppoListaScelte);
    		   AppoListaScelte=new ArrayList<String>();
    		   
        	   RiempieListaScelte();
        	   RiempieListaTutti(Ricerca);
    	   }
       }
     });

     final ImageView RicercaTutti = (ImageView)findViewById(R.id.imgRicerca);
     // Applies the text in txtRicerca as the filter. An empty field shows every song in AppoLista.
     RicercaTutti.setOnClickListener(new OnClickListener() {
       public void onClick(View arg0) {
    	   SuonAudio s=new SuonAudio();
    	   s.SuonaAudio(1, soundPool);

    	   EditText et=(EditText) findViewById(R.id.txtRicerca);
    	   String Ricerca=et.getText().toString();
           
    	   RiempieListaTutti(Ricerca);
       }
     });

     final ImageView Elimina = (ImageView)findViewById(R.id.imgElimina);
     // Asks for confirmation before deleting the saved file of the selected playlist. With nothing
     // selected it only shows a message.
     Elimina.setOnClickListener(new OnClickListener() {
       public void onClick(View arg0) {
    	   SuonAudio s=new SuonAudio();
    	   s.SuonaAudio(1, soundPool);
    	   
    	   String Messaggio;
    	   
    	   // Turns null (no spinner selection yet) into "", so the equals check below cannot
    	   // throw.
    	   if (NomeListaScelta==null) {
    		   NomeListaScelta="";
    	   }
    	   if (!NomeListaScelta.equals("")) {
               if (MainActivity.Lingua.equals("INGLESE")) {
            	   Messaggio="Do you want delete the selected list?";
               } else {
            	   Messaggio="Si vuole eliminare la lista selezionata?";
               }
               // Tasti true with operation 1 makes the OK button of VisualizzaPOPUP delete the
               // file.
               VisualizzaPOPUP(context,Messaggio,true,1);
    	   } else {
               if (MainActivity.Lingua.equals("INGLESE")) {
            	   Messaggio="No list selected";
               } else {
            	   Messaggio="Nessuna lista selezionata";
               }
               VisualizzaPOPUP(context,Messaggio,false,0);
    	   }
       }
     });
     
     final ImageView Salva = (ImageView)findViewById(R.id.imgSalva);
     // Saving needs at least one chosen song. Otherwise ImmissioneTesto asks for the file name and
     // writes the file.
     Salva.setOnClickListener(new OnClickListener() {
       public void onClick(View arg0) {
    	   SuonAudio s=new SuonAudio();
    	   s.SuonaAudio(1, soundPool);

    	   if (AppoListaScelte.size()==0) {
    		   String Messaggio;
               if (MainActivity.Lingua.equals("INGLESE")) {
            	   Messaggio="No songs in the playlist";
               } else {
            	   Messaggio="Nessuna canzone nella playlist";
               }
               VisualizzaPOPUP(context,Messaggio,false,0);
    	   } else {
    		   // Salva
    		   
    		   ImmissioneTesto();
    	   }
       }
     });
     
     final ImageView Imposta = (ImageView)findViewById(R.id.imgImposta);
     // Hands the chosen list to the player. The calls run in order: EliminaListaMP3,
     // ScriveListaMP3 with AppoListaScelte, then AzzeraUltimaCanzone. The static index is set to 0
     // before PlayerOne is started and this screen finishes. An empty list is refused with a
     // message.
     Imposta.setOnClickListener(new OnClickListener() {
       public void onClick(View arg0) {
    	   SuonAudio s=new SuonAudio();
    	   s.SuonaAudio(1, soundPool);

    	   if (AppoListaScelte.size()==0) {
    		   String Messaggio;
               if (MainActivity.Lingua.equals("INGLESE")) {
            	   Messaggio="No songs in the playlist";
               } else {
            	   Messaggio="Nessuna canzone nella playlist";
               }
               VisualizzaPOPUP(context,Messaggio,false,0);
    	   } else {
    		   DBLocalePlayer dbl2=new DBLocalePlayer();
    		   dbl2.EliminaListaMP3(context);
    		   dbl2.ScriveListaMP3(context,AppoListaScelte);
    		   dbl2.AzzeraUltimaCanzone(context);
    		   MainActivity.QualeCanzoneStaSUonandoIlLettore=0;
    		   
    		   Intent Indietro = new Intent(Playlist.this,PlayerOne.class);
    		   startActivity(Indietro);
    		   Playlist.this.finish();
    	   }
       }
     });
     
     TextView tr=(TextView) findViewById(R.id.txtRicercaT);
     
     if (MainActivity.Lingua.equals("INGLESE")) {
    	 tr.setText("Search");
     } else {
    	 tr.setText("Ricerca");
     }
     
     // The chosen list must exist before the spinner and list setup below, because the spinner
     // listener and the redraws read it.
     AppoListaScelte=new ArrayList<String>();
       
     CaricaLista();
     CaricaSpinner();

     // The first draw uses an empty filter, so every loaded song is shown.
     RiempieListaTutti("");

     ListView ListaCanzoni=(ListView) findViewById(R.id.lstTutti);
     ListaCanzoni.setClickable(true);
     // settare il listener qundo effettivamente si clicca su un elemento della lista
     ListaCanzoni.setOnItemClickListener(new OnItemClickListener() { 
        // The position argument is ignored because filtering makes row positions differ from
        // AppoLista indexes; the index is read from the row's txtNumero instead. For example, with
        // AppoLista ["a.mp3","b.mp3"] and search "b", the only row is at position 0 but shows 1,
        // so AppoLista.get(1) moves to the chosen list.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
     	   SuonAudio s=new SuonAudio();
     	   s.SuonaAudio(1, soundPool);

     	   // prende il valore del TextView txtNumero
     	   TextView txtNumero=(TextView) view.findViewById(R.id.txtNumero);
     	   int posizione=Integer.parseInt(txtNumero.getText().toString());
     	   
     	   EditText et=(EditText) findViewById(R.id.txtRicerca);
     	   String Ricerca=et.getText().toString();

     	   AppoListaScelte.add(AppoLista.get(posizione));
     	   AppoLista.remove(posizione);
     	   
     	   RiempieListaScelte();
     	   RiempieListaTutti(Ricerca);
        } 
     }); 
     
     ListView ListaScelte=(ListView) findViewById(R.id.lstPlaylist);
     ListaScelte.setClickable(true);
     // settare il listener qundo effettivamente si clicca su un elemento della lista
     ListaScelte.setOnItemClickListener(new OnItemClickListener() { 
        // Moves the clicked chosen song back to the end of AppoLista. Here txtNumero equals the
        // row position, since this list is never filtered.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
     	   SuonAudio s=new SuonAudio();
     	   s.SuonaAudio(1, soundPool);

     	   // prende il valore del TextView txtNumero
     	   TextView txtNumero=(TextView) view.findViewById(R.id.txtNumero);
     	   int posizione=Integer.parseInt(txtNumero.getText().toString());
     	   
     	   EditText et=(EditText) findViewById(R.id.txtRicerca);
     	   String Ricerca=et.getText().toString();

     	   AppoLista.add(AppoListaScelte.get(posizione));
     	   AppoListaScelte.remove(posizione);
     	   
     	   RiempieListaScelte();
     	   RiempieListaTutti(Ricerca);
         } 
      }); 
        
     // Keeps the soft keyboard hidden when the screen opens, even though the search field is
     // present.
     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
    }

    /**
     * Asks for the playlist name and, on OK, overwrites that .lst file with the chosen songs, one
     * path per line. The field is prefilled with the selected playlist name, so saving without
     * editing updates the same file.
     */
    private void ImmissioneTesto() {
	 final  AlertDialog.Builder alert = new AlertDialog.Builder(Playlist.this);
	 final EditText input=new EditText(Playlist.this);

	 if (MainActivity.Lingua.equals("INGLESE")) {
	    alert.setTitle("MP3 Organizer");  // Titolo della finestra di alert
	 } else {
	    alert.setTitle("Sistema MP3");  // Titolo della finestra di alert
	 }
	 if (MainActivity.Lingua.equals("INGLESE")) {
	    alert.setMessage("Please insert the name of the playlist");  
	 } else {
	    alert.setMessage("Immettere il nome della playlist");  
	 }

	 input.setText(NomeListaScelta);

	 alert.setView(input);
	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
	    public void onClick(DialogInterface dialog, int whichButton) {
	        String NomeFiletto=input.getText().toString();   // Prende il testo immesso nell'edit text
	        
	        // Cuts the name at its first dot and falls back to "Untitled" when empty. For example,
	        // "rock.v2" becomes "rock.lst", and an empty field becomes "Untitled.lst".
	        if (NomeFiletto.indexOf(".")>-1) {
	           NomeFiletto=NomeFiletto.substring(0,NomeFiletto.indexOf("."));
	        }
	        
	        if (NomeFiletto.equals("")) {
	        	NomeFiletto="Untitled";
	        }
	        
	        NomeFiletto=NomeFiletto+".lst";
 
		    try {
		         File file = new File(MainActivity.Percorso+"/PlayLists/"+NomeFiletto); // Dichiarazione di un oggetto File con un determinato nome
	             // Any existing file with that name is removed first. Failures are ignored, since
	             // the writer below opens in overwrite mode anyway.
	             file.delete();	// Cancella il file 
	          } catch(Exception e){
	          } 
	          
	          File gpxfile = new File(MainActivity.Percorso+"/PlayLists",NomeFiletto);
	          FileWriter writer;
		      try {
				 // Each path is followed by "\n", which is the line format CaricaScelte reads back
				 // with readLine.
				 writer = new FileWriter(gpxfile, false);
				 for (int i=0; i<AppoListaScelte.size(); i++) {
					 writer.append(AppoListaScelte.get(i)+"\n");
				 }
				 writer.flush();
				 writer.close();

				 String Messaggio;
				 if (MainActivity.Lingua.equals("INGLESE")) {
					Messaggio="Playlist updated";   
				 } else {
				    Messaggio="Playlist aggiornata";   
				 }
				 // The spinner is refilled so a newly saved name appears in it, and the saved list is
				 // selected, so the refill's own selection keeps it shown instead of the blank entry.
				 CaricaSpinner();
				 Spinner spinner=(Spinner) findViewById(R.id.spnListe);
				 // Removing the last 4 characters strips ".lst", which gives the name as it
				 // appears in the spinner.
				 spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(NomeFiletto.substring(0,NomeFiletto.length()-4)));
				 VisualizzaPOPUP(context,Messaggio,false,0);
			  } catch (IOException e) {
				 // On a write error the spinner and selection are left unchanged, and the message
				 // shows the exception text.
				 e.printStackTrace();
				 
				 String Messaggio;
				 if (MainActivity.Lingua.equals("INGLESE")) {
					Messaggio="Error: Playlist not updated\n"+e.getMessage();   
				 } else {
				    Messaggio="Errore: Playlist non aggiornata\n"+e.getMessage();   
				 }
				 VisualizzaPOPUP(context,Messaggio,false,0);
			  }
		    } // Chiude setPositiveButton dell'alert dialog
		  });   // Chiude l'oggetto alert

		  // setta il negative button, cioè il bottone di cancel
		  alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  // Cancel leaves the file and the lists untouched.
		  public void onClick(DialogInterface dialog, int whichButton) {  
		      // Canceled. 
		  }
		});   // Funzione che gestisce ciò che accade su click di Cancel

	  alert.show();   // Mostra l'Alert Dialog immesso nell'oggetto alert
    }
    
    /**
     * Rebuilds the spinner from the .lst files in the PlayLists folder, with a blank entry for "no
     * playlist". It also installs the listener that loads or resets the lists on selection.
     */
    private void CaricaSpinner() {
  	   String Perco=MainActivity.Percorso+"/PlayLists";
  	   GestioneFilesCartelle gfc=new GestioneFilesCartelle();
  	   gfc.CreaCartelleApplicazione(Perco);
		
       List<String> Cart=new ArrayList<String>(); 

       File root = new File(Perco);
       File[] files = root.listFiles();
       // The blank entry is added before the list goes to OrdinaListaFiles.
       Cart.add("");
       if (files != null)
       {
           for (File file : files) {
          	 if (!file.isDirectory()) {
          		String NomeFile=file.getPath().toString();
          		// The check is case-insensitive and looks for ".LST" anywhere in the path, not
          		// only at its end. The shown name is then cut at its first dot.
          		if (NomeFile.toUpperCase().indexOf(".LST")>-1) {
            	   NomeFile=gfc.PrendeNomeFile(NomeFile);
            	   if (NomeFile.indexOf(".")>-1) {
            		   NomeFile=NomeFile.substring(0, NomeFile.indexOf("."));
            	   }
            	   Cart.add(NomeFile);
          		}
          	 }
           }
       }

       List<String> CartOrdinata=gfc.OrdinaListaFiles(Cart);
         
       ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_text, CartOrdinata);  
       Spinner spinner = (Spinner) findViewById(R.id.spnListe);
       spinner.setAdapter(adapter); 
       spinner.setPrompt(""); 
       spinner.setOnItemSelectedListener(
           new OnItemSelectedListener() {
                 // A non-blank item loads that playlist. The blank item reloads all songs, empties
                 // the chosen list and redraws unfiltered, while leaving the search field text as
                 // it is.
                 public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
              	   SuonAudio s=new SuonAudio();
              	   s.SuonaAudio(1, soundPool);
       	
                  String selected="";
                  // If the item cannot be read, selected stays "" and the reset branch runs.
                  try {
                      selected=adapter.getItemAtPosition(pos).toString().trim();
                  } catch (Exception e) {
                  }
                  if (!selected.equals("")) {
               	   NomeListaScelta=selected;

               	   CaricaScelte(selected);
               	   
                  } else {
               	   NomeListaScelta="";
               	   
               	   CaricaLista();
               	   
               	   AppoListaScelte=new ArrayList<String>();
               	   RiempieListaScelte();
               	   RiempieListaTutti("");
                  }
          	 }  

                  public void onNothingSelected(AdapterView<?> parent) {  
                           // Do nothing.
                 }
           }
       );
    }

    /**
     * Rebuilds both lists from a saved file. AppoLista is reloaded from DBLocale. Each line of the
     * file is appended to the chosen list and the first equal path is removed from AppoLista. A
     * line with no match is still added to the chosen list.
     */
    private void CaricaScelte(String NomeFile) {
 	   File f=new File(MainActivity.Percorso+"/PlayLists/",NomeFile+".lst");
 	   
	   AppoListaScelte=new ArrayList<String>();

	   AppoLista=new ArrayList<String>();
	   DBLocale dbl=new DBLocale();
 	   AppoLista=dbl.RitornaListaMP3(context);
 	   
 	  // If the file cannot be opened or read, the error is swallowed. The chosen list keeps the
 	  // lines read so far, and AppoLista keeps the rest.
 	  try (BufferedReader br=new BufferedReader(new FileReader(f))) {   
          String line;   
   
          while ((line=br.readLine())!=null) {
        	 AppoListaScelte.add(line);
        	 for (int i=0; i<AppoLista.size(); i++) {
        		 if (AppoLista.get(i).equals(line)) {
        			 AppoLista.remove(i);
        			 break;
        		 }
        	 }
          }
 	  } catch (IOException e) {
 	  }
 	  
 	  RiempieListaScelte();
	   EditText et=(EditText) findViewById(R.id.txtRicerca);
	   String Ricerca=et.getText().toString();
	   
 	  // The redraw keeps the current search text, unlike the blank-selection reset.
 	  RiempieListaTutti(Ricerca);
    }
    
    /**
     * Replaces AppoLista with the full list from DBLocale. The size check is always true here
     * because the list was just recreated empty.
     */
    private void CaricaLista() {
 	   AppoLista=new ArrayList<String>();
 	   
 	   DBLocale dbl=new DBLocale();
 	   if (AppoLista.size()==0) {
 	 	  AppoLista=dbl.RitornaListaMP3(context);
 	   }
    }
    
    /**
     * Redraws lstTutti with the songs of AppoLista whose full path contains Ricerca, ignoring
     * case. It also rebuilds AppoListaVisualizzati and sets the "Songs:" counter to the number
     * shown. For example, "rock" matches "/Music/ROCK/a.mp3" but not "/Music/pop/b.mp3".
     */
    private void RiempieListaTutti(String Ricerca) {
 	   ListView Lista=(ListView) findViewById(R.id.lstTutti);
 	   int QuantiMP3=AppoLista.size();

 	   HashMap<String, String> item=new HashMap<String, String>();

 	   final ArrayList<HashMap<String, Object>> data=new ArrayList<HashMap<String, Object>>();
       GestioneFilesCartelle gfc=new GestioneFilesCartelle();
 	   DatiMP3 dmp3=new DatiMP3();
 	   int Immagine;
 	   Immagine=R.drawable.ic_launcher;
 	
	   int Quanti=0;

 	   HashMap<String, Object> ListaLink = new HashMap<String, Object> ();
	   AppoListaVisualizzati=new ArrayList<String>();
 	   // An exception on one entry skips only that entry, so it is neither shown nor counted.
 	   for (int i=0; i<QuantiMP3; i++) {
 		   try {
        	   String NomeFile=AppoLista.get(i);
        	   
        	   Boolean Ok;
        	   if (Ricerca.equals("")) {
        		   Ok=true;
        	   } else {
        		   if (NomeFile.toUpperCase().indexOf(Ricerca.toUpperCase())>-1) {
        			   Ok=true;
        		   } else {
        			   Ok=false;
        		   }
        	   }
        	   if (Ok) {
        	 	   ListaLink= new HashMap<String, Object> ();
        		   // Stores the index into AppoLista, not the row position, so the click handler
        		   // can find the song after filtering.
        		   ListaLink.put("Numero",i);
        		   ListaLink.put("Cartella",gfc.PrendeNomeCartella(AppoLista.get(i)));
        		   ListaLink.put("MP3",gfc.PrendeNomeFile(AppoLista.get(i)));
        		   ListaLink.put("Immagine",Immagine); 
        		   Quanti++;
        		   data.add(ListaLink);
        		   AppoListaVisualizzati.add(AppoLista.get(i));
        	   }
 		   } catch (Exception e) {
 		   }
	   }

	   // Maps each key to a view in R.layout.listview_mp3. Numero lands in txtNumero, which the
	   // click handlers parse back as an int.
	   String[] from=new String[] {"Numero","Cartella","MP3","Immagine"};
	   int[] to=new int[] {R.id.txtNumero,R.id.txtPercorso,R.id.txtMP3,R.id.imgCartella};
	   SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.listview_mp3, from, to);
	   Lista.setAdapter(adapter);   
	   
       String Messaggio;
       if (MainActivity.Lingua.equals("INGLESE")) {
          Messaggio="Songs: ";   
       } else {
          Messaggio="Canzoni: ";   
       }
       TextView t=(TextView) findViewById(R.id.txtCanzoniTotali);
 	   t.setText(Messaggio+Quanti);
    }

    /**
     * Redraws lstPlaylist with every chosen song in order and the play icon, then sets the
     * "Selected:" counter. Numero equals the index in AppoListaScelte.
     */
    private void RiempieListaScelte() {
 	   ListView Lista=(ListView) findViewById(R.id.lstPlaylist);
 	   int QuantiMP3=AppoListaScelte.size();

 	   HashMap<String, String> item=new HashMap<String, String>();

 	   final ArrayList<HashMap<String, Object>> data=new ArrayList<HashMap<String, Object>>();
       GestioneFilesCartelle gfc=new GestioneFilesCartelle();
 	   int Immagine;
 	   Immagine=R.drawable.play;
 	   
 	   int Quanti=0;
 	   HashMap<String, Object> ListaLink=null;
 	   for (int i=0; i<QuantiMP3; i++) {
 		   try {
 	 	 	   ListaLink= new HashMap<String, Object> ();
     		   ListaLink.put("Numero",i);
     		   ListaLink.put("Cartella",gfc.PrendeNomeCartella(AppoListaScelte.get(i)));
     		   ListaLink.put("MP3",gfc.PrendeNomeFile(AppoListaScelte.get(i)));
     		   ListaLink.put("Immagine",Immagine); 
     		   Quanti++;
     		   data.add(ListaLink);
 		   } catch (Exception e) {
 		   }
	   }

	   String[] from=new String[] {"Numero","Cartella","MP3","Immagine"};
	   int[] to=new int[] {R.id.txtNumero,R.id.txtPercorso,R.id.txtMP3,R.id.imgCartella};
	   SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.listview_mp3, from, to);
	   Lista.setAdapter(adapter);   
	   
       String Messaggio;
       if (MainActivity.Lingua.equals("INGLESE")) {
          Messaggio="Selected: ";   
       } else {
          Messaggio="Selezionate: ";   
       }
       TextView t=(TextView) findViewById(R.id.txtCanzoniScelte);
 	   t.setText(Messaggio+Quanti);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
       // The back key returns false without calling the superclass, so Activity's own back
       // handling is skipped. Leaving the screen goes through the indietro button.
       if (keyCode==KeyEvent.KEYCODE_BACK){
          return false;
       } else { 
          return super.onKeyDown(keyCode, event); 
       }  
    }
		
    /**
     * Shows a message with OK and a language-dependent cancel button. OK only performs an
     * operation when Tasti is true. Operation 1 deletes NomeListaScelta's .lst file, then reloads
     * all songs, empties the chosen list and refills the spinner. Any other combination just
     * closes the dialog.
     */
    private void VisualizzaPOPUP(Context context,String Messaggio,final Boolean Tasti,final int QualeOperazione) {
 	   AlertDialog.Builder builder = new AlertDialog.Builder(context);
 	   builder.setTitle("Systhema MP3");
 	   builder.setMessage(Messaggio);
 	   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 	   public void onClick(DialogInterface dialog, int id) {
 		      dialog.cancel();

 		      if (Tasti) {
 		    	  switch (QualeOperazione) {
 		    	      case 1:
 		    	    	  // NomeListaScelta is non-empty here, because the delete button only
 		    	    	  // passes operation 1 after checking it.
 		    	    	  String NomeFiletto=NomeListaScelta;

 		    		      NomeFiletto=NomeFiletto+".lst";

 					      try {
 					          File file = new File(MainActivity.Percorso+"/PlayLists/"+NomeFiletto);
 				              file.delete();	// Cancella il file 
 				          } catch(Exception e){
 				          }
 					      
 					      AppoListaScelte=new ArrayList<String>();
 		    	    	  CaricaLista();

 		    	    	  // The spinner is refilled so the deleted name disappears. The redraws
 		    	    	  // that follow use an empty filter.
 		    	    	  CaricaSpinner();
 		    	    	  RiempieListaTutti("");
 		    	    	  RiempieListaScelte();
 		    	    	  
 		    	    	  break;
 		    	  }
 		      }
 	   }
 	   });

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
	   builder.show(); 
    }
    @Override
    protected void onDestroy() {
       // The SoundPool is released before the activity is torn down.
       soundPool.release();
       super.onDestroy();
    }

    /**
     * Takes the banner out of its layout and clears the field, so a second call does nothing.
     */
    private void removeBanner() {
       if (mAdView != null) {
           layout.removeView(mAdView);
           mAdView = null;
       }
    }
    public void noAdFound() {
    }

    public void adClosed(Ad ad, boolean completed) {

    }

    public void adLoadSucceeded(Ad ad) {
    }

    /**
     * Public method with a View parameter, which asks the AdManager for an ad.
     */
    public void onClickShowVideoInterstitial(View v) {
        mManager.requestAd();
    }

    public void adShown(Ad ad, boolean succeeded) {
    }

    public void adClicked() {
    }
}
