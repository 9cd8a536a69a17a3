/*
 * Shows a help screen for the MP3 organizer, with every label and paragraph set in English or
 * Italian according to MainActivity.Lingua. onCreate runs the whole setup in order: it inflates
 * the layout, loads a click sound into a SoundPool, attaches a banner ad and an ad manager to a
 * RelativeLayout, and wires the "Indietro" button. It then fills sixteen help TextViews, one text
 * block each. The button plays the click sound and returns to a new MainActivity, while the
 * hardware back key is intercepted. onDestroy releases the SoundPool that the button handler
 * shares with onCreate.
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

/**
 * Implements AdListener so that one instance can be registered on both the AdManager and the
 * AdView created in onCreate; every listener callback in the class has an empty body, so ad events
 * change nothing on this screen.
 */
public class Help extends Activity implements AdListener {
	/**
	 * Created in onCreate and released in onDestroy; the button's click handler plays through it,
	 * so it must stay alive between those two calls.
	 */
	SoundPool soundPool;
	/**
	 * Key 1 holds the sample ID that SoundPool.load returns for the click sound; the click handler
	 * passes the same number 1 to SuonaAudio.
	 */
	HashMap<Integer, Integer> soundPoolMap;
	
	/**
	 * Intercepts key presses so the hardware back key cannot leave the screen the usual way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is swallowed; the screen is left through the "Indietro" button
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Returning false without calling super skips Activity's default handling of the back
	        // key, so the activity is not closed by it; every other key code falls through to the
	        // superclass below.
	        return false;	    	
	    }

	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls must stay in this order: setContentView has to run before any findViewById, or the
	 * lookups for the ad container, button and text views return null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// Allows up to 4 simultaneous streams on the music stream; load is asynchronous, so a
		// press made right after the screen opens may come before the sample is ready.
		soundPool=new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        // The last argument is the load priority; the returned sample ID is stored under key 1.
        soundPoolMap.put(1, soundPool.load(this, R.raw.premuto, 1));
        // On a fresh instance mAdView has no value yet, so removeBanner is skipped; if a banner
        // were already set, it is detached first so two banners are not left in the same layout.
        if (mAdView != null) {
        	removeBanner();
        }
        
        // layout must be assigned before addView below, and removeBanner depends on it too when it
        // detaches the banner.
        layout = (RelativeLayout) findViewById(R.id.adMobFox);
        // The manager uses the shared MainActivity.BannerID and is only asked for an ad later, in
        // onClickShowVideoInterstitial; its results arrive through this activity's AdListener
        // methods.
        mManager = new AdManager(this, "http://my.mobfox.com/vrequest.php", MainActivity.BannerID, true);
        mManager.setListener(this);
        // The banner view uses the same BannerID as the manager and reports to this activity as
        // its listener.
        mAdView = new AdView(this, "http://my.mobfox.com/request.php", MainActivity.BannerID, true, true);
        mAdView.setAdListener(this);

        // Adding the banner to the RelativeLayout makes it visible; the layout's own rules decide
        // where it sits.
        layout.addView(mAdView);
        
		// Final so that the anonymous listener can reach it; it is the button meant for leaving
		// the screen, since the back key is swallowed.
		final Button indietro = (Button) findViewById(R.id.cmdIndietroH);   
		indietro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new SuonAudio is created on every press and plays sample key 1 through this
				// activity's soundPool.
				SuonAudio s = new SuonAudio();
				s.SuonaAudio(1, soundPool);

				// Starts a fresh MainActivity and then finishes Help, so this screen is removed
				// from the back stack instead of waiting underneath the menu.
				Intent Menu = new Intent(Help.this, MainActivity.class);
				startActivity(Menu);
				finish();
			}
		});
		// Any value other than exactly "INGLESE" (a different case included) gives the Italian
		// text; MainActivity.Lingua must be non-null here, because equals is called on it.
		if (MainActivity.Lingua.equals("INGLESE")) {
			indietro.setText("Back");
		} else {
			indietro.setText("Indietro");
		}

		// The same TextView variable is reused for each title view in turn; each lookup replaces
		// the previous reference.
		TextView t = (TextView) findViewById(R.id.txtTitoloH);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("MP3 Organizer");
		} else {
			t.setText("Sistema MP3");
		}
		
		t = (TextView) findViewById(R.id.txtTitoloMP);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("Main Menu");
		} else {
			t.setText("Menu Principale");
		}
		
		t = (TextView) findViewById(R.id.txtTitoloMT);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("Edit TAGS");
		} else {
			t.setText("Rinomina Tags");
		}
		
		t = (TextView) findViewById(R.id.txtTitoloUg);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("Same files");
		} else {
			t.setText("Uguali");
		}

		// Heading for the folder-choice section, which pairs with the text later placed in
		// txtHelp2.
		t = (TextView) findViewById(R.id.txtTitoloH1);
		if (MainActivity.Lingua.equals("INGLESE")) {
			t.setText("Choose folder (Set)");
		} else {
			t.setText("Scelta cartella (Imposta)");
		}
		
		// Each help section is built by concatenation into Messaggio1, set into its own TextView,
		// and then reset to an empty string before the next section, so no text carries over from
		// one view to the next.
		String Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The app allows you to manage easily and quickly all the MP3s inside ";
			Messaggio1 += "on your phone. You can rename, move, organize and remove duplicates ";
			Messaggio1 += "only pushing a button. \n";
			Messaggio1 += "You can decide to use the same folder, or ";
			Messaggio1 += "choose a different one to do the choices. \n\n";
			Messaggio1 += "The option 'Rename by tag' will change the name of each individual MP3 taking ";
			Messaggio1 += "the existing tag information of the file. \n";
			Messaggio1 += "The sub-option 'sorting into folders (the destination)' in addition to rename the file ";
			Messaggio1 += "will also create a path made up of the author's name, year of production and the eventual ";
			Messaggio1 += "title of the disc. Possible options 'Album in the path', 'Year in the path', 'Invalid MP3' and 'Delete MP3 of origin' ";
			Messaggio1 += "complement your choices for sorting files in question.";
		} else {
			Messaggio1 +="L'app permette di gestire comodamente e in modo rapido tutti gli MP3 presenti all'interno ";
			Messaggio1 += "del telefono. Sarà possibile rinominare, spostare, organizzare ed eliminare duplicati  ";
			Messaggio1 += "premendo soltanto un bottone.\n";
			Messaggio1 += "Sarà possibile decidere di utilizzare la stessa cartella oppure di ";
			Messaggio1 += "sceglierne una diversa per effettuare le operazioni scelte.\n\n";
			Messaggio1 += "L'opzione 'Rinomina in base al tag' cambierà il nome di ogni singolo MP3 prendendolo ";
			Messaggio1 += "dalle informazioni presenti nel tag del file stesso.\n";
			Messaggio1 += "La sotto-opzione 'Smista in cartelle (nella destinazione)' oltre a rinominare il file ";
			Messaggio1 += "creerà anche un percorso composto dal nome dell'autore, dall'eventuale anno di produzione e dal ";
			Messaggio1 += "titolo del disco. Le eventuali opzioni 'Album nel percorso', 'Anno nel percorso', 'MP3 non validi' e 'Elimina MP3 di origine ";
			Messaggio1 += "completano le scelte possibili per lo smistamento dei files in oggetto.";
		}
		// First block: a general description of the app and of the rename-by-tag and sorting
		// options.
		TextView tv = (TextView) findViewById(R.id.txtHelp1);
		tv.setText(Messaggio1);

		// Resetting here is required; without it the folder-reading text would be appended after
		// the first section's text.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="Press the button 'Setup' section of the 'Folder reading' you can select the ";
			Messaggio1 +="'folder' father 'from which it will read the list of MP3. All folders within this ";
			Messaggio1 +="will be considered. \n";
			Messaggio1 +="In the case of new MP3 added to the path you will need to use the button 'Refresh' to re-read ";
			Messaggio1 +="all the files from the parent folder. \nThe key 'Source' allows you to set the folder ";
			Messaggio1 +="destination as that of origin. ";
		} else {
			Messaggio1 +="Tramite il tasto 'Imposta' della sezione 'Cartella di lettura' sarà possibile selezionare la ";
			Messaggio1 +="cartella 'padre' da cui si leggerà la lista degli MP3. Tutte le cartelle all'interno di questa ";
			Messaggio1 +="saranno considerate.\n";
			Messaggio1 +="In caso di nuovi MP3 aggiunti al percorso sarà necessario utilizzare il tasto 'Refresh' che rileggerà ";
			Messaggio1 +="tutti i files a partire dalla cartella padre.\nIl tasto 'Origine' permette di impostare la cartella di ";
			Messaggio1 +="destinazione come quella di origine.";
		}
		// txtHelp2 explains the read-folder button, the refresh and the source-as-destination
		// choice.
		tv = (TextView) findViewById(R.id.txtHelp2);
		tv.setText(Messaggio1);

		// Third block, on finding equal tracks and on the backup sub-option.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The option 'Find the same' will help you understand whether from parent path are present ";
			Messaggio1 +="tracks equal. To equal means that they have the same size and the same characteristics ";
			Messaggio1 +="of sampling and duration.\nTramite the sub-option 'Backup' will set the option ";
			Messaggio1 +="copy in the path of the songs that will erase dall'apposita mask. ";
		} else {
			Messaggio1 +="L'opzione 'Trova uguali' permetterà di capire se a partire dal percorso padre sono presenti ";
			Messaggio1 +="brani uguali. Per uguali si intende che abbiano la stessa dimensione e le stesse caratteristiche ";
			Messaggio1 +="di campionatura e di durata.\nTramite la sotto-opzione 'Backup' si imposterà la possibilità ";
			Messaggio1 +="di copiare nel percorso dell'applicazione le canzoni che si cancelleranno dall'apposita maschera.";
		}
		// Each TextView id from txtHelp1 to txtHelp16 receives exactly one block, in ascending
		// order.
		tv = (TextView) findViewById(R.id.txtHelp3);
		tv.setText(Messaggio1);
		
		// Fourth block: deleting empty folders and downloading album covers.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The option 'Delete empty folders', as the name, it will delete automatically all the folders that do not ";
			Messaggio1 +="contain both files in the source folder to the destination disk. \n \n";
			Messaggio1 +="The option 'Download album covers' will start from the tag of each and try to download the MP3 album. ";
			Messaggio1 +="Warning: this option will only work if the automatic sorting of tracks as ";
			Messaggio1 +="attempt to download the covers from the web using the name of the folder that contains the MP3. Will ";
			Messaggio1 +="discarded all files mixed together, and that do not have a specific folder. ";
		} else {
			Messaggio1 +="L'opzione 'Elimina cartelle vuote', come recita il nome, eliminerà in modo automatico tutte le cartelle che non ";
			Messaggio1 +="contengono files sia nella cartella di origine che in quella di destinazione.\n\n";
			Messaggio1 +="L'opzione 'Scarica copertine album' partirà dai tag di ogni MP3 e tenterà di scaricare le copertine degli album. ";
			Messaggio1 +="Attenzione: questa opzione funzionerà soltanto in caso di smistamento automatico dei brani in quanto ";
			Messaggio1 +="tenterà di scaricare dal web le copertine utilizzando il nome della cartella che contiene gli MP3. Saranno ";
			Messaggio1 +="scartati tutti i files mischiati insieme e che non hanno una cartella specifica.";
		}
		tv = (TextView) findViewById(R.id.txtHelp4);
		tv.setText(Messaggio1);

		// Short block for the button that starts processing.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The button 'Start' will start the processing choice. At the end of the whole cycle will see a warning mask. ";
		} else {
			Messaggio1 +="Il tasto 'Esegue' farà partire l'elaborazione scelta. Alla fine di tutto il ciclo comparirà una maschera di avviso.";
		}
		tv = (TextView) findViewById(R.id.txtHelp5);
		tv.setText(Messaggio1);

		// Sections six to nine describe the main menu buttons one by one.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The button 'Edit Tags' will allow access to the mask tag management. You can search, view, ";
			Messaggio1 +=", listen and edit the tags of each song. Another feature is the ability to download information from the web for ";
			Messaggio1 +="songs that do not have a specific tag. ";
		} else {
			Messaggio1 +="Il tasto 'Modifica Tags' Permetterà di accedere alla maschera di gestione dei tag. Sarà possibile ricercare, visualizzare, ";
			Messaggio1 +=", ascoltare e modificare il tag di ogni singolo brano. Altra caratteristica è quella di scaricare dal web le informazioni per i ";
			Messaggio1 +="brani che non hanno uno specifico tag.";
		}
		tv = (TextView) findViewById(R.id.txtHelp6);
		tv.setText(Messaggio1);

		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The button 'Same files' allow you to access the management mask of the tracks equal. You can see, ";
			Messaggio1 +="hear and delete songs that have been recorded double. ";
		} else {
			Messaggio1 +="Il tasto 'Uguali' permetterà di accedere alla maschera di gestione dei brani uguali. Sarà possibile visualizzare, ";
			Messaggio1 +="ascoltare ed eliminare i brani che sono stati rilevati doppi.";
		}
		tv = (TextView) findViewById(R.id.txtHelp7);
		tv.setText(Messaggio1);


		// Describes clearing the stored tags; as its text states, no data or MP3 is deleted.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The button 'Cleans Tag' will get rid of the tag of the songs that have been uploaded in the database for ";
			Messaggio1 +="a greater speed of execution. This will not delete any data nor MP3. ";
		} else {
			Messaggio1 +="Il tasto 'Pulisce Tag' permetterà di eliminare i tag dei brani che sono stati caricati in archivio per ";
			Messaggio1 +="una maggior velocità di esecuzione. L'operazione non eliminerà nessun dato nè MP3.";
		}
		tv = (TextView) findViewById(R.id.txtHelp8);
		tv.setText(Messaggio1);

		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The button 'Exit' will close the application. ";
		} else {
			Messaggio1 +="Il tasto 'Uscita' permetterà di chiudere l'applicazione.";
		}
		tv = (TextView) findViewById(R.id.txtHelp9);
		tv.setText(Messaggio1);

		// Sections ten to fourteen cover the tag-editing screen: list filter, search, playback,
		// web lookup and saving.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The Mask 'Change TAGS' allows the complete management of MP3 Tags related to ";
			Messaggio1 +="loaded into memory. It will be possible to search, select, view, and listen ";
			Messaggio1 +="edit tags for each MP3. \n";
			Messaggio1 +="The option 'without MP3 TAG' will display or not on the list, the songs that contain ";
			Messaggio1 +="tag. \n";
			Messaggio1 +="With the field of research, however, you can enter a search filter. Writing in the ";
			Messaggio1 +="'field 'abb' and pressing the search icon, you will see all the songs that contain that string. \n";
			Messaggio1 +="Selecting a track on the right side of the screen will display the information of the same in ";
			Messaggio1 +="as the album cover. \n";			
		} else {
			Messaggio1 +="La maschera 'Rinomina TAG' permetterà la gestione completa dei Tag relativi agli MP3 ";
			Messaggio1 +="caricati in memoria. Sarà possibile ricercare, selezionare, visualizzare, ascoltare e ";
			Messaggio1 +="modificare i tag per ogni MP3.\n";
			Messaggio1 +="L'opzione 'MP3 senza TAG' permetterà la visualizzazione o meno in lista, dei brani che contengono ";
			Messaggio1 +="tag.\n";
			Messaggio1 +="Con il campo di ricerca, invece, sarà possibile inserire un filtro di ricerca. Scrivendo all'interno del ";
			Messaggio1 +="campo 'abb' e premendo l'icona di ricerca, verranno visualizzati tutti i brani che contengono quella stringa.\n";
			Messaggio1 +="Selezionando un brano, nella parte destra dello schermo, si visualizzeranno le informazioni dello stesso tra le ";
			Messaggio1 +="quali la copertina dell'album.\n";
			
		}
		tv = (TextView) findViewById(R.id.txtHelp10);
		tv.setText(Messaggio1);

		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="Press the 'Play' and 'Stop' buttons will to listen and stop playback of the selected song. ";
		} else {
			Messaggio1 +="I tasti 'Play' e 'Stop' permetteranno di ascoltare e di interrompere la riproduzione del brano selezionato.";
		}
		tv = (TextView) findViewById(R.id.txtHelp11);
		tv.setText(Messaggio1);

		// The web tag search is described as asking first for the title and then for the author,
		// where an empty author widens the search.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 += "The button 'Download TAG' will allow you to search on the web for the data ibrani that do not have tags. Pressing ";
			Messaggio1 += "the app will ask you before information about the title of the song (which will fetch the file name in the system Author-Name Song) ";
			Messaggio1 += "and then the author of the same. If you do not write anything in this field the procedure ";
			Messaggio1 += "search all the tracks on all the authors who have written a song with that name. \nA time ";
			Messaggio1 += "carried out the research will show the first occurrence within the fields and through the two keys ";
			Messaggio1 += "the 'Next' and 'Back' you can choose what data to save. ";
		} else {
			Messaggio1 +="Il tasto 'Download TAG' permetterà di ricercare sul web i dati per ibrani che non hanno tag. Premendo il tasto ";
			Messaggio1 +="l'app chiederà prima le informazioni sul titolo del brano (che prenderà dal nome del file nel sistema Autore-Nome Brano) ";
			Messaggio1 +="e poi quelle sull'autore dello stesso. Se non si scriverà nulla all'interno di quest'ultimo campo la procedura ";
			Messaggio1 +="ricercherà tutti i brani di tutti gli autori che hanno scritto un pezzo con quel nome.\nUna volta ";
			Messaggio1 +="effettuata la ricerca si visualizzerà la prima occorrenza all'interno dei campi e tramite i due tasti ";
			Messaggio1 +="di 'Avanti' e 'Indietro' si potrà scegliere quale dato salvare.";
		}
		tv = (TextView) findViewById(R.id.txtHelp12);
		tv.setText(Messaggio1);

		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The button 'Save TAG' in addition to storing the data displayed nell'MP3 move (if set on the main form) ";
			Messaggio1 +="the song to the location of the data.";
		} else {
			Messaggio1 +="Il tasto 'Salva TAG' oltre a memorizzare i dati visualizzati nell'MP3 sposterà (se impostato nella maschera principale) ";
			Messaggio1 +="il brano nella posizione dei dati inseriti.";
		}
		tv = (TextView) findViewById(R.id.txtHelp13);
		tv.setText(Messaggio1);
		
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The back button, located at the top right of the screen allows you to return to the main menu. ";
		} else {
			Messaggio1 +="Il tasto indietro, che si trova in alto a destra nella maschera permette di ritornare al menù prinicpale.";
		}
		tv = (TextView) findViewById(R.id.txtHelp14);
		tv.setText(Messaggio1);

		// The equal-tracks screen section names the folder that backups are copied to before
		// deletion.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The Mask 'Equal' will show the similarities between songs and possibly ";
			Messaggio1 +="eliminate one of the two files. Selecting one of the occurrences will open in a new mask low ";
			Messaggio1 +="and under it, you can listen / stop the song and delete it. Option 'Backup' allow ' ";
			Messaggio1 +="to save the song in the folder of the app that is sdcard/AcmeApps/SistemaMP3 before deleting it. ";
		} else {
			Messaggio1 +="La maschera 'Uguali' permetterà di visualizzare le uguaglianze fra brani ed eventualmente di ";
			Messaggio1 +="eliminare uno dei due files. Selezionando una delle occorrenze si aprirà in basso una nuova maschera ";
			Messaggio1 +="e tramite quest'ultima si potrà ascoltare/stoppare il brano e di cancellarlo. L'opzione 'Backup' permetterà ";
			Messaggio1 +="di salvare il brano nella cartella dell'app che è sdcard/AcmeApps/SistemaMP3 prima di eliminarlo.";
		}
		tv = (TextView) findViewById(R.id.txtHelp15);
		tv.setText(Messaggio1);

		// Last block, for the folder-choice screen; txtHelp16 is the final view filled before
		// onCreate returns.
		Messaggio1 = "";
		if (MainActivity.Lingua.equals("INGLESE")) {
			Messaggio1 +="The Mask 'Set' allows you to select the source folder and the destination that will be used in the procedure. ";
			Messaggio1 +="Touching one of the folder names you will enter and, by pressing the 'Select' you can choose to use it. \n";
			Messaggio1 +="The button 'Create Folder' allow you to create a folder in the selected location. ";
		} else {
			Messaggio1 +="La maschera 'Imposta' permette di scegliere la cartella di origine e di destinazione che serviranno alla procedura. ";
			Messaggio1 +="Toccando uno dei nomi delle cartelle vi si entrerà e, tramite il tasto 'Seleziona' si potrà scegliere di utilizzarla.\n";
			Messaggio1 +="Il tasto 'Crea Cartella' permetterà di creare una cartella nel percorso selezionato.";
		}
		tv = (TextView) findViewById(R.id.txtHelp16);
		tv.setText(Messaggio1);
	}
	
	/**
	 * Required by AdListener; a successful ad load needs no extra work here because the banner is
	 * already in the layout.
	 */
	public void adLoadSucceeded(Ad ad) {
    }

