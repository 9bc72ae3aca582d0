package adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvono.islamicsongs.R;

import databases.SongsDatabase;

import java.util.List;

import utilities.Song;
import utilities.UtilitiesMethods;

/**
 * Lists all songs and toggles each one's favourite state from the row's heart button. This adapter
 * is the single click listener for every such button.
 */
public class SongsAdapter extends BaseAdapter implements View.OnClickListener{
    Context context;
    Typeface font;
    private class ViewHolder {
        public TextView songName;
        public Button songNumber;
        public Button addFavourite;
    }
    List<Song>listSongs;
    public SongsAdapter(Context context, List<Song> listSongs) {
        this.listSongs = listSongs;
        this.context=context;
        font = Typeface.createFromAsset(context.getAssets(),"font1.ttf");
    }

    @Override
    public int getCount() {
        return listSongs.size();
    }

    @Override
    public Song getItem(int i) {
        return listSongs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view==null)
        {
            LayoutInflater inflater= LayoutInflater.from(context);
            view=inflater.inflate(R.layout.list_songs_design,viewGroup,false);

            //instantiate the viewholder variables
            viewHolder=new ViewHolder();
            viewHolder.songName=(TextView)view.findViewById(R.id.tv_song_name_songer);
            viewHolder.songNumber=(Button)view.findViewById(R.id.b_song_number);
            viewHolder.addFavourite=(Button)view.findViewById(R.id.b_add_favourite);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder=(ViewHolder) view.getTag();
        }
        //put the new data to the views
        viewHolder.songNumber.setText(""+(i+1));

        Song song=listSongs.get(i);

        viewHolder.songName.setText(song.songName+" - "+song.songSonger);
        viewHolder.songName.setTypeface(font);
        // The position is stored on the button because rows are recycled. onClick reads it back,
        // so it must be set again on every bind.
        viewHolder.addFavourite.setTag(i);

        //set the background of the add favourite on the selected song depend on the state of the song is in favourite.
        if(song.isInFavourite >0) viewHolder.addFavourite.setBackgroundResource(R.drawable.ic_favourite);
        else viewHolder.addFavourite.setBackgroundResource(R.drawable.ic_not_favourite);

        //add click event on add to favourite button
        viewHolder.addFavourite.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is always the Integer position set in getView. Any isInFavourite value above 0
        // counts as a favourite.
        int itemPosition=(Integer) v.getTag();
        if(listSongs.get(itemPosition).isInFavourite >0)
        {
            deleteFromFavourite(listSongs.get(itemPosition));
        }
        else
        {
            addToFavourite(listSongs.get(itemPosition));
        }
    }

    private void deleteFromFavourite(Song song) {
        SongsDatabase database=new SongsDatabase(context);
        // The local flag, the icon and the broadcast change only after the database reports
        // success. On failure the song keeps its state and only a toast is shown.
        boolean isRemoved = database.removeFromFavourite(song.songName,song.songCategory);
        if(isRemoved)
        {
            song.isInFavourite =0;
            // Redraws the rows so the button picks up the new favourite icon.
            notifyDataSetChanged();
            UtilitiesMethods.showToastMessage(context, R.string.removed_from_favourite);
            sendBroadcast(song,"delete");
        }
        else
        {
            UtilitiesMethods.showToastMessage(context, R.string.cannot_remove_from_favourite);
        }
    }

    /**
     * This method is responsible for adding the song to favourite
     *
     * @param song contains the information of the song that will be added to favourite.
     */
    private void addToFavourite(Song song)
    {
        //instantiate the SongsDatabase class
        SongsDatabase database=new SongsDatabase(context);
        boolean isAdded=database.addSongToFavourite(song.songName,song.songCategory);
        if(isAdded)
        {
            song.isInFavourite =1;
            notifyDataSetChanged();
            UtilitiesMethods.showToastMessage(context, R.string.added_to_favourite);
            sendBroadcast(song,"add");
        }
        else
        {
            UtilitiesMethods.showToastMessage(context, R.string.not_added_to_favourite);
        }
    }

    /**
     * send broadcast depend on the operationType which should be "add" or "delete" that tells
     * whether the song was added to or deleted from the favourite.
     *
     *
     * @param song contains the information of the song that added/deleted to favourite.
     * @param operationType could be "add" or "delete"
     */
    private void sendBroadcast(Song song,String operationType) {
        // Sent only to receivers inside this app that are registered for this action. They read
        // "operation_type" as "add" or "delete".
        Intent favouriteIntent = new Intent("action_favourite_state_changed");
        favouriteIntent.putExtra("operation_type",operationType);
        // The song fields go into the same extras as operation_type, under the keys used in
        // convertSongToBundle, so receivers must read them with those keys.
        favouriteIntent.putExtras(convertSongToBundle(song));

        LocalBroadcastManager.getInstance(context).sendBroadcast(favouriteIntent);
    }

    /**
     * This method convert the Song class to Bundle.
     *
     * @param song contains the information of the song
     * @return song within bundle
     */
    private Bundle convertSongToBundle(Song song) {

        // isInFavourite already holds the new state here, because the flag is set before
        // sendBroadcast is called.
        Bundle songBundle = new Bundle();
        songBundle.putString("song_name",song.songName);
        songBundle.putString("song_songer",song.songSonger);
        songBundle.putString("song_link",song.songLink);
        songBundle.putInt("song_number",song.songNumber);
        songBundle.putString("song_category",song.songCategory);
        songBundle.putInt("is_in_favourite",song.isInFavourite);
        songBundle.putInt("is_downloaded",song.isDownloaded);

        return songBundle;
    }
}
