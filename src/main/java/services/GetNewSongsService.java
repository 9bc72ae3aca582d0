/*
 * Background service that syncs the local songs database with the server over Volley; it is
 * started with a wakeful intent by either the alarm receiver or the connectivity receiver. On the
 * first run it downloads every category in one request. After that it asks only for categories
 * whose last-update date is not today, formatting each category's name and stored song count into
 * the update link. Finishing paths call stopWakeCpuReceiver, which releases the wakeful intent
 * through the receiver named by the from_who extra and then stops the service. When offline, it
 * enables the connectivity receiver so a later connection restarts the sync, and it disables that
 * receiver again once the categories are up to date.
 */
package services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvono.islamicsongs.DataActivity;
import com.ixvono.islamicsongs.R;

import constants.AppConstants;

import databases.CategoriesDatabase;
import databases.SongsDatabase;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recivers.AlarmReceiver;
import recivers.ConnectionStatusReceiver;

import utilities.Category;
import utilities.Song;
import utilities.UtilitiesMethods;

public class GetNewSongsService extends Service {
    final String TAG = getClass().getSimpleName();
    /**
     * These are the extra key read from the starting intent and the value that marks a start from
     * ConnectionStatusReceiver; any other value is treated as a start from AlarmReceiver.
     */
    final String FROM_INTERNET_RECEIVER = "internet_receiver";
    final String FROM_WHO = "from_who";

    /**
     * Overwritten on every onStartCommand; the request callbacks use their own captured copy
     * rather than this field.
     */
    String from_who;
    /**
     * Created once in onCreate and stopped in onDestroy, so requests still queued when stopSelf
     * ends the service are not dispatched.
     */
    RequestQueue requestQueue;
    /**
     * Running total of songs saved across all category responses during this service instance; the
     * notification shows this total, e.g. 3 songs in one category and then 2 in another show 3 and
     * then 5.
     */
    int newSongsCount = 0;

