/*
 * Builds one list row per map in the supplied list, reading the keys "progress", "nowPlaying",
 * "disable", "name" and "logoUrl" from each entry. getView inflates a fresh custom_list row, sizes
 * a progress bar as a share of the screen width, fills the text fields and hands the logo URL to
 * Picasso to load into the row's image. getCount reports the list size, so the list passed to the
 * constructor is the only source of rows.
 */
package pl.lanlalio.telewizjaonline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class CustomAdapter extends BaseAdapter {
    Context context;
    List<Map<String, String>> list;
    LayoutInflater inflter;

    public CustomAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
        this.inflter = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * The recycled view argument is ignored, so every call inflates a new row.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = this.inflter.inflate(R.layout.custom_list, null);
        Integer maxProgress = 100;
        Integer noWidth = 0;
        // A missing or empty progress value collapses the bar to zero width without parsing
        // anything.
        if (this.list.get(i).get("progress") == null || this.list.get(i).get("progress").equals("")) {
            rowView.findViewById(R.id.progress).getLayoutParams().width = noWidth;
        } else {
            Integer screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // parseInt throws NumberFormatException for non-numeric text, and values above 100 are
            // clamped. Example: on a 1080 px wide screen, progress 40 gives 1080*40/100 = 432 px,
            // while progress 150 is clamped to 100 and fills all 1080 px.
            Integer progress = Integer.parseInt(this.list.get(i).get("progress"));
            if (progress > maxProgress) {
                progress = maxProgress;
            }
            rowView.findViewById(R.id.progress).getLayoutParams().width = (screenWidth * progress) / maxProgress;
        }
        TextView nowPlaying = (TextView) rowView.findViewById(R.id.nowPlaying);
        if (this.list.get(i).get("nowPlaying") != null && !this.list.get(i).get("nowPlaying").equals("")) {
            nowPlaying.setText(this.list.get(i).get("nowPlaying"));
        } else {
            nowPlaying.setText("");
        }
        // Only the exact string "1" greys the text; a missing key or any other value leaves it
        // white.
        if (this.list.get(i).get("disable") == null || !this.list.get(i).get("disable").equals("1")) {
            nowPlaying.setTextColor(Color.WHITE);
        } else {
            nowPlaying.setTextColor(Color.GRAY);
        }
        TextView name = (TextView) rowView.findViewById(R.id.textView);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
        name.setText(this.list.get(i).get("name"));
        Picasso.with(this.context).load(this.list.get(i).get("logoUrl")).into(imageView);
        return rowView;
    }
}
