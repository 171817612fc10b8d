/*
 * Main screen: after a 3-second splash it checks whether enough videos are on storage and, if not,
 * downloads the base package, asking first when Wi-Fi is not connected. The activity listens to
 * the shared FileManager for download statuses, shows a non-cancellable progress dialog for the
 * base package and refreshes the list when a download completes. Tapping a row or play-all loads
 * the stored videos into the full-screen player; a tap on the billing view shows a parental
 * notice, while a long hold opens the billing screen.
 */
package com.dratanix.sanglege;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements Callback {

	private ComplexVideoView videoview;
	private ListView list;
	private VideoAdapter adapter;
	private CustomAlertDialog downloadingDialog;
	private View billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		// Uncaught exceptions on any thread are printed, then handed on to the default crash
		// handling.
		final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				e.printStackTrace();
				if (crashHandler != null)
					crashHandler.uncaughtException(thread, e);
			}
		});
		
		// The FileManager instance outlives this activity, so this registration is paired with the
		// removal in onDestroy; otherwise its listener map would keep calling a destroyed
		// activity.
		FileManager.getInstance(this).registerDownloadListener(this);

		videoview = new ComplexVideoView(this);
		((RelativeLayout) findViewById(R.id.videocontainer)).addView(videoview);
		videoview.setVisibility(View.GONE);

		Utils.setMisoFont(this);
		
		
		
		// build list
		
		
		list = (ListView) findViewById(R.id.list);
		adapter = new VideoAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The clicked row's position is the start index into a freshly read list of stored
				// videos.
				videoview.setVideos(FileManager.getInstance(MainActivity.this).getVideos(), position, false);
				videoview.show();
				videoview.startVideo();
			}
		});
		
		findViewById(R.id.playall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoview.setVideos(FileManager.getInstance(MainActivity.this).getVideos(), 0, true);
				videoview.show();
				videoview.startVideo();
			}
		});
		
		
		billing = findViewById(R.id.billing);
		billing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain tap only shows the parental notice; its OK button just closes it.
				CustomAlertDialog d = new CustomAlertDialog(MainActivity.this);
				d.setTitle(R.string.parentalguardtitle);
				d.setMessage(R.string.parentalguardmessage);
				d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				d.show();
			}
		});
		// holding the billing button for 3 seconds opens the billing screen
		billing.setOnTouchListener(new View.OnTouchListener() {

			// Pending task for the current press; null means no press is being timed, which stops
			// repeated DOWN events from scheduling a second task.
			TimerTask tt = null;
			final Timer timer = new Timer();

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN && tt == null) {
					tt = new TimerTask() {
						private AsyncTask<String, String, String> at;

						@Override
						public boolean cancel() {
							if (at != null)
								at.cancel(true);
							return super.cancel();
						}

						@Override
						public void run() {
							// The timer fires on its own thread, so the AsyncTask is created and
							// started from the UI thread.
							MainActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									at = new AsyncTask<String, String, String>() {
										@Override
										protected String doInBackground(String... params) {
											Intent intent = new Intent(MainActivity.this, BillingActivity.class);
											startActivity(intent);
											return null;
										}

										@Override
										protected void onPostExecute(String result) {}
									}.execute();
								}
							});
						}
					};
					System.out.println("start timer");
					// Every press schedules on the listener's one Timer. The billing screen opens
					// only if the task is still pending after 3000 ms.
					timer.schedule(tt, 3000);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					System.out.println("end timer");
					tt.cancel();
					tt = null;
				}
				// Returning false leaves the event unconsumed, so the click listener still
				// receives a plain tap.
				return false;
			}
		});

		// Runs 3000 ms after creation; the splash stops taking clicks once it starts fading.
		findViewById(R.id.splash).postDelayed(new Runnable() {
			@Override
			public void run() {
				// hide splash
				Utils.fadeOutAndHide(findViewById(R.id.splash), MainActivity.this);
				findViewById(R.id.splash).setClickable(false);

				// Fewer than 12 stored videos starts the base download; a missing or disconnected
				// Wi-Fi network first asks the user, where OK downloads anyway and Cancel closes
				// the activity.
				if (!FileManager.getInstance(MainActivity.this).filesAreDownloaded()) {
					System.out.println("Environment.getExternalStorageDirectory():" + Environment.getExternalStorageDirectory());
					
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (mWifi == null || !mWifi.isConnected()) {
						CustomAlertDialog d = new CustomAlertDialog(MainActivity.this);
						d.setTitle(R.string.wifiwarningtitle);
						d.setMessage(R.string.wifiwarningtxt);
						d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBaseDownload();
							}
						});
						d.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						d.show();
					} else {
						startBaseDownload();
					}

				}
			}
		}, 3000);
	}
	
	
	/**
	 * The package is tagged with BASE_ID so callback shows the first-time dialog for it; a call
	 * while a download runs does nothing.
	 */
	private void startBaseDownload() {
		VideoPackage vp = new VideoPackage();
		vp.setUrl("base.zip");
		vp.setId(FileManager.BASE_ID);
		FileManager.getInstance(MainActivity.this).startDownloading(vp);
	}

	@Override
	protected void onDestroy() {
		FileManager.getInstance(this).deregisterDownloadListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes a visible player and leaves the activity only when the player is
		// hidden.
		if (videoview.getVisibility() == View.VISIBLE) {
			videoview.stop();
			videoview.hide();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void callback(int status, Object obj) {
		if (status == FileManager.STATUS_DOWNLOAD_FAILED_NETWORK) {
			if (downloadingDialog != null)
				downloadingDialog.dismiss();
			new AlertDialog.Builder(this)
				.setTitle(R.string.productlisterrortitle)
				.setMessage(R.string.productlisterrormessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		} else if (status == FileManager.STATUS_DOWNLOAD_FAILED_UNZIPPING) {
			if (downloadingDialog != null)
				downloadingDialog.dismiss();
			new AlertDialog.Builder(this)
				.setTitle(R.string.productunziperrortitle)
				.setMessage(R.string.productunziperrormessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {}
			    })
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .show();
		} else if (status == FileManager.STATUS_DOWNLOAD_DONE) {
			if (downloadingDialog != null) downloadingDialog.dismiss();
			downloadingDialog = null;
			adapter.updateList();
		} else {
			// The remaining statuses are PROGRESS and UNZIPPING, whose payload is a
			// DownloadStatus; packages other than the base one are ignored here.
			FileManager.DownloadStatus ds = (FileManager.DownloadStatus) obj;
			if (ds.vp.getId().equals(FileManager.BASE_ID)) {
				// The dialog is built once per base download and shown again if it was hidden;
				// e.g. PROGRESS at 40 sets the fetching text followed by two spaces and 40%.
				if (downloadingDialog == null) {
					downloadingDialog = new CustomAlertDialog(this);
					downloadingDialog.setTitle(R.string.fetchingfirsttimetitle);
					downloadingDialog.setMessage(R.string.fetchingfirsttimetxt);
					downloadingDialog.show();
				}
				if (!downloadingDialog.isShowing())
					downloadingDialog.show();
				
				if (status == FileManager.STATUS_DOWNLOAD_PROGRESS)
					downloadingDialog.setMessage(getResources().getString(R.string.fetchingfirsttimetxt) + "  " + ds.percentage + "%");
				if (status == FileManager.STATUS_DOWNLOAD_UNZIPPING)
					downloadingDialog.setMessage(getResources().getString(R.string.fetchingfirsttimeunzippingtxt) + "  " + ds.percentage + "%");
			}
		}
	}
}
