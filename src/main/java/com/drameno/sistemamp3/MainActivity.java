package com.drameno.sistemamp3;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be filled (issue 3)
public class MainActivity extends Activity {
	public static String Lingua = "INGLESE";
	public static String BannerID = "SistemaMP3";
	public static String Percorso = "";
	public static List<String> ListaMP3 = new ArrayList<String>();
	public static Context context;
	public static AudioManager audioManager;
	public static boolean SuonaAudio = true;
	public static int QualeCanzoneStaSUonandoIlLettore;
	public static String Uguali, Smista, Rinomina, Backup, Anno, Vuote, Elimina, sAlbum, Scarica, SoloTAG,
		MP3NonValidi, VisuaSplash, Cuffie;
	public static String Origine = "", Destinazione = "";
	public static Boolean VieneDaPlayer, StaLeggendoTag = false;
	public static String NuovoNomePerEditTag;
	public static int Spostati, ErroriSpostamento;
}
