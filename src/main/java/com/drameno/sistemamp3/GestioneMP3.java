/*
 * Handles MP3 files for the app: it reads ID3 tags into DatiMP3 through MyID3, writes them back
 * through a temporary copy that MediaPlayer must accept, and renames or files tracks into
 * artist/year/album folders built from those tags. SpostaRinomina drives the filing. It takes tags
 * from the local DB, the .smp text file or the MP3, normalises names with SistemaStringa,
 * SistemaStringaDir and ImpostaMaiuscole, then copies or renames the file and updates DBLocale and
 * DBLocalePlayer. A second path shows artist data: ScaricaDatiArtista shows a cached page or
 * starts a Wikipedia download, RiempieDatiArtista trims the downloaded HTML, and
 * ScaricaImmaginiArtista fetches its images one per Handler run before caching the page and
 * showing it through Buttami.htm. Options come from static fields in MainActivity and PlayerOne.
 */
package com.drameno.sistemamp3;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.cmc.music.common.ID3ReadException;
import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class GestioneMP3 {
	/**
	 * HTML of the artist page being rewritten; each image run replaces one remote image URL in it
	 * with a local path, and the final text is cached and displayed.
	 */
	String RitornoArtista;
	/**
	 * Number of the current image run, shown in the progress message; reset to 0 for each page.
	 */
	int QualeImma;
	/**
	 * Handler and runnable of the current image loop, shared between ScaricaImmaginiArtista and
	 * the runs it schedules; both are set to null when no remote image is left.
	 */
	Handler handlerImme;
	Runnable rImme;
	
	public GestioneMP3() {		
	}
	
	/**
	 * Reads the ID3 tags of NomeFile through the simplified MyID3 view. Each text field goes
	 * through +"", so a missing tag becomes the string "null", which SpostaRinomina later treats
	 * as empty. A missing duration becomes 0. On any failure Album is set to "ERRORE" and the rest
	 * blanked; callers test Album for that marker.
	 */
	public DatiMP3 LeggeTagMetodo2(String NomeFile) {
	    Boolean Errore=false;
		DatiMP3 d=new DatiMP3();
		File src=null;
		
		// A null name makes the File constructor throw, and the catch turns that into the error
		// result.
		try {
			src=new File(NomeFile);
		} catch (Exception e1) {
			Errore=true;
		}		
		
		try {
			if(src!=null) {
				MusicMetadataSet src_set = new MyID3().read(src);
				// If MyID3 returns no set, d is returned as DatiMP3 builds it, without the error
				// marker.
				if(src_set!=null) {
					IMusicMetadata metadata = src_set.getSimplified();
					d.setAlbum(metadata.getAlbum()+"");
					d.setAutore(metadata.getArtist()+"");
					d.setAnno(metadata.getYear()+"");
					d.setCompositore(metadata.getComposer()+"");
					Number durata=metadata.getDurationSeconds();
					if(durata==null) durata=0;
					d.setDurataInSeconds(durata);
					d.setNumeroTraccia(metadata.getTrackNumberDescription()+"");
					d.setTitolo(metadata.getSongTitle()+"");
					d.setNumeroDisco(metadata.getDiscNumber()+"");
				}
			} else {
				Errore=true;
			}
		} catch (ID3ReadException | IOException e) {
			Errore=true;
		}
		if(Errore) {
			d.setAlbum("ERRORE");
        	d.setAutore("");
        	d.setAnno("");
        	d.setCompositore("");
        	d.setDurataInSeconds(0);
        	d.setNumeroTraccia("");
        	d.setTitolo("");
        	d.setNumeroDisco("");
		}
		return d;
	}

	/**
	 * Writes the tags in d into NomeFile. Returns 0 on success, -1 when reading or writing tags
	 * fails, and 1 when the name holds no ".mp3" in any case or the rewritten copy does not play.
	 * Tags go to NomeFile+"_". The original is deleted and the copy renamed to the original name
	 * only after MediaPlayer prepares the copy, so a bad write leaves the original untouched.
	 */
	public int ScriveTag(String NomeFile,DatiMP3 d) {
	    int Ok=0;
	    
	    if(NomeFile.toUpperCase().indexOf(".MP3")!=-1) {
	    	File src = new File(NomeFile);
	    	File dst = new File(NomeFile + "_");
	    	try {
				MusicMetadataSet src_set = new MyID3().read(src);
				// A fresh MusicMetadata is filled from d, while the tags already read into src_set
				// are passed to write alongside it.
				MusicMetadata meta=new MusicMetadata("name");

				meta.setAlbum(d.Album+"");
				meta.setArtist(d.Autore+"");
				meta.setComposer(d.Compositore+"");
				// Empty, null or non-numeric years are written as 0: "1999" gives 1999, "199x"
				// gives 0.
				int Anno=0;
				try {
					if(d.Anno!=null && !(d.Anno+"").equals("")) Anno=Integer.parseInt(d.Anno+""); 
				} catch (NumberFormatException e1) {
					Anno=0;
				}
				meta.setYear(Anno);
				meta.setDurationSeconds(d.DurataInSeconds);
				meta.setTrackNumberDescription(d.NumeroTraccia+"");
				meta.setSongTitle(d.Titolo+"");
				try {
					new MyID3().write(src, dst, src_set, meta);
				} catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		            Ok=-1;
				} catch (ID3WriteException e) {
		            e.printStackTrace();
		            Ok=-1;
				} catch (IOException e) {
		            e.printStackTrace();
		            Ok=-1;
				}				
			} catch (ID3ReadException e1) {
	            e1.printStackTrace();
	            Ok=-1;
			} catch (IOException e1) {
	            e1.printStackTrace();
	            Ok=-1;
			}
	    	// If the copy is not found after writing, Ok stays 0 and the original is left as it
	    	// is.
	    	if(Ok!=-1) {
		        GestioneFilesCartelle gfc=new GestioneFilesCartelle();
		        if(gfc.EsisteFile(gfc.PrendeNomeFile(dst.getAbsolutePath()), gfc.PrendeNomeCartella(dst.getAbsolutePath()))) {
		        	Boolean Ok2=ControllaMP3SeEValido(dst.getAbsolutePath());
		        	if(Ok2) {
			        	gfc.EliminaFile(src.getAbsolutePath());
			        	gfc.RinominaFile(gfc.PrendeNomeCartella(dst.getAbsolutePath()), gfc.PrendeNomeFile(dst.getAbsolutePath()), gfc.PrendeNomeFile(src.getAbsolutePath()));
			        	Ok = 0;
		        	} else {
		        		Ok=1;
		        		gfc.EliminaFile(dst.getAbsolutePath());
		        	}
		        }
	    	}
	    } else {
	        Ok=1;
	    }
	    
	    return Ok;
	}
	
	/**
	 * Counts a file as valid when MediaPlayer accepts it as a data source and prepares it; any
	 * exception leaves the result false. The player is always released, and the start and end of
	 * the check are logged.
	 */
	private boolean ControllaMP3SeEValido(String NomeFile) {
    	boolean Ritorno=false;

        MediaPlayer mediaPlayer=new MediaPlayer();
        Log l=new Log();

        l.ScriveLog("Start MP3 valid control: " + NomeFile);
        try {
            mediaPlayer.setDataSource(NomeFile);
            mediaPlayer.prepare();
            mediaPlayer.reset();
            Ritorno=true;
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
        mediaPlayer.release();
        l.ScriveLog("End MP3 valid control: "+NomeFile);
        
    	return Ritorno;
    }
	
	/**
	 * Kept as a field because the anonymous client needs it to scan and disconnect; each call
	 * replaces it.
	 */
	MediaScannerConnection scanner;
	/**
	 * Asks the media scanner to index Percorso as audio. connect() returns at once: the scan
	 * starts in onMediaScannerConnected, and the connection closes when the scan completes.
	 */
	public void AggiornaGalleria(Context context,final String Percorso) {	
	    scanner = new MediaScannerConnection(
	            context,
	            new MediaScannerConnection.MediaScannerConnectionClient()
	    {
	        public void onMediaScannerConnected() {
					scanner.scanFile(Percorso, "audio/*");
	        }
	 
	        public void onScanCompleted(String path, Uri uri) {
	            scanner.disconnect();
	        }
		});
		scanner.connect();
	}
    
    /**
     * Drops every character that is not a digit, a code from 65 to 122, a space, or one of the
     * listed punctuation marks and Italian accented vowels, then trims. replace removes every copy
     * of the character at once, and i-- makes the loop read position i again, which now holds the
     * next character: "a#b" becomes "ab" with 'b' still checked.
     */
    private String ToglieCaratteriStraniDalNome(String Cosa) {
	    String Appoggio=Cosa;
		for(int i=0; i<Appoggio.length(); i++) {
			char a=Appoggio.charAt(i);
			String a2=Character.toString(a);
			int ascii=(int) a;
			if((ascii<65 || ascii>122) && (ascii<48 || ascii>57) && ascii!=32 &&
					!a2.equals("/") && !a2.equals(".") && !a2.equals(":") &&
					!a2.equals(",") && !a2.equals("_") && !a2.equals("-") &&
					!a2.equals("'") && !a2.equals("\"") && !a2.equals("(") && !a2.equals(")") &&
					!a2.equals("&") && !a2.equals("$") && !a2.equals("!") && !a2.equals("%") && 
					!a2.equals("=") && !a2.equals("à") && !a2.equals("è") && !a2.equals("é") &&
					!a2.equals("ì") && !a2.equals("ò") && !a2.equals("ù") && !a2.equals("@")) {
				Appoggio=Appoggio.replace(a2, "");
				i--;
			}
		}
	    return Appoggio.trim();
	}
	    
    /**
     * Cleans a file path: it removes characters not allowed in file names and joins double
     * slashes, then filters with ToglieCaratteriStraniDalNome. Dots stay, so the extension
     * survives.
     */
    private String SistemaStringa(String Cosa) {
	    String Appoggio=Cosa;
	    Appoggio=Appoggio.replace(":", "").replace("*", "").replace("?", "").
        		   replace(">", "").replace("<", "").replace(",", "").
        		   replace("\\", "").replace("//", "/");
	    Appoggio = ToglieCaratteriStraniDalNome(Appoggio);
	    return Appoggio;
    }
    
    /**
     * Same cleaning for folder paths, but it also drops dots and the space before a slash, so "Mr.
     * X /" becomes "Mr X/".
     */
    private String SistemaStringaDir(String Cosa) {
	    String Appoggio=Cosa;
	    Appoggio=Appoggio.replace("*", "").replace(".", "").replace(":", "").replace("?", "").
        		   replace(">", "").replace("<", "").replace(",", "").
        		   replace("\\", "").replace(" /", "/").replace("//", "/");
        Appoggio = ToglieCaratteriStraniDalNome(Appoggio);
        return Appoggio;
    }
    
	/**
	 * Renames or files one track by its tags. With MainActivity.Smista "S" the file is copied to
	 * PercD/Artist/[Year/][Album/]NN-Title.ext, with the folders created first; otherwise it is
	 * renamed in its own folder. On success the tag DB, favourites and song lists are pointed at
	 * the new path. With Elimina "S" the original is deleted and SpostaImmagini is called for the
	 * two folders. A null d makes the method load the tags and cache them.
	 */
	public void SpostaRinomina(Context context,String PercD,String NomeFile,DatiMP3 d) {
		DBLocale dbl=new DBLocale();
		DBLocalePlayer dbl2=new DBLocalePlayer();
		GestioneMP3 gm=new GestioneMP3();
		GestioneFilesCartelle gfc=new GestioneFilesCartelle();
		DatiMP3 d2=new DatiMP3();
		LeggeTAG lt=new LeggeTAG();
				
        // Folder without a trailing slash, so PercO+"/"+name later has exactly one separator.
        String PercO=gfc.PrendeNomeCartella(NomeFile);
		if(PercO.substring(PercO.length()-1, PercO.length()).equals("/")) {
			PercO=PercO.substring(0, PercO.length()-1);
		}
				
		// Extension from the last dot, dot included: "a.b.mp3" gives ".mp3".
		String Estensione=NomeFile;
		for(int i=Estensione.length()-1; i>=0; i--) {
			if(Estensione.substring(i,i+1).equals(".")) {
				Estensione=Estensione.substring(i,Estensione.length());
				break;
			}
		}
		
		// Tags come from the local DB, then from the .smp file, then from the MP3 itself
		if(d==null) {
			d=dbl.LeggeTAG(context, NomeFile);
			if(d.Album.equals("ERRORE")) {
				d2=lt.ControllaSeEsisteSMP(NomeFile);
				if(d2.Album.equals("ERRORE")) {
					// Last source. Its result, an ERRORE one included, is still written to the DB
					// and used for the name.
					d2=gm.LeggeTagMetodo2(NomeFile);
					d=d2;
					String dis=d2.DurataInSeconds+"";
					dbl.ScriveTAG(context, NomeFile, d2.Album, d2.Autore, d2.NumeroTraccia, d2.Data, d2.Durata, 
	 						   d2.Titolo, d2.Compositore, dis, d2.Anno, d2.NumeroDisco);					
				} else {
					d=d2;
					String dis=d2.DurataInSeconds+"";
					dbl.ScriveTAG(context, NomeFile, d2.Album, d2.Autore, d2.NumeroTraccia, d2.Data, d2.Durata, 
  						   d2.Titolo, d2.Compositore, dis, d2.Anno, d2.NumeroDisco);
				}
			} 
		}

		d2=d;
		String NuovoNome="";
					
		String Autore=d2.getAutore();
		if(Autore==null) Autore="";			
		String Numero=d2.getNumeroTraccia();
		if(Numero==null) Numero="";
		String Titolo=d2.getTitolo();
		if(Titolo==null) Titolo="";
		String Anno="";
		// The year goes into the path only when MainActivity.Anno is "S", and the album only when
		// sAlbum is "S".
		if(MainActivity.Anno.equals("S")) {
			Anno=d.getAnno();
			if(Anno==null) Anno="";
		}
		String Album=d2.getAlbum();
		if(MainActivity.sAlbum.equals("S")) {
			if(Album==null) Album="";
		} else {
			Album="";
		}
		
		if(MainActivity.Smista.equals("S")) {
			// "NULL" is also treated as empty, since LeggeTagMetodo2 turns missing tags into
			// "null". Slashes in tag values become underscores so they cannot open extra folder
			// levels.
			if(Autore.trim().equals("") || Autore.trim().toUpperCase().equals("NULL")) {
				if(MainActivity.Lingua.equals("INGLESE")) {
					NuovoNome+="Unknown Artist/";
				} else {
					NuovoNome+="Artista Sconosciuto/";
				}
			} else {
				Autore=Autore.replace("/", "_");
				NuovoNome+=Autore+"/";
			}
			
			if(MainActivity.Anno.equals("S")) {
				if(!Anno.trim().equals("") && !Anno.trim().toUpperCase().equals("NULL")) {
					Anno=Anno.replace("/", "_");
					NuovoNome+=Anno+"/";
				}
			}
				
			if(Album.trim().equals("") || Album.trim().toUpperCase().equals("NULL")) {
				if(MainActivity.sAlbum.equals("S")) {
					if(MainActivity.Lingua.equals("INGLESE")) {
						NuovoNome+="Unknown Album/";
					} else {
						NuovoNome+="Album Sconosciuto/";
					}
				}
			} else {
				Album=Album.replace("/", "_");
				NuovoNome+=Album+"/";
			}

			// Artist "pink floyd", year 1973 and album "the dark side" give a path ending "Pink
			// Floyd/1973/The Dark Side/" after ImpostaMaiuscole, and those folders are created
			// before the file name is added.
			NuovoNome=SistemaStringaDir(NuovoNome.trim());
			if(!NuovoNome.equals("")) NuovoNome=PercD+"/"+NuovoNome;
			
			NuovoNome=NuovoNome.replace("//", "/");
			NuovoNome=NuovoNome.replace("''", "'");
			NuovoNome=ImpostaMaiuscole(NuovoNome);
			gfc.CreaCartelleApplicazione(NuovoNome);
			// Makes sure a separator sits between the folders and the file name that follows.
			if(!NuovoNome.substring(NuovoNome.length()-1, NuovoNome.length()).equals("/")) {
				NuovoNome+="/";
			}			
		}

		if(Numero.trim().equals("") || Numero.trim().toUpperCase().equals("NULL")) {
			NuovoNome+="";
		} else {
			Numero=Numero.replace("/", "_");
			// Single-digit tracks are padded: "3" gives "03-", and "3/12" becomes "3_12-".
			if(Numero.length()==1) {
				Numero="0"+Numero;
			}
			NuovoNome+=Numero+"-";
		}
			
		// With no title the original file name is kept. If that name already holds the "NN-"
		// prefix, the prefix just added is dropped by cutting back to the last slash.
		if(Titolo.trim().equals("") || Titolo.trim().toUpperCase().equals("NULL")) {
			String Appoggio=gfc.PrendeNomeFile(NomeFile);
			if(Appoggio.indexOf(Numero+"-")>-1) {
				NuovoNome=NuovoNome.substring(0, NuovoNome.lastIndexOf("/")+1)+Appoggio;
			} else {
				NuovoNome+=Appoggio;
			}
		} else {
			NuovoNome+=Titolo.replace("/", "_")+Estensione;
		}
		NuovoNome=SistemaStringa(NuovoNome.replace("''", "'").trim());
				
		NuovoNome=ImpostaMaiuscole(NuovoNome);
		
		// Stored before the rename branch adds any counter prefix.
		MainActivity.NuovoNomePerEditTag=NuovoNome;

		if(!MainActivity.Smista.equals("S")) {
			// Rename in place, prefixing a counter if the name is taken by another file
			String VecchioNome=gfc.PrendeNomeFile(NomeFile);
			int Conta=0;
			String N=NuovoNome;
			// A name equal to the current one is not a clash, so a file already named correctly
			// stays as is; otherwise "1_", "2_" and so on are tried until the name is free in
			// PercO.
			while(!N.equals(VecchioNome) && gfc.EsisteFile(N, PercO)) {
				Conta++;
				N=Conta+"_"+NuovoNome;
			}
			NuovoNome=N;
			NuovoNome=NuovoNome.replace("''", "'");			
			if(!VecchioNome.equals(NuovoNome)) {
				gfc.RinominaFile(PercO, VecchioNome, NuovoNome);
				String dis=d2.DurataInSeconds+"";
				dbl.AggiornaTAG(context, NomeFile, d2.Album, d2.Autore, d2.NumeroTraccia, d2.Data, d2.Durata, 
						   	    d2.Titolo, d2.Compositore, dis, d2.Anno, d2.NumeroDisco,PercO+"/"+NuovoNome);
				dbl2.AggiornaPreferito(context, NomeFile, PercO+"/"+NuovoNome);
				dbl2.AggiornaCanzoneListaMP3(context, NomeFile, PercO+"/"+NuovoNome);
			}
			return;
 	    }
		
		// The comparison ignores case, so a path that differs only in case is not copied.
		if(gfc.EsisteFile(gfc.PrendeNomeFile(NomeFile), gfc.PrendeNomeCartella(NomeFile))) {
			if(!NomeFile.toUpperCase().equals(NuovoNome.toUpperCase())) {
				// The copy must exist and be non-empty before DB records move and the original may
				// be deleted. An empty copy is removed and nothing else changes.
				if(gfc.CopiaFile(NomeFile,NuovoNome)) {
					if(gfc.EsisteFile(gfc.PrendeNomeFile(NuovoNome), gfc.PrendeNomeCartella(NuovoNome))) {
						long dim=gfc.DimensioniFile(NuovoNome);
						if(dim>0) {
							SpostaFileSMP(NomeFile,NuovoNome,d2);
							
							String dis=d2.DurataInSeconds+"";
							dbl.AggiornaTAG(context, NomeFile, d2.Album, d2.Autore, d2.NumeroTraccia, d2.Data, d2.Durata, 
	 						   	    d2.Titolo, d2.Compositore, dis, d2.Anno, d2.NumeroDisco,NuovoNome);
							dbl2.AggiornaPreferito(context, NomeFile, NuovoNome);
							
							dbl.AggiornaPreferiti(context, NomeFile, NuovoNome);
							dbl2.AggiornaCanzoneListaMP3(context, NomeFile, NuovoNome);
						
							// Counts completed moves; ErroriSpostamento counts copies that failed
							// or cannot be found.
							MainActivity.Spostati++;
							
							if(MainActivity.Elimina.equals("S")) {
								gfc.EliminaFile(NomeFile);
								gfc.SpostaImmagini(gfc.PrendeNomeCartella(NomeFile),gfc.PrendeNomeCartella(NuovoNome));
							}
						} else {
							gfc.EliminaFile(NuovoNome);
						}
					} else {
						MainActivity.ErroriSpostamento++;
					}
				} else {
					MainActivity.ErroriSpostamento++;
				}
			}
		}
	}
	
	/**
	 * Moves the .smp text file that sits beside an audio file, with the same base name and ".smp".
	 * A leading dot is never taken as the start of the extension. The target .smp is deleted and
	 * written again from d instead of copied, so it carries the tags behind the new name. When the
	 * source has no .smp, nothing happens.
	 */
	private void SpostaFileSMP(String Vecchio,String Nuovo,DatiMP3 d) {
		GestioneFilesCartelle gfc=new GestioneFilesCartelle();
		String PercO=gfc.PrendeNomeCartella(Vecchio);
		String NFileO=gfc.PrendeNomeFile(Vecchio);
		for(int i=NFileO.length()-1; i>0; i--) {
			if(NFileO.substring(i, i+1).equals(".")) {
				NFileO=NFileO.substring(0,i)+".smp";
				break;
			}
		}
		if(gfc.EsisteFile(NFileO, PercO)) {
			String PercD=gfc.PrendeNomeCartella(Nuovo);
			String NFileD=gfc.PrendeNomeFile(Nuovo);
			for(int i=NFileD.length()-1; i>0; i--) {
				if(NFileD.substring(i, i+1).equals(".")) {
					NFileD=NFileD.substring(0,i)+".smp";
					break;
				}
			}
			gfc.EliminaFile(PercO+"/"+NFileO);
			gfc.EliminaFile(PercD+"/"+NFileD);
			ModificaTag mt=new ModificaTag();
			mt.CreaFileDiTesto(PercD+"/"+NFileD,d.Titolo,d.Album,d.Autore,d.NumeroTraccia,d.Data,d.Durata,d.DurataInSeconds,d.Compositore,d.Anno,d.NumeroDisco);
		}
	}
	
	/**
	 * Title-cases a name or path. It lowercases, turns backticks into apostrophes and " - " into
	 * "-", collapses repeated spaces, then upper-cases the first character and each one after a
	 * space, '/', '-' or '('. Digits, brackets and marks such as '.', '\'' and '_' are left alone.
	 * Without MainActivity.Destinazione in the text, "the  beatles - help!" gives "The
	 * Beatles-Help!".
	 */
	public String ImpostaMaiuscole(String Cosa) {
		int Inizio;
		String Ritorno="";
		if(Cosa!=null) {
			Ritorno=Cosa.toLowerCase().replace("`", "'").replace(" - ", "-");
			while(Ritorno.indexOf("  ")>-1) {
				Ritorno=Ritorno.replace("  ", " ");
			}
			// When the text contains the destination folder, the loop starts near its end, and the
			// first D.length() characters are written back as D, so only the part below the folder
			// is recased.
			String D=MainActivity.Destinazione;
			int ascii;
			if(Ritorno.trim().toUpperCase().indexOf(D.trim().toUpperCase())==-1) {
				Inizio=1;
				char a=Ritorno.charAt(0);
				ascii=(int) a;
				// A NUL character becomes a space instead of being upper-cased.
				if(ascii==0) {
					Ritorno=" "+Ritorno.substring(1,Ritorno.length());
				} else if(ascii!=40 && ascii!=45 && ascii!=46 && 
			 			ascii!=38 && ascii!=39 && ascii!=59 && ascii!=91 &&
			 			ascii!=93 && ascii!=95 && (ascii<48 || ascii>57)) {
					a=Character.toUpperCase(a);
					Ritorno=String.valueOf(a)+Ritorno.substring(1,Ritorno.length());
				}
			} else {
				Inizio=D.length()-1;
			}
			for(int i=Inizio;i<Ritorno.length()-1; i++) {
				if(Ritorno.substring(i,i+1).equals(" ") || Ritorno.substring(i,i+1).equals("/") || 
				   Ritorno.substring(i,i+1).equals("-") || Ritorno.substring(i,i+1).equals("(")) {
					char a=Ritorno.charAt(i+1);
					ascii=(int) a;
					if(ascii==0) {
						Ritorno=Ritorno.substring(0,i+1)+" "+Ritorno.substring(i+2,Ritorno.length());
					} else if(ascii!=32 && ascii!=34 && ascii!=40 && ascii!=45 && ascii!=46 && 
					 			ascii!=38 && ascii!=39 && ascii!=59 && ascii!=91 & ascii!=93 && ascii!=95 &&
					 			(ascii<48 || ascii>57)) {
						a=Character.toUpperCase(a);
						Ritorno=Ritorno.substring(0,i+1)+a+Ritorno.substring(i+2,Ritorno.length());
					}
				}
			}
			if(Ritorno.trim().toUpperCase().indexOf(D.trim().toUpperCase())!=-1) {
				Ritorno=D+Ritorno.substring(D.length(),Ritorno.length());
			}
			// Collapses the doubled apostrophes that the backtick replacement can create.
			while(Ritorno.indexOf("''")>-1) {
				Ritorno=Ritorno.replace("''", "'");
			}
		}
		return Ritorno;
	}
	
    /**
     * Shows information about Artista in vw when PlayerOne.ScaricaArtista is on and no artist data
     * is loaded yet. The name becomes a Wikipedia-style title: "the beatles" gives "The_Beatles".
     * Data cached in DBLocalePlayer is shown at once. Otherwise, when Scarica is true, a wait page
     * is shown and DownloadArtistaAsincrono is started for the English or Italian page.
     */
    public void ScaricaDatiArtista(Context context,String Artista,WebView vw,Boolean Scarica) {
    	String No;
    	if(PlayerOne.ScaricaArtista==null) PlayerOne.ScaricaArtista=false;
    	if(PlayerOne.ScaricaArtista) {
	    	if(Artista==null) Artista="";
	    	if(!Artista.equals("") && !PlayerOne.DatiArtistaCaricati) {
	    		// Clears the view first so the page of an earlier artist does not stay visible.
	    		VisualizzaDatiArtista("",vw);
	    		PlayerOne.ModalitaScaricoArtista=1;
	    		
	    		String Nazione;
	    		if(MainActivity.Lingua.equals("INGLESE")) {
	    			Nazione="en";
	    		} else {
	    			Nazione="it";
	    		}
	    		
		        Artista=Artista.trim();
		        GestioneMP3 m=new GestioneMP3();
		        Artista=m.ImpostaMaiuscole(Artista);
		        Artista=Artista.replace(" ", "_").replace(",", "");
		        // Kept in PlayerOne.ArtistaStatico, under which ScaricaImmaginiArtista stores the
		        // finished page.
		        PlayerOne.ArtistaStatico=Artista;
		        DBLocalePlayer db=new DBLocalePlayer();
		        String Daterelli=db.RitornaDatiArtista(context, Artista);
				PlayerOne.txtRicArtista.setText(Artista);
		        if(Daterelli.equals("")) {
		        	if(Scarica) {
		        		String mimeType = "text/html";
		        		String encoding = "ISO-8859-1";
		        		if(MainActivity.Lingua.equals("INGLESE")) {
		        			No="<html><body><center><h2>Trying to download</h2></center></body></html>";
		        		} else {
		        			No="<html><body><center><h2>Download in corso</h2></center></body></html>";
		        		}	    	
		        		vw.loadData(No, mimeType, encoding);
		                
			    		String Link1="https://"+Nazione+".wikipedia.org/wiki/"+Artista;
			    		new DownloadArtistaAsincrono(context,Link1,false,"ICONA");
		        	}
		        } else {
		        	VisualizzaDatiArtista(Daterelli,vw);
		        }
	    	}
    	}
    }
    
    /**
     * Turns downloaded Wikipedia HTML into a compact page. It keeps the text from the infobox
     * table on, cuts it before the language section or the "Note" heading, disables links, removes
     * edit marks and the page-actions list, writes accented letters as a letter plus apostrophe,
     * and decodes %-escapes. Empty input, an error ("***ERRORE: ") or a disambiguation page shows
     * a no-data page instead; otherwise ScaricaImmaginiArtista finishes the page and displays it.
     */
    public void RiempieDatiArtista(String Dati,WebView vw,Context context) {
    	int pos;    	    	

    	// Disambiguation pages count as no data
    	if(Dati.toUpperCase().indexOf("A QUESTO TITOLO CORRISPONDONO")>-1 || Dati.toUpperCase().indexOf("MAY REFER TO:")>-1) {
    		Dati="";
    	}

    	String No;
		if(Dati.toUpperCase().indexOf("***ERRORE: ")>-1 || Dati.trim().equals("")) {
			if(MainActivity.Lingua.equals("INGLESE")) {
				No="<html><body><center><h2>No data found</h2></center></body></html>";
			} else {
				No="<html><body><center><h2>Nessun dato rilevato</h2></center></body></html>";
			}
			VisualizzaDatiArtista(No,vw);
    	} else {
    		String Intest="<!DOCTYPE html><html lang=\"it\" dir=\"ltr\" class=\"client-nojs\"><body class=\"mediawiki ltr sitedir-ltr stable mobile skin-mobile action-view\"><div id=\"content_wrapper\"><div id=\"content\" class=\"content\"><div>";
			// The Italian infobox class is tried first, then the English one; with neither, the
			// page is kept from its start.
			pos=Dati.indexOf("<table class=\"sinottico\"");
			if(pos==-1) pos=Dati.indexOf("<table class=\"infobox vcard plainlist\"");
			if(pos>-1) {
				Dati=Intest+Dati.substring(pos,Dati.length());
			}
			pos=Dati.indexOf("<h2 id=\"section_language\"");
			if(pos>-1) {
				Dati=Dati.substring(0,pos-1)+"</body></html>";
			}
			pos=Dati.indexOf("id=\"Note\"");
			if(pos>-1) {
				// Walks back from the "Note" id to the start of its tag, so the cut falls before
				// the heading element.
				for(int i=pos;i>0; i--) {
					if(Dati.substring(i,i+1).equals("<")) {
						pos=i;
						break;
					}
				}
				Dati=Dati.substring(0,pos-1)+"</body></html>";
			}
			
			// Neutralise links so they cannot be followed from the page
			pos=Dati.indexOf("<a ");
			while(pos>-1) {
				Dati=Dati.replace("<a ", "<baa ");
				pos=Dati.indexOf("<a ");
			}
			pos=Dati.indexOf("</a>");
			while(pos>-1) {
				Dati=Dati.replace("</a>", "</baa>");
				pos=Dati.indexOf("</a>");
			}
			Dati=Dati.replace(">Edit<", "><").replace(">Modifica<", "><");
			
			pos=Dati.toUpperCase().indexOf("<UL ID=\"PAGE-ACTIONS\"");
			if(pos>-1) {
				int pos2=Dati.toUpperCase().indexOf("</UL>",pos);
				if(pos2>-1) Dati=Dati.substring(0,pos)+Dati.substring(pos2+5,Dati.length());
			}
			
			// An accented letter becomes a letter plus apostrophe: "città" gives "citta'".
			Dati=Dati.replace("à", "a'");
			Dati=Dati.replace("à".toUpperCase(), "A'");
			Dati=Dati.replace("è", "e'");
			Dati=Dati.replace("è".toUpperCase(), "E'");
			Dati=Dati.replace("é", "e'");
			Dati=Dati.replace("é".toUpperCase(), "E'");
			Dati=Dati.replace("ì", "i'");
			Dati=Dati.replace("ì".toUpperCase(), "I'");
			Dati=Dati.replace("ò", "o'");
			Dati=Dati.replace("ò".toUpperCase(), "O'");
			Dati=Dati.replace("ù", "u'");
			Dati=Dati.replace("ù".toUpperCase(), "U'");
			Dati=Dati.replace("«", "\"");
			Dati=Dati.replace("»", "\"");
			Dati=Dati.replace("\"&nbsp;\"", " ");
			Dati=Dati.replace("&nbsp;", " ");
			
			// Protocol-relative image sources become https, which is also the marker
			// ScaricaImmaginiArtista searches for.
			Dati=Dati.replace("//upload", "https://upload");
			Dati=Dati.replace("//bits", "https://bits");
			Dati=Dati.replace("ø", "o");
			Dati=Dati.replace("å", "a");
			Dati=Dati.replace("’", "'");
			
			Dati=Dati.replace("º", "°");
			Dati=Dati.replace("°", "°");
			Dati=Dati.replace("ÿ", "y");
			Dati=Dati.replace("ˈ", "'");
			Dati=Dati.replace("ː", ":");
			Dati=Dati.replace("ɹ", "u");
			Dati=Dati.replace("ɪ", "i");
			Dati=Dati.replace("–", "-");
			Dati=Dati.replace("ü", "u");
			Dati=Dati.replace("\u00a0", " ");

			Dati=SistemaPercentuali(Dati);
			
			ScaricaImmaginiArtista(Dati,vw);
    	}
    }

	// Decodes "%XX%XX" sequences; any other '%' is kept as it is
	private String SistemaPercentuali(String Cosa) {
		String Ritorno=Cosa;
		String Carattere, Car, Car2 = "";
		int pos=Ritorno.indexOf("%");
		String Stringona="0123456789ABCDEF";
		while(pos>-1) {
			// Takes up to six characters from the '%'. "%41%42" has both pairs in 0-9A-F, so
			// URLDecoder turns it into "AB". Otherwise the '%' is swapped for a placeholder so
			// indexOf moves on, and placeholders are turned back into '%' at the end: "50% off"
			// stays as it is.
			Carattere=Ritorno.substring(pos,Math.min(pos+6,Ritorno.length())).trim();
			Car=Car2="";
			if(Carattere.length()>5) {
				Car=Carattere.substring(1,3);
				Car2=Carattere.substring(4,6);
			}
			if(Carattere.length()>5 && Stringona.indexOf(Car.substring(0,1).toUpperCase())!=-1 &&
			   Stringona.indexOf(Car.substring(1,2).toUpperCase())!=-1 &&
			   Stringona.indexOf(Car2.substring(0,1).toUpperCase())!=-1 &&
			   Stringona.indexOf(Car2.substring(1,2).toUpperCase())!=-1) {
				try {
					Car=URLDecoder.decode(Carattere,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Ritorno=Ritorno.replace(Carattere, Car);
			} else {
				Car=Carattere.replace("%", "^^^***^^^");
				Ritorno=Ritorno.replace(Carattere, Car);
			}
			
			pos=Ritorno.indexOf("%");
		}
		return Ritorno.replace("^^^***^^^", "%");
	}
	
	private void ScaricaImmaginiArtista(String Cosa,WebView vw) {
		QualeImma=0;
		RitornoArtista=Cosa;
		handlerImme=new Handler();
		// Downloads one image per run and points the page at the local copy
		rImme=new Runnable() {
			@Override
			public void run() {
				String Mess;
				int Pos;
				QualeImma++;
				if(MainActivity.Lingua.equals("INGLESE")) {
					Mess="<html><body><center><h2>Download image "+QualeImma+"</h2></center></body></html>";
				} else {
					Mess="<html><body><center><h2>Download immagine "+QualeImma+"</h2></center></body></html>";
				}
	    		VisualizzaDatiArtista(Mess,vw);
	    		int Tempo=0;

				String Percorso=MainActivity.Percorso+"/ImmArtista/";
				GestioneFilesCartelle fp=new GestioneFilesCartelle();
				fp.CreaCartella(Percorso);
				
				Pos=RitornoArtista.indexOf("https://upload");
				if(Pos==-1) Pos=RitornoArtista.indexOf("https://bits");
				if(Pos>-1) {
					String Imma=RitornoArtista.substring(Pos,RitornoArtista.length());
					Pos=Imma.indexOf("\"");
					Imma=Imma.substring(0,Pos);
					String NuovoNome=fp.PrendeNomeFile(Imma);
					if(!fp.EsisteFile(NuovoNome, Percorso)) {
						NuovoNome=Percorso+NuovoNome;
						// The data is taken from Ritorno.Dat in MainActivity.Percorso, copied
						// under the image name, and that temporary file is then removed.
						new DownloadWEBService(MainActivity.context,Imma,true,"ICONA");
						fp.CopiaFile(MainActivity.Percorso+"/Ritorno.Dat", NuovoNome);
						fp.EliminaFile(MainActivity.Percorso+"/Ritorno.Dat");
						Tempo=2700;
					} else {
						NuovoNome=Percorso+NuovoNome;
						Tempo=1;
					}
					// Replaces every copy of this URL, so an image that appears more than once is
					// fetched once.
					RitornoArtista=RitornoArtista.replace(Imma, NuovoNome);
					Pos=RitornoArtista.indexOf("https://upload");
					if(Pos==-1) Pos=RitornoArtista.indexOf("https://bits");
				}
		        if(Pos>-1) {
		            handlerImme.postDelayed(rImme, Tempo);
		        } else {
		        	// With no remote image left the loop stops, and the page is cached under
		        	// PlayerOne.ArtistaStatico and shown.
		        	handlerImme.removeCallbacks(rImme);
		    		handlerImme=null;
		    		rImme=null;
		    		
		    		DBLocalePlayer db=new DBLocalePlayer();
		    		db.AggiungeDatiArtista(MainActivity.context, PlayerOne.ArtistaStatico, RitornoArtista);

		        	VisualizzaDatiArtista(RitornoArtista,vw);
		        }
			}
		};
	    handlerImme.postDelayed(rImme,1);		
	}
	
	/**
	 * Shows HTML by writing it to Buttami.htm in MainActivity.Percorso, replacing any earlier
	 * content, and loading that file. A write failure is only printed, and whatever the file
	 * already holds is loaded.
	 */
	private void VisualizzaDatiArtista(String Dati,WebView vw) {
    	File gpxfile = new File(MainActivity.Percorso,"Buttami.htm");
	    try {
	    	FileWriter writer=new FileWriter(gpxfile,false);
	        writer.append(Dati);
	        writer.flush();
	        writer.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }  
    	vw.loadUrl("file:///"+MainActivity.Percorso+"/Buttami.htm");
	}
}
