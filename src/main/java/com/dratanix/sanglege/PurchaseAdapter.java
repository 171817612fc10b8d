/*
 * Backs a list of video packages, each row showing title, song count, icon and a status cell
 * driven by the package's state. The package list is taken from FileManager at construction. The
 * update methods then change package states in place. Billing inventory sets UNKNOWN,
 * READY_FOR_PURCHASE with a price, or READY_FOR_DOWNLOAD; a completed purchase sets
 * READY_FOR_DOWNLOAD; download callbacks set DOWNLOADING with progress and then DOWNLOADED; a
 * storage scan can also mark DOWNLOADED. Each update ends with notifyDataSetChanged so getView
 * redraws rows from the new states.
 */
package com.dratanix.sanglege;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanix.sanglege.billingutils.Inventory;
import com.dratanix.sanglege.billingutils.Purchase;
import com.dratanix.sanglege.billingutils.SkuDetails;
import com.dratanix.sanglege.model.Video;

import java.util.ArrayList;

public class PurchaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Packages in display order; the update methods modify these objects in place rather than
     * replacing them.
     */
    private ArrayList<VideoPackage> list;

    public PurchaseAdapter(Context context) {
        mContext = context;
        list = FileManager.getInstance(mContext).getPackages();
        System.out.println(list);
        notifyDataSetInvalidated();
    }

    public int getCount() {
        // Reports an empty list when FileManager returned null.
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
        // A new row is inflated on every call rather than reusing convertView, so each row is
        // built from the package's current state.
        View rowView = inflater.inflate(R.layout.package_row, parent, false);
        VideoPackage v = (VideoPackage) getItem(position);
        ((TextView) rowView.findViewById(R.id.title)).setText(v.getTitle());
        ((TextView) rowView.findViewById(R.id.subtitle)).setText(v.getVideos().size()
                + " "
                + mContext.getResources().getString(R.string.songs));

        ((ImageView) rowView.findViewById(R.id.icon)).setImageDrawable(mContext.getResources().getDrawable(v.getIcon()));

        TextView status = (TextView) rowView.findViewById(R.id.status);
        // Clears any background from the layout; only READY_FOR_DOWNLOAD sets one below.
        status.setBackgroundResource(0);
        // The default "-" covers STATE_FETCHNING_STATUS (0), the state before billing data
        // arrives, and any value not tested below. Each check compares against a distinct
        // constant, so at most one of them applies.
        String statusString = "-";
        int st = v.getStatus();
        if (st == VideoPackage.STATE_FETCHNING_UNKNOWN) {
            statusString = "?";
        }
        if (st == VideoPackage.STATE_FETCHNING_READY_FOR_PURCHASE) {
            // This is the price string that updatePackage copied from the SKU details.
            statusString = v.getPrice();
        }
        if (st == VideoPackage.STATE_FETCHNING_READY_FOR_DOWNLOAD) {
            statusString = "";
            status.setBackgroundResource(R.drawable.btn_download);
        }
        if (st == VideoPackage.STATE_FETCHNING_DOWNLOADING) {
            statusString = "";
        }
        if (st == VideoPackage.STATE_FETCHNING_DOWNLOADED) {
            statusString = "";
            // INVISIBLE hides the whole status container but keeps its space, so the row layout
            // does not shift.
            rowView.findViewById(R.id.status_container).setVisibility(View.INVISIBLE);
        }
        status.setText(statusString);

        // Tags the row with its package so code holding the row view can get the package back.
        rowView.setTag(v);

        Utils.setMisoFont(rowView);

        return rowView;
    }

    /**
     * For the package whose id equals the SKU id, sets the state in three steps: UNKNOWN if there
     * are no SKU details, READY_FOR_PURCHASE with the price if details exist, and
     * READY_FOR_DOWNLOAD if a purchase also exists. For example, details without a purchase give
     * READY_FOR_PURCHASE and the price is shown. A matching package that is downloading or
     * downloaded is also reset by this call.
     */
    public void updatePackage(Inventory inventory, String id) {
        VideoPackage vp;
        for (int i = 0; i < list.size(); i++) {
            vp = list.get(i);
            if (id.equals(vp.getId())) {
                vp.setStatus(VideoPackage.STATE_FETCHNING_UNKNOWN);
                SkuDetails d = inventory.getSkuDetails(id);
                if (d != null) {
                    vp.setStatus(VideoPackage.STATE_FETCHNING_READY_FOR_PURCHASE);
                    vp.setPrice(d.getPrice());
                    Purchase p = inventory.getPurchase(id);
                    if (p != null) {
                        vp.setStatus(VideoPackage.STATE_FETCHNING_READY_FOR_DOWNLOAD);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets READY_FOR_DOWNLOAD on each package whose id equals the purchase's SKU; its price and
     * other fields are kept.
     */
    public void updatePackageWithPurchase(Purchase purchase) {
        VideoPackage vp;
        for (int i = 0; i < list.size(); i++) {
            vp = list.get(i);
            if (purchase.getSku().equals(vp.getId())) {
                vp.setStatus(VideoPackage.STATE_FETCHNING_READY_FOR_DOWNLOAD);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on ds.vp's id rather than object identity, so a DownloadStatus holding a different
     * VideoPackage instance with the same id still updates the package listed here.
     */
    public void setDownloadStatus(FileManager.DownloadStatus ds) {
        VideoPackage vp;
        for (int i = 0; i < list.size(); i++) {
            vp = list.get(i);
            if (ds.vp.getId().equals(vp.getId())) {
                vp.setStatus(VideoPackage.STATE_FETCHNING_DOWNLOADING);
                vp.setProgress(ds.percentage);
            }
        }
        notifyDataSetChanged();
    }

    public void setDownloaded(FileManager.DownloadStatus ds) {
        VideoPackage vp;
        for (int i = 0; i < list.size(); i++) {
            vp = list.get(i);
            if (ds.vp.getId().equals(vp.getId())) {
                vp.setStatus(VideoPackage.STATE_FETCHNING_DOWNLOADED);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks each package whose videos are all on storage as downloaded, matched by title.
     */
    public void findAndSetDownloaded() {
        // Collects the titles of every video FileManager finds. Matching is by title string, so
        // two videos sharing a title count as one.
        ArrayList<String> titles = new ArrayList<String>();
        for (Video video : FileManager.getInstance(mContext).getVideos()) {
            titles.add(video.getTitle());
        }
        for (VideoPackage vp : list) {
            // Starts true, so a package with no videos is marked downloaded; any single missing
            // title makes it false.
            boolean downloaded = true;
            for (Video video : vp.getVideos()) {
                downloaded &= titles.contains(video.getTitle());
            }
            if (downloaded) {
                // Only ever moves a package to DOWNLOADED; packages not fully present keep their
                // current state.
                vp.setStatus(VideoPackage.STATE_FETCHNING_DOWNLOADED);
            }
        }
        notifyDataSetChanged();
    }

}
