/*
 * Holds one song's metadata as mutable fields, read and written through plain getters and setters
 * with no checks and no constructor, so each field starts null until it is set.
 */
package com.drameno.sistemamp3;

public class DatiMP3 {
	/**
	 * The fields are package-private, so classes in this package can read and write them directly
	 * without going through the accessors.
	 */
	String Album;
	String Anno;
	String Autore;
	String Compositore;
	String Data;
	/**
	 * Durata holds the duration as text and DurataInSeconds holds it as a Number. The two setters
	 * are independent, so setting one never updates the other.
	 */
	String Durata;
	Number DurataInSeconds;
	String NumeroDisco;
	String NumeroTraccia;
	String Titolo;
	
	public String getAnno() {
		return Anno;
	}
	public void setAnno(String anno) {
		this.Anno = anno;
	}
	public String getNumeroDisco() {
		return NumeroDisco;
	}
	public void setNumeroDisco(String numeroDisco) {
		this.NumeroDisco = numeroDisco;
	}
	public String getAlbum() {
		return Album;
	}
	public void setAlbum(String album) {
		this.Album = album;
	}
	public String getAutore() {
		return Autore;
	}
	public void setAutore(String autore) {
		this.Autore = autore;
	}
	public String getNumeroTraccia() {
		return NumeroTraccia;
	}
	public void setNumeroTraccia(String numeroTraccia) {
		this.NumeroTraccia = numeroTraccia;
	}
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		this.Data = data;
	}
	public String getDurata() {
		return Durata;
	}
	public void setDurata(String durata) {
		this.Durata = durata;
	}
	public String getTitolo() {
		return Titolo;
	}
	public void setTitolo(String titolo) {
		this.Titolo = titolo;
	}
	public String getCompositore() {
		return Compositore;
	}
	public void setCompositore(String compositore) {
		this.Compositore = compositore;
	}
	public Number getDurataInSeconds() {
		return DurataInSeconds;
	}
	public void setDurataInSeconds(Number durationSeconds) {
		this.DurataInSeconds = durationSeconds;
	}
}
