/*
 * Checks that DBLocalePlayer, after LeggePercorsi, saves a new destination in the Percorsi table
 * of the DatiLocaliPlayer database. The row is read back directly with SQL, and the origin stays
 * MainActivity.Percorso.
 */
package com.drameno.sistemamp3;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBLocaleTest {
	@Test
	public void destinazioneDelPlayerSalvata() {
		MP3Prova.Ambiente();
		Context c = RuntimeEnvironment.getApplication();
		DBLocalePlayer dblp = new DBLocalePlayer();
		dblp.LeggePercorsi(c);
		dblp.CambiaPercorsoDestinazione(c, "/sdcard/Ordinati");
		// Try-with-resources closes the cursor first and then the database.
		try (SQLiteDatabase db = c.openOrCreateDatabase("DatiLocaliPlayer", 0, null);
			 Cursor cs = db.rawQuery("SELECT Origine, Destinazione FROM Percorsi", null)) {
			assertTrue(cs.moveToFirst());
			assertEquals(MainActivity.Percorso, cs.getString(0));
			assertEquals("/sdcard/Ordinati", cs.getString(1));
		}
	}
}
