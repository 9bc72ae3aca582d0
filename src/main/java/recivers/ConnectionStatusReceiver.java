/*
 * On each connectivity change, starts GetNewSongsService under a wake lock with from_who set to
 * internet_receiver. It does this only when UtilitiesMethods reports internet available.
 */
package recivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import services.GetNewSongsService;

import utilities.UtilitiesMethods;

public class ConnectionStatusReceiver extends WakefulBroadcastReceiver {

    final String TAG=getClass().getSimpleName();

    final String FROM_INTERNET_RECEIVER="internet_receiver";

    final String FROM_WHO="from_who";


    @Override
    public void onReceive(Context context, Intent intent) {


        Log.d(TAG,"on receive internet connection status changed");


        // When offline, no service is started and no wake lock is taken, so the device is free to
        // sleep.
        if(UtilitiesMethods.isInternetAvailable(context)){

            Intent service=new Intent(context, GetNewSongsService.class);

            service.putExtra(FROM_WHO,FROM_INTERNET_RECEIVER);

            startWakefulService(context, service);

        }else {

            completeWakefulIntent(intent);
        }
    }
}
