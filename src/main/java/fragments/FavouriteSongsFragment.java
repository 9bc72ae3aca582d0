/*
 * Shows the favourite songs, held in a LinkedHashMap keyed by song name, and keeps them in step
 * with favourite toggles made elsewhere. The map is read from SongsDatabase each time the view is
 * created. While the fragment is started, a local broadcast receiver adds or removes entries built
 * from each broadcast's extras. After each change, and on resume, showOrHideNoFavourites switches
 * the empty message and tells the adapter to redraw; the adapter is given that same map instance.
 */
package fragments;

import adapters.FavouriteSongsAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvono.islamicsongs.R;

import databases.SongsDatabase;

import java.util.LinkedHashMap;

import utilities.DialogActions;
import utilities.Song;

public class FavouriteSongsFragment extends Fragment implements AdapterView.OnItemClickListener  {


    TextView noFavouriteSongs;

    ListView listViewFavourite;

    LinkedHashMap<String,Song> favouriteSongs;


    /**
     * Any operation_type other than "add" is treated as a removal. Entries are keyed by songName,
     * so adding a name already present replaces that entry instead of duplicating it, and removal
     * needs only the name.
     */
    private BroadcastReceiver favouritesReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("log","on receive");
            String operationType=intent.getStringExtra("operation_type");
            Bundle songData=intent.getExtras();

            Song song=convertBundleToSong(songData);

            if(operationType.equals("add")){

                favouriteSongs.put(song.songName,song);

                showOrHideNoFavourites();

            }else {

                favouriteSongs.remove(song.songName);

                showOrHideNoFavourites();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_favourite_songs, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noFavouriteSongs = (TextView) view.findViewById(R.id.tv_no_favourite_songs);

        listViewFavourite = (ListView) view.findViewById(R.id.list_favourites);

        // Loaded with each new view: the pager destroys this page's view away from it, and songs
        // toggled while the receiver was unregistered must show when the page comes back.
        favouriteSongs = new SongsDatabase(getActivity()).getFavouriteSongs();

        // A null result from the database is replaced with an empty map, so the adapter, the
        // receiver and showOrHideNoFavourites have a map to work on from here on.
        if (favouriteSongs == null) {

            favouriteSongs = new LinkedHashMap<>();
            noFavouriteSongs.setText(R.string.no_songs_in_favourite);
            noFavouriteSongs.setVisibility(View.VISIBLE);
        }

        listViewFavourite.setAdapter(new FavouriteSongsAdapter(getActivity(), favouriteSongs));
        listViewFavourite.setOnItemClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so broadcasts arrive only while the
        // fragment is started. onViewCreated runs before onStart, so the map and list view exist
        // before the first broadcast is handled.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favouritesReceiver,new IntentFilter("action_favourite_state_changed"));

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("favourite fragment","on Resume");

        // Runs on every resume, refreshing the empty message and the list for the map loaded in
        // onViewCreated.
        showOrHideNoFavourites();
    }


    @Override
    public void onPause() {
        super.onPause();

        Log.d("favourite fragment","on pause");
    }


    @Override
    public void onStop() {
        super.onStop();

        Log.d("favourite fragment","on Stop");

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favouritesReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("favourite fragment","on Destroy");

    }

    /**
     * Shows the empty message when the map has no entries and hides it otherwise; INVISIBLE keeps
     * its layout space. It then asks the adapter to redraw.
     */
    private void showOrHideNoFavourites() {

        FavouriteSongsAdapter favouriteSongsAdapter = (FavouriteSongsAdapter) listViewFavourite.getAdapter();

        if (favouriteSongs.size() == 0) {

            noFavouriteSongs.setText(R.string.no_songs_in_favourite);
            noFavouriteSongs.setVisibility(View.VISIBLE);

        } else {

            noFavouriteSongs.setVisibility(View.INVISIBLE);
        }

        favouriteSongsAdapter.notifyDataSetChanged();
    }

    private Song convertBundleToSong(Bundle data){

        // Rebuilds a Song from the broadcast extras, so these key names must match the ones the
        // sender puts. Missing int keys read as 0.
        return new Song(data.getString("song_name"),data.getString("song_songer"),data.getString("song_link"),data.getInt("song_number"),data.getString("song_category"),data.getInt("is_in_favourite"),data.getInt("is_downloaded"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The song is read from the adapter rather than the map, because a LinkedHashMap has no
        // index by position.
        final Song song=(Song)listViewFavourite.getAdapter().getItem(position);

        DialogActions dialogActions=new DialogActions(getActivity());
        dialogActions.showDialog(view,song);

    }
}
