package utilities;

import android.graphics.drawable.Drawable;

/** One item of a QuickAction: its id, its title and its icon **/
public class ActionItem
{
    public final int actionId;
    public final String title;
    public final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon)
    {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
