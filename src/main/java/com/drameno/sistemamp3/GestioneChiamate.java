package com.drameno.sistemamp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

// SKELETON: to be filled (issue 4)
public abstract class GestioneChiamate extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { }

	protected abstract void onIncomingCallStarted(String number, Date start);
	protected abstract void onOutgoingCallStarted(String number, Date start);
	protected abstract void onIncomingCallEnded(String number, Date start, Date end);
	protected abstract void onOutgoingCallEnded(String number, Date start, Date end);
	protected abstract void onMissedCall(String number, Date start);
}
