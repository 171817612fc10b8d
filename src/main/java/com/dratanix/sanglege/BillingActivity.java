/*
 * Lists purchasable video packages and lets the user buy or download them through Google Play
 * in-app billing. onCreate builds the list, registers for FileManager download events and starts
 * IabHelper setup; only after setup succeeds is the inventory queried for a fixed set of SKUs and
 * each package updated from it. Tapping a row opens a dialog of the package's videos whose OK
 * button launches a purchase or a download, depending on package status. A finished purchase
 * starts downloading the package saved in currentVideoPackage, and download codes then drive a
 * progress dialog through callback. onDestroy nulls mHelper, which every pending billing listener
 * checks.
 */
package com.dratanix.sanglege;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanix.sanglege.billingutils.IabHelper;
import com.dratanix.sanglege.billingutils.IabResult;
import com.dratanix.sanglege.billingutils.Inventory;
import com.dratanix.sanglege.billingutils.Purchase;
import com.dratanix.sanglege.model.Video;

import java.util.ArrayList;

/**
 * Implements Callback so FileManager can deliver download status codes to callback() while the
 * activity is registered.
 */
public class BillingActivity extends Activity implements Callback {
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
 
    // The helper object
    IabHelper mHelper;
    private static final String TAG = "BillingActivity";
	private ListView list;
	private PurchaseAdapter adapter;
	/**
	 * Created lazily by the first progress or unzipping event of a non-base package and cleared on
	 * completion; on a failure it is only dismissed, so a later progress event can reshow the same
	 * dialog.
	 */
	private CustomAlertDialog downloadingDialog;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        requestWindowFeature(Window. FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN,
        WindowManager.LayoutParams. FLAG_FULLSCREEN);
		Utils.hideNavigation(this);
        setContentView(R.layout.activity_billing);
		// Registration must happen before any download starts so its events reach callback();
		// onDestroy undoes it.
		FileManager.getInstance(this).registerDownloadListener(this);

