/*
 * Plays a video packaged as an app resource in full screen, resuming from the position and play
 * state passed in the intent extras. Once the video is prepared, a self-rescheduling Runnable
 * moves the seek bar each second while playback runs. User drags on the bar seek the video, and a
 * button toggles play and pause. The exit button pauses playback and returns the position, the
 * resource ID and whether it was playing as the activity result.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import br.renvitro.linx.R;

/**
 * activity de video em fullscreen
 */

public class VideoFullscreenActivity extends Activity{
	private VideoView videoView;
	private SeekBar seekbar;
	private ImageButton play;
	
	private int selectedVideo;
	private String selectedVideoString;
	private int videoPos;
	private boolean isPlaying;
	private ImageButton exit;
	private Context context;
	private static final int RESULT_OK = 1;
	private Intent intent;
	/**
	 * Posts itself again after 1000 ms only while the video is playing, so the updates stop after
	 * a pause or the end of playback until the play button or onPrepared posts it again.
	 */
	private Runnable onEverySecond = new Runnable() {

		@Override
		public void run() {
			if (seekbar != null) {
				seekbar.setProgress(videoView.getCurrentPosition());
			}
			
			if (videoView.isPlaying()) {
				seekbar.postDelayed(onEverySecond, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_video);
		context = this;

		//get intent do layout anterior
		intent = getIntent();
		
		// recuperando informaçoes vindas do layout anterior
		Bundle b  	  = getIntent().getExtras();
		selectedVideoString = b.getString("selectedVideoString");
		videoPos	  = b.getInt("videoPos");
		isPlaying	  = b.getBoolean("isPlaying");
		
		// instanciando objetos
		videoView = (VideoView) findViewById(R.id.vv_video_fs);
		play      = (ImageButton)findViewById(R.id.btPlay);
		exit      = (ImageButton)findViewById(R.id.btFullScreen);
		seekbar   = (SeekBar) findViewById(R.id.sb_checkin_solicitacao_video);
		
		// The extra is a resource name, resolved to an ID and then turned into an android.resource
		// URI of the form package/ID.
		selectedVideo = context.getResources().getIdentifier(selectedVideoString, "drawable", context.getPackageName()); 
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + selectedVideo);
		videoView.setVideoURI(video);
		// videoPos is in milliseconds, so the video resumes where the caller left it, before any
		// start below.
		videoView.seekTo(videoPos);


		// se o video estava sendo reproduzido, continua a reproducao
		if(isPlaying){
			videoView.start(); // play automatico
			play.setImageResource(R.drawable.pause_video);
		}
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {				
				play.setImageResource(R.drawable.play_video);			
			}
		});
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The bar's maximum is the duration in ms, so progress equals the playback
				// position. For example, 30000 of 60000 puts the thumb at the middle.
				seekbar.setMax(videoView.getDuration());
				seekbar.postDelayed(onEverySecond, 1000);
			}
		});
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only drags seek the video, so the Runnable's own setProgress calls do not
					// feed back into seekTo.
					if (fromUser) {
						videoView.seekTo(progress);
					}		
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
			
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
			});
		
		play.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View view) {
				if (videoView.isPlaying()) {
					videoView.pause();	
					play.setImageResource(R.drawable.play_video);
				} else {					
					videoView.start();	
					play.setImageResource(R.drawable.pause_video);
					// Removing first keeps repeated play taps from starting several parallel
					// update chains.
					seekbar.removeCallbacks(onEverySecond);
					seekbar.postDelayed(onEverySecond, 1000);
				} 
			}			
		});
		
		exit.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View view) {
				Intent returnIntent;
				// The assignment records the current play state in isPlaying, and that value is
				// both tested here and returned in the result.
				if(isPlaying = videoView.isPlaying()){
					videoView.pause();	
					play.setImageResource(R.drawable.play_video);
				}
				videoPos = videoView.getCurrentPosition();
				returnIntent = new Intent();
				returnIntent.putExtra("videoPos", videoPos);
				returnIntent.putExtra("selectedVideo", selectedVideo);
				returnIntent.putExtra("isPlaying", isPlaying);
				// The result code is this class's constant 1, so the caller has to compare against
				// 1.
				setResult(RESULT_OK, returnIntent);
				finish();
			}	
		});
	}
}
