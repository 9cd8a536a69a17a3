package com.drameno.sistemamp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be filled (issue 4)
public class GestoreCuffie extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { }
}