    private enum ReceiverStatus {ENABLE, DISABLE}

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
        showLog("on create service");
    }

    // logging is disabled
    private void showLog(String msg) {
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        showLog("on start command");

        // Identifies which receiver started the service, which decides how the wakeful intent is
        // released later.
        from_who = intent.getStringExtra(FROM_WHO);
        if (UtilitiesMethods.isInternetAvailable(this)) {
            showLog("internet available");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The first_time flag stays true until a full download is saved, so a failed first
            // sync repeats the full download on the next start.
            if (preferences.getBoolean("first_time", true)) {
                showLog("user first time open app");
                getAllSongsFromServer(intent, from_who);
            } else {
                showLog("user not open app for first time");
                // Today's date string is the key for the per-category last-update comparison.
                String day_month_year = UtilitiesMethods.getDate();
                CategoriesDatabase categoriesDatabase = new CategoriesDatabase(GetNewSongsService.this);
                List<Category> not_updated_categories_today = categoriesDatabase.getNotUpdatedCategories(day_month_year);
                // With nothing left to update today, the connectivity receiver is disabled only if
                // it was the one that started the service, and then the wake lock is released.
                if (not_updated_categories_today.size() == 0) {
                    showLog("all categories updated");
                    if (from_who.equals(FROM_INTERNET_RECEIVER)) {
                        showLog("internet receiver");
                        enableDisableInternetConnectionReceiver(ReceiverStatus.DISABLE);
                    }
                    stopWakeCpuReceiver(intent, from_who);
                } else {
                    showLog("need to update some categories");
                    getNewSongsFromServer(intent, from_who, not_updated_categories_today);
                }
            }
        } else {
            showLog("internet not available");
            // Started by the connectivity receiver but still offline: the receiver stays enabled
            // for the next change, and only this start is finished.
            if (from_who.equals(FROM_INTERNET_RECEIVER)) {
                showLog("internet receiver");
                // internet is still not available
                ConnectionStatusReceiver.completeWakefulIntent(intent);
                stopSelf();
            } else {
                showLog("enable internet receiver");
                // retry once the connection comes back
                enableDisableInternetConnectionReceiver(ReceiverStatus.ENABLE);
                // The alarm's wakeful intent is released either way; the pending sync now depends
                // on the connectivity receiver.
                AlarmReceiver.completeWakefulIntent(intent);
                stopSelf();
            }
        }

        // After the process is killed, the system starts the service again with this same intent,
        // not with null.
        return START_REDELIVER_INTENT;
    }

    /**
     * Queues one independent request per stale category. Responses can arrive in any order on the
     * main thread, and each one updates the database and runs the completion check on its own.
     */
    private void getNewSongsFromServer(Intent intent, String from_who, List<Category> notUpdatedCategories) {
        showLog("getNewSongsFromServer()");
        for (Category category : notUpdatedCategories) {
            StringRequest request = initializeVolleyRequest(category, intent, from_who);
            requestQueue.add(request);
        }
    }

    /**
     * Builds the update request for one category from its name and stored songsCount; the captured
     * intent and from_who let the callbacks release the right wake lock.
     */
    private StringRequest initializeVolleyRequest(final Category category, final Intent intent, final String from_who) {
        final String CATEGORY_SONGS_LINK = String.format(AppConstants.UPDATE_CATEGORY_SONGS_LINK,
                category.categoryName, category.songsCount);
        return new StringRequest(CATEGORY_SONGS_LINK, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonResponse) {
                parseRequestResponse(jsonResponse);
            }

            private void parseRequestResponse(String jsonResponse) {
                JSONArray categorySongs;
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // The response object must hold an array keyed by the category name; a missing
                    // key or bad JSON ends the whole service run, even if other category requests
                    // are still queued.
                    categorySongs = jsonObject.getJSONArray(category.categoryName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopWakeCpuReceiver(intent, from_who);
                    return;
                }
                showLog(categorySongs.toString());

                // An empty array only stamps the category with today's date, since there is
                // nothing to add.
                if (categorySongs.length() == 0) {
                    showLog("no new songs in category " + category.categoryName);
                    updateCategoryUpdateDate(category, UtilitiesMethods.getDate());
                    checkUpdatedCategoriesCount(intent, from_who);
                } else {
                    showLog(categorySongs.toString());
                    Gson gson = new GsonBuilder().create();
                    // Gson maps each array element to a Song; Arrays.asList returns a fixed-size
                    // list backed by that array.
                    List<Song> newSongs = Arrays.asList(gson.fromJson(categorySongs.toString(), Song[].class));
                    SongsDatabase songsDatabase = new SongsDatabase(GetNewSongsService.this);
                    // addNewSongs receives today's date along with the songs; a false result ends
                    // the run without the completion check.
                    boolean saved = songsDatabase.addNewSongs(category, UtilitiesMethods.getDate(), newSongs);
                    if (saved) {
                        newSongsCount += newSongs.size();
                        // The message uses the running total in have_new_sounds, not only this
                        // category's count.
                        notifyWithNewSongs(String.format(getResources().getString(R.string.have_new_sounds), newSongsCount));
                        checkUpdatedCategoriesCount(intent, from_who);
                    } else {
                        stopWakeCpuReceiver(intent, from_who);
                    }
                }

            }

            private void notifyWithNewSongs(String notificationMessage) {
                Intent i = new Intent(GetNewSongsService.this, DataActivity.class);
                // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                // DataActivity across notifications.
                PendingIntent contentIntent = PendingIntent.getActivity(GetNewSongsService.this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(GetNewSongsService.this);
                builder.setContentIntent(contentIntent);
                builder.setSmallIcon(R.drawable.ic_new_sounds);
                builder.setAutoCancel(true);
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_music));
                builder.setContentTitle(getResources().getString(R.string.new_songs));
                builder.setContentText(notificationMessage);


                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The fixed id 1 makes each new notification replace the previous one instead of
                // stacking.
                manager.notify(1, builder.build());
            }

            // Counts the categories stamped with today's date. Only when that count equals 2 is
            // the connectivity receiver turned off and the service stopped; otherwise the service
            // keeps running for the remaining responses.
            private void checkUpdatedCategoriesCount(Intent intent, String from_who) {
                showLog("checkUpdatedCategoriesCount()");
                CategoriesDatabase categoriesDatabase = new CategoriesDatabase(GetNewSongsService.this);
                int updatedCategories = categoriesDatabase.getUpdatedCategoriesCount(UtilitiesMethods.getDate());
                if (updatedCategories == 2) {
                    showLog("updated categories 2");
                    enableDisableInternetConnectionReceiver(ReceiverStatus.DISABLE);
                    stopWakeCpuReceiver(intent, from_who);
                }
            }

            private void updateCategoryUpdateDate(Category category, String newDate) {
                CategoriesDatabase categoriesDatabase = new CategoriesDatabase(GetNewSongsService.this);
                categoriesDatabase.updateCategoryLastUpdate(category, newDate);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLog("error in volley request ");
                stopWakeCpuReceiver(intent, from_who);
            }
        });
    }


    /**
     * First-run download: a single request for all songs, split per category by the names in
     * AppConstants.categories.
     */
    private void getAllSongsFromServer(final Intent intent, final String from_who) {
        showLog("getAllSongsFromServer()");
        StringRequest getAllSongsRequest = new StringRequest(AppConstants.ALL_SONGS_LINK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonString) {
                        showLog("onResponse");
                        parseRequestBody(jsonString, intent, from_who);
                    }

                    private void parseRequestBody(String jsonString, Intent intent, String from_who) {
                        Gson gson = new GsonBuilder().create();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(jsonString);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            showLog("exception " + e1.getMessage());
                            stopWakeCpuReceiver(intent, from_who);
                            return;
                        }
                        // LinkedHashMap keeps the categories in the order of
                        // AppConstants.categories when they are passed to the database.
                        Map<String, List<Song>> songsList = new LinkedHashMap<>();
                        for (String category : AppConstants.categories) {

                            showLog("for loop in categories");

                            String jsonCategory;
                            try {
                                // Every configured category must be present; one missing key
                                // abandons the whole first-run parse, and nothing is saved.
                                jsonCategory = jsonObject.getJSONArray(category).toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showLog("exception " + e.getMessage());
                                stopWakeCpuReceiver(intent, from_who);
                                return;
                            }
                            List<Song> songs = Arrays.asList(gson.fromJson(jsonCategory, Song[].class));
                            songsList.put(category, songs);
                        }
                        addSongsToDB(songsList);
                    }

                    private void addSongsToDB(Map<String, List<Song>> songsList) {
                        SongsDatabase songsDatabase = new SongsDatabase(GetNewSongsService.this);
                        boolean dataSaved = songsDatabase.addSongsWithCategories(songsList);
                        showLog("after save data");
                        if (dataSaved) {
                            // commit writes the flag synchronously before the service stops, so
                            // the next start takes the incremental path.
                            PreferenceManager.getDefaultSharedPreferences(GetNewSongsService.this)
                                    .edit().putBoolean("first_time", false).commit();
                            stopWakeCpuReceiver(intent, from_who);
                            showLog("songs saved");
                        } else {
                            // On a failed save first_time stays true, so the next start retries
                            // the full download.
                            stopWakeCpuReceiver(intent, from_who);
                            showLog("songs not saved");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopWakeCpuReceiver(intent, from_who);
                showLog("on error response");
            }
        });

        requestQueue.add(getAllSongsRequest);
    }

    /**
     * Releases the wake lock through the completeWakefulIntent of whichever receiver matches the
     * start, then stops the service; it reads the from_who parameter, not the field.
     */
    private void stopWakeCpuReceiver(Intent intent, String from_who) {
        if (from_who.equals(FROM_INTERNET_RECEIVER)) {
            ConnectionStatusReceiver.completeWakefulIntent(intent);
        } else {
            AlarmReceiver.completeWakefulIntent(intent);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue so no further queued requests run after the service is gone.
        requestQueue.stop();
    }

    /**
     * Toggles the ConnectionStatusReceiver component; DONT_KILL_APP keeps the app process running
     * while the state changes.
     */
    private void enableDisableInternetConnectionReceiver(ReceiverStatus status) {
        showLog("enableDisableInternetConnectionReceiver()");
        PackageManager pm = getPackageManager();
        ComponentName compName = new ComponentName(this, ConnectionStatusReceiver.class);
        if (status == ReceiverStatus.ENABLE) {
            showLog("enable internet receiver please");
            pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            showLog("disable internet receiver please");
            pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
