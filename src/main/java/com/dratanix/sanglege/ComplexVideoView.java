/*
 * Video player view that wraps a VideoView with overlay controls for play and pause, previous and
 * next, subtitles, repeat, quit and a seekable progress bar. Callers first hand it a list through
 * setVideo or setVideos and then call startVideo. That call parses the current video's subtitles,
 * loads its URI, starts playback once prepared and begins a loop that refreshes progress and
 * subtitle text every 200 ms. Any interaction shows the controls, and a Timer hides them again 3 s
 * later. When a video completes, playAll and the repeat switch decide whether the next video, the
 * same one or nothing plays.
 */
package com.dratanix.sanglege;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dratanix.sanglege.model.Subtitle;
import com.dratanix.sanglege.model.Subtitles;
import com.dratanix.sanglege.model.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComplexVideoView extends LinearLayout {

	/**
	 * Set only by setVideos; when true, completion advances through the list instead of stopping
	 * after one video.
	 */
	private boolean playAll;
	private VideoView videoView;
	private View controller;
	private View quit;
	private Subtitles subtitles;
	private TextView subtitlesView;
	private boolean subtitlesState = false;
	private ImageView subtitlesSwitch;
	private ImageView repeatView;
	private View progress;
	private View progressfiller;
	private TextView progresstext;
	private ArrayList<Video> videos;
	private int currentVideo = 0;
	private boolean repeatState = false;
	private ImageView play;

	public ComplexVideoView(Context context) {
		super(context);
		init(context);
	}

	public ComplexVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Pending auto-hide task, or null; at most one is scheduled, because showing or rescheduling
	 * always cancels the previous one first.
	 */
	private TimerTask tt = null;
	/**
	 * Runs hide tasks on its own background thread, which is why hideControllers posts to the UI
	 * thread.
	 */
	private final Timer timer = new Timer();

	/**
	 * Cancels any pending auto-hide so the controls stay visible until scheduleHideController is
	 * called again.
	 */
	private void showControllers() {
		if(tt != null) {
			tt.cancel();
		} 
		tt = null;
		controller.setVisibility(View.VISIBLE);
		quit.setVisibility(View.VISIBLE);
	}
	
	private void hideControllers() {
		// Posted because this is called from the Timer thread, and views may only be changed on
		// the UI thread.
		post(new Runnable() {		
			@Override
			public void run() {
				controller.setVisibility(View.INVISIBLE);
				quit.setVisibility(View.INVISIBLE);
			}
		});
	}
	private void scheduleHideController() {
		if(tt != null) {
			tt.cancel();
		} 
		tt = null;
		if(tt == null) {
			tt = new TimerTask() {
				private AsyncTask<String, String, String> at;

				@Override
				public boolean cancel() {
					if(at != null) {
						at.cancel(true);
					}
					return super.cancel();
				}
				@Override
				public void run() {
					hideControllers();
				}
			};
			// Controls hide 3000 ms after the last interaction; each new call restarts that delay.
			timer.schedule(tt, 3000L);
		}
	}
	
	private void init(Context ctx) {
		// Inflates the layout directly into this LinearLayout; the findViewById calls below depend
		// on it.
		LayoutInflater.from(ctx).inflate(R.layout.complex_video, this, true);
		
		videoView = (VideoView)findViewById(R.id.video);
		controller = findViewById(R.id.videocontrollerscontainer);

		quit = findViewById(R.id.quit);

		findViewById(R.id.next).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showControllers();
				scheduleHideController();
				playNext();
			};
		});
		findViewById(R.id.prev).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showControllers();
				scheduleHideController();
				// More than 3000 ms into the video restarts it; otherwise playback steps back,
				// wrapping from index 0 to the last video, e.g. to index 2 in a list of three.
				if(videoView.getCurrentPosition() > 3000) {
					videoView.seekTo(0);
				} else {
					currentVideo--;
					if(currentVideo < 0) currentVideo = videos.size() - 1;
					startVideo();
				}
			};
		});

		progress = findViewById(R.id.progress);
		progressfiller = findViewById(R.id.progressfiller);
		progresstext = (TextView)findViewById(R.id.progresstext);

		subtitlesView = (TextView)findViewById(R.id.subtitles);
		subtitlesSwitch = (ImageView)findViewById(R.id.subtitlesswitch);
		subtitlesSwitch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showControllers();
				scheduleHideController();
				subtitlesState = !subtitlesState;
				updateSubtitleSwitch();
			};
		});
		updateSubtitleSwitch();
		repeatView = (ImageView)findViewById(R.id.repeat);
		repeatView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showControllers();
				scheduleHideController();
				repeatState = !repeatState;
				updateRepeatSwitch();
			};
		});
		updateRepeatSwitch();

		quit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stop();
				hide();	
			};
		});

		play = (ImageView)findViewById(R.id.play);
		play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showControllers();
				scheduleHideController();
				// setUIPlaying(true) shows the play icon, so pausing shows play and resuming shows
				// pause.
				if(videoView.isPlaying()) {
					setUIPlaying(true);
					videoView.pause();
				} else {
					setUIPlaying(false);
					videoView.start();
				}
			};
		});

		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					scheduleHideController();
				} else {
					showControllers();
				}

				// Consuming ACTION_DOWN keeps the gesture coming to this listener, so the later
				// ACTION_UP can schedule the hide.
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		};

		videoView.setOnTouchListener(touchListener);
		showControllers();
		
	}


	protected void playNext() {
		currentVideo++;
		// Wraps to the first video after the last, e.g. index 2 of three goes to 0; requires a
		// non-empty list, as modulo by zero throws ArithmeticException.
		currentVideo %= videos.size();
		startVideo();
	}
	
	private void updateSubtitleSwitch() {
		subtitlesSwitch.setImageDrawable(getContext().getResources().getDrawable(subtitlesState ? R.drawable.player_icon_subs_on : R.drawable.player_icon_subs_off));
		subtitlesView.setVisibility(subtitlesState ? View.VISIBLE : View.GONE);
	}
	
	private void updateRepeatSwitch() {
		repeatView.setImageDrawable(getContext().getResources().getDrawable(repeatState ? R.drawable.player_icon_repeat_on : R.drawable.player_icon_repeat_off));
	}

	private void setUIPlaying(boolean b) {
		play.setImageDrawable(getContext().getResources().getDrawable(b ? R.drawable.player_icon_play : R.drawable.player_icon_pause));
	}

	/**
	 * Requires videos and currentVideo to be set first, and the current video's subtitles to be
	 * non-null, since parseSubtitles dereferences them.
	 */
	public void startVideo() {
		scheduleHideController();

		subtitles = parseSubtitles(getCurrentVideo().getSubtitles());
		
		setUIPlaying(false);
		Uri uri = Uri.parse(getCurrentVideo().getFile());
		videoView.setVideoURI(uri);
		// Playback starts only once the player has prepared the new URI.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With playAll, videos play in order until the last; then repeat restarts from
				// index 0 via playNext, or without playAll replays the same video; with repeat off
				// the player stops and hides.
				if(playAll && currentVideo < (videos.size() - 1)) playNext();
				else if(repeatState ) {
					if(playAll) playNext();
					else startVideo();
				}
				else {
					stop();
					hide();
				}
			}
		});
		
		findViewById(R.id.progresscontainer).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					showControllers();
					// Seeks in proportion to the touch position, e.g. x 150 on a 600-pixel bar of
					// a 200000 ms video seeks to 50000 ms.
					videoView.seekTo((int)(videoView.getDuration()*(event.getX()/v.getWidth())));
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					scheduleHideController();
				} else showControllers();
				
				return true;
			}
		});
		updateTrackedTime();
	}
	
	private void updateTrackedTime() {
		// Each run posts the next one before updating, so from then on the refresh repeats every
		// 200 ms.
		videoView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				long currentPosition = videoView.getCurrentPosition();
				updateTrackedTime();
				updateSubtitles(currentPosition);
				// Progress and filler share the row by weight: at 30000 of 120000 ms prog is 0.25,
				// giving weights 0.25 and 0.75.
				float prog = currentPosition/(float)videoView.getDuration();
				progress.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, prog));
				progressfiller.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f - prog));
				progresstext.setText(getDurationAsString(currentPosition));
			}
		}, 200);
	}
	
	protected void updateSubtitles(long currentPosition) {
		Subtitle txt = subtitles.getSubtitle(currentPosition);
		subtitlesView.setText(txt == null ? "" : txt.getTxt());
	}
	
	private String getDurationAsString(long currentPosition) {
		// Formats the millisecond position as a date in UTC so no zone offset shifts it, e.g.
		// 75000 becomes 00:01:15.
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(tz);
		String time = df.format(new Date(currentPosition));
		return time;
	}
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}

	private Subtitles parseSubtitles(String txt) {
		Subtitles subtitles = new Subtitles();
		txt = txt.replace("&gt;", ">");
		String[] splits = txt.split("\\r?\\n");
		// Matches SRT-style timing lines such as 00:00:01,000 --> 00:00:04,000; each match is
		// paired with the line after it, so only the first text line of a cue is kept.
		Pattern pattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}\\,\\d{3}(\\s)+-->(\\s)+()\\d{2}:\\d{2}:\\d{2}\\,\\d{3}");
		Matcher matcher = pattern.matcher(txt);
		while(matcher.find()) {
			String time = matcher.group();
			String subtitle = getLineAfter(splits, time);
			subtitles.addSubtitle(new Subtitle(subtitle, time));
		}
		
		return subtitles;
	}

	private String[] splitLines(String txt) {

		try {
			BufferedReader rdr = new BufferedReader(new StringReader(txt));
			List<String> lines = new ArrayList<String>();
			String line = rdr.readLine();
			while(line != null) {
				lines.add(line);
				line = rdr.readLine();
			}
			rdr.close();
			String[] retval = new String[lines.size()];
			return lines.toArray(retval);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getLineAfter(String[] txts, String match) {
		// Compares trimmed lines with the trimmed timing text and returns the following line
		// unchanged; returns null when the array is null or no line matches.
		if(txts == null) return null;
		for (int i = 0; i < txts.length; i++) {
			if(txts[i].trim().equals(match.trim())) return txts[i+1];
		}
		return null;
	}

	public void setVideo(Video video) {
		// Wraps a single video in a fresh list at index 0; playAll keeps its previous value.
		videos = new ArrayList<Video>();
		videos.add(video);
		currentVideo = 0;
	}

	public void setVideos(ArrayList<Video> videos, int position, boolean playAll) {
		// Keeps the caller's list itself, so later changes to that list affect playback.
		this.videos = videos;
		this.currentVideo = position;
		this.playAll = playAll;
	}

	private Video getCurrentVideo() {
		return videos.get(currentVideo);
	}

	public void stop() {
		videoView.stopPlayback();
		videoView.setVideoURI(null);
	}

}
