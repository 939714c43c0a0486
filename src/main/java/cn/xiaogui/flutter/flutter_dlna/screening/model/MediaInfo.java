/*
 * A mutable holder with no checks: DlnaPlayer.start reads all four fields when it runs, escapes
 * each string and turns null into empty text, and only mediaType 2 changes the metadata class; the
 * int defaults to 0.
 */
package cn.xiaogui.flutter.flutter_dlna.screening.model;

/** The media that the DlnaPlayer hands over; type 2 is a video. */
public class MediaInfo {
    private String mediaId;
    private String mediaName;
    private String uri;
    private int mediaType;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
