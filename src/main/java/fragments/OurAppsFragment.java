package fragments;

import adapters.AppsAdapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvono.islamicsongs.R;

import utilities.UtilitiesMethods;

public class OurAppsFragment extends Fragment implements AdapterView.OnItemClickListener {


    String[] appsNames;

    int[] appsImages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appsNames=getActivity().getResources().getStringArray(R.array.our_apps);
        appsImages= UtilitiesMethods.getAppsImages();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_our_apps, container,false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listViewApps=(ListView) view.findViewById(R.id.list_apps);

        listViewApps.setAdapter(new AppsAdapter(getActivity(),appsNames,appsImages));

        listViewApps.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        showAppInGoogle(position);
    }

    public void showAppInGoogle(int itemPosition) {

        String[] appsLinks=getResources().getStringArray(R.array.apps_links);

        Uri uri = Uri.parse("market://details?id=" + appsLinks[itemPosition]);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // If no installed app handles the market link, the exception is caught and a toast is
        // shown instead of crashing.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "تعذر فتح التطبيق.", Toast.LENGTH_LONG).show();
        }
    }
}