    /**
     * Left empty, so when no ad is available the container simply stays without an ad.
     */
    public void noAdFound() {
    }
    
    /**
     * Left empty; the parameters are not used.
     */
    public void adShown(Ad arg0, boolean arg1) {
    }

    /**
     * Ad container found in onCreate; removeBanner uses it to detach the banner.
     */
    private RelativeLayout layout;
    /**
     * Current banner, or null once removeBanner has run; the null state is what the check in
     * onCreate tests.
     */
    private AdView mAdView;
    /**
     * Set in onCreate and used by onClickShowVideoInterstitial, so that method must not run before
     * onCreate.
     */
    private AdManager mManager;

    /**
     * Detaches the banner and clears the field, so a second call does nothing and later null
     * checks see that no banner is attached.
     */
    private void removeBanner() {
        if (mAdView != null) {
            layout.removeView(mAdView);
            mAdView = null;
        }
    }

    /**
     * Takes a View so it matches the signature Android uses for onClick handlers declared in
     * layout XML; the ad request's outcome comes back through the AdListener callbacks, which are
     * all empty.
     */
    public void onClickShowVideoInterstitial(View v) {
        mManager.requestAd();
    }
    
    /**
     * Empty, so closing an ad leaves the screen as it was.
     */
    @Override
    public void adClosed(Ad arg0, boolean arg1) {
    }

    /**
     * Releases the SoundPool's native resources before the superclass teardown; after this the
     * pool must not be used, so no click sound can play once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }
    
    /**
     * Empty, so a click on the ad triggers nothing in this activity.
     */
    @Override
    public void adClicked() {
    }

}
