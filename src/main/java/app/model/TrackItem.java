/*
 * A plain holder for one song's media-store fields, filled through its setters; the only derived
 * value is the playback URI, which getUri builds from the stored id.
 */
package app.model;

import android.content.ContentUris;
import android.provider.MediaStore;

/**
 * One song of the media store, as MusicScanner fills it.
 */
public class TrackItem {
    private String title, artist, path;
    private int duration;
    private long size, id, albumId;
    // 是否为当前播放的歌曲
    public boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The media store's content URI of the song, built from its id.
     */
    public String getUri() {
        // The URI is the audio collection's external content URI with the id appended as its last
        // path segment, so id 42 gives that URI followed by "/42"; the id must already be set,
        // because an unset id of 0 gives ".../0".
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
    }
}
