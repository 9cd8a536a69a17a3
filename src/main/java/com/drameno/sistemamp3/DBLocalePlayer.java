/*
 * Stores the music player's settings, song list, favourites, two per-song counters, artist texts
 * and folder paths in a private SQLite database named DatiLocaliPlayer. The public methods open
 * the database through ApreDB, run their SQL and close the handle before returning normally, so no
 * connection is kept between calls. CreaDB has to run before the other methods, because they
 * assume the tables already exist. LeggeOpzioni and LeggePercorsi copy stored values into static
 * fields of PlayerOne and MainActivity, and ScriveOpzioni writes those same PlayerOne fields back.
 * Song names and artist data are put into the SQL text with each single quote doubled, and a
 * failed read on an empty cursor is caught and treated as "no row".
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The methods reach the database through the Context they are passed, or through
 * MainActivity.context when that is null, rather than through this Activity's own lifecycle.
 */
public class DBLocalePlayer extends Activity {
    String NomeApp = "SistemaMP3";

    /**
     * Creates the thirteen tables only when they are missing, so calling this again keeps existing
     * rows. It inserts no rows: the one-row settings tables Opzioni to Opzioni7 and Percorsi are
     * filled later by LeggeOpzioni and LeggePercorsi.
     */
    public void CreaDB(Context context) {
        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        try {
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Opzioni (Random Text, UltimaCanzone Int, Diretto Text, Equalizzatore Text, Preset Int);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Opzioni2 (BassBoost Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Opzioni3 (VisuaAnal Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Opzioni4 (Chiacchiera Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Opzioni5 (MostratiFiles Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Opzioni6 (Ripeti1 Text, RipetiTutti Text, ChiudeBarra Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Opzioni7 (ScaricaArtista Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Percorsi (Origine Text, Destinazione Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS ListaMP3 (NomeMP3 Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Migliori (NomeMP3 Text);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS Contatore (NomeMP3 Text, QuanteVolte Int);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS ContatoreSkip (NomeMP3 Text, QuanteVolte Int);");
            myDB.execSQL("CREATE TABLE IF NOT EXISTS DatiArtista (Artista Text, Testo Text);");
            myDB.close();
        } catch (Exception ignored) {
        } finally {
            // The catch swallows a failing CREATE, so this finally block is what still closes the
            // handle on that path.
            if (myDB != null)
                myDB.close();
        }
    }

    /**
     * Opens the database in the app's private storage, creating the file on first use. A null
     * context falls back to the static MainActivity.context. The caller owns the returned handle
     * and must close it.
     */
    private SQLiteDatabase ApreDB(Context context, String DB) {
        if (context == null)
            context = MainActivity.context;
        SQLiteDatabase myDB = context.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);
        return myDB;
    }

    /**
     * Drops every table. The first DROP that fails, for example on a table that is already gone,
     * jumps to the catch and skips all the drops after it. CreaDB must run again before any other
     * method here is used.
     */
    public void PulisceDB(Context context) {
        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");
        try {
            myDB.execSQL("DROP TABLE Opzioni;");
            myDB.execSQL("DROP TABLE Opzioni2;");
            myDB.execSQL("DROP TABLE Opzioni3;");
            myDB.execSQL("DROP TABLE Opzioni4;");
            myDB.execSQL("DROP TABLE Opzioni5;");
            myDB.execSQL("DROP TABLE Opzioni6;");
            myDB.execSQL("DROP TABLE Opzioni7;");
            myDB.execSQL("DROP TABLE Percorsi;");
            myDB.execSQL("DROP TABLE ListaMP3;");
            myDB.execSQL("DROP TABLE Migliori;");
            myDB.execSQL("DROP TABLE Contatore;");
            myDB.execSQL("DROP TABLE ContatoreSkip;");
            myDB.execSQL("DROP TABLE DatiArtista;");
        } catch (Exception ignored) {
        }
        myDB.close();
    }

    public void EliminaDatiArtista(Context context, String Artista) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        // Doubling single quotes keeps names inside the SQL literal, so O'Neil becomes 'O''Neil'.
        // Every row for that artist is removed.
        Sql = "Delete From DatiArtista Where Artista='" + Artista.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Returns the Testo column (index 1) of the first matching row. When no row matches,
     * moveToFirst fails, getString throws, and the method returns the initial empty string.
     */
    public String RitornaDatiArtista(Context context, String Artista) {
        String Ritorno = "";
        String Sql;
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Select * From DatiArtista Where Artista='" + Artista.replace("'", "''") + "';";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            Ritorno = c.getString(1);
        } catch (Exception ignored) {
        }
        c.close();

        myDB.close();

        return Ritorno;
    }

    /**
     * Appends a row without checking for an existing one. Adding the same artist twice leaves two
     * rows, and RitornaDatiArtista then reads only the first.
     */
    public void AggiungeDatiArtista(Context context, String Artista, String Testo) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Insert Into DatiArtista Values ('" + Artista.replace("'", "''") + "', '" + Testo.replace("'", "''") + "');";
        myDB.execSQL(Sql);

        myDB.close();
    }

    public void EliminaContatoreSkip(Context context, String Nome) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Delete From ContatoreSkip Where NomeMP3='" + Nome.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Works as an upsert on ContatoreSkip. For the first call on a song, the probe finds no row
     * and inserts (name, 1). A second call finds that row and runs the UPDATE, so QuanteVolte
     * becomes 2.
     */
    public void IncrementaContatoreSkip(Context context, String Nome) {
        Boolean Ce = true;
        String Sql;
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Select * From ContatoreSkip Where NomeMP3='" + Nome.replace("'", "''") + "';";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        // Reading fails when no row exists for this song
        try {
            c.getString(0);
        } catch (Exception ignored) {
            Ce = false;
        }
        c.close();
        // Ce stays true only if the probe read succeeded, which picks UPDATE over INSERT.
        if (!Ce) {
            Sql = "Insert Into ContatoreSkip Values ('" + Nome.replace("'", "''") + "', 1);";
        } else {
            Sql = "Update ContatoreSkip Set QuanteVolte=QuanteVolte+1 Where NomeMP3='" + Nome.replace("'", "''") + "';";
        }
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Returns QuanteVolte (index 1) for the song, or 0 when there is no row, because the failed
     * read is caught and Quanti keeps its initial value.
     */
    public int RitornaContatoreSkip(Context context, String Nome) {
        int Quanti = 0;
        String Sql;
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Select * From ContatoreSkip Where NomeMP3='" + Nome.replace("'", "''") + "';";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            Quanti = c.getInt(1);
        } catch (Exception ignored) {

        }
        c.close();

        myDB.close();

        return Quanti;
    }

    /**
     * Removes the song's Contatore row, so a later IncrementaContatore starts again from 1.
     */
    public void EliminaContatore(Context context, String Nome) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Delete From Contatore Where NomeMP3='" + Nome.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Uses the same probe-then-INSERT-or-UPDATE pattern as IncrementaContatoreSkip, applied to the
     * Contatore table.
     */
    public void IncrementaContatore(Context context, String Nome) {
        Boolean Ce = true;
        String Sql;
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Select * From Contatore Where NomeMP3='" + Nome.replace("'", "''") + "';";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        // Reading fails when no row exists for this song
        try {
            c.getString(0);
        } catch (Exception ignored) {
            Ce = false;
        }
        c.close();
        if (!Ce) {
            Sql = "Insert Into Contatore Values ('" + Nome.replace("'", "''") + "', 1);";
        } else {
            Sql = "Update Contatore Set QuanteVolte=QuanteVolte+1 Where NomeMP3='" + Nome.replace("'", "''") + "';";
        }
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Returns 0 for a song that has never been counted, since the read on the empty cursor throws
     * and Quanti is left unchanged.
     */
    public int RitornaContatore(Context context, String Nome) {
        int Quanti = 0;
        String Sql;
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Select * From Contatore Where NomeMP3='" + Nome.replace("'", "''") + "';";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            Quanti = c.getInt(1);
        } catch (Exception ignored) {

        }
        c.close();

        myDB.close();

        return Quanti;
    }

    public void EliminaDaListaMP3(Context context, String Nome) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Delete From ListaMP3 Where NomeMP3='" + Nome.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Reads the first row outside the loop and every later row through moveToNext. On an empty
     * table the first getString throws, and the empty list is returned. There is no ORDER BY, so
     * rows come back in the order SQLite scans them.
     */
    public List<String> RitornaListaMP3(Context context) {
        List<String> ListaMP3 = new ArrayList<>();
        String Sql;
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "SELECT * FROM ListaMP3;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            // If this read throws, the catch also skips the loop, so the list stays empty rather
            // than partly filled.
            ListaMP3.add(c.getString(0));
            while (c.moveToNext()) {
                ListaMP3.add(c.getString(0));
            }
        } catch (Exception ignored) {

        }
        c.close();

        myDB.close();

        return ListaMP3;
    }

    /**
     * Builds the list from Migliori in the same way as RitornaListaMP3, and returns an empty list
     * when there are no favourites.
     */
    public List<String> RitornaPreferiti(Context context) {
        List<String> ListaMP3 = new ArrayList<>();
        String Sql;
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "SELECT * FROM Migliori;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            ListaMP3.add(c.getString(0));
            while (c.moveToNext()) {
                ListaMP3.add(c.getString(0));
            }
        } catch (Exception ignored) {

        }
        c.close();

        myDB.close();

        return ListaMP3;
    }

    /**
     * Deletes every row of ListaMP3, leaving the table itself in place.
     */
    public void EliminaListaMP3(Context context) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Delete From ListaMP3;";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Replaces the whole stored list. EliminaListaMP3 opens and closes its own handle before this
     * method opens one. Each name is inserted with its own statement in list order, so if an
     * insert throws, the rows already written remain and the table holds only part of the list.
     */
    public void ScriveListaMP3(Context context, List<String> ListaMP3) {
        EliminaListaMP3(context);

        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        for (int i = 0; i < ListaMP3.size(); i++) {
            Sql = "Insert Into ListaMP3 Values ('" + ListaMP3.get(i).replace("'", "''") + "');";
            myDB.execSQL(Sql);
        }
        myDB.close();
    }

    /**
     * Adds a favourite only when LeggeMigliore returns an empty string, so repeated calls for one
     * song leave a single row. LeggeMigliore opens and closes a second handle while myDB is still
     * open.
     */
    public void ScriveMigliore(Context context, String NomeMP3) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        if (LeggeMigliore(context, NomeMP3).equals("")) {
            Sql = "Insert Into Migliori Values ('" + NomeMP3.replace("'", "''") + "');";
            myDB.execSQL(Sql);
        }

        myDB.close();
    }

    /**
     * Deletes every Migliori row with this name.
     */
    public void EliminaMigliore(Context context, String NomeMP3) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Delete From Migliori Where NomeMP3='" + NomeMP3.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Returns the stored name when the song is a favourite and an empty string otherwise.
     * ScriveMigliore uses it as a presence test.
     */
    public String LeggeMigliore(Context context, String NomeMP3) {
        String Sql, Ritorno = "";
        Cursor c;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "SELECT * FROM Migliori Where NomeMP3='" + NomeMP3.replace("'", "''") + "';";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            Ritorno = c.getString(0);
        } catch (Exception ignored) {

        }
        c.close();

        myDB.close();

        return Ritorno;
    }

    /**
     * Renames the song only in Migliori. Its counters and its ListaMP3 entry keep the old name.
     */
    public void AggiornaPreferito(Context context, String VecchioNome, String NuovoNome) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Update Migliori Set NomeMP3='" + NuovoNome.replace("'", "''") + "' Where NomeMP3='" + VecchioNome.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Renames the song in ListaMP3, Migliori, Contatore and ContatoreSkip, so its list entry,
     * favourite status and both counts follow the new name. DatiArtista is keyed by artist and is
     * not touched.
     */
    public void AggiornaCanzoneListaMP3(Context context, String VecchioNome, String NuovoNome) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Update ListaMP3 Set NomeMP3='" + NuovoNome.replace("'", "''") + "' Where NomeMP3='" + VecchioNome.replace("'", "''") + "';";
        myDB.execSQL(Sql);
        Sql = "Update Migliori Set NomeMP3='" + NuovoNome.replace("'", "''") + "' Where NomeMP3='" + VecchioNome.replace("'", "''") + "';";
        myDB.execSQL(Sql);
        Sql = "Update Contatore Set NomeMP3='" + NuovoNome.replace("'", "''") + "' Where NomeMP3='" + VecchioNome.replace("'", "''") + "';";
        myDB.execSQL(Sql);
        Sql = "Update ContatoreSkip Set NomeMP3='" + NuovoNome.replace("'", "''") + "' Where NomeMP3='" + VecchioNome.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Writes the current PlayerOne settings back with UPDATE statements that have no WHERE clause.
     * Each statement changes every row of its table, and changes nothing when the table is empty.
     * That is why LeggeOpzioni must already have put a row in each settings table.
     */
    public void ScriveOpzioni(Context context) {
        String Random = PlayerOne.Random;
        // The integer fields become text that goes unquoted into numeric columns. For example,
        // UltimaCanzone 12 produces UltimaCanzone=12 in the statement.
        String NumeroCanzone = Integer.toString(PlayerOne.UltimaCanzone).trim();
        String Diretto = PlayerOne.AvvioDiretto;
        String EqAttivo = PlayerOne.EqualizzatoreAttivo;
        String QualePreset = Integer.toString(PlayerOne.PresetEqualizzatore).trim();
        String BassBoost = PlayerOne.BassBoost;
        Boolean VisuaAnal = PlayerOne.VisualizzaAnalizzatore;
        String sVisuaAnal;
        Boolean Chiacchiera = PlayerOne.Chiacchiera;
        String sChiacchiera;
        Boolean MostratiFiles = PlayerOne.MostrataLista;
        String sMostratiFiles;
        Boolean Ripeti1 = PlayerOne.Ripeti1;
        Boolean RipetiTutti = PlayerOne.RipetiTutti;
        Boolean ChiudeBarra = PlayerOne.ChiudiBarra;
        Boolean ScaricaArt = PlayerOne.ScaricaArtista;
        String sRipeti1, sRipetiTutti, sChiudeB, sScarArt;
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        // Random, AvvioDiretto and EqualizzatoreAttivo are written exactly as PlayerOne holds
        // them. LeggeOpzioni only recognises "S" and reads anything else as "N".
        Sql = "Update Opzioni Set Random='" + Random + "', UltimaCanzone=" + NumeroCanzone + ", " +
                "Diretto='" + Diretto + "', Equalizzatore='" + EqAttivo + "', Preset=" + QualePreset + " " +
                ";";
        myDB.execSQL(Sql);

        Sql = "Update Opzioni2 Set BassBoost='" + BassBoost + "';";
        myDB.execSQL(Sql);

        // Each boolean is stored as "S" or "N", the only form LeggeOpzioni maps back to true.
        if (VisuaAnal)
            sVisuaAnal = "S";
        else
            sVisuaAnal = "N";
        Sql = "Update Opzioni3 Set VisuaAnal='" + sVisuaAnal + "';";
        myDB.execSQL(Sql);

        if (Chiacchiera)
            sChiacchiera = "S";
        else
            sChiacchiera = "N";
        Sql = "Update Opzioni4 Set Chiacchiera='" + sChiacchiera + "';";
        myDB.execSQL(Sql);

        if (MostratiFiles)
            sMostratiFiles = "S";
        else
            sMostratiFiles = "N";
        Sql = "Update Opzioni5 Set MostratiFiles='" + sMostratiFiles + "';";
        myDB.execSQL(Sql);

        if (Ripeti1)
            sRipeti1 = "S";
        else
            sRipeti1 = "N";
        if (RipetiTutti)
            sRipetiTutti = "S";
        else
            sRipetiTutti = "N";
        if (ChiudeBarra)
            sChiudeB = "S";
        else
            sChiudeB = "N";
        Sql = "Update Opzioni6 Set Ripeti1='" + sRipeti1 + "', RipetiTutti='" + sRipetiTutti + "', " +
                "ChiudeBarra='" + sChiudeB + "';";
        myDB.execSQL(Sql);

        if (ScaricaArt)
            sScarArt = "S";
        else
            sScarArt = "N";
        Sql = "Update Opzioni7 Set ScaricaArtista='" + sScarArt + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Puts the last song back to index 0, the same value LeggeOpzioni uses as its default.
     */
    public void AzzeraUltimaCanzone(Context context) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Update Opzioni Set UltimaCanzone=0;";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Sets Origine in every Percorsi row. If the table is empty this has no effect until
     * LeggePercorsi has inserted a row.
     */
    public void CambiaPercorsoOrigine(Context context, String Percorso) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Update Percorsi Set Origine='" + Percorso.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Sets Destinazione in every Percorsi row. It is not read back anywhere in this class.
     */
    public void CambiaPercorsoDestinazione(Context context, String Percorso) {
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "Update Percorsi Set Destinazione='" + Percorso.replace("'", "''") + "';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Reads the first row of each settings table in turn and copies it into PlayerOne. If any read
     * in a block throws, usually because the table is empty, that block resets the table and the
     * fields to defaults, and the other tables are not affected. Any value other than "S" reads as
     * "N" or false.
     */
    public void LeggeOpzioni(Context context) {
        Cursor c;
        int Ritorno2;
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "SELECT * FROM Opzioni;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            String Ritorno1 = c.getString(0);
            if (Ritorno1.equals("S"))
                PlayerOne.Random = "S";
            else
                PlayerOne.Random = "N";
            Ritorno2 = c.getInt(1);
            PlayerOne.UltimaCanzone = Ritorno2;
            // Also copies the last song index into MainActivity, so both start from the same song.
            MainActivity.QualeCanzoneStaSUonandoIlLettore = Ritorno2;

            Ritorno1 = c.getString(2);
            if (Ritorno1.equals("S"))
                PlayerOne.AvvioDiretto = "S";
            else
                PlayerOne.AvvioDiretto = "N";
            Ritorno1 = c.getString(3);
            if (Ritorno1.equals("S"))
                PlayerOne.EqualizzatoreAttivo = "S";
            else
                PlayerOne.EqualizzatoreAttivo = "N";
            Ritorno2 = c.getInt(4);
            PlayerOne.PresetEqualizzatore = Ritorno2;
        } catch (Exception ignored) {
            // Deleting before the insert leaves exactly one row, even when the read failed on a
            // row that did exist. A failure partway through the block also overwrites the fields
            // that were already read, so they all take the defaults.
            Sql = "Delete From Opzioni";
            myDB.execSQL(Sql);
            Sql = "Insert Into Opzioni Values ('S', 0, 'N', 'N', 0)";
            myDB.execSQL(Sql);

            PlayerOne.Random = "S";
            PlayerOne.UltimaCanzone = 0;
            PlayerOne.AvvioDiretto = "N";
            PlayerOne.EqualizzatoreAttivo = "N";
            PlayerOne.PresetEqualizzatore = 0;
            MainActivity.QualeCanzoneStaSUonandoIlLettore = 0;
        }
        c.close();

        Sql = "SELECT * FROM Opzioni2;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            String Ritorno1 = c.getString(0);
            if (Ritorno1.equals("S"))
                PlayerOne.BassBoost = "S";
            else
                PlayerOne.BassBoost = "N";
        } catch (Exception ignored) {
            // Bass boost defaults to on, stored as 'S'.
            Sql = "Delete From Opzioni2";
            myDB.execSQL(Sql);
            Sql = "Insert Into Opzioni2 Values ('S')";
            myDB.execSQL(Sql);

            PlayerOne.BassBoost = "S";
        }
        c.close();

        Sql = "SELECT * FROM Opzioni3;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            String Ritorno1 = c.getString(0);
            if (Ritorno1.equals("S"))
                PlayerOne.VisualizzaAnalizzatore = true;
            else
                PlayerOne.VisualizzaAnalizzatore = false;
        } catch (Exception ignored) {
            // The analyser display defaults to visible.
            Sql = "Delete From Opzioni3";
            myDB.execSQL(Sql);
            Sql = "Insert Into Opzioni3 Values ('S')";
            myDB.execSQL(Sql);

            PlayerOne.VisualizzaAnalizzatore = true;
        }
        c.close();

        Sql = "SELECT * FROM Opzioni4;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            String Ritorno1 = c.getString(0);
            if (Ritorno1.equals("S"))
                PlayerOne.Chiacchiera = true;
            else
                PlayerOne.Chiacchiera = false;
        } catch (Exception ignored) {
            // Chiacchiera defaults to true.
            Sql = "Delete From Opzioni4";
            myDB.execSQL(Sql);
            Sql = "Insert Into Opzioni4 Values ('S')";
            myDB.execSQL(Sql);

            PlayerOne.Chiacchiera = true;
        }
        c.close();

