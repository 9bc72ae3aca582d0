/*
 * Lists favourite songs from a map in a list view, showing each row as "name - singer" in a custom
 * font with its position. The map's values are copied into a list so rows can be read by index.
 * That copy is refreshed only in the constructor and in notifyDataSetChanged, so callers must call
 * it after changing the map.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvono.islamicsongs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utilities.Song;

public class FavouriteSongsAdapter extends BaseAdapter{
    Context context;
    Typeface font;
    private class ViewHolder {
        TextView songNameSonger;
        Button songNumber;
    }
    Map<String, Song>favouriteSongs;
    /**
     * Copy of the map's values in the map's iteration order; row positions index into it.
     */
    List<Song>songs = new ArrayList<>();

    public FavouriteSongsAdapter(Context context, Map<String, Song> favouriteSongs) {
        this.context=context;
        this.favouriteSongs=favouriteSongs;
        font = Typeface.createFromAsset(context.getAssets(),"font1.ttf");
        songs.addAll(favouriteSongs.values());

    }

    @Override
    public int getCount() {
        // Counts the map rather than the copy, so it matches the list only after a refresh.
        return favouriteSongs.size();
    }

    @Override
    public Song getItem(int i) {
        return songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // Rows are reused: their child views are looked up once and kept in the tag.
        if(view==null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.favourite_list_design,viewGroup,false);
            viewHolder = new ViewHolder();
            viewHolder.songNumber = (Button) view.findViewById(R.id.b_song_number);
            viewHolder.songNameSonger = (TextView) view.findViewById(R.id.tv_song_name_songer);
            view.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) view.getTag();

        //get the new favourite item
        Song favouriteSong=songs.get(i);

        //insert data to views
        viewHolder.songNameSonger.setTypeface(font);
        viewHolder.songNameSonger.setText(favouriteSong.songName+" - "+favouriteSong.songSonger);
        // Shows positions starting at one, so position 0 reads "1".
        viewHolder.songNumber.setText(""+(i+1));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The copy is rebuilt before the parent call so the redrawn rows read current values.
        songs.clear();
        songs.addAll(favouriteSongs.values());
        super.notifyDataSetChanged();
    }
}
