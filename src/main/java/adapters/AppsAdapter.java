/*
 * Feeds a list one row per entry of two parallel arrays. getCount takes the length of the names
 * array, so the images array must be at least as long. getView fills a row's image and name from
 * the same index. A row is inflated only when the list passes no recycled view; otherwise the
 * holder stored in the view's tag gives back the child views without searching again.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvono.islamicsongs.R;

/**
 * Lists our apps, a row per app with its image and its name; names and images share positions.
 */
public class AppsAdapter extends BaseAdapter {
    Context context;
    String[] appsNames;
    int[] appsImages;
    private class ViewHolder {
        ImageView appImage;
        TextView appName;
    }

    public AppsAdapter(Context context, String[] appsNames, int[] appsImages) {
        this.context = context;
        this.appsNames = appsNames;
        this.appsImages = appsImages;
    }

    @Override
    public int getCount() {
        return appsNames.length;
    }

    @Override
    public String getItem(int i) {
        return appsNames[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the array order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflated with the parent but attachToRoot false, so the row gets the parent's layout
            // params while the list does the attaching.
            view = LayoutInflater.from(context).inflate(R.layout.list_apps_design, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.appImage = (ImageView) view.findViewById(R.id.iv_app_image);
            viewHolder.appName = (TextView) view.findViewById(R.id.tv_app_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both views are set on every call, because a recycled row still shows the image and name
        // of the row it last held.
        viewHolder.appImage.setImageResource(appsImages[i]);
        viewHolder.appName.setText(appsNames[i]);
        return view;
    }
}
