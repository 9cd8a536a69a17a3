/*
 * Stores and reads the app's local settings, file list, tag data, duplicate pairs, invalid-file
 * records and favourite values in an SQLite database named "DatiLocali". Each public method opens
 * the database through ApreDB, runs SQL built by string concatenation (AggiornaTAG uses bound
 * arguments instead), and closes the handle before returning, so no connection is kept between
 * calls. CreaDB must run before the others because it creates the tables. LeggeOpzioni and
 * LeggePercorsi seed the one-row settings tables with defaults when they are empty, and the
 * Update-based writers depend on those rows existing. Read errors are caught and ignored, so
 * readers return defaults or partial lists instead of throwing.
 */
package com.drameno.sistemamp3;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity subclass whose methods all take a Context explicitly; a null Context falls back to
 * MainActivity.context inside ApreDB, and none of the shown methods uses the instance itself as a
 * Context.
 */
public class DBLocale extends Activity {
    String NomeApp = "SistemaMP3";

    /**
     * Creates every table with IF NOT EXISTS, so repeated calls leave existing rows untouched.
     * Other methods query these tables by name and fail if they are missing. Any SQL error is
     * swallowed, which leaves the remaining tables uncreated.
     */
    public void CreaDB(Context c) {
        SQLiteDatabase myDB = ApreDB(c, "DatiLocali");
        try {
            // Opzioni holds one row of S/N flags, in the column order that LeggeOpzioni reads by
            // index 0 to 9.
            String Sql="CREATE TABLE IF NOT EXISTS Opzioni (Uguali Text, Smista Text, Rinomina Text, Backup Text, Anno Text, Vuote Text, Elimina Text, Album Text, Scarica Text, SoloTAG Text);";
            myDB.execSQL(Sql);
            Sql="CREATE TABLE IF NOT EXISTS Opzioni2 (Splash Text, Cuffie Text);";
            myDB.execSQL(Sql);
            // Opzioni3 holds a single integer counter, which RitornaScanTag reads.
            Sql="CREATE TABLE IF NOT EXISTS Opzioni3 (ScanTag Int);";
            myDB.execSQL(Sql);
            
            Sql="CREATE TABLE IF NOT EXISTS Percorsi (Origine Text, Destinazione Text);";
            myDB.execSQL(Sql);
            Sql="CREATE TABLE IF NOT EXISTS Uguali (Primo Text, Secondo Text);";
            myDB.execSQL(Sql);
            Sql="CREATE TABLE IF NOT EXISTS ListaMP3 (NomeMP3 Text);";
            myDB.execSQL(Sql);
            // Column order here fixes the indexes LeggeTAG reads (1 = Album up to 10 =
            // NumeroDisco) and the positional Values list in ScriveTAG, so adding or reordering
            // columns means changing both.
            Sql="CREATE TABLE IF NOT EXISTS DatiTAG (NomeMP3 Text, "+
                    " Album Text, "+
                    " Autore Text, "+
                    " NumeroTraccia Text, "+
                    " Data Text, "+
                    " Durata Text, "+
                    " Titolo Text, "+
                    " Compositore Text, "+
                    " DurataInSeconds Text, "+
                    " Anno Text, "+
                    " NumeroDisco Text);";
            myDB.execSQL(Sql);
            Sql="CREATE TABLE IF NOT EXISTS Lingua (Lingua Text);";
            myDB.execSQL(Sql);
            Sql="CREATE TABLE IF NOT EXISTS MP3NonValidi (NonValidi Text);";
            myDB.execSQL(Sql);
            Sql="CREATE TABLE IF NOT EXISTS DatiMP3NonValidi (MP3 Text, Tipologia Text);";
            myDB.execSQL(Sql);
            Sql="CREATE TABLE IF NOT EXISTS DatiMP3Preferiti (MP3 Text, ValPref Text);";
            myDB.execSQL(Sql);
            // The finally block also closes the handle, which covers the path where an exception
            // skips this call.
            myDB.close();
        } catch(Exception e) {

        } finally {
            if (myDB!=null)
                myDB.close();
        }
    }

    /**
     * Opens the named private database, creating it if absent; the caller owns the returned handle
     * and must close it. With a null Context it uses the static MainActivity.context, which must
     * already be set by then.
     */
    private SQLiteDatabase ApreDB(Context c, String DB) {
        if (c==null) {
            c=MainActivity.context;
        }
        SQLiteDatabase myDB = c.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);