        Sql = "SELECT * FROM Opzioni5;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            String Ritorno1 = c.getString(0);
            if (Ritorno1.equals("S"))
                PlayerOne.MostrataLista = true;
            else
                PlayerOne.MostrataLista = false;
        } catch (Exception ignored) {
            // The file list defaults to shown.
            Sql = "Delete From Opzioni5";
            myDB.execSQL(Sql);
            Sql = "Insert Into Opzioni5 Values ('S')";
            myDB.execSQL(Sql);

            PlayerOne.MostrataLista = true;
        }
        c.close();

        Sql = "SELECT * FROM Opzioni6;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            String Ritorno1 = c.getString(0);
            if (Ritorno1.equals("S"))
                PlayerOne.Ripeti1 = true;
            else
                PlayerOne.Ripeti1 = false;
            Ritorno1 = c.getString(1);
            if (Ritorno1.equals("S"))
                PlayerOne.RipetiTutti = true;
            else
                PlayerOne.RipetiTutti = false;
            Ritorno1 = c.getString(2);
            if (Ritorno1.equals("S"))
                PlayerOne.ChiudiBarra = true;
            else
                PlayerOne.ChiudiBarra = false;
        } catch (Exception ignored) {
            Sql = "Delete From Opzioni6";
            myDB.execSQL(Sql);
            // Values follow the column order Ripeti1, RipetiTutti, ChiudeBarra. This means
            // repeat-one is off, repeat-all is on, and ChiudiBarra is on, matching the fields set
            // below.
            Sql = "Insert Into Opzioni6 Values ('N','S','S')";
            myDB.execSQL(Sql);

            PlayerOne.Ripeti1 = false;
            PlayerOne.RipetiTutti = true;
            PlayerOne.ChiudiBarra = true;
        }
        c.close();

        Sql = "SELECT * FROM Opzioni7;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            String Ritorno1 = c.getString(0);
            if (Ritorno1.equals("S"))
                PlayerOne.ScaricaArtista = true;
            else
                PlayerOne.ScaricaArtista = false;
        } catch (Exception ignored) {
            // ScaricaArtista defaults to true.
            Sql = "Delete From Opzioni7";
            myDB.execSQL(Sql);
            Sql = "Insert Into Opzioni7 Values ('S')";
            myDB.execSQL(Sql);

            PlayerOne.ScaricaArtista = true;
        }
        c.close();

        myDB.close();
    }

    /**
     * Reads Origine from the first Percorsi row into PlayerOne.Origine. When there is no row, it
     * seeds the table with MainActivity.Percorso and uses that value instead. Destinazione is not
     * read here.
     */
    public void LeggePercorsi(Context context) {
        Cursor c;
        String Ritorno1;
        String Sql;

        SQLiteDatabase myDB = ApreDB(context, "DatiLocaliPlayer");

        Sql = "SELECT * FROM Percorsi;";
        c=myDB.rawQuery(Sql,null);
        c.moveToFirst();
        try {
            Ritorno1 = c.getString(0);
        } catch (Exception ignored) {
            Sql = "Delete From Percorsi";
            myDB.execSQL(Sql);
            // Only Origine is given, so Destinazione stays NULL until CambiaPercorsoDestinazione
            // sets it.
            Sql = "Insert Into Percorsi (Origine) Values ('" + MainActivity.Percorso + "');";
            myDB.execSQL(Sql);

            Ritorno1 = MainActivity.Percorso;
        }
        c.close();

        myDB.close();

        // Assigned after the handle is closed. Ritorno1 holds either the stored path or the
        // MainActivity.Percorso fallback.
        PlayerOne.Origine = Ritorno1;
    }
}
