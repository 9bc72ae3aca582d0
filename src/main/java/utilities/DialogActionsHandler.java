/*
 * Builds a plain AlertDialog of song actions titled with the song name. Only the first two items,
 * listen and download, have handlers; tapping any other item does nothing and leaves the dialog
 * open.
 */
package utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixvono.islamicsongs.R;

public final class DialogActionsHandler {
    public static AlertDialog dialogActions(final Context context, final Song song) {
        String[] actions = context.getResources().getStringArray(R.array.song_actions);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogStyle);
        builder.setTitle(song.songName);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        listenToSong(context, song);
                        dialog.dismiss();
                        break;
                    case 1:
                        DownloadSong.downloadSong(context, song);
                        dialog.dismiss();
                        break;
                }
            }
        });

        return builder.create();
    }
    private static void listenToSong(Context context, Song song) {
        try {
            // Playback is delegated to the context, which must implement OnPlaySongClick;
            // otherwise the cast fails, the stack trace is printed, and the tap is ignored.
            OnPlaySongClick onPlaySongClick = (OnPlaySongClick) context;
            onPlaySongClick.servicePlaySong(song.songName, song.songSonger, song.songLink);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
}
