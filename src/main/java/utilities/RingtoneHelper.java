package utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.ixvono.islamicsongs.DataActivity;
import com.ixvono.islamicsongs.R;

import java.io.File;

/**
 * Static helpers that point a system default sound, or one row's custom ringtone, at a downloaded
 * song file. Both methods check in the same order: external storage must be mounted, then the file
 * must exist. If either check fails they show a toast and stop.
 */
public class RingtoneHelper
{

    /**
     * method for set ringtone by given type
     *
     * @param context context for application
     * @param song    object for the song
     * @param type    the type of the ringtone {message , alarm , ringtone}
     */
    public static void setRingtone(final Context context, final Song song, final RingtoneType type)
    {
        // check for external memory state
        if (!UtilitiesMethods.canReadAndWrite())
        {
            // if external storage not mounted  show protected message
            UtilitiesMethods.showToastMessage(context, R.string.sdcard_protected);
            return;
        }

        // file uri for the song in the sd card
        Uri fileSongUri = UtilitiesMethods.fileSongUri(song.songName);
        // the path file of the song in the sd card
        final File file = new File(String.valueOf(fileSongUri));
        // the song is not exist
        if (!file.exists())
        {
            // need to download the song
            UtilitiesMethods.showToastMessage(context, R.string.download_song_first);
            // Only an existing file gets past this point. Its path is the Uri's string, and since
            // fileSongUri parses a path with no scheme, that string is the plain file path.
            return;
        }

        // get main thread looper - the ui thread
        final Handler handler = new Handler(context.getMainLooper());
        // start background process for set the ringtone
        new Thread(new Runnable()
        {
            // Runs off the UI thread because it deletes from and inserts into the content
            // resolver. Any MediaStore row with the same DATA path is deleted first, so repeated
            // calls leave one row for the file. getContentUriForPath picks the internal or
            // external table from the path.
            @Override
            public void run()
            {
                // get the media store content uri for the song's path
                Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file
                        .getAbsolutePath());
                // delete old data if exist from the database
                context.getContentResolver().delete(contentUri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

                // set content values for the song
                ContentValues content = new ContentValues();
                // DATA ties the new row to the same path the delete matched. The title is the song
                // name, while the MIME type and artist are the same fixed values for every song.
                content.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                content.put(MediaStore.MediaColumns.TITLE, song.songName);
                content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                content.put(MediaStore.Audio.Media.ARTIST, "Sample Studio");

                // set the type of the ringtone and set the ringtone
                switch (type)
                {
                    // Each case writes all four flags, so the row belongs to exactly one category.
                    // It then inserts the row and makes it the default for the matching
                    // RingtoneManager type. RINGTONE_PERSON matches no case: the old row is
                    // deleted and nothing is inserted, set or shown.
                    case RINGTONE_DEFAULT:
                        // set ringtone
                        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        content.put(MediaStore.Audio.Media.IS_ALARM, false);
                        content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        setRingtoneByType(contentUri, content, RingtoneManager.TYPE_RINGTONE);
                        break;
                    case RINGTONE_MESSAGE:
                        // set notification
                        content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        content.put(MediaStore.Audio.Media.IS_ALARM, false);
                        content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        setRingtoneByType(contentUri, content, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case RINGTONE_ALARM:
                        // set alarm
                        content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        content.put(MediaStore.Audio.Media.IS_ALARM, true);
                        content.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        setRingtoneByType(contentUri, content, RingtoneManager.TYPE_ALARM);
                        break;
                }
            }

            /**
             * set the ringtone according to the type
             * @param contentUri content uri for the song
             * @param content the content values of the song
             * @param type the type of the ringtone {message , alarm , ringtone}
             */
            private void setRingtoneByType(final Uri contentUri, ContentValues content,
                                           final int type)
            {
                // insert the song and content values to database
                Uri newUri = context.getContentResolver().insert(contentUri, content);
                // set the ringtone
                RingtoneManager.setActualDefaultRingtoneUri(context, type,
                        newUri);
                // post back to the ui thread
                handler.post(new Runnable()
                {
                    // A Toast needs a Looper thread, so the success message goes through the
                    // main-looper handler, which was created before the thread started.
                    @Override
                    public void run()
                    {
                        // show message to user
                        UtilitiesMethods.showToastMessage(context,
                                R.string.set_ringtone_successfully);
                    }
                });
            }
        }).start();
    }

    /**
     * set the ringtone for a person
     *
     * @param activity the activity
     * @param intent   the intent for the object (person)
     * @param song     object for the song
     */
    public static void setPersonRingtone(DataActivity activity, Intent intent, Song song)
    {
        // check for external memory state
        if (!UtilitiesMethods.canReadAndWrite())
        {
            // if external storage not mounted  show protected message
            UtilitiesMethods.showToastMessage(activity, R.string.sdcard_protected);
            return;
        }

        // file uri for the song in the sd card
        Uri fileSongUri = UtilitiesMethods.fileSongUri(song.songName);
        // the path file of the song in the sd card
        File file = new File(String.valueOf(fileSongUri));

        // the song is not exist
        if (!file.exists())
        {
            // need to download the song
            UtilitiesMethods.showToastMessage(activity, R.string.download_song_first);
            return;
        }

        // intent not supplay
        if (intent == null)
        {
            // show error message to user
            UtilitiesMethods.showToastMessage(activity, R.string.cannot_set_ringtone);
            // The intent is checked only after storage and the file, so a missing file reports
            // download_song_first even when the intent is null.
            return;
        }
        // get data from intent
        Uri dataUri = intent.getData();
        // The intent's data URI is the row whose custom ringtone is changed; without one there is
        // nothing to update.
        if (dataUri == null)
        {
            // show message for user
            UtilitiesMethods.showToastMessage(activity, R.string.cannot_set_ringtone);
            return;
        }
        Log.d("uri = ", dataUri.toString());
        try
        {
            // set the values of the ringtone
            ContentValues values = new ContentValues(1);
            // Unlike setRingtone, this runs on the calling thread and adds no MediaStore row.
            // CUSTOM_RINGTONE stores the path string from fileSongUri directly. Any exception from
            // the update shows cannot_set_ringtone in place of the success toast.
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, fileSongUri.toString());
            // set the ringtone
            activity.getContentResolver().update(dataUri, values, null, null);
            // show success message to user
            UtilitiesMethods.showToastMessage(activity, R.string.set_ringtone_successfully);

        } catch (Exception ex)
        {
            // show error message
            UtilitiesMethods.showToastMessage(activity, R.string.cannot_set_ringtone);
        }
    }
}
