/*
 * Plays one song at a time through a single MediaPlayer field; callers reach it by binding and
 * calling methods on the instance returned through SongBinder. setData picks the source: a stored
 * file for the song name plays at once, otherwise the link is streamed when online, otherwise a
 * toast is shown. Start and completion are reported through the local broadcast
 * action_song_play_pause with an operation_type extra. A null mediaPlayer means no song is loaded,
 * and the status and control methods check it first.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvono.islamicsongs.R;

import java.io.File;
import java.io.IOException;

import utilities.UtilitiesMethods;

public class AudioPlaybackService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

    MediaPlayer mediaPlayer;

    String songName;

    String songSonger;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("service","on create");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("service","on start command");

        // If the system kills the service, it is not restarted without a new start request.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d("service","on Bind");
        // Clients cast the returned binder to SongBinder and call getAudioService to reach this
        // instance.
        return new SongBinder();
    }


    public class SongBinder extends Binder {

        public AudioPlaybackService getAudioService() {
            return AudioPlaybackService.this;
        }
    }


    public void setData(String songName, String songSonger, String songLink){

        this.songName = songName;
        this.songSonger = songSonger;

        Uri songUri=UtilitiesMethods.fileSongUri(songName);

        // The stored-file check uses the URI's string form as a file path.
        File songFile = new File(songUri.toString());

        if (songFile.exists()) {

            if(mediaPlayer==null){

                playSongAndNotifyActivity(songUri);

            }else {

                // Only a playing player is stopped and cleared here. A paused one is left for
                // playSongAndNotifyActivity, which releases any player before creating the new
                // one.
                if(mediaPlayer.isPlaying()){

                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer=null;
                }

                playSongAndNotifyActivity(songUri);
            }

        }else if (UtilitiesMethods.isInternetAvailable(this)) {

            // A stream still preparing is released too, so its onPrepared never starts it.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();

            try {
                mediaPlayer.setDataSource(AudioPlaybackService.this, Uri.parse(songLink));
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                // prepareAsync returns at once; playback starts in onPrepared, and failures arrive
                // in onError.
                mediaPlayer.prepareAsync();

            } catch (IOException e) {

                e.printStackTrace();

                UtilitiesMethods.showToastMessage(this,R.string.cannot_play_song);

                // Released and cleared so isSongPlaying and playSong treat the service as having
                // no song.
                mediaPlayer.release();
                mediaPlayer = null;
            }

        } else {
            // With neither a stored file nor a connection, the current player, if any, is left
            // untouched.
            UtilitiesMethods.showToastMessage(this,R.string.no_internet_connection);
        }
    }


    private void playSongAndNotifyActivity(Uri songUri){

        // A paused or finished player is released too.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // MediaPlayer.create prepares synchronously, so start can follow straight away. It returns
        // null for a file that cannot be prepared.
        mediaPlayer=MediaPlayer.create(AudioPlaybackService.this,songUri);
        if (mediaPlayer == null) {
            UtilitiesMethods.showToastMessage(this, R.string.cannot_play_song);
            return;
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.start();

        Intent playSongIntent = new Intent("action_song_play_pause");
        playSongIntent.putExtra("operation_type", "song_play");
        // Stored files announce playback here, right after start; streams do it from onPrepared,
        // so listeners get the same song_play message either way.
        LocalBroadcastManager.getInstance(this).sendBroadcast(playSongIntent);
    }


    public String songNameSonger() {
        // Fields still unset print as "null" before setData has been called.
        return songName+" - "+songSonger;
    }

    public boolean isSongPlaying(){

        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isSongPause(){

        // True for any loaded player that is not playing. That includes a stream still preparing
        // or a finished song, not only a paused one.
        return mediaPlayer != null && !mediaPlayer.isPlaying();
    }


    public  boolean playSong(){

        Log.d("service","song play method 1");

        if(mediaPlayer!=null){

            Log.d("service","song play method 2");

            // Resumes a paused player or restarts a completed one. The return value only tells
            // whether a player existed, not whether playback began.
            mediaPlayer.start();

            return true;

        }else {


            Log.d("service","song play method 2");
            return false;
        }
    }


    public void stopSong(){

        Log.d("service","song stop method 1");

        if (mediaPlayer != null) {

            // Unlike pauseSong, this releases the player, so playSong returns false afterwards
            // until setData loads a song again.
            mediaPlayer.stop();

            Log.d("service","song stop method 2");


            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean pauseSong(){

        Log.d("service","song pause method 1");

        if(mediaPlayer!=null){

            mediaPlayer.pause();

            Log.d("service","song play method 2");

            return true;

        }else {

            Log.d("service","song play method 3");
            return false;
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        // Called only for the streaming player set up in setData, once prepareAsync finishes.
        mp.start();

        Intent playSongIntent = new Intent("action_song_play_pause");
        playSongIntent.putExtra("operation_type", "song_play");
        LocalBroadcastManager.getInstance(this).sendBroadcast(playSongIntent);
    }



    @Override
    public void onCompletion(MediaPlayer mp) {

        Intent songCompletedIntent = new Intent("action_song_play_pause");
        songCompletedIntent.putExtra("operation_type", "song_completed");
        // The player is kept after completion, so playSong can start the same song again.
        LocalBroadcastManager.getInstance(this).sendBroadcast(songCompletedIntent);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("service","on destroy");

        if(mediaPlayer!=null){

            if(mediaPlayer.isPlaying()){

                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer=null;

        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        UtilitiesMethods.showToastMessage(this, R.string.cannot_play_song);

        // The reference is cleared so the status methods report no song. Returning false makes
        // MediaPlayer call onCompletion as well.
        mediaPlayer=null;

        return false;
    }


}
