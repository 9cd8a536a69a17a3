/*
 * ScriveLog opens Log.txt in append mode on each call, writes one line and closes it.
 * MainActivity.Percorso must be set first, and write errors are only printed.
 */
package com.drameno.sistemamp3;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends one line (date, time, text) to Log.txt in the app folder. */
public class Log {
	public void ScriveLog(String Testo) {
		// The pattern uses a 24-hour clock, day before month.
		String Data=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ITALY).format(new Date());
		try {
			FileWriter fw=new FileWriter(MainActivity.Percorso+"/Log.txt", true);
			fw.write(Data+" "+Testo+"\n");
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
