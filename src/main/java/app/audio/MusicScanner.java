/*
 * Builds the song list from the device's audio media store, sorted by title key. Each cursor row
 * is read into static scratch fields and copied into a new TrackItem. The item is kept only when
 * its size exceeds 800000 bytes. A display name that contains a dash is split into artist and
 * title. The result is stored in the static songs field and also returned, and currentTrack ends
 * as the last row read, whether it was kept or not.
 */
package app.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import app.model.TrackItem;

public abstract class MusicScanner {

    /**
     * Per-row scratch values, overwritten for each cursor row.
     */
    private static String songName, artist, filePath;
    private static int fileDuration;
    private static long fileSize, fileId, albumId;

    public static TrackItem currentTrack;  // 管理的音乐对象
    public static List<TrackItem> songs;
    // 获取系统歌曲
    public static List<TrackItem> loadSongs(Context context) {
        // Each call puts a new list in songs, so lists returned by earlier calls stay as they
        // were.
        songs = new ArrayList<>();
        // 读取媒体数据库
        ContentResolver contentResolver = context.getContentResolver();
        // 读取全部信息
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
        // 读取对应属性信息
        if (cursor != null) {
            while (cursor.moveToNext()) {
                currentTrack = new TrackItem();
                // 歌曲名称
                songName = cursor.getString((cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                // 音频ID
                fileId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                // 歌曲作者
                artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                // 歌曲文件路径
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // 歌曲时长
                fileDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // 歌曲大小
                fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // 专辑ID
                albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                // 设置歌曲属性
                currentTrack.setArtist(artist);
                currentTrack.setPath(filePath);
                currentTrack.setDuration(fileDuration);
                currentTrack.setSize(fileSize);
                currentTrack.setId(fileId);
                currentTrack.setAlbumId(albumId);
                // 获取有效歌曲并构造音乐列表
                if (fileSize > 800000L) {
                    // 设置歌曲标题(含歌手名)
                    if (songName.contains("-")) {
                        // Only the first two pieces of the split are used, with their spaces kept:
                        // "Artist - Song - Live" gives artist "Artist " and title " Song ".
                        String[] song = songName.split("-");
                        artist = song[0];
                        currentTrack.setArtist(artist);
                        songName = song[1];
                        currentTrack.setTitle(songName);
                    } else {
                        currentTrack.setTitle(songName);
                    }
                    songs.add(currentTrack);

                }
            }
        }
        // 关闭游标
        if (cursor != null) {
            cursor.close();
        }

        // When the query returns null, the empty list is returned.
        return songs;
    }

}
