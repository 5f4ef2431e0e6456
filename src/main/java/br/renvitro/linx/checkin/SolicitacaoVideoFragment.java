/*
 * Shows a popup for a list of videos with the title of the selected video, a YouTube player and a
 * thumbnail gallery with one entry per video. The player starts up asynchronously from
 * onCreateView, and this fragment receives the result through onInitializationSuccess or
 * onInitializationFailure. Gallery clicks and player startup share positionClique, the index of
 * the chosen video, and youTubePlayer, which stays null until startup succeeds. Each video's URL
 * is reduced to its last path segment by extractYoutubeId, and that segment is used both as the
 * player's video ID and in the thumbnail address.
 */
package br.renvitro.linx.checkin;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import br.renvitro.linx.R;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.VideoMidia;

public class SolicitacaoVideoFragment extends Fragment implements YouTubePlayer.OnInitializedListener {
	private SolicitacaoImagensGalleryAdapter galleryAdapter;
	private List<String> fotosSolicitacao;
	
	/**
	 * Only written by setPosition and never read in this class.
	 */
	private int position = 0;
	
	private View rootView;
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	private YouTubePlayer youTubePlayer;
	private int selectedVideo;
	private String selectedVideoImage;
	private Uri uriYouTube;
	private Context context = null;
	private List<VideoMidia> videos;
	private YouTubePlayerView youTubePlayerView;
	private Dialog fsDialog;
	/**
	 * Index into videos of the video shown; starts at the first one and is changed by gallery
	 * clicks.
	 */
	private int positionClique = 0;
	private Activity activity;
	private YouTubePlayer.OnInitializedListener listener;

	/**
	 * For the framework, which recreates the popup's fragment with the screen. The popup is closed
	 * then, so a fragment without videos shows nothing.
	 */
	public SolicitacaoVideoFragment() {
	}

	/**
	 * Keeps the application context until onCreateView replaces it with the view's context, and
	 * keeps the activity for the failure Toast.
	 */
	public SolicitacaoVideoFragment(List<VideoMidia> linkVideos, Activity activity) {
		this.videos = linkVideos;
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.listener = this;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (videos == null)
            return;
        // getIdentifier returns 0 when no drawable has the URL's name, so selectedVideo is 0 for
        // ordinary web URLs.
        selectedVideo = context.getResources().getIdentifier(videos.get(positionClique).getUrlVideo(), "drawable", context.getPackageName());
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		  
	  if (videos == null)
		  return null;
	  rootView = inflater.inflate(R.layout.checkin_solicitacao_videos_popup, container, false);
	  
	  TextView tituloPopupTextView = (TextView) rootView.findViewById(R.id.tvTituloPopup);
	  tituloPopupTextView.setText(this.videos.get(positionClique).getTituloVideo());
	
	  // The click listener below reads this context, so from here on it is the inflated view's
	  // context.
	  context = rootView.getContext();
	  
	  youTubePlayerView = (YouTubePlayerView) rootView.findViewById(R.id.videoView);
	  // Startup is asynchronous, so youTubePlayer is still null right after this call until
	  // onInitializationSuccess runs.
	  youTubePlayerView.initialize(API_KEY, this);
	  
	  // inicializando a galeria de fotos
	  fotosSolicitacao = new ArrayList<String>();
	  Gallery galeria = (Gallery) rootView.findViewById(R.id.gFotos);
	  List<String> caminhoThumbs = new ArrayList<String>();

	  for (VideoMidia videoMidia : videos) {
		  // Builds one thumbnail address on the YouTube image host per video, in list order, so
		  // gallery position i matches videos index i.
		  String caminho = "http://img.youtube.com/vi/"+extractYoutubeId(videoMidia.getUrlVideo())+"/0.jpg";
		  caminhoThumbs.add(caminho);		  
	  }
	 
	  galleryAdapter = new SolicitacaoImagensGalleryAdapter(rootView.getContext(), getActivity(), caminhoThumbs, true);
	  galeria.setAdapter(galleryAdapter);
	  
	  galeria.setOnItemClickListener(new AdapterView.OnItemClickListener() {			  
		  @Override
		  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			
			  // Stored before the null check, so a click made before the player is ready still
			  // decides which video onInitializationSuccess cues.
			  positionClique = position;
			  
			  selectedVideo = context.getResources().getIdentifier(videos.get(positionClique).getUrlVideo(), "drawable", context.getPackageName());
			  
			  if (youTubePlayer == null) {
				  return;
			  }
			  youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
			  // loadVideo plays the video at once, unlike the cueVideo used at startup, which only
			  // prepares it.
			  youTubePlayer.loadVideo(extractYoutubeId(videos.get(positionClique).getUrlVideo()));
		  }
	  });

	  return rootView;
    }
   
    public void setPosition(int position) {
		this.position = position;
	}
    
    public void setSelectedVideo(int video) {
		this.selectedVideo = video;
	}

    public String extractYoutubeId(String url)
    {
	    String youtubeId = "";
	    String[] parts = url.split("/");
	    youtubeId = parts[parts.length-1];
	    
	    return youtubeId;
    }
    
    @Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    	Toast.makeText(activity, "Falha ao inicializar o vídeo", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// Kept so later gallery clicks can switch videos on the same player.
		youTubePlayer = player;
        
        //Definir qual estilo sera usado
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
 
        //Define o comportamento de estados do video
        player.setPlayerStateChangeListener(playerStateChangeListener);
 
        //Define o comportamento da reprodução do video
        player.setPlaybackEventListener(playbackEventListener);
 
        // When wasRestored is true the player has kept its own video and position, so cueing is
        // skipped to avoid replacing them.
        if(!wasRestored){
        	player.cueVideo(extractYoutubeId(videos.get(positionClique).getUrlVideo()));
        }
        		
	}
	
	//Listeners 		
	private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
		 
        //Chamado sempre que o video é pausado
        @Override
        public void onPaused() {
 
        }
 
        //Chamado sempre que o player é iniciado
        @Override
        public void onPlaying() {
 
        }
 
        @Override
        public void onSeekTo(int newPositionMillis) {
 
        }
 
        @Override
        public void onStopped() {
 
        }
 
        @Override
        public void onBuffering(boolean isBuffering) {
 
        }
    };
 
    //Listeners para o estado do player
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
 
        @Override
        public void onAdStarted() {
 
        }
 
        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
 
        }
 
        @Override
        public void onLoaded(String videoId) {
 
        }
 
        //Chamado quando o video esta sendo carregado
        @Override
        public void onLoading() {
 
        }
 
        //Chamado quando o video chega no final
        @Override
        public void onVideoEnded() {
 
        }
 
        //Chamado quando o video começa
        @Override
        public void onVideoStarted() {
 
        }
    };
    
}
