/*
 * Callback a host implements to let the user choose a contact for a song.
 */
package utilities;

public interface PickContact {
    void pickContact(Song song);
}