		this.list = (ListView) findViewById(R.id.list);
		this.adapter = new PurchaseAdapter(this);
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on each row view carrying its VideoPackage as its tag.
				final VideoPackage vp = (VideoPackage)view.getTag();
				CustomAlertDialog d = new CustomAlertDialog(BillingActivity.this);
				d.setTitle(vp.getTitle());
				d.setMessage(R.string.packagecontains);
				ArrayList<Video> list = vp.getVideos();
				// One inflated row per video, with title and icon, is added to the dialog's list.
				for (Video video : list) {
					LinearLayout row = (LinearLayout)LayoutInflater.from(BillingActivity.this).inflate(R.layout.video_purchase_row, null, false);
					((TextView)row.findViewById(R.id.title)).setText(video.getTitle());
					((ImageView)row.findViewById(R.id.icon)).setImageDrawable(getResources().getDrawable(video.getIcon()));
					d.addToList(row);
				}
				d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only two statuses act on OK: a package ready for purchase starts the
						// billing flow, and one ready for download starts fetching; in any other
						// status, such as already downloading, OK just closes the dialog.
						if(vp.getStatus() == VideoPackage.STATE_FETCHNING_READY_FOR_PURCHASE) {
							String payload = "";
					    	 
							String sku = vp.getId();
					        mHelper.launchPurchaseFlow(BillingActivity.this, sku, "inapp",
					                       RC_REQUEST, mPurchaseFinishedListener, payload); 
					        // Remembered so mPurchaseFinishedListener knows which package to
					        // download; only the most recently launched purchase is tracked.
					        currentVideoPackage = vp;
						} else if(vp.getStatus() == VideoPackage.STATE_FETCHNING_READY_FOR_DOWNLOAD) {
							FileManager.getInstance(BillingActivity.this).startDownloading(vp);
							// Marked downloading right away, so a second tap on OK matches neither
							// branch and cannot start the download twice.
							vp.setStatus(VideoPackage.STATE_FETCHNING_DOWNLOADING);
						}
					}
				});
				d.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				d.show();
			}
		});
 
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
 
        // Create the helper, passing it our context and the public key to verify signatures with
        System.out.println("Creating IAB helper.");
 
        mHelper = new IabHelper(this, base64EncodedPublicKey);
 
        // enable debug logging
        mHelper.enableDebugLogging(true);
 
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        System.out.println("Starting setup.");
        // Setup completes asynchronously, so package states from the store arrive only after
        // onCreate has returned; until then the list shows only what findAndSetDownloaded finds
        // below.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished( IabResult result ) {
                System.out.println("Setup finished.");
                 
                if ( !result.isSuccess() ) {
                    // There was a problem.
                    System.out.println( "Problem setting up in-app billing: " + result );
                    return;
                }
                 
                // Have we been disposed of in the meantime? If so, quit.
                if ( mHelper == null ) {
                    return;  
                }
                 
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                System.out.println( "Setup successful. Querying inventory." );
                // This SKU list must stay in step with the updatePackage calls in
                // mGotInventoryListener; a package added to one but not the other is either never
                // queried or never updated. Passing true asks for SKU details as well as owned
                // purchases.
                ArrayList<String> s = new ArrayList<String>();
                s.add(FileManager.SKU_ITEM_ALL);
                s.add(FileManager.SKU_ITEM_DANSE);
                s.add(FileManager.SKU_ITEM_FLYV);
                s.add(FileManager.SKU_ITEM_SAFARI);
                s.add(FileManager.SKU_ITEM_DYT);
                s.add(FileManager.SKU_ITEM_KRABBE);
                s.add(FileManager.SKU_ITEM_KVAEK);
                s.add(FileManager.SKU_ITEM_SKUFFEN);
                mHelper.queryInventoryAsync(true, s, mGotInventoryListener);
            }      
        });
        // Marks packages already on storage as downloaded without waiting for the store, so
        // installed content shows as downloaded even when billing setup fails.
        adapter.findAndSetDownloaded();

    }
	/**
	 * Null until OK is pressed on a package ready for purchase.
	 */
	private VideoPackage currentVideoPackage = null;
     
    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            System.out.println( "Query inventory finished." );
             
            // Have we been disposed of in the meantime? If so, quit.
            if ( mHelper == null ) {
                return;
            }
             
            // Is it a failure?
            if ( result.isFailure() ) {
                System.out.println( "Failed to query inventory: " + result );
                return;
            }
             
            // Update each package from the inventory
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_ALL);
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_DANSE);
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_FLYV);
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_SAFARI);
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_DYT);
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_KRABBE);
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_KVAEK);
            adapter.updatePackage(inventory, FileManager.SKU_ITEM_SKUFFEN);
            // Packages already on storage stay downloaded whatever the store says.
            adapter.findAndSetDownloaded();
        }
    };
     
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Checks run in order: disposal, billing failure, payload verification; only a purchase
        // passing all three changes any state.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            System.out.println( "Purchase finished: " + result + ", purchase: " + purchase );
             
            // if we were disposed of in the meantime, quit.
            if ( mHelper == null ) {
                return;
            }
             
            if ( result.isFailure() ) {
                System.out.println( "Error purchasing: " + result );
                return;
            }
            if ( !verifyDeveloperPayload(purchase) ) {
                System.out.println( "Error purchasing. Authenticity verification failed." );
                return;
            }
 
            System.out.println( "Purchase successful." );
            // The adapter is updated first, then the remembered package starts downloading and is
            // marked downloading, so its status moves straight past ready-for-download.
            adapter.updatePackageWithPurchase(purchase);
            FileManager.getInstance(BillingActivity.this).startDownloading(currentVideoPackage);
            currentVideoPackage.setStatus(VideoPackage.STATE_FETCHNING_DOWNLOADING);
        }
    };
     
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
         
        // The payload is not checked; every purchase is accepted.
        return true;
    }
    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        FileManager.getInstance(this).deregisterDownloadListener(this);
         
        // very important:
        System.out.println( "Destroying helper." );
        if ( mHelper != null ) {
            // A failure in dispose is printed and swallowed so destruction completes, and mHelper
            // is nulled either way so pending listeners return early.
            try 
            {
                mHelper.dispose();
            } 
            catch(Exception ex) 
            {
                ex.printStackTrace();
            }
            mHelper = null;
        }
    }
     
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            System.out.println( "Consumption finished. Purchase: " + purchase + ", result: " + result );
             
            // if we were disposed of in the meantime, quit.
            if ( mHelper == null ) {
                return;
            }
             
            if ( result.isSuccess() ) {
                System.out.println( "Consumption successful. Provisioning." );
            }
             else {
                System.out.println( "Error while consuming: " + result );
            }
             
            System.out.println( "End consumption flow." );
        }   
    };
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // handleActivityResult returns true when the result belongs to its purchase flow; any
        // other result goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

	/**
	 * Dispatches on FileManager's status code: the two failure codes close any progress dialog and
	 * show an error dialog, completion marks the package downloaded, and every other code is
	 * treated as progress carrying a DownloadStatus.
	 */
	@Override
	public void callback(int code, Object extra) {
		if(code == FileManager.STATUS_DOWNLOAD_FAILED_NETWORK) {
			if(downloadingDialog != null) {
				downloadingDialog.dismiss();
			}
			final CustomAlertDialog d = new CustomAlertDialog(this);
			d.setTitle(R.string.productlisterrortitle);
			d.setMessage(R.string.productlisterrormessage);
			d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			d.show();
		} else if(code == FileManager.STATUS_DOWNLOAD_FAILED_UNZIPPING) {
			if(downloadingDialog != null) {
				downloadingDialog.dismiss();
			}
			final CustomAlertDialog d = new CustomAlertDialog(this);
			d.setTitle(R.string.productunziperrortitle);
			d.setMessage(R.string.productunziperrormessage);
			d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			d.show();
		} else if(code == FileManager.STATUS_DOWNLOAD_DONE) {
			// Completion and progress codes carry a DownloadStatus in extra; the failure branches
			// never read it.
			final FileManager.DownloadStatus ds = (FileManager.DownloadStatus)extra;
			if(downloadingDialog != null) {
				downloadingDialog.dismiss();
			}
			// Cleared so the next download builds a new dialog.
			downloadingDialog = null;
			adapter.setDownloaded(ds);
			adapter.findAndSetDownloaded();
		} else {
			final FileManager.DownloadStatus ds = (FileManager.DownloadStatus)extra;
			
			// Downloads of the BASE_ID package update nothing here, so they run without a progress
			// dialog.
			if(!ds.vp.getId().equals(FileManager.BASE_ID)) {
				if(downloadingDialog == null) {
					downloadingDialog = new CustomAlertDialog(BillingActivity.this);
					downloadingDialog.setTitle(R.string.fetchingfirsttimetitle);
					downloadingDialog.setMessage("");
					downloadingDialog.show();
				}
				// Reshows a dialog that was dismissed but kept, as happens after a failure code.
				if(!downloadingDialog.isShowing()) {
					downloadingDialog.show();
				}
				if(code == FileManager.STATUS_DOWNLOAD_PROGRESS) {
					// For example a percentage of 42 shows as 42%; the unzipping code below
					// prefixes the same number with a localized label.
					downloadingDialog.setMessage(ds.percentage + "%");
				}
				if(code == FileManager.STATUS_DOWNLOAD_UNZIPPING) {
					downloadingDialog.setMessage(getResources().getString(R.string.fetchingfirsttimeunzippingtxt) + "  " + ds.percentage + "%");
				}
			}
		}
	}
}
