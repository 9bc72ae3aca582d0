/*
 * Handles the repeating alarm by starting GetNewSongsService through WakefulBroadcastReceiver,
 * which holds a wake lock during the start. The intent carries from_who set to alarm_receiver.
 */
package recivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import services.GetNewSongsService;

public class AlarmReceiver extends WakefulBroadcastReceiver {


    final String TAG=getClass().getSimpleName();

    final String FROM_ALARM_RECEIVER="alarm_receiver";

    final String FROM_WHO="from_who";


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "on receive alarm receiver");

        startWakefulService(context, new Intent(context, GetNewSongsService.class).putExtra(FROM_WHO,FROM_ALARM_RECEIVER));
    }
}
