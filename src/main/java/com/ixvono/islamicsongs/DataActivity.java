package com.ixvono.islamicsongs;

import adapters.FragmentsAdapter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import services.AudioPlaybackService;

import utilities.OnPlaySongClick;
import utilities.PickContact;
import utilities.RingtoneHelper;
import utilities.Song;
import utilities.UtilitiesMethods;

/**
 * DataActivity shows the song tabs, the song playing layout and the advertisements.
 *
 */
public class DataActivity extends AppCompatActivity implements View.OnClickListener,OnPlaySongClick,PickContact {
    final String TAG=getClass().getSimpleName();
    AudioPlaybackService playbackService;

    /**
     * The cast in onServiceConnected relies on the service returning
     * AudioPlaybackService.SongBinder from binding. On connect, the bottom bar is synced with
     * whatever the service was already doing, because broadcasts sent while the activity was
     * paused were not received.
     */
    private ServiceConnection bindConnection= new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG,"1");
            playbackService=((AudioPlaybackService.SongBinder) iBinder).getAudioService();
            isBound=true;
            Log.d(TAG,"2");

            //show the layout if there is a song is playing or song is paused.
            if(playbackService.isSongPlaying()){
                String songNameSonger=playbackService.songNameSonger();
                Log.d(TAG,"3");

                //check the visibility of the layout.
                if(songPlayingLayout.getVisibility()==View.GONE){
                    Log.d(TAG,"4");

                    //create animation
                    Animation animation=AnimationUtils.loadAnimation(DataActivity.this,R.anim.slide_in);
                    songPlayingLayout.startAnimation(animation);

                    //show the layout
                    songPlayingLayout.setVisibility(View.VISIBLE);
                }
                Log.d(TAG,"5");

                //show the pause button to be able to pause the song.
                playPause.setBackgroundResource(R.drawable.ic_pause1);

                TextView songName = (TextView) songPlayingLayout.findViewById(R.id.tv_song_name_songer);

                //put the song name into the songNameTextView
                songName.setText(songNameSonger);
                Log.d(TAG,"6");

            }else if(playbackService.isSongPause()){
                Log.d(TAG,"7");

                //show the play button to the user resuming the song when clicked.
                playPause.setBackgroundResource(R.drawable.ic_play1);
                Log.d(TAG,"8");

                TextView songName = (TextView) songPlayingLayout.findViewById(R.id.tv_song_name_songer);

                //put the song name into the songNameTextView
                songName.setText(playbackService.songNameSonger());
                Log.d(TAG,"9");

                songPlayingLayout.setVisibility(View.VISIBLE);
            }else {
                // The song was stopped or failed while the activity was paused.
                songPlayingLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            //hide the layout when the service is disconnected.
            songPlayingLayout.setVisibility(View.GONE);
            playbackService=null;
            isBound=false;
            Log.d(TAG,"10");

        }
    };
    final String KEY_NUMBER_OPEN_APP = "open_app_number";
    boolean isBound;
    LinearLayout songPlayingLayout;
    ImageView playPause,stopSong;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        findViews_SetListener();

        //start the service that plays the songs.
        startService(new Intent(DataActivity.this, AudioPlaybackService.class));

        //show banner advertisement
        showBannerAdvertisement();

        // check if it the time to show the interstital advertisement
        handleShowInterstatial();
    }

    /**
     * Must run after setContentView, because every view comes from that layout. It must also run
     * before the service connection callback, which uses songPlayingLayout and playPause.
     */
    private void findViews_SetListener() {
        ViewPager viewPager=(ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout=(TabLayout) findViewById(R.id.tabs);

        //instantiate the variables.
        songPlayingLayout=(LinearLayout) findViewById(R.id.layout_song_playing);
        playPause=(ImageView) songPlayingLayout.findViewById(R.id.b_play_pause_song);
        stopSong=(ImageView) songPlayingLayout.findViewById(R.id.b_stop_song);

        //add click for the play/pause and stop song.
        playPause.setOnClickListener(this);
        stopSong.setOnClickListener(this);

        //instantiate the FragmentPagerAdapter class.
        FragmentsAdapter fragmentsAdapter=new FragmentsAdapter(getSupportFragmentManager(), this);

        //add the adapter to the viewPager
        viewPager.setAdapter(fragmentsAdapter);

        //attach the viewPager with the tabLayout.
        tabLayout.setupWithViewPager(viewPager);

        //make the view pager start at the fourth page.
        viewPager.setCurrentItem(3);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("data activity","on resume");
        //bind to the audio playback service that plays the song
        //to be able to interact with the service.
        bindService(new Intent(DataActivity.this,AudioPlaybackService.class),bindConnection,Context.BIND_AUTO_CREATE);


        //Register broadcast to receive that there is a song is playing
        LocalBroadcastManager.getInstance(DataActivity.this).registerReceiver(songPlayingReceiver, new IntentFilter("action_song_play_pause"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("data activity","on Pause");

        //unbind the connection with the service.
        unbindService(bindConnection);

        //unregister the broadcast that receive the Song Playing.
        LocalBroadcastManager.getInstance(DataActivity.this).unregisterReceiver(songPlayingReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"on stop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"on Destroy");

        //stop the service when the activity is closed, not when it is recreated for a rotation.
        if (!isChangingConfigurations()) {
            stopService(new Intent(DataActivity.this, AudioPlaybackService.class));
        }
    }

    /**
     * the broadcast receiver to receive the action_song_play_pause action and show
     * the layout depend on the state.
     *
     */
    private BroadcastReceiver songPlayingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //get the result of the current operation depend on the operation type
            String operationType=intent.getStringExtra("operation_type");

            // The operation type picks the bar state. "song_play" shows the bar with a pause icon.
            // "song_pause" and "song_completed" show it with a play icon. Any other value hides
            // it.
            switch (operationType){
                case "song_play":
                    if(songPlayingLayout.getVisibility()==View.GONE){

                        //create the animation for sliding in the layout from the bottom.
                        Animation animation=AnimationUtils.loadAnimation(DataActivity.this,R.anim.slide_in);
                        //start the animation
                        songPlayingLayout.startAnimation(animation);
                        //show the layout when the song is playing
                        songPlayingLayout.setVisibility(View.VISIBLE);
                    }
                    TextView songName = (TextView) songPlayingLayout.findViewById(R.id.tv_song_name_songer);
                    //put the song name into the songNameTextView
                    songName.setText(playbackService.songNameSonger());

                    //show the pause button to be able to pause the song.
                    playPause.setBackgroundResource(R.drawable.ic_pause1);
                    break;

                case "song_pause":
                case "song_completed":
                    if(songPlayingLayout.getVisibility()==View.GONE){
                        //create the animation for sliding in the layout from the bottom.
                        Animation animation=AnimationUtils.loadAnimation(DataActivity.this,R.anim.slide_in);
                        //start the animation
                        songPlayingLayout.startAnimation(animation);
                        //show the layout when the song is playing
                        songPlayingLayout.setVisibility(View.VISIBLE);
                    }
                    TextView songName1 = (TextView) songPlayingLayout.findViewById(R.id.tv_song_name_songer);
                    //put the song name into the songNameTextView
                    songName1.setText(playbackService.songNameSonger());

                    //show the play button to the user resuming the song when clicked.
                    playPause.setBackgroundResource(R.drawable.ic_play1);
                    break;
                default:
                    // Only a visible bar is hidden, so repeated stop events do not replay the
                    // slide-out.
                    if(songPlayingLayout.getVisibility()==View.VISIBLE){
                        //create the animation for sliding out the layout.
                        Animation animation1=AnimationUtils.loadAnimation(DataActivity.this,R.anim.slide_out);

                        //hide the layout when nothing is playing.
                        songPlayingLayout.setVisibility(View.GONE);
                        //start the animation
                        songPlayingLayout.startAnimation(animation1);
                    }
            }

        }
    };

    /**
     * when the user clicked on the play_pause button or stop button of song playing layout this method will be called.
     * and will handle the music playing.
     *
     * @param v that has been clicked on
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.b_play_pause_song:
                Log.d("on click","1");

                // Clicks are ignored while the activity is not bound to the service.
                if(isBound){
                    Log.d("on click","2");

                    //check if the playback song is still playing.
                    if(playbackService.isSongPlaying()) {
                        Log.d("on click","3");

                        //pause the current playing song if it is paused the method will return true and false otherwise.
                        boolean isPaused = playbackService.pauseSong();

                        // The icon flips only when the service confirms the pause, so it never
                        // shows a state the player did not reach.
                        if (isPaused){
                            Log.d("on click","4");

                            //show the play button to the user resuming the song when clicked.
                            v.setBackgroundResource(R.drawable.ic_play1);
                        }
                    }else if (playbackService.isSongPause()){
                        Log.d("on click","5");

                        //play the current song if it is paused the method will return true and false otherwise.
                        boolean isPlaying=playbackService.playSong();

                        if(isPlaying){
                            Log.d("on click","6");

                            //show the pause button to the user pausing the song when clicked.
                            v.setBackgroundResource(R.drawable.ic_pause1);
                        }
                    }
                }
                break;
            case R.id.b_stop_song:
                Log.d("on click","7");

                // When not bound, the stop click neither stops playback nor hides the bar.
                if(isBound){

                    //stop the playback from playing the song.
                    playbackService.stopSong();
                    Log.d("on click","8");

                    //create the animation for sliding out the layout.
                    Animation animation=AnimationUtils.loadAnimation(DataActivity.this,R.anim.slide_out);
                    //start the animation
                    songPlayingLayout.startAnimation(animation);

                    //hide the layout when nothing is playing.
                    songPlayingLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * this method is responsible for sending the name, songer, and its link to the playback service to play it.
     *
     * @param songName that the user clicked on
     * @param songSonger that the user clicked on
     * @param songLink  that the user clicked on
     */
    @Override
    public void servicePlaySong(String songName, String songSonger, String songLink) {

        //check if it is bounded to the playback service
        if(isBound){

            //send the song details to the playback service
            playbackService.setData(songName, songSonger, songLink);
        }
    }
    /**
     * Request code for the contact picker. personRingtone holds the song between pickContact and
     * onActivityResult, because the result intent carries only the chosen contact.
     */
    private final static int PICK_CONTACT = 1;
    Song personRingtone = null;
    @Override
    public void pickContact(Song song) {
        personRingtone = song;
        //start the contact view to pick a contact to set the ringtone to him/her.
        Intent contactPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Limits the picker to phone-number entries.
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //check the result of the pick contact is valid or not to set the ringtone.
        if (resultCode == RESULT_OK) {
            RingtoneHelper.setPersonRingtone(this,data,personRingtone);
        }else{
            UtilitiesMethods.showToastMessage(this,R.string.cannot_set_ringtone);
        }
    }

    /**
     * show banner advertisement
     */
    private void showBannerAdvertisement() {
        // Ad errors are printed and swallowed, so a failed banner never stops onCreate.
        try{

            //instantiate the AdView class
            AdView adView = (AdView) findViewById(R.id.adView);

            //build the AdRequest to show up a new banner advertisement to the user.
            AdRequest adRequest = new AdRequest.Builder().build();

            //load the banner to the adView
            adView.loadAd(adRequest);

        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Check if it the time to show the interstatial advertisement
     */
    private void handleShowInterstatial() {
        //get the preference to get the number of the application open.
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //get the open app number
        int openAppNumber = appPreferences.getInt(KEY_NUMBER_OPEN_APP,1);

        //check if the open app number is less than 3 that a full screen advertisement will be shown after the third open
        if (openAppNumber < 3){
            //if it is less than three increment the number and the interstatial will not be shown.
            SharedPreferences.Editor editor = appPreferences.edit();
            // The counter starts at 1 when unset. The first launch stores 2, the second stores 3,
            // and the third reads 3 and loads the interstitial. The count drops back to 1 only
            // after an ad is shown, so every later launch tries again until one is.
            openAppNumber = openAppNumber +1;
            editor.putInt(KEY_NUMBER_OPEN_APP,openAppNumber).apply();

        }else {
            //if it reached 3 load the full screen advertisement
            loadFullAdvertiseBanner();
        }
    }

    /**
     * Load the interstitial advertisement and show it once it is loaded.
     */
    private void loadFullAdvertiseBanner() {
        // Errors while setting up the interstitial are swallowed. The open count then stays at 3,
        // so the next launch tries again.
        try{
            //instantiate the InterstitialAd
            final InterstitialAd interstitialAd = new InterstitialAd(DataActivity.this);

            // Defined the advertisement by the advertisement ID
            String INTERSTATIAL_ID="YOUR_INTERSTITIAL_AD_UNIT_ID";
            interstitialAd.setAdUnitId(INTERSTATIAL_ID);

            //Build the adRequest
            AdRequest adRequest = new AdRequest.Builder().build();

            //load the Interstitial ad to the InterstitialAd
            interstitialAd.loadAd(adRequest);

            //show the advertisement when it is loaded and reset the open app number
            interstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Guard before show(). The counter is reset only when the ad is actually
                    // shown.
                    if (interstitialAd.isLoaded()) {
                        //Show the Interstitial ad
                        interstitialAd.show();
                        // After the reset, the next two launches store 2 and 3, and the third
                        // launch after this one loads the next interstitial.
                        PreferenceManager.getDefaultSharedPreferences(DataActivity.this).edit().putInt(KEY_NUMBER_OPEN_APP, 1).apply();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }
            });

        }catch (Exception e){e.printStackTrace();}


    }


}
