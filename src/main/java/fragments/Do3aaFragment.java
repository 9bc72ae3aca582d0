/*
 * Loads the song list from SongsDatabase once per fragment instance in onCreate, then binds it to
 * the ListView after the view is created. The same list backs both the SongsAdapter and the click
 * handler, so a tapped row position maps straight to its Song.
 */
package fragments;

import adapters.SongsAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvono.islamicsongs.R;

import databases.SongsDatabase;

import java.util.List;

import utilities.DialogActions;
import utilities.Song;

/**
 * Lists the songs of category "do3aa", or of the one in its "category" argument, and opens the song
 * dialog when a row is tapped.
 */
public class Do3aaFragment extends Fragment implements AdapterView.OnItemClickListener {


    ListView listViewSongs;

    List<Song> songs;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the category falls back to "do3aa". With arguments but no "category"
        // key, getString returns null and that null is passed to the query.
        songs=new SongsDatabase(getActivity()).getSongsByCategory(getArguments()==null ? "do3aa" : getArguments().getString("category"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_do3aa, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listViewSongs=(ListView) view.findViewById(R.id.list_songs);
        listViewSongs.setAdapter(new SongsAdapter(getActivity(),songs));
        listViewSongs.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        DialogActions dialogActions=new DialogActions(getActivity());
        // Indexing songs by position works because the adapter was built from this same list.
        dialogActions.showDialog(view,songs.get(position));
    }
}
