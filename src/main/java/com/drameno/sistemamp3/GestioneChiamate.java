/*
 * Turns phone-state broadcasts into call events. onReceive maps the EXTRA_STATE string to a
 * TelephonyManager state. CambiaStato compares that state with UltimoStato and calls one of the
 * five abstract hooks, which a subclass implements. The number of an outgoing call comes in a
 * separate NEW_OUTGOING_CALL broadcast and is kept in Numero until the later off-hook.
 */
package com.drameno.sistemamp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Follows the phone state across broadcasts (phone state changes and new outgoing calls) and
 * turns it into call start, end and missed call events. The state is kept in the instance, so the
 * same registered receiver must see the whole call.
 */
public abstract class GestioneChiamate extends BroadcastReceiver {
	int UltimoStato = TelephonyManager.CALL_STATE_IDLE;
	Date InizioChiamata;
	Boolean Entrante = false;
	String Numero;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			Numero = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else {
			String sStato = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// Any state string other than ringing or off-hook, null included, counts as idle.
			int Stato = TelephonyManager.CALL_STATE_IDLE;
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(sStato)) {
				Stato = TelephonyManager.CALL_STATE_RINGING;
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(sStato)) {
				Stato = TelephonyManager.CALL_STATE_OFFHOOK;
			}
			CambiaStato(Stato, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
		}
	}

	private void CambiaStato(int Stato, String NumeroEntrante) {
		// A repeated broadcast of the same state is dropped, so each hook fires once per change of
		// state.
		if (Stato == UltimoStato) {
			return;
		}
		switch (Stato) {
			case TelephonyManager.CALL_STATE_RINGING:
				Entrante = true;
				InizioChiamata = new Date();
				Numero = NumeroEntrante;
				onIncomingCallStarted(Numero, InizioChiamata);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Off-hook after ringing is an answered incoming call: its start was already given.
				if (UltimoStato != TelephonyManager.CALL_STATE_RINGING) {
					Entrante = false;
					InizioChiamata = new Date();
					onOutgoingCallStarted(Numero, InizioChiamata);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Example: IDLE→RINGING→IDLE is a missed call. IDLE→RINGING→OFFHOOK→IDLE ends an
				// incoming call, and IDLE→OFFHOOK→IDLE ends an outgoing one.
				if (UltimoStato == TelephonyManager.CALL_STATE_RINGING) {
					onMissedCall(Numero, InizioChiamata);
				} else if (Entrante) {
					onIncomingCallEnded(Numero, InizioChiamata, new Date());
				} else {
					onOutgoingCallEnded(Numero, InizioChiamata, new Date());
				}
				break;
		}
		// UltimoStato is updated after the switch because every case above reads the previous
		// state.
		UltimoStato = Stato;
	}

	protected abstract void onIncomingCallStarted(String number, Date start);
	protected abstract void onOutgoingCallStarted(String number, Date start);
	protected abstract void onIncomingCallEnded(String number, Date start, Date end);
	protected abstract void onOutgoingCallEnded(String number, Date start, Date end);
	protected abstract void onMissedCall(String number, Date start);
}
