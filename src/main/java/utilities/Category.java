/*
 * Plain holder for one category: its name, stored song count and last-update date string.
 */
package utilities;

public class Category {
    public String categoryName;
    public int songsCount;
    public String lastUpdate;

    public Category(String categoryName, int songsCount, String lastUpdate) {
        this.categoryName = categoryName;
        this.songsCount = songsCount;
        this.lastUpdate = lastUpdate;
    }
}
