package com.drameno.sistemamp3;

import android.content.Context;

// SKELETON: to be filled (issue 4)
public class DownloadArtistaAsincrono {
	public DownloadArtistaAsincrono(Context context, String Url, Boolean b, String s) { }
}
