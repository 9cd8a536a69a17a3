package com.drameno.sistemamp3;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class ImpostaSuoneria {

    public ImpostaSuoneria() {

    }

    /**
     * Registers a copy of the file in MediaStore as a ringtone-only entry and makes it the default
     * ringtone.
     * The outcome is always reported by a Toast.
     */
    public void Imposta(Context context, String path, DatiMP3 d) {
        GestioneFilesCartelle gfc = new GestioneFilesCartelle();
        // Nome del file sorgente
        File k = new File(gfc.PrendeNomeCartella(path), gfc.PrendeNomeFile(path));

        // aggiungi l'mp3 al media store
        ContentValues values = new ContentValues();

        // The store refuses a path (_data) and makes its own file, which gets the song's bytes below.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, k.getName());
        String dummy="";
        // Concatenation turns a null title into the text "null". Only an empty title gets the
        // placeholder.
        dummy=dummy+d.Titolo;
        if(dummy.equals("")) {
            dummy="NessunTitolo";
        }
        values.put(MediaStore.MediaColumns.TITLE, dummy);

        values.put(MediaStore.MediaColumns.SIZE, gfc.DimensioniFile(path));

        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        dummy="";
        dummy=dummy+d.Autore;
        if(dummy.equals("")) {
            dummy="NessunAutore";
        }
        values.put(MediaStore.Audio.Media.ARTIST, dummy);

        // The column holds milliseconds.
        dummy=Integer.toString(d.DurataInSeconds.intValue()*1000);
        if(dummy.equals("")) {
            dummy="0";
        }
        values.put(MediaStore.Audio.Media.DURATION, dummy);

        // These flags list the entry only among ringtones, not notifications, alarms or music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        String Messaggio="";
        if(MainActivity.Lingua.equals("INGLESE"))
            Messaggio="MP3 set as ringtone";
        else
            Messaggio="MP3 impostato come suoneria";

        try {
            // Any failure here, from the insert, the copy or setting the default, replaces the
            // message with the exception text.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            Uri newUri = context.getContentResolver().insert(uri, values);
            OutputStream out = context.getContentResolver().openOutputStream(newUri);
            Files.copy(k.toPath(), out);
            out.close();
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        } catch(Exception e) {
            if(MainActivity.Lingua.equals("INGLESE"))
                Messaggio="MP3 NOT set as ringtone:\n\n"+e.getMessage();
            else
                Messaggio="MP3 NON impostato come suoneria:\n\n"+e.getMessage();
        }
        Toast.makeText(context, Messaggio, Toast.LENGTH_SHORT).show();
    }
}
