/*
 * Builds a QuickAction popup with six song actions (listen, download, three ringtone kinds and a
 * per-contact ringtone) and routes a tap to the hosting DataActivity or a helper class. showDialog
 * stores the song before showing the popup, so onItemClick acts on the song shown last. The
 * context passed in must be a DataActivity.
 */
package utilities;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ixvono.islamicsongs.DataActivity;
import com.ixvono.islamicsongs.R;

public class DialogActions implements QuickAction.OnActionItemClickListener{
    private Song song;
    private DataActivity context;
    /**
     * These are the positions of the items in the order they are added below; onItemClick switches
     * on position, not on the ids 1 to 6 given to each ActionItem.
     */
    private interface Actions {
        int PLAY_SONG = 0;
        int DOWNLOAD_SONG = 1;
        int SET_DEFAULT_RINGTONE = 2;
        int SET_PERSON_RINGTONE = 3;
        int SET_ALARM_RINGTONE = 4;
        int SET_NOTIFICATION_RINGTONE = 5;
    }
    private QuickAction quickAction;
    /**
     * The cast throws ClassCastException for any context that is not a DataActivity.
     */
    public DialogActions(Context context) {
        Log.d("log1","3");
        this.context = (DataActivity) context;
        if (quickAction == null) {
            quickAction = new QuickAction(context);
            initializeDialogActions(this.context);
            Log.d("log1","4");
        }
    }

    private void initializeDialogActions(Context context) {
        Log.d("log1","5");
        // The string array must hold at least six entries, read in the same order as the Actions
        // positions.
        String[] actionsNames = context.getResources().getStringArray(R.array.song_actions);
        ActionItem listenSong = new ActionItem(1, actionsNames[0], context.getResources().getDrawable(R.drawable.ic_listen));
        ActionItem downloadSong = new ActionItem(2, actionsNames[1], context.getResources().getDrawable(R.drawable.ic_download));
        ActionItem defaultRingtone = new ActionItem(3, actionsNames[2], context.getResources().getDrawable(R.drawable.ic_default_ringtone));
        ActionItem personRingtone = new ActionItem(4, actionsNames[3], context.getResources().getDrawable(R.drawable.ic_person_ringtone));
        ActionItem alarmRingtone = new ActionItem(5, actionsNames[4], context.getResources().getDrawable(R.drawable.ic_alarm));
        ActionItem smsRingtone = new ActionItem(6, actionsNames[5], context.getResources().getDrawable(R.drawable.ic_sms));

        quickAction.addActionItem(listenSong);
        quickAction.addActionItem(downloadSong);
        quickAction.addActionItem(defaultRingtone);
        quickAction.addActionItem(personRingtone);
        quickAction.addActionItem(alarmRingtone);
        quickAction.addActionItem(smsRingtone);

        quickAction.setOnActionItemClickListener(this);
    }

    public void showDialog(View listItem,Song song) {
        Log.d("log1","6");
        // Stored before showing, so the click handler uses it; a later call replaces it.
        this.song = song;
        quickAction.show(listItem);
    }


    @Override
    public void onItemClick(QuickAction source, int position, int actionId) {
        Log.d("log1","7");
        switch (position) {
            case Actions.PLAY_SONG:
                UtilitiesMethods.showToastMessage(context,R.string.prepare_song);

                context.servicePlaySong(song.songName,song.songSonger,song.songLink);

                break;
            case Actions.DOWNLOAD_SONG:
                DownloadSong.downloadSong(context, song);
                break;
            case Actions.SET_DEFAULT_RINGTONE:
                RingtoneHelper.setRingtone(context, song, RingtoneType.RINGTONE_DEFAULT);
                break;
            case Actions.SET_PERSON_RINGTONE:
                context.pickContact(song);
                break;
            case Actions.SET_ALARM_RINGTONE:
                RingtoneHelper.setRingtone(context, song, RingtoneType.RINGTONE_ALARM);
                break;
            case Actions.SET_NOTIFICATION_RINGTONE:
                RingtoneHelper.setRingtone(context, song, RingtoneType.RINGTONE_MESSAGE);
                break;
        }
    }
}