        return myDB;
    }

    /**
     * Single quotes are doubled so that the name stays inside the SQL literal; for example,
     * Rock'n'Roll.mp3 is written as 'Rock''n''Roll.mp3'.
     */
    public void EliminaInvalidiPerEliminazione(Context c, String Nome) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From MP3NonValidi Where NonValidi='"+Nome.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Removes every duplicate pair in which Nome appears on either side, so no remaining pair
     * refers to it.
     */
    public void EliminaUgualiPerEliminazione(Context c, String Nome) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From Uguali Where Primo='"+Nome.replace("'","''")+"' Or Secondo='"+Nome.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * DatiTag here and DatiTAG in CreaDB name the same table, because SQLite table names are
     * case-insensitive.
     */
    public void EliminaDatiTag(Context c, String Nome) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From DatiTag Where NomeMP3='"+Nome.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Drops the favourite value for the file; a later RitornaPreferito call for that file
     * recreates the row with 0.
     */
    public void EliminaDatiPreferiti(Context c, String Nome) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From DatiMP3Preferiti Where MP3='"+Nome.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Removes only the matching entries; the overload without a name clears the whole list.
     */
    public void EliminaListaMP3(Context c, String Nome) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From ListaMP3 Where NomeMP3='"+Nome.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Resets the counter by replacing the table's contents with a single row holding 0, which
     * keeps the one-row shape that SalvaDatiScanTag's Update depends on.
     */
    public void EliminaDatiScanTag(Context c) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From Opzioni3;";
        myDB.execSQL(Sql);
        Sql="Insert Into Opzioni3 Values (0);";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * An Update with no Where clause changes every row and does nothing on an empty table, so a
     * row must already exist from EliminaDatiScanTag or LeggeOpzioni.
     */
    public void SalvaDatiScanTag(Context c, int Quanto) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Update Opzioni3 Set ScanTag="+Quanto+";";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Returns the first row's counter. When the table is empty, getInt throws and the catch keeps
     * the initial 0.
     */
    public int RitornaScanTag(Context c) {
        int Ritorno=0;

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT * FROM Opzioni3;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Ritorno=cs.getInt(0);
        } catch(Exception e) {

        }

        cs.close();
        myDB.close();

        return Ritorno;
    }

    /**
     * Drops the tables one by one. The first Drop that fails, for example on a table that is
     * already gone, jumps to the catch, and the tables after it remain. CreaDB must be called
     * afterwards before any other method.
     */
    public void PulisceDB(Context c) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        try {
            String Sql="DROP TABLE Opzioni;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE Opzioni2;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE Opzioni3;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE Percorsi;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE Uguali;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE ListaMP3;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE DatiTAG;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE Lingua;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE MP3NonValidi;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE DatiMP3NonValidi;";
            myDB.execSQL(Sql);
            Sql="DROP TABLE DatiMP3Preferiti;";
            myDB.execSQL(Sql);
        } catch(Exception e) {

        }
        myDB.close();
    }

    /**
     * Lists the names whose stored favourite value equals Quanto; valPref matches the ValPref
     * column because SQLite column names are case-insensitive. An empty result makes the first
     * getString throw, so an empty list is returned.
     */
    public List<String> RitornaPreferiti(Context c, int Quanto) {
        List<String> Preferite=new ArrayList<String>();

        SQLiteDatabase myDB = ApreDB(c, "DatiLocali");
        String Sql = "SELECT MP3 FROM DatiMP3Preferiti Where valPref=" + Integer.toString(Quanto);
        Cursor cs = myDB.rawQuery(Sql, null);

        // Read pattern shared by the list readers: read the first row inside the try, then
        // continue with moveToNext. Any exception, such as a null name on which replace throws,
        // ends the list early and keeps the rows already added.
        cs.moveToFirst();
        try {
            // replace collapses any doubled quote in the stored text into a single one.
            Preferite.add(cs.getString(0).replace("''", "'"));

            while (cs.moveToNext()) {
                Preferite.add(cs.getString(0).replace("''", "'"));
            }
        } catch (Exception e) {

        }

        cs.close();
        myDB.close();

        return Preferite;
    }

    /**
     * Returns the file's favourite value from column 1 (ValPref). When no row exists, getInt
     * throws and Quanti stays -1, so a row with 0 is written; the first lookup of "a.mp3"
     * therefore returns 0 and creates its row. A stored -1 is rewritten as 0 in the same way.
     */
    public int RitornaPreferito(Context c, String NomeMP3) {
        int Quanti=-1;

        SQLiteDatabase myDB = ApreDB(c, "DatiLocali");
        String Sql = "SELECT * From DatiMP3Preferiti Where MP3='" + NomeMP3.replace("'", "''") + "';";
        Cursor cs = myDB.rawQuery(Sql, null);

        cs.moveToFirst();
        try {
            Quanti = cs.getInt(1);
        } catch (Exception e) {

        }

        if (Quanti==-1) {
            Quanti=0;
            SalvaPreferito(c, NomeMP3, Quanti);
        }

        cs.close();
        myDB.close();

        return Quanti;
    }

    /**
     * The Delete followed by the Insert keeps at most one row per name. Valore is written
     * unquoted, and the Text column stores it as text.
     */
    public void SalvaPreferito(Context c, String NomeMP3, int Valore) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From DatiMP3Preferiti Where MP3='"+NomeMP3.replace("'","''")+"';";
        myDB.execSQL(Sql);
        Sql="Insert Into DatiMP3Preferiti Values ('"+NomeMP3.replace("'","''")+"', "+Valore+");";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Moves the favourite row to the new name so the value follows a renamed file; nothing is
     * created when VecchioNome has no row.
     */
    public void AggiornaPreferiti(Context c, String VecchioNome, String NuovoNome) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Update DatiMP3Preferiti Set MP3='"+NuovoNome.replace("'","''")+"' Where MP3='"+VecchioNome.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * The inner join keeps only authors of files present in ListaMP3. Group By returns each author
     * once, and Order By sorts them with SQLite's default binary collation, so case matters and
     * uppercase sorts before lowercase.
     */
    public List<String> RitornaArtisti(Context c) {
        List<String> Artisti=new ArrayList<String>();
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT Autore FROM DatiTAG Inner Join ListaMP3 On DatiTag.NomeMP3=ListaMP3.NomeMP3 Group By Autore Order By Autore;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Artisti.add(cs.getString(0).replace("''","'"));
            while(cs.moveToNext()) {
                Artisti.add(cs.getString(0).replace("''","'"));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Artisti;
    }

    /**
     * Albums of one author among the listed files. The author must match exactly and
     * case-sensitively, unlike the substring match in RitornaCanzoniPerAutore.
     */
    public List<String> RitornaAlbumPerArtista(Context c, String Artista) {
        List<String> Album=new ArrayList<String>();

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT Album FROM DatiTAG Inner Join ListaMP3 On DatiTag.NomeMP3=ListaMP3.NomeMP3 Where DatiTag.Autore='"+Artista.replace("'","''")+"' Group By Album Order By Album;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Album.add(cs.getString(0).replace("''","'"));
            while(cs.moveToNext()) {
                Album.add(cs.getString(0).replace("''","'"));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Album;
    }

    /**
     * Free-text search in which the term matches as a substring of the file name, title, author or
     * album; SQLite's LIKE ignores ASCII letter case. (Ricerca+"") turns a null term into the text
     * "null" instead of throwing. For example, "beat" finds a file whose Autore contains "Beat".
     */
    public List<String> RitornaCanzoniPerTitolo(Context c, String Ricerca) {
        List<String> Canzoni=new ArrayList<String>();

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String RicercaSql=(Ricerca+"").replace("'","''");
        String Sql="SELECT DatiTag.NomeMP3 FROM DatiTAG Inner Join ListaMP3 On DatiTag.NomeMP3=ListaMP3.NomeMP3 "+
                " Where DatiTag.NomeMP3 Like '%"+RicercaSql+"%' "+
                " Or Titolo Like '%"+RicercaSql+"%' "+
                " Or Autore Like '%"+RicercaSql+"%' "+
                " Or Album Like '%"+RicercaSql+"%';";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Canzoni.add(cs.getString(0).replace("''","'"));
            while(cs.moveToNext()) {
                Canzoni.add(cs.getString(0).replace("''","'"));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Canzoni;
    }

    /**
     * Matches a substring of the author only, so "ann" finds both "Ann" and "Joanna". Unlike
     * RitornaCanzoniPerTitolo, a null Ricerca throws here.
     */
    public List<String> RitornaCanzoniPerAutore(Context c, String Ricerca) {
        List<String> Canzoni=new ArrayList<String>();

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT ListaMP3.NomeMP3 FROM ListaMP3 Inner Join DatiTag On ListaMP3.NomeMP3 = DatiTag.NomeMP3 "+
                "Where Autore Like '%"+Ricerca.replace("'","''")+"%';";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Canzoni.add(cs.getString(0).replace("''","'"));
            while(cs.moveToNext()) {
                Canzoni.add(cs.getString(0).replace("''","'"));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Canzoni;
    }

    /**
     * Both filters are substring matches joined with And, so an empty Album keeps every album of
     * the matched authors.
     */
    public List<String> RitornaCanzoniPerAutoreEAlbum(Context c, String Autore, String Album) {
        List<String> Canzoni=new ArrayList<String>();
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT ListaMP3.NomeMP3 FROM ListaMP3 Inner Join DatiTag On ListaMP3.NomeMP3 = DatiTag.NomeMP3 Where Autore Like '%"+Autore.replace("'","''")+"%' And Album Like '%"+Album.replace("'","''")+"%';";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Canzoni.add(cs.getString(0).replace("''","'"));
            while(cs.moveToNext()) {
                Canzoni.add(cs.getString(0).replace("''","'"));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Canzoni;
    }

    /**
     * Counts invalid-file records; Count(*) yields exactly one row, so the result is 0 only when
     * the table is empty or the read fails.
     */
    public int QuantiNonValidi(Context c) {
        int Quanti=0;
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT Count(*) FROM DatiMP3NonValidi;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Quanti=cs.getInt(0);
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Quanti;
    }

    /**
     * Each entry joins the two columns with a caret; for example, MP3 "x.mp3" with Tipologia "T"
     * gives "x.mp3^T". A null column becomes the text "null", and doubled quotes are not collapsed
     * here.
     */
    public List<String> RitornaInvalidi(Context c) {
        List<String> Invalidi=new ArrayList<String>();

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT * FROM DatiMP3NonValidi;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Invalidi.add(cs.getString(0)+"^"+cs.getString(1));
            while(cs.moveToNext()) {
                Invalidi.add(cs.getString(0)+"^"+cs.getString(1));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Invalidi;
    }

    /**
     * Deletes every invalid-file record for that file, whatever its Tipologia.
     */
    public void EliminaInvalidi(Context c, String Primo) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From DatiMP3NonValidi Where MP3='"+Primo.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Appends a record without checking for an existing one, so each call adds a row even for a
     * file already listed.
     */
    public void AggiungeMP3NonValido(Context c, String MP3, String Tipologia) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Insert Into DatiMP3NonValidi Values ('"+MP3.replace("'","''")+"', '"+Tipologia+"');";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Clears all per-file invalid records; the one-row flag table MP3NonValidi is a separate table
     * and is kept.
     */
    public void PulisceMP3NonValidi(Context c) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From DatiMP3NonValidi;";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Number of stored duplicate pairs, or 0 if the read fails.
     */
    public int QuantiUguali(Context c) {
        int Quanti=0;
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT Count(*) FROM Uguali;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Quanti=cs.getInt(0);
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Quanti;
    }

    /**
     * Returns the names as stored, in SQLite's row order, without collapsing quotes.
     */
    public List<String> RitornaListaMP3(Context c) {
        List<String> ListaMP3=new ArrayList<String>();

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT * FROM ListaMP3;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            ListaMP3.add(cs.getString(0));
            while(cs.moveToNext()) {
                ListaMP3.add(cs.getString(0));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return ListaMP3;
    }

    /**
     * Replaces the single stored language, then copies it into MainActivity.Lingua so the running
     * app uses it without reading the table again.
     */
    public void SalvaLingua(Context c, String Lingua) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From Lingua;";
        myDB.execSQL(Sql);
        Sql="Insert Into Lingua Values ('"+Lingua+"');";
        myDB.execSQL(Sql);
        myDB.close();

        MainActivity.Lingua=Lingua;
    }

    /**
     * Clears the whole list; ScriveListaMP3 calls it before rewriting.
     */
    public void EliminaListaMP3(Context c) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From ListaMP3;";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Rewrites the list by clearing it through a separate connection and then inserting each name
     * in list order. Duplicates in the input become duplicate rows, and an empty list leaves the
     * table empty.
     */
    public void ScriveListaMP3(Context c, List<String> ListaMP3) {
        EliminaListaMP3(c);
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        for (int i=0; i<ListaMP3.size(); i++) {
            String Sql="Insert Into ListaMP3 Values ('"+ListaMP3.get(i).replace("'","''")+"');";
            myDB.execSQL(Sql);
        }
        myDB.close();
    }

    /**
     * Returns pairs as "Primo^Secondo", the same caret format as RitornaInvalidi.
     */
    public List<String> RitornaUguali(Context c) {
        List<String> Uguali=new ArrayList<String>();

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT * FROM Uguali;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            Uguali.add(cs.getString(0)+"^"+cs.getString(1));
            while(cs.moveToNext()) {
                Uguali.add(cs.getString(0)+"^"+cs.getString(1));
            }
        } catch(Exception e) {

        }
        cs.close();
        myDB.close();

        return Uguali;
    }

    /**
     * Removes a pair only when both sides match in the stored order; a call with A,B leaves a
     * stored B,A pair in place.
     */
    public void EliminaUguali(Context c, String Primo, String Secondo) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From Uguali Where Primo='"+Primo.replace("'","''")+"' And Secondo='"+Secondo.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    public void PulisceUguali(Context c) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From Uguali;";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Appends pairs from two parallel lists, pairing index i of Primo with index i of Secondo.
     * Secondo must be at least as long as Primo, and extra Secondo items are ignored. Existing
     * pairs are kept, so call PulisceUguali first to replace them.
     */
    public void ScriveUguali(Context c, List<String> Primo, List<String> Secondo) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        for (int i=0; i<Primo.size(); i++) {
            String Sql="Insert Into Uguali Values ('"+Primo.get(i).replace("'", "''")+"', "+
                    "'"+Secondo.get(i).replace("'","''")+"');";
            myDB.execSQL(Sql);
        }
        myDB.close();
    }

    /**
     * Clears every tag row, including rows for files no longer in ListaMP3.
     */
    public void EliminaListaTag(Context c) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="Delete From DatiTAG;";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Updates the tag row of NomeMP3 in place and renames its key to NuovoNome. It does nothing
     * when no row exists, so ScriveTAG must have inserted one first. Values go in as bound
     * arguments, so quotes are stored as written, not doubled.
     */
    public void AggiornaTAG(Context c, String NomeMP3, String Album, String Autore, String NumeroTraccia,
                            String Data, String Durata, String Titolo, String Compositore, String DurataInSeconds,
                            String Anno, String NumeroDisco, String NuovoNome) {
        Boolean Esiste=false;

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");

        String Sql="Select * From DatiTAG Where NomeMP3='"+NomeMP3.replace("'","''")+"'";
        Cursor cs = myDB.rawQuery(Sql,null);
        cs.moveToFirst();
        // getString on an empty cursor throws, which is how a missing row is detected.
        try {
            String s=cs.getString(0);
            Esiste=true;
        } catch(Exception e) {
            Esiste=false;
        }
        cs.close();
        if (Esiste) {
            String dis=DurataInSeconds;

            Sql="Update DatiTAG Set NomeMP3=?, " +
                    "Album=?, "+
                    "Autore=?, "+
                    "NumeroTraccia=?, "+
                    "Data=?, "+
                    "Durata=?, "+
                    "Titolo=?, "+
                    "Compositore=?, "+
                    "DurataInSeconds=?, "+
                    "Anno=?, "+
                    "NumeroDisco=? "+
                    "Where NomeMP3=?";
            // Album+"" and the similar expressions turn a null argument into the text "null";
            // NuovoNome, dis and NomeMP3 are passed as given.
            myDB.execSQL(Sql, new Object[] {
                    NuovoNome,
                    (Album+""),
                    (Autore+""),
                    (NumeroTraccia+""),
                    (Data+""),
                    (Durata+""),
                    (Titolo+""),
                    (Compositore+""),
                    dis,
                    (Anno+""),
                    (NumeroDisco+""),
                    NomeMP3 });
        }

        myDB.close();
    }


    /**
     * Inserts a tag row only when none exists for NomeMP3. An existing row is left unchanged, so
     * changed tags must go through AggiornaTAG.
     */
    public void ScriveTAG(Context c, String NomeMP3, String Album, String Autore, String NumeroTraccia,
                          String Data, String Durata, String Titolo, String Compositore, String DurataInSeconds,
                          String Anno, String NumeroDisco) {
        Boolean Esiste=false;

        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");

        String Sql="Select * From DatiTAG Where NomeMP3='"+NomeMP3.replace("'","''")+"'";
        Cursor cs = myDB.rawQuery(Sql,null);
        cs.moveToFirst();
        try {
            String s=cs.getString(0);
            Esiste=true;
        } catch(Exception e) {
            Esiste=false;
        }
        cs.close();
        if (!Esiste)
        {
            // Values are positional and must follow the column order set in CreaDB.
            Sql="Insert Into DatiTAG "+
                    "Values ('"+NomeMP3.replace("'","''")+"', "+
                    "'"+(Album+"").replace("'","''")+"', "+
                    "'"+(Autore+"").replace("'","''")+"', "+
                    "'"+(NumeroTraccia+"").replace("'","''")+"', "+
                    "'"+(Data+"").replace("'","''")+"', "+
                    "'"+(Durata+"").replace("'","''")+"', "+
                    "'"+(Titolo+"").replace("'","''")+"', "+
                    "'"+(Compositore+"").replace("'","''")+"', "+
                    "'"+(DurataInSeconds+"").replace("'","''")+"', " +
                    "'"+(Anno+"").replace("'","''")+"', " +
                    "'"+(NumeroDisco+"").replace("'","''")+"');";
            myDB.execSQL(Sql);
        }

        myDB.close();
    }

    /**
     * Reads the tag row into a new DatiMP3, using the column indexes from CreaDB's order.
     */
    public DatiMP3 LeggeTAG(Context c, String NomeMP3) {
        DatiMP3 d=new DatiMP3();
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");

        String Sql="Select * From DatiTAG Where NomeMP3='"+NomeMP3.replace("'","''")+"'";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            d.setAlbum(cs.getString(1).replace("''", "'"));
            d.setAutore(cs.getString(2).replace("''", "'"));
            d.setNumeroTraccia(cs.getString(3).replace("''", "'"));
            d.setData(cs.getString(4).replace("''", "'"));
            d.setDurata(cs.getString(5).replace("''", "'"));
            d.setTitolo(cs.getString(6).replace("''", "'"));
            d.setCompositore(cs.getString(7).replace("''", "'"));
            // DurataInSeconds is stored as text and read with getInt, so "215" becomes 215.
            d.setDurataInSeconds(cs.getInt(8));
            d.setAnno(cs.getString(9).replace("''", "'"));
            d.setNumeroDisco(cs.getString(10).replace("''", "'"));
        } catch(Exception e) {
            d.setAlbum("ERRORE");
            d.setAutore("");
            d.setNumeroTraccia("");
            d.setData("");
            d.setDurata("");
            d.setTitolo("");
            d.setCompositore("");
            d.setDurataInSeconds(0);
            d.setAnno("");
            d.setNumeroDisco("");
        }
        cs.close();
        myDB.close();

        return d;
    }

    /**
     * Writes the current option values from MainActivity's static fields into the one-row tables.
     * Each Update has no Where clause, so it changes every row but does nothing on an empty table;
     * the rows come from LeggeOpzioni's defaults, so that method must run first.
     */
    public void ScriveOpzioni(Context c) {
        String Uguali = MainActivity.Uguali;
        String Smista = MainActivity.Smista;
        String Rinomina =MainActivity.Rinomina;
        String Backup = MainActivity.Backup;
        String Anno = MainActivity.Anno;
        String Vuote = MainActivity.Vuote;
        String Elimina = MainActivity.Elimina;
        String Album = MainActivity.sAlbum;
        String SoloTAG = MainActivity.SoloTAG;
        String NonValidi=MainActivity.MP3NonValidi;
        String Splash = MainActivity.VisuaSplash;
        String Cuffie=MainActivity.Cuffie;

        SQLiteDatabase myDB=ApreDB(c,"DatiLocali");
        // Scarica is always stored as N, whatever the other values are.
        String Sql="Update Opzioni Set "+
                "Uguali='"+Uguali+"', "+
                "Smista='"+Smista+"', "+
                "Rinomina='"+Rinomina+"', "+
                "Backup='"+Backup+"', "+
                "Anno='"+Anno+"', "+
                "Vuote='"+Vuote+"', "+
                "Elimina='"+Elimina+"', "+
                "Album='"+Album+"', "+
                "Scarica='N', "+
                "SoloTag='"+SoloTAG+"';";
        myDB.execSQL(Sql);
        // MP3NonValidi here is the one-row flag table, not the per-file DatiMP3NonValidi list.
        Sql="Update MP3NonValidi Set NonValidi='"+NonValidi+"';";
        myDB.execSQL(Sql);

        Sql="Update Opzioni2 Set "+
                "Splash='"+Splash+"', "+
                "Cuffie='"+Cuffie+"';";
        myDB.execSQL(Sql);

        myDB.close();
    }

    /**
     * Sets the source path on every Percorsi row; it needs the row that LeggePercorsi seeds.
     */
    public void CambiaPercorsoOrigine(Context c, String Percorso) {
        SQLiteDatabase myDB=ApreDB(c,"DatiLocali");
        String Sql="Update Percorsi Set Origine='"+Percorso.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Sets the destination path on every Percorsi row, under the same one-row requirement as
     * CambiaPercorsoOrigine.
     */
    public void CambiaPercorsoDestinazione(Context c, String Percorso) {
        SQLiteDatabase myDB=ApreDB(c,"DatiLocali");
        String Sql="Update Percorsi Set Destinazione='"+Percorso.replace("'","''")+"';";
        myDB.execSQL(Sql);
        myDB.close();
    }

    /**
     * Loads options into the given checkboxes and MainActivity's statics, reading each one-row
     * table in turn. Any table whose read fails, because it is empty or a null value makes equals
     * throw, is reset to defaults; this also creates the rows that the Update-based writers need.
     */
    public void LeggeOpzioni(Context c,
                             CheckBox Uguali,
                             CheckBox Smista,
                             CheckBox Rinomina,
                             CheckBox Backup,
                             CheckBox Anno,
                             CheckBox Vuote,
                             CheckBox Elimina,
                             CheckBox Album,
                             CheckBox Scarica,
                             CheckBox MP3NonValidi
    ) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT * FROM Opzioni;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            String Ritorno=cs.getString(0);
            // A flag is on only when its value is exactly "S"; any other value means off.
            if (Ritorno.equals("S")) {
                Uguali.setChecked(true);
            } else {
                Uguali.setChecked(false);
            }
            Ritorno=cs.getString(1);
            if (Ritorno.equals("S")) {
                Smista.setChecked(true);
            } else {
                Smista.setChecked(false);
            }
            Ritorno=cs.getString(2);
            if (Ritorno.equals("S")) {
                Rinomina.setChecked(true);
            } else {
                Rinomina.setChecked(false);
            }
            Ritorno=cs.getString(3);
            if (Ritorno.equals("S")) {
                Backup.setChecked(true);
            } else {
                Backup.setChecked(false);
            }
            Ritorno=cs.getString(4);
            if (Ritorno.equals("S")) {
                Anno.setChecked(true);
            } else {
                Anno.setChecked(false);
            }
            Ritorno=cs.getString(5);
            if (Ritorno.equals("S")) {
                Vuote.setChecked(true);
            } else {
                Vuote.setChecked(false);
            }
            Ritorno=cs.getString(6);
            if (Ritorno.equals("S")) {
                Elimina.setChecked(true);
            } else {
                Elimina.setChecked(false);
            }
            Ritorno=cs.getString(7);
            if (Ritorno.equals("S")) {
                Album.setChecked(true);
            } else {
                Album.setChecked(false);
            }
            // Column 8 (Scarica) is read, but the checkbox is always left unchecked.
            Ritorno=cs.getString(8);
            Scarica.setChecked(false);
            Ritorno=cs.getString(9);
            if (Ritorno.equals("S")) {
                MainActivity.SoloTAG="S";
            } else
                MainActivity.SoloTAG="N";
        } catch(Exception e) {
            // Reached after a partial read as well, so checkboxes already set are overwritten to
            // match the defaults inserted here: Anno and Scarica off, the rest on.
            Sql="Delete From Opzioni";
            myDB.execSQL(Sql);
            Sql="Insert Into Opzioni Values ('S', 'S', 'S', 'S', 'N', 'S', 'S', 'S', 'N', 'S')";
            myDB.execSQL(Sql);
            Uguali.setChecked(true);
            Smista.setChecked(true);
            Rinomina.setChecked(true);
            Backup.setChecked(true);
            Anno.setChecked(false);
            Vuote.setChecked(true);
            Elimina.setChecked(true);
            Album.setChecked(true);
            Scarica.setChecked(false);
            MainActivity.SoloTAG="S";
        }
        cs.close();

        Sql="SELECT * FROM Opzioni2;";
        cs=myDB.rawQuery(Sql,null);
        cs.moveToFirst();
        try {
            String Ritorno=cs.getString(0);
            if (Ritorno.equals("S")) {
                MainActivity.VisuaSplash="S";
            } else
                MainActivity.VisuaSplash="N";
            Ritorno=cs.getString(1);
            if (Ritorno.equals("S")) {
                MainActivity.Cuffie="S";
            } else
                MainActivity.Cuffie="N";
        } catch(Exception e) {
            Sql="Delete From Opzioni2";
            myDB.execSQL(Sql);
            Sql="Insert Into Opzioni2 Values ('S', 'S')";
            myDB.execSQL(Sql);
            MainActivity.VisuaSplash="S";
            MainActivity.Cuffie="S";
        }
        cs.close();

        Sql="SELECT * FROM MP3NonValidi;";
        cs=myDB.rawQuery(Sql,null);
        cs.moveToFirst();
        try {
            // On success only the checkbox is set; the fallback below sets
            // MainActivity.MP3NonValidi as well.
            String Ritorno=cs.getString(0);
            if (Ritorno.equals("S")) {
                MP3NonValidi.setChecked(true);
            } else
                MP3NonValidi.setChecked(false);
        } catch(Exception e) {
            Sql="Delete From MP3NonValidi";
            myDB.execSQL(Sql);
            Sql="Insert Into MP3NonValidi Values ('S')";
            myDB.execSQL(Sql);
            MP3NonValidi.setChecked(true);
            MainActivity.MP3NonValidi="S";
        }
        cs.close();

        Sql="SELECT * FROM Lingua;";
        cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            String Ritorno = cs.getString(0);
            MainActivity.Lingua=Ritorno;
        } catch (Exception e) {
            Sql = "Delete From Lingua";
            myDB.execSQL(Sql);
            // Default language, stored when the table has no row.
            Sql = "Insert Into Lingua Values ('INGLESE')";
            myDB.execSQL(Sql);
            MainActivity.Lingua="INGLESE";
        }
        cs.close();

        Sql="SELECT * FROM Opzioni3;";
        cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        try {
            // The value is read only to check that a row exists; the fallback seeds 0 so that
            // SalvaDatiScanTag's Update has a row to change.
            int Ritorno = cs.getInt(0);
        } catch (Exception e) {
            Sql = "Delete From Opzioni3";
            myDB.execSQL(Sql);
            Sql = "Insert Into Opzioni3 Values (0)";
            myDB.execSQL(Sql);
        }
        cs.close();

        myDB.close();
    }

    /**
     * Loads the source and destination paths into MainActivity.Origine and
     * MainActivity.Destinazione. When Percorsi has no row, it stores an empty source and
     * MainActivity.Percorso as the destination. The statics are assigned after the database is
     * closed, whether the values came from the table or from the defaults.
     */
    public void LeggePercorsi(Context c) {
        SQLiteDatabase myDB = ApreDB(c,"DatiLocali");
        String Sql="SELECT * FROM Percorsi;";
        Cursor cs = myDB.rawQuery(Sql, null);
        cs.moveToFirst();
        String Origine="",Destinazione="";
        try {
            Origine=cs.getString(0);
            Destinazione=cs.getString(1);
        } catch(Exception e) {
            Sql="Delete From Percorsi";
            myDB.execSQL(Sql);
            Sql="Insert Into Percorsi Values ('', '"+
                    MainActivity.Percorso+"');";
            myDB.execSQL(Sql);
            Origine="";
            Destinazione=MainActivity.Percorso;
        }
        cs.close();

        myDB.close();

        MainActivity.Origine=Origine;
        MainActivity.Destinazione=Destinazione;
    }
}
