/*
 * Groups java.io.File helpers used by the other screens with LeggeMP3, which rebuilds the MP3
 * list. CercaMP3 walks the folder tree. The result goes to MainActivity.ListaMP3 and DBLocale, and
 * to PlayerOne when DaPlayer is true, and a new tag scan starts 200 ms later. LeggeMP3 and
 * EliminaCartelleVuote read MainActivity statics, so MainActivity must have set them first.
 */
package com.drameno.sistemamp3;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files and folders: names, copy, rename, delete, covers, empty folders, and LeggeMP3, which reads
 * the MP3 list of a folder tree.
 */
public class GestioneFilesCartelle {
	// "/a/b/c.mp3" gives "/a/b"; a name without "/" gives "".
	public String PrendeNomeCartella(String Percorso) {
		int Pos=Percorso.lastIndexOf("/");
		if(Pos==-1) return "";
		return Percorso.substring(0, Pos);
	}

	public String PrendeNomeFile(String Percorso) {
		// With no "/", lastIndexOf gives -1 and the whole string is returned.
		return Percorso.substring(Percorso.lastIndexOf("/")+1);
	}

	// Size in KB
	public long DimensioniFile(String NomeFile) {
		// Integer division: a 1023-byte file gives 0, and a missing file gives 0 as well.
		return new File(NomeFile).length()/1024;
	}

	public boolean EsisteFile(String NomeFile, String Cartella) {
		return new File(Cartella, NomeFile).exists();
	}

	public void EliminaFile(String NomeFile) {
		new File(NomeFile).delete();
	}

	public void RinominaFile(String Cartella, String VecchioNome, String NuovoNome) {
		new File(Cartella, VecchioNome).renameTo(new File(Cartella, NuovoNome));
	}

	public boolean CopiaFile(String Da, String A) {
		try {
			InputStream in=new FileInputStream(Da);
			OutputStream out=new FileOutputStream(A);
			byte[] buf=new byte[8192];
			int Letti;
			// Copies in 8 KB chunks. A is created or truncated, and any IOException makes the
			// method return false.
			while((Letti=in.read(buf))>0) {
				out.write(buf, 0, Letti);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void CreaCartelleApplicazione(String Percorso) {
		new File(Percorso).mkdirs();
	}

	public void CreaCartella(String Percorso) {
		new File(Percorso).mkdirs();
	}

	private boolean EImmagine(File f) {
		String Nome=f.getName().toUpperCase();
		// The name is upper-cased, so "a.Jpg" matches; isFile excludes folders named like images.
		return f.isFile() && (Nome.endsWith(".JPG") || Nome.endsWith(".JPEG") || Nome.endsWith(".PNG"));
	}

	public void SpostaImmagini(String DaCartella, String ACartella) {
		File[] Files=new File(DaCartella).listFiles();
		if(Files==null) return;
		for(File f : Files) {
			if(EImmagine(f)) {
				f.renameTo(new File(ACartella, f.getName()));
			}
		}
	}

	// The largest image of the folder (its cover); "" when there is none, "*****" when the folder can't be read
	public String PrendeImmagineLarge(String Cartella) {
		File[] Files=new File(Cartella).listFiles();
		if(Files==null) return "*****";
		String Ritorno="";
		// Starting at -1 lets even a 0-byte image win. On ties, the first file listed is kept.
		long Massima=-1;
		for(File f : Files) {
			if(EImmagine(f) && f.length()>Massima) {
				Massima=f.length();
				Ritorno=f.getPath();
			}
		}
		return Ritorno;
	}

	public List<String> OrdinaListaFiles(List<String> Lista) {
		// Sorts in place and returns the same list object.
		Collections.sort(Lista, String.CASE_INSENSITIVE_ORDER);
		return Lista;
	}

	// Deepest folders first; the source, the destination and the app folder are never deleted
	public void EliminaCartelleVuote(Context context, String Cartella) {
		File Dir=new File(Cartella);
		File[] Files=Dir.listFiles();
		if(Files==null) return;
		for(File f : Files) {
			if(f.isDirectory()) {
				// Children are handled first, so a folder that held only empty folders is itself
				// empty by the second listing below.
				EliminaCartelleVuote(context, f.getPath());
			}
		}
		// The folder is listed again because the recursion may have deleted subfolders.
		Files=Dir.listFiles();
		if(Files!=null && Files.length==0 && !Dir.equals(new File(MainActivity.Origine))
				&& !Dir.equals(new File(MainActivity.Destinazione)) && !Dir.equals(new File(MainActivity.Percorso))) {
			Dir.delete();
		}
	}

	private void CercaMP3(File Dir, List<String> Lista) {
		File[] Files=Dir.listFiles();
		if(Files==null) return;
		for(File f : Files) {
			if(f.isDirectory()) {
				CercaMP3(f, Lista);
			} else if(f.getName().toUpperCase().endsWith(".MP3")) {
				Lista.add(f.getPath());
			}
		}
	}

	public void LeggeMP3(final Context context, String Cartella, TextView tElaborazione, LinearLayout lElaborazione,
			TextView tRilevati, final TextView tScanTag, boolean DaPlayer) {
		MainActivity.StaLeggendoTag=false;

		final List<String> Lista=new ArrayList<String>();
		// The walk runs on the calling thread, so a large tree blocks the UI until it ends.
		CercaMP3(new File(Cartella), Lista);

		tRilevati.setText("MP3: "+Lista.size());
		lElaborazione.setVisibility(View.GONE);

		final DBLocale dbl=new DBLocale();
		MainActivity.ListaMP3=Lista;
		dbl.ScriveListaMP3(context, Lista);

		if(DaPlayer) {
			// PlayerOne gets its own copy, so later changes to the player list do not touch
			// MainActivity.ListaMP3.
			PlayerOne.ListaMP3=new ArrayList<String>(Lista);
			new DBLocalePlayer().ScriveListaMP3(context, PlayerOne.ListaMP3);
			// With DaPlayer true, the context must be the PlayerOne activity, or the cast throws.
			PlayerOne p=(PlayerOne) context;
			p.ImpostaImmagineETesto(context);
			p.ImpostaTempiAVideo();
			if(Lista.size()>0) {
				p.ImpostaTastiSchermata(PlayerOne.ModalitaAttesa);
			} else {
				p.ImpostaTastiSchermata(PlayerOne.ModalitaAvvio);
			}
			p.RiempieListaCanzoni(context);
		}

		// The new scan starts after the 130 ms tick of a running one, which then sees
		// StaLeggendoTag false, saves its position and stops.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The old scan progress is erased, so ScannaTAG starts from the first file of the
				// new list.
				dbl.EliminaDatiScanTag(context);
				MainActivity.StaLeggendoTag=true;
				new LeggeTAG().ScannaTAG(context, Lista, tScanTag);
			}
		}, 200);
	}
}
