package utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.ixvono.islamicsongs.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/** General methods for the application **/
public class UtilitiesMethods
{
    /**
     * method for checking internet connection
     *
     * @param context context for the application
     * @return {true} if there is connection to the internet{false} otherwise
     */
    public static boolean isInternetAvailable(Context context)
    {
        // get connectivity manager service
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as no
        // connection; a connecting network counts as available.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // return true if network exist
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Method for showing toast message
     *
     * @param context context for the application
     * @param message int - the message id
     */
    public static void showToastMessage(Context context, int message)
    {
        // Must run on a thread with a Looper; background work posts here through a main-thread
        // Handler.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * method for checking read and write access to the sd card
     *
     * @return true if can read and write{false} otherwise
     */
    public static boolean canReadAndWrite()
    {
        // Only MEDIA_MOUNTED passes; MEDIA_MOUNTED_READ_ONLY and every other state return false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * return the file path on the sd card for song
     *
     * @param songName the name of the song
     * @return the path of the song on the sd card
     */
    public static Uri fileSongUri(String songName)
    {
        // Builds a scheme-less path in the public Music directory, with songName inserted as
        // given. Example: "Dua" gives ".../Music/Islamic_Ringtones/Dua.mp3".
        return Uri.parse(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString()
                + "/Islamic_Ringtones/" + songName + ".mp3");
    }

    public static String getDate()
    {
        // Day first with two-digit day and month and a four-digit year, using the default locale
        // and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(new Date());
    }

    public static int[] getAppsImages()
    {
        return new int[]{R.drawable.app_esm_habibtak,
                R.drawable.app_esemak_we_habibtak,
                R.drawable.app_secret_notes,
                R.drawable.app_rasaiel_ramadan,
                R.drawable.app_el3id_ahla,
                R.drawable.app_el3idia,
                R.drawable.app_naganamat_islamia,
                R.drawable.app_beautiful_wallpapers,
                R.drawable.app_creative_wallpapers,
                R.drawable.app_inspiration_wallpapers,
                R.drawable.app_flowers_wallpapers,
                R.drawable.app_travel_wallpapers,
                R.drawable.app_hd_love_wallpapers};
    }
}
