package com.drameno.sistemamp3;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

// SKELETON: to be filled (issue 3)
public class GestioneFilesCartelle {
	public String PrendeNomeCartella(String Percorso) { return ""; }
	public String PrendeNomeFile(String Percorso) { return ""; }
	public long DimensioniFile(String NomeFile) { return 0; }
	public boolean EsisteFile(String NomeFile, String Cartella) { return false; }
	public void EliminaFile(String NomeFile) { }
	public void RinominaFile(String Cartella, String VecchioNome, String NuovoNome) { }
	public boolean CopiaFile(String Da, String A) { return false; }
	public void CreaCartelleApplicazione(String Percorso) { }
	public void CreaCartella(String Percorso) { }
	public void SpostaImmagini(String DaCartella, String ACartella) { }
	public String PrendeImmagineLarge(String Cartella) { return ""; }
	public List<String> OrdinaListaFiles(List<String> Lista) { return Lista; }
	public void EliminaCartelleVuote(Context context, String Cartella) { }
	public void LeggeMP3(Context context, String Cartella, TextView tElaborazione, LinearLayout lElaborazione,
			TextView tRilevati, TextView tScanTag, boolean DaPlayer) { }
}
