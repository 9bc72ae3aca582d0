/*
 * After boot, schedules a daily repeating alarm that wakes the device and broadcasts to
 * AlarmReceiver, which then starts GetNewSongsService.
 */
package recivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import constants.AppConstants;

public class BootCompletedReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

            System.out.println("on receive boot complete");

            AlarmManager amanager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so
            // scheduling again replaces the same alarm instead of adding a second one.
            PendingIntent receiverPending=PendingIntent.getBroadcast(context,1,
                    new Intent(context,AlarmReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT);

            // From KitKat on, setInexactRepeating lets the system batch deliveries; earlier
            // releases use exact setRepeating.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                amanager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AppConstants.ALARM_TRIGGER_MILLIS, AlarmManager.INTERVAL_DAY,receiverPending);
            } else {

                amanager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AppConstants.ALARM_TRIGGER_MILLIS, AlarmManager.INTERVAL_DAY,receiverPending);
            }


        }
    }
}
