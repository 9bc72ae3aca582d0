/*
 * Callback a host context implements to start playing a song from its name, songSonger and link.
 */
package utilities;

public interface OnPlaySongClick {
    void servicePlaySong(String songName,String songSonger,String songLink);
}
