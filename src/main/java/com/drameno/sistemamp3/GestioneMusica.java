/*
 * Plays the songs of a shared list, with the current index and all playback state kept in static
 * fields of PlayerOne and MainActivity. SuonaMusica checks that the file at the current index
 * exists, prepares the shared MediaPlayer, restores or resets the position, and starts the 500 ms
 * position timer, the visualizer task, the equalizer and the bass boost. When a timer tick finds
 * the player stopped, it counts the song and calls Avanti. Avanti and Indietro stop playback,
 * choose another index in order, with wrap-around or at random, and keep a history list that
 * Indietro walks back through. Both restart playback only if it was running before. FermaMusica
 * tears all of this down, and the remaining helpers convert between milliseconds and mm:ss text
 * and show error dialogs.
 */
package com.drameno.sistemamp3;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Playback state lives in static fields of PlayerOne and MainActivity; this class only owns the
 * handler and runnable of the position timer, and the bass boost of the last start.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class GestioneMusica {
	/**
	 * The position timer. FaiPartireTimer replaces both fields, and FermaMusica removes the
	 * pending callback and sets them to null.
	 */
	Handler handler;
	Runnable r;
	/**
	 * Static, so the effect from the last start can still be released when a different
	 * GestioneMusica instance starts the next song.
	 */
	static BassBoost BassBoostAttivo;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setUpBassBostandUI() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (PlayerOne.StaSuonando) {
				if (PlayerOne.BassBoost.equals("S")) {
					if (PlayerOne.mediaPlayer != null) {
						// Needs a live player and is called only after StaSuonando is set, so the
						// effect binds to the current audio session. A strength of 1000 is the top
						// of the BassBoost range 0..1000. The effect of the previous start is
						// released first.
						if (BassBoostAttivo != null)
							BassBoostAttivo.release();
						BassBoost mbb = new BassBoost(0, PlayerOne.mediaPlayer.getAudioSessionId());
						BassBoostAttivo = mbb;
						mbb.setEnabled(true);
						// Round-trips the current settings through their string form to get an
						// editable copy before the strength is set.
						BassBoost.Settings bassBoostSettingTemp = mbb.getProperties();
						BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
						bassBoostSetting.strength = 1000;
						mbb.setProperties(bassBoostSetting);

						mbb.setStrength((short) 1000);
						// Bass boost is an auxiliary effect, so it only takes effect once attached
						// to the player; a send level of 1.0 sends the full signal to it.
						PlayerOne.mediaPlayer.attachAuxEffect(mbb.getId());
						PlayerOne.mediaPlayer.setAuxEffectSendLevel(1.0f);
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void SuonaMusica(Context context) {
		// Ok gates three stages in turn (list lookup, file existence, player setup), and the first
		// failure skips straight to the error popup.
		Boolean Ok = true;
					
		String NomeFile = null;
		try {
		    // The catch also covers an index outside the list, which leaves NomeFile null and Ok
		    // false.
		    NomeFile = PlayerOne.ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);
		} catch(Exception e) {
			Ok=false;
		}
		String Errore = "";
		if(Ok) {
			GestioneFilesCartelle g = new GestioneFilesCartelle();
			if(g.EsisteFile(g.PrendeNomeFile(NomeFile), g.PrendeNomeCartella(NomeFile))==false) {
				// Removing the missing entry shifts the following songs down, so the same index
				// now names the next song.
				PlayerOne.ListaMP3.remove(MainActivity.QualeCanzoneStaSUonandoIlLettore);
				Ok=false;
				if(MainActivity.Lingua.equals("INGLESE"))
					Errore="Song not found";
				else
					Errore="Canzone non trovata";
			} 
		}
		
		if(Ok) {
			// Must be set before setUpBassBostandUI, which does nothing unless StaSuonando is
			// true.
			PlayerOne.StaSuonando = true;

			PlayerOne.imgEqualizz.setVisibility(View.VISIBLE);
			PlayerOne.ListaCanzoni.setSelection(MainActivity.QualeCanzoneStaSUonandoIlLettore);
			try {
				// A player is created only when none exists. The new player gets an equalizer on
				// its session and the saved volume, and ImpostaVolume needs the player assigned
				// first.
				if (PlayerOne.mediaPlayer == null) {
					PlayerOne.mediaPlayer=new MediaPlayer();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						PlayerOne.mEqualizer = new Equalizer(0, PlayerOne.mediaPlayer.getAudioSessionId());
					}

					ImpostaVolume(PlayerOne.VecchioVolume);
				}

				// Reusing a kept player needs it in its idle state; the timer resets it before
				// advancing, and a wrong state throws IllegalStateException, which the catch below
				// handles.
				PlayerOne.mediaPlayer.setDataSource(NomeFile);
				PlayerOne.mediaPlayer.prepare();
				PlayerOne.Durata = PlayerOne.mediaPlayer.getDuration();

				// Same index as the last one played: resume at DoveSto. Otherwise start from 0 and
				// record this index, so the next start of the same song resumes.
				if (PlayerOne.QualeStaSuonando == MainActivity.QualeCanzoneStaSUonandoIlLettore) {
					PlayerOne.Barra.setProgress(PlayerOne.DoveSto);
					PlayerOne.mediaPlayer.seekTo(PlayerOne.DoveSto);
					PlayerOne.tInizio.setText(ScriveTempo(PlayerOne.DoveSto));

					PlayerOne.Durata = PlayerOne.mediaPlayer.getDuration();
				} else {
					PlayerOne.DoveSto = 0;
					PlayerOne.Barra.setMax(PlayerOne.Durata);
					PlayerOne.Barra.setProgress(0);
					PlayerOne.tInizio.setText("00:00");

					PlayerOne.QualeStaSuonando = MainActivity.QualeCanzoneStaSUonandoIlLettore;
				}
				PlayerOne.tFine.setText(ScriveTempo(PlayerOne.Durata));

				// Started before start(); the first tick comes 500 ms later, by which time the
				// player is playing.
				FaiPartireTimer(context);

				PlayerOne.started = true;
				PlayerOne.recordTask = new RecordAudio(PlayerOne.imgEqualizz);
				PlayerOne.recordTask.execute();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					if (PlayerOne.EqualizzatoreAttivo.equals("S")) {
						if (PlayerOne.mEqualizer != null)
							PlayerOne.mEqualizer.release();
						// A fresh equalizer bound to the current session; the one from an earlier
						// start is released first.
						PlayerOne.mEqualizer = new Equalizer(0, PlayerOne.mediaPlayer.getAudioSessionId());
						try {
							// PresetEqualizzatore is the spinner position, one past the device
							// preset; the placeholder 0 takes preset 0. On a failing preset the
							// choice falls back to 0 and is saved, so the next start does not fail
							// the same way.
							PlayerOne.mEqualizer.usePreset((short) Math.max(PlayerOne.PresetEqualizzatore-1, 0));
						} catch (Exception e) { // Evita i crash dovuti al
												// cambio di preset
												// dell'equalizzatore
							PlayerOne.PresetEqualizzatore = 0;
							// Saves the reset preset choice through the options store.
							DBLocalePlayer dbl = new DBLocalePlayer();
							dbl.ScriveOpzioni(context);
							PlayerOne.mEqualizer.usePreset((short) PlayerOne.PresetEqualizzatore);
						}
						PlayerOne.mEqualizer.setEnabled(true);
					}
				}

				PlayerOne.txtPath.setText("Path: " + PrendePercorso());

				PlayerOne.mediaPlayer.start();

				setUpBassBostandUI();
			} catch (IllegalArgumentException e) {
				Ok = false;
				Errore = e.getMessage();
				e.printStackTrace();
			} catch (SecurityException e) {
				Ok = false;
				Errore = e.getMessage();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Ok = false;
				Errore = e.getMessage();
				e.printStackTrace();
			} catch (IOException e) {
				Ok = false;
				Errore = e.getMessage();
				e.printStackTrace();
			} catch (Exception e) {
				Ok = false;
				Errore = e.getMessage();
				e.printStackTrace();
			} // Try
		} // Ok
		
		// On success the buttons switch to play mode; on failure the popup is shown, or, when
		// minimised, VisualizzaPOPUP skips on to the next song.
		if(Ok) {
			PlayerOne p = new PlayerOne();
			p.ImpostaTastiSchermata(PlayerOne.ModalitaPlay);
		} else {
			if(MainActivity.Lingua.equals("INGLESE"))
				VisualizzaPOPUP(context, "Error opening file:\n"+Errore, false, 0);
			else
				VisualizzaPOPUP(context, "Errore nell'apertura del file:\n"+Errore, false, 0);
		}
	}
	
	/**
	 * Gives the current song's folder relative to Origine. Example: Origine "/sdcard/Music" and
	 * song "/sdcard/Music/Rock/a.mp3" give "/Rock/a.mp3", then "/Rock". Origine is matched
	 * ignoring case.
	 */
	private String PrendePercorso() {
		String Percorso = PlayerOne.ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore);

		int pos = Percorso.trim().toUpperCase().indexOf(MainActivity.Origine.trim().toUpperCase());
		if(pos>-1) {
			Percorso = Percorso.substring(pos+MainActivity.Origine.trim().length(), Percorso.length());
		}
		
		// Stops at i > 0, so a slash at position 0 is never cut: "/a.mp3" comes back unchanged.
		for(int i=Percorso.length()-1; i>0; i--) {
			if(Percorso.substring(i, i+1).equals("/")) {
				Percorso = Percorso.substring(0, i);
				break;
			}
		}
		
		return Percorso;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void FaiPartireTimer(final Context context) {
		// The no-argument Handler runs the runnable on the calling thread's looper.
		handler = new Handler();
		r = new Runnable() {
			public void run() {
				if (PlayerOne.mediaPlayer!=null) {
					// Any tick that finds the player not playing is treated as the song's end, and
					// the chain of reposts stops there. A new chain starts when Avanti calls
					// SuonaMusica.
					if (PlayerOne.mediaPlayer.isPlaying()) {
						PlayerOne.DoveSto = PlayerOne.mediaPlayer.getCurrentPosition();
						if (PlayerOne.Iconizzato == false) {
							PlayerOne.Barra.setProgress(PlayerOne.DoveSto);
							PlayerOne.tInizio.setText(ScriveTempo(PlayerOne.DoveSto));
						}
						handler.postDelayed(r, 500);
					} else {
						// Song finished: count it and move to the next one
						new DBLocalePlayer().IncrementaContatore(context, PlayerOne.ListaMP3.get(MainActivity.QualeCanzoneStaSUonandoIlLettore));
						// reset matters because FermaMusica releases only a playing player; this
						// reset player is kept and reused by SuonaMusica through setDataSource.
						PlayerOne.mediaPlayer.reset();
						Avanti(context);
					}
				}
			}
		};
		handler.postDelayed(r, 500);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void FermaMusica() {
		PlayerOne.StaSuonando = false;
		if (PlayerOne.mediaPlayer!=null) {
			// A player that is not playing is neither stopped nor released and stays in
			// mediaPlayer.
			if (PlayerOne.mediaPlayer.isPlaying()) {
				PlayerOne.mediaPlayer.stop();
				PlayerOne.mediaPlayer.reset();
				PlayerOne.mediaPlayer.release();
				PlayerOne.mediaPlayer = null;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// Creates a separate effect on session 0 with priority 1, sets its strength to
					// 0 and releases it; BassBoostAttivo is left as it is.
					BassBoost mbb = new BassBoost(1,0);
					mbb.setEnabled(false);
					BassBoost.Settings bassBoostSettingTemp = mbb.getProperties();
					BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
					bassBoostSetting.strength = 0;

					mbb.setProperties(bassBoostSetting);

					mbb.setStrength((short) 0);
					mbb.release();
				}
			}
		}
		// Each teardown step has its own try, so a missing task, timer or equalizer (for example
		// when stopping before any start) does not block the steps after it.
		try {
			PlayerOne.started = false;
			PlayerOne.recordTask.cancel(true);
		} catch(Exception e) {
            
		}
		try {
			handler.removeCallbacks(r);
			handler = null;
			r = null;
		} catch(Exception e) {
            
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				PlayerOne.mEqualizer.setEnabled(false);
				PlayerOne.mEqualizer.release();
				PlayerOne.mEqualizer = null;
			}
		} catch(Exception e) {
            
		}
		PlayerOne.imgEqualizz.setVisibility(View.GONE);
		PlayerOne.StaSuonando = false;
		
		PlayerOne p = new PlayerOne();
		p.ImpostaTastiSchermata(PlayerOne.ModalitaAttesa);
	}
	
	public void Avanti(Context context) {
		// Saved before FermaMusica clears StaSuonando, so playback resumes below only if it was
		// running.
		Boolean StaS = PlayerOne.StaSuonando;
		Boolean Rt = false;

		// Repeat-one replays the same index. DoveSto is zeroed first, so SuonaMusica, seeing the
		// same index, resumes at 0.
		if(PlayerOne.Ripeti1==true) {
			if(PlayerOne.mediaPlayer!=null) {
				PlayerOne.Barra.setMax(PlayerOne.Durata);
				PlayerOne.DoveSto=0;
				PlayerOne.Barra.setProgress(PlayerOne.DoveSto);
				if(PlayerOne.StaSuonando) {
					FermaMusica();
					SuonaMusica(context);
				}
				PlayerOne.tInizio.setText(ScriveTempo(PlayerOne.DoveSto));
				PlayerOne.tFine.setText(ScriveTempo(PlayerOne.Durata));
			}
		} else {
			FermaMusica();
			// Recording the old index makes SuonaMusica treat a different new index as a fresh
			// song and start it at 0.
			PlayerOne.QualeStaSuonando = MainActivity.QualeCanzoneStaSUonandoIlLettore;
		
			if(PlayerOne.Random.equals("S")==false) {
				if(PlayerOne.Ripeti1==false) {
					MainActivity.QualeCanzoneStaSUonandoIlLettore++;
					// Example with 3 songs: index 2 becomes 3, which is past 2, so it wraps to 0
					// or returns to 2.
					if(MainActivity.QualeCanzoneStaSUonandoIlLettore>PlayerOne.ListaMP3.size()-1) {
						// Past the last song, RipetiTutti wraps to 0. Otherwise the index returns
						// to the last song and Rt blocks playback at the end.
						if(PlayerOne.RipetiTutti)
							MainActivity.QualeCanzoneStaSUonandoIlLettore = 0;
						else {
							Rt=true;
							MainActivity.QualeCanzoneStaSUonandoIlLettore--;
						}
					} 
				}
			}else {
				if(PlayerOne.Ripeti1==false) {
					MainActivity.QualeCanzoneStaSUonandoIlLettore = PrendeNumeroRandom();
				}
			}
			

			PlayerOne.UltimaCanzone = MainActivity.QualeCanzoneStaSUonandoIlLettore;
			
			// QualeStaSentendo is the cursor into CanzoniGiaSentite that Indietro walks back
			// through. A cursor past the end moves to the entry that is added.
			PlayerOne.QualeStaSentendo++;
			// Example: history [4,7] with the cursor at 1 moves to 2, which is not below size 2,
			// so the new index is appended. After a step back, the cursor lands inside the list
			// and overwrites that entry.
			if(PlayerOne.QualeStaSentendo<PlayerOne.CanzoniGiaSentite.size()) {
				PlayerOne.CanzoniGiaSentite.set(PlayerOne.QualeStaSentendo, MainActivity.QualeCanzoneStaSUonandoIlLettore);
			} else {
				PlayerOne.QualeStaSentendo = PlayerOne.CanzoniGiaSentite.size();
				PlayerOne.CanzoniGiaSentite.add(MainActivity.QualeCanzoneStaSUonandoIlLettore);
			}			
			
			DBLocalePlayer dbl = new DBLocalePlayer();
			dbl.ScriveOpzioni(context);
			
			PlayerOne p = new PlayerOne();
			p.ImpostaImmagineETesto(context);
			p.MettePreferito(-1);
			if(StaS) {
				if(Rt==false)
					SuonaMusica(context);
			}
		}
	}

	/**
	 * Collapses runs of doubled apostrophes; the loop is needed because one pass halves each run,
	 * e.g. "a''''b" becomes "a''b", then "a'b".
	 */
	public String ToglieTuttiGliApici(String Cosa) {
		String Ritorno = Cosa;
		while(Ritorno.indexOf("''")>-1)
			Ritorno=Ritorno.replace("''", "'");
		
		return Ritorno;
	}
	
	
	private int PrendeNumeroRandom() {
		int i1=0;
		
		Random r = new Random();
		// Example with 5 songs: nextInt gives 0..4, any song. An empty list makes nextInt throw.
		i1 = r.nextInt(PlayerOne.ListaMP3.size());
		
		return i1;
	}
	
	public void Indietro(Context context) {
		Boolean StaS = PlayerOne.StaSuonando;
		Boolean Rt = false;

		if(PlayerOne.Ripeti1==true) {
			if(PlayerOne.mediaPlayer!=null) {
				PlayerOne.Barra.setMax(PlayerOne.Durata);
				PlayerOne.DoveSto=0;
				PlayerOne.Barra.setProgress(PlayerOne.DoveSto);
				if(PlayerOne.StaSuonando) {
					FermaMusica();
					SuonaMusica(context);
				}
				PlayerOne.tInizio.setText(ScriveTempo(PlayerOne.DoveSto));
				PlayerOne.tFine.setText(ScriveTempo(PlayerOne.Durata));
			}
		} else {
			FermaMusica();
			
			// Example: history [4,7,9] with the cursor at 2 moves to 1, plays song 7 and drops 9.
			// With no history left, the index moves by list order or at random instead.
			PlayerOne.QualeStaSentendo--;
			if(PlayerOne.QualeStaSentendo>-1) {
				MainActivity.QualeCanzoneStaSUonandoIlLettore = PlayerOne.CanzoniGiaSentite.get(PlayerOne.QualeStaSentendo);
				PlayerOne.CanzoniGiaSentite.remove(PlayerOne.QualeStaSentendo+1);
			} else {
				PlayerOne.QualeStaSuonando = MainActivity.QualeCanzoneStaSUonandoIlLettore;
				
				if(PlayerOne.Random.equals("S")==false) {
					if(PlayerOne.Ripeti1==false) {
						MainActivity.QualeCanzoneStaSUonandoIlLettore--;
						// Before the first song: wrap to the last one, or stay at 0 with Rt set so
						// nothing plays.
						if(MainActivity.QualeCanzoneStaSUonandoIlLettore<0) {
							if(PlayerOne.RipetiTutti)
								MainActivity.QualeCanzoneStaSUonandoIlLettore = PlayerOne.ListaMP3.size()-1;
							else {
								Rt=true;
								MainActivity.QualeCanzoneStaSUonandoIlLettore++;
							}
						} 
					}
				}else {
					if(PlayerOne.Ripeti1==false) {
						MainActivity.QualeCanzoneStaSUonandoIlLettore = PrendeNumeroRandom();
					}
				}
				
				// The history restarts with only the song just chosen.
				PlayerOne.QualeStaSentendo=0;
				PlayerOne.CanzoniGiaSentite = new ArrayList<Integer>();
				PlayerOne.CanzoniGiaSentite.add(MainActivity.QualeCanzoneStaSUonandoIlLettore);
			}
			
			PlayerOne.UltimaCanzone = MainActivity.QualeCanzoneStaSUonandoIlLettore;
			
			DBLocalePlayer dbl = new DBLocalePlayer();
			dbl.ScriveOpzioni(context);
			
			PlayerOne p = new PlayerOne();
			p.ImpostaImmagineETesto(context);
			p.MettePreferito(-1);
			if(StaS) {
				if(Rt==false)
					SuonaMusica(context);
			}
		}
	}	

	/**
	 * Volume is on a 0..100 scale mapped to 0.0..1.0, e.g. 75 gives 0.75. With no player, the
	 * exception is caught and the saved volumes stay unchanged, but the bar still moves.
	 */
	public void ImpostaVolume(int Volume) {
		Float vol = Float.valueOf(Volume)/100;

		try {
			PlayerOne.mediaPlayer.setVolume(vol, vol);

			PlayerOne.VecchioVolume = Volume;
			PlayerOne.VolumeAttuale = Volume;
		} catch(Exception e) {
			e.printStackTrace();
		}

		PlayerOne.BarraVolume.setProgress(Volume);
	}	

	/**
	 * Milliseconds to mm:ss, with seconds truncated: 125999 gives 125 s, then 2 min 5 s, giving
	 * "02:05". Minutes are not capped, so 6000000 gives "100:00".
	 */
	public String ScriveTempo(int Durata) {
		String Ritorno;
		Integer Minuti=0;
		Integer Secondi=0;
		
		if(Durata!=0)
			Secondi=Durata / 1000;
		
		while(Secondi>=60) {
			Minuti++;
			Secondi-=60;
		}
		String sMinuti=Integer.toString(Minuti);
		if(sMinuti.length()==1)
			sMinuti="0"+sMinuti;
		
		String sSecondi=Integer.toString(Secondi);
		if(sSecondi.length()==1)
			sSecondi="0"+sSecondi;
		
		Ritorno=sMinuti+":"+sSecondi;
		
		return Ritorno;
	}

	/**
	 * Parses "m:ss" or "m.ss" into milliseconds, e.g. "3:25" gives 205000. The result is -1 with
	 * no separator or with minutes or seconds outside 0..59, and 0 for null or empty text;
	 * non-numeric parts throw NumberFormatException.
	 */
	public Number ConverteTempo(String Durata) {
		Number Ritorno=0;
		Integer Minuti=0;
		Integer Secondi=0;
		
		if(Durata!=null && Durata.equals("")==false) {
			int pos=Durata.indexOf(":");
			if(pos==-1) {
				pos=Durata.indexOf(".");
				if(pos==-1)
					Ritorno=-1;
			}

			if(Ritorno.intValue()!=-1) {
				String sMinuti = Durata.substring(0, pos);
				String sSecondi = Durata.substring(pos + 1, Durata.length());

				Minuti = Integer.parseInt(sMinuti);
				Secondi = Integer.parseInt(sSecondi);

				if (Minuti < 0 || Minuti > 59)
					Ritorno = -1;

				if (Ritorno.intValue() == -1) {
				} else{
					if (Secondi < 0 || Secondi > 59)
						Ritorno = -1;

					if (Ritorno.intValue() == -1) {
					} else{
						Secondi = Minuti * 60 + Secondi;

						Ritorno = Secondi * 1000;
					}
				}
			}
		}

		return Ritorno;
	}
	
	/**
	 * When the player is minimised, no dialog is shown; playback stops and moves on to the next
	 * song instead. Tasti adds a cancel button.
	 */
	private void VisualizzaPOPUP(Context context, String Messaggio, Boolean Tasti, final int QualeOperazione) {
		if(PlayerOne.Iconizzato==false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			if(MainActivity.Lingua.equals("INGLESE"))
				builder.setTitle("MP3 Organizer");			
			else
				builder.setTitle("Sistema MP3");

			builder.setMessage(Messaggio);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					if(Tasti) {
					}
				}
			});
			if(Tasti) {
				if(MainActivity.Lingua.equals("INGLESE"))
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				else
					builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			}
			
			builder.show(); 
		} else {
			FermaMusica();
			Avanti(context);
		}
	}	
	
}
