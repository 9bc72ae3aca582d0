/*
 * Runs the first launch: it downloads the whole song catalogue once, stores it, then hands off to
 * DataActivity. onCreate reads a shared-preferences flag, and when the flag is already false the
 * activity forwards at once and finishes. Otherwise getSongsFromInternet queues one Volley string
 * request. Its listener parses each category's JSON array, saves all songs through SongsDatabase,
 * schedules a daily AlarmReceiver broadcast and clears the flag. Each failure (offline, a Volley
 * error, bad JSON or a failed save) shows the problem layout and wires the retry button back to
 * getSongsFromInternet through onClick.
 */
package com.ixvono.islamicsongs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import constants.AppConstants;

import databases.SongsDatabase;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import recivers.AlarmReceiver;

import utilities.Song;
import utilities.UtilitiesMethods;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    final String TAG = getClass().getSimpleName();
    /**
     * Error view with a message and a retry button, shown after a failed load and hidden while a
     * request is running.
     */
    LinearLayout mProblemLayout;
    /**
     * Created on the first online attempt and reused by later retries, then stopped in onDestroy.
     */
    RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag stays true until a download has been saved, so a failed or abandoned first run
        // starts the download again on the next launch.
        boolean firstTimeOpenApp = checkFirstTimeOpen();
        if (!firstTimeOpenApp) {
            Log.d(TAG, "not first time open app");
            startActivity(new Intent(this, DataActivity.class));
            // finish removes this screen, so going back from DataActivity does not return here.
            finish();
        } else {

            setContentView(R.layout.activity_main);
            Log.d(TAG, "first time open app");
            mProblemLayout = (LinearLayout) findViewById(R.id.load_problem_layout);
            getSongsFromInternet();
        }
    }

    private boolean checkFirstTimeOpen() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the key has never been written, which is the case until the first
        // successful save.
        return preferences.getBoolean(AppConstants.OPEN_APP_FIRST_TIME, true);
    }

    private void getSongsFromInternet() {

        // When offline, no request is built and only the error view with its retry button is
        // shown.
        boolean connectionEnabled = UtilitiesMethods.isInternetAvailable(this);
        if (connectionEnabled) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            StringRequest stringRequest = createStringRequest();

            /*  change view visibility   */
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.download_progress);

            // Tints the spinner's indeterminate drawable with the app's progress colour, and
            // SRC_IN keeps the drawable's shape while replacing its colour.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progress_color), PorterDuff.Mode.SRC_IN);

            if (progressBar.getVisibility() != View.VISIBLE)
                progressBar.setVisibility(View.VISIBLE);

            // The offline branch and the listeners use mProblemLayout without a null check, so
            // they rely on onCreate having set it before any call.
            if (mProblemLayout != null)
                mProblemLayout.setVisibility(View.INVISIBLE);

            /* add request to queue */
            mRequestQueue.add(stringRequest);

        } else {
            // The retry button is wired to this activity's onClick, so pressing it repeats the
            // connectivity check and the request.
            if (mProblemLayout.getVisibility() == View.INVISIBLE)
                mProblemLayout.setVisibility(View.VISIBLE);

            Button tryAgain = (Button) findViewById(R.id.b_try_again);
            tryAgain.setOnClickListener(this);
        }
    }

    /**
     * The response must hold a JSON array under each name in AppConstants.categories. Malformed
     * JSON or a missing key throws JSONException, which shows the error view and retry.
     */
    private StringRequest createStringRequest() {

        // Volley delivers both listeners on the main thread, so they can change views directly.
        return new StringRequest(AppConstants.ALL_SONGS_LINK, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new GsonBuilder().create();
                try {
                    // LinkedHashMap keeps the order of AppConstants.categories, so songs are saved
                    // for nagamat first and then for do3aa.
                    Map<String, List<Song>> songsList = new LinkedHashMap<>();
                    JSONObject jsonObject = new JSONObject(s);

                    for (String category : AppConstants.categories) {

                        // getJSONArray throws JSONException if a category key is missing or is not
                        // an array, which abandons the whole load before anything is saved.
                        String jsonArray = jsonObject.getJSONArray(category).toString();
                        // Gson maps each array element to a Song, and Arrays.asList wraps the
                        // array in a fixed-size list.
                        List<Song> categorySongs = Arrays.asList(gson.fromJson(jsonArray, Song[].class));

                        songsList.put(category, categorySongs);
                    }
                    SongsDatabase songsDatabase = new SongsDatabase(MainActivity.this);
                    // Returns false if a category row cannot be inserted, and in that case the
                    // songs inserted in the same call are rolled back.
                    boolean songsSaved = songsDatabase.addSongsWithCategories(songsList);
                    if (songsSaved) {

                        ProgressBar progressBar = (ProgressBar) findViewById(R.id.download_progress);
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        // Reached only after a successful save, so the first-run flag is cleared
                        // only once the songs are stored locally.
                        setAlarmAndSaveOpenApp();
                    } else {
                        ProgressBar progressBar = (ProgressBar) findViewById(R.id.download_progress);
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.INVISIBLE);

                        if (mProblemLayout.getVisibility() == View.INVISIBLE)
                            mProblemLayout.setVisibility(View.VISIBLE);
                        TextView errorTextView = (TextView) findViewById(R.id.tv_error_message);
                        errorTextView.setText(R.string.get_data_error);
                        Button tryAgain = (Button) findViewById(R.id.b_try_again);
                        tryAgain.setOnClickListener(MainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.download_progress);
                    progressBar.setVisibility(View.INVISIBLE);
                    mProblemLayout.setVisibility(View.VISIBLE);
                    TextView errorTextView = (TextView) findViewById(R.id.tv_error_message);
                    errorTextView.setText(R.string.get_data_error);
                    Button tryAgain = (Button) findViewById(R.id.b_try_again);
                    tryAgain.setOnClickListener(MainActivity.this);
                }
            }

            private void setAlarmAndSaveOpenApp() {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Request code 1 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each
                // call, so scheduling again replaces the existing alarm rather than adding a
                // second one.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(MainActivity.this, 1, new Intent(MainActivity.this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

                // Below KitKat an exact repeating alarm is set, and from KitKat on the inexact
                // form lets the system batch this daily wake-up with other alarms.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The
                    // first trigger is ALARM_TRIGGER_MILLIS, and after that the alarm repeats
                    // every 86,400,000 ms.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AppConstants.ALARM_TRIGGER_MILLIS, AppConstants.REPEAT_1_DAY, alarmIntent);
                } else {
                    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, AppConstants.ALARM_TRIGGER_MILLIS, AppConstants.REPEAT_1_DAY, alarmIntent);
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                // commit writes synchronously, so the flag is stored before this screen finishes
                // and the next launch goes straight to DataActivity.
                preferences.edit().putBoolean(AppConstants.OPEN_APP_FIRST_TIME, false).commit();
                startActivity(new Intent(MainActivity.this, DataActivity.class));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.download_progress);
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.INVISIBLE);

                if (mProblemLayout.getVisibility() == View.INVISIBLE)
                    mProblemLayout.setVisibility(View.VISIBLE);

                TextView errorTextView = (TextView) findViewById(R.id.tv_error_message);
                errorTextView.setText(R.string.get_data_error);
                Button tryAgain = (Button) findViewById(R.id.b_try_again);
                tryAgain.setOnClickListener(MainActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Runs the whole flow again, including the connectivity check, with the existing queue.
        getSongsFromInternet();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Stops the queue's dispatcher threads when the activity is destroyed.
            mRequestQueue.stop();
        }
    }

}
