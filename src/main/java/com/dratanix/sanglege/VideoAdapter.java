/*
 * Lists every video FileManager reports, one row per video showing its title and icon with the
 * status area hidden. updateList loads the list off the UI thread and swaps it in on the UI
 * thread, and notifyDataSetChanged then redraws the rows.
 */
package com.dratanix.sanglege;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanix.sanglege.model.Video;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

    /**
     * Must be an Activity because updateList posts its result with runOnUiThread.
     */
    private Activity mContext;
    private ArrayList<Video> list;

    public VideoAdapter(Activity context) {
        mContext = context;
        updateList();
        notifyDataSetInvalidated();
    }

    public void updateList() {
        new Thread(){
            public void run() {
                // FileManager is read on a worker thread. The list is assigned and the adapter
                // notified only inside the UI-thread runnable, so the field the list view reads
                // changes only on the UI thread.
                final ArrayList<Video> videos = FileManager.getInstance(mContext).getVideos();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list = videos;
                        notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    public int getCount() {
        // list stays null until the first load posts back, so the list starts empty.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.video_row, parent, false);
        Video v = (Video) getItem(position);
        ((TextView) rowView.findViewById(R.id.title)).setText(v.getTitle());
        ((ImageView) rowView.findViewById(R.id.icon)).setImageDrawable(mContext.getResources().getDrawable(v.getIcon()));
        // GONE, unlike INVISIBLE, removes the status area's space from the row.
        rowView.findViewById(R.id.status_container).setVisibility(View.GONE);
        rowView.setTag(v);

        Utils.setMisoFont(rowView);

        return rowView;
    }

}
