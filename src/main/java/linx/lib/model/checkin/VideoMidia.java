package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/** A video that explains a request: its title and address (a YouTube link). */
public class VideoMidia {

    private String tituloVideo;
    private String urlVideo;

    private static class VideoMidiaKeys {
        public static final String TITULO_VIDEO = "TituloVideo";
        public static final String URL_VIDEO = "UrlVideo";
    }

    /** Both keys are required. */
    public VideoMidia(JSONObject json) throws JSONException {
        tituloVideo = json.getString(VideoMidiaKeys.TITULO_VIDEO);
        urlVideo = json.getString(VideoMidiaKeys.URL_VIDEO);
    }

    public String getTituloVideo() {
        return tituloVideo;
    }

    public String getUrlVideo() {
        return urlVideo;
    }
}
