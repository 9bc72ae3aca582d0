/*
 * Downloads a song as an MP3 into an Islamic_Ringtones folder under the public Music directory,
 * using the system DownloadManager. downloadSong checks connectivity and storage first, creates
 * the folder, rejects names that resolve outside it, and skips songs already present. If
 * enqueueing fails, the user is offered the download manager's settings screen.
 */
package utilities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.ixvono.islamicsongs.R;

import java.io.File;
import java.io.IOException;

public final class DownloadSong {

    public static void downloadSong(Context context, Song song) {
        if (!UtilitiesMethods.isInternetAvailable(context)) {
            UtilitiesMethods.showToastMessage(context, R.string.no_internet_connection);
        } else if (!UtilitiesMethods.canReadAndWrite()) {
            UtilitiesMethods.showToastMessage(context, R.string.sdcard_protected);
        } else {
            File songsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString() + "/Islamic_Ringtones");
            if (!songsFolder.exists()) {
                songsFolder.mkdir();
            }
            // A song name with path parts, e.g. "../x", resolves outside the folder and ends the
            // download with no message.
            if (!isInsideFolder(songsFolder, song.songName + ".mp3")) {
                return;
            }

            Uri fileUri = UtilitiesMethods.fileSongUri(song.songName);
            File songFile = new File(fileUri.toString());
            if (songFile.exists()) {
                UtilitiesMethods.showToastMessage(context, R.string.song_already_exist);
            } else {
                startDownloadSong(context, song);
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the folder path
     * plus a separator, so a sibling such as Islamic_RingtonesX does not match; an IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, String fileName) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(folder, fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void startDownloadSong(Context context, Song song) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request targets the songLink URL directly, and its title shows the file name.
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(song.songLink));
        req.setTitle(song.songName + ".mp3").setDescription("\u062c\u0627\u0631\u0649 \u0627\u0644\u062a\u062d\u0645\u064a\u0644");
        // Uses the same subfolder and name as checked above; allowScanningByMediaScanner makes the
        // finished file visible to media apps.
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "Islamic_Ringtones/" + song.songName + ".mp3");
        req.allowScanningByMediaScanner();
        try {
            // Any exception from enqueue, IllegalArgumentException included, leads to the same
            // dialog.
            downloadManager.enqueue(req);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            enableDownloadManagerDialog(context);
        } catch (Exception e) {
            e.printStackTrace();
            enableDownloadManagerDialog(context);
        }
    }

    public static void enableDownloadManagerDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.DialogStyle);
        builder.setMessage(R.string.enable_download_manager);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enableDownloadManager();
            }

            // Opens the app details page of the downloads provider package; if no activity handles
            // that, it falls back to the general application list.
            private void enableDownloadManager() {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.android.providers.downloads"));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    context.startActivity(intent);
                }
            }
        });
        // With a null listener the negative button just closes the dialog.
        builder.setNegativeButton(R.string.not_agree, null);
        builder.show();
    }


}
