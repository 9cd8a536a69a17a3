package com.drameno.sistemamp3;

// SKELETON: to be filled (issue 3)
public class Log {
	public void ScriveLog(String Testo) { }
}
