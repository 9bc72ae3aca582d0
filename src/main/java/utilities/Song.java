/*
 * Holds one song's data, filled either by Gson from the JSON keys named in the annotations or by
 * the constructors; the ringtone code uses its name to find the song's mp3 file.
 */
package utilities;

import com.google.gson.annotations.SerializedName;

/** Object for the properties of the song **/
public class Song
{
    /**
     * Also the file name: fileSongUri appends ".mp3" to it under the music folder's
     * Islamic_Ringtones directory, so renaming a song changes which file is found.
     */
    @SerializedName("song_name")
    public String songName;
    @SerializedName("song_songer")
    public String songSonger;
    @SerializedName("link")
    public String songLink;
    @SerializedName("song_number")
    public int songNumber;
    @SerializedName("category")
    public String songCategory;
    /**
     * These two flags have no annotation, so Gson matches them by field name; the five-argument
     * constructor leaves both at 0.
     */
    public int isInFavourite;
    public int isDownloaded;

    public Song()
    {
    }

    /**
     * the constructor
     */
    public Song(String songName, String songSonger, String songLink, int songNumber, String
            songCategory)
    {
        this.songName = songName;
        this.songSonger = songSonger;
        this.songLink = songLink;
        this.songNumber = songNumber;
        this.songCategory = songCategory;
    }

    /**
     * the constructor
     */
    public Song(String songName, String songSonger, String songLink, int songNumber, String
            songCategory, int isInFavourite, int isDownloaded)
    {
        this.songName = songName;
        this.songSonger = songSonger;
        this.songLink = songLink;
        this.songNumber = songNumber;
        this.songCategory = songCategory;
        this.isInFavourite = isInFavourite;
        this.isDownloaded = isDownloaded;
    }

    // toString
    @Override
    public String toString()
    {
        // Number comes last even though it is the fourth field; a null field prints as "null", and
        // the two flags are left out.
        return songName + "-" + songSonger + "-" + songLink + "-" + songCategory + "-" +
                songNumber;
    }
}
