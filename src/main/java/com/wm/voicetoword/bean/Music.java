/*
 * Describes one audio file so it can be passed between Android components, sorted, copied and
 * drawn as a placeholder waveform. Parcelling moves only ten fields: ID, file name, path, artist,
 * duration, selection flag, album, image, modify date and size. writeToParcel writes them and
 * CREATOR reads them back in the same order; every other field returns to its default on the
 * receiving side. The natural order puts newer dateModify first, clone gives the copy its own
 * Position, and getPoints builds random line endpoints once and caches them.
 */
package com.wm.voicetoword.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wm.voicetoword.utils.ViewSizeUtil;

import java.util.Arrays;
import java.util.Random;

public class Music implements Parcelable, Cloneable, Comparable {

    /**
     * Reads must follow writeToParcel field for field. Adding or reordering a field on one side
     * only shifts every later value.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            Music item = new Music();
            item.ID = in.readLong();
            item.fileName = in.readString();
            item.filePath = in.readString();
            item.artist = in.readString();
            item.duration = in.readLong();
            // The flag travels as the text "true" or "false"; Boolean.valueOf turns any other
            // text, including null, into false.
            item.isSelected = Boolean.valueOf(in.readString());
            item.album = in.readString();
            item.image = in.readString();
            item.dateModify = in.readLong();
            item.size = in.readLong();
            return item;
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
    private static final String TAG = Music.class.getName();
    private int imageId;
    private int color;
    private long ID;
    private String fileName;
    private String fileSize;
    private String playLength;
    private String url;
    private long date;
    private String filePath;
    private String state;
    private String artist;
    private long duration = 0;
    private boolean isSelected = false;
    private String album;
    private String image;
    /**
     * Starts as a fresh Position and is not parcelled, so an unparcelled copy gets a new default
     * one.
     */
    private Position position = new Position();
    private long dateModify;
    private long size;
    private short[] audio;
    private Uri albumUri;
    /**
     * Defaults to true and is not parcelled, so it resets to true after a parcel round trip.
     */
    private boolean isInitial = true;
    private float[] points;
    private Bitmap bitmap;

    public Music() {
    }

    public String getFileName() {
        // Never returns null: null and empty names both come back as "". NameComparator relies on
        // this when lowercasing.
        return TextUtils.isEmpty(fileName) ? "" : fileName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPlayLength() {
        return playLength;
    }

    public void setPlayLength(String playLength) {
        this.playLength = playLength;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Uri getAlbumUri() {
        return albumUri;
    }

    public void setAlbumUri(Uri albumUri) {
        this.albumUri = albumUri;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setDateModify(long dateModify) {
        this.dateModify = dateModify;
    }

    public long getDateModify() {
        return dateModify;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof Music) {
            if (dateModify > ((Music) o).dateModify) {
                return -1;
            }
            if (dateModify < ((Music) o).dateModify) {
                return 1;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeString(String.valueOf(isSelected));
        dest.writeString(album);
        dest.writeString(image);
        dest.writeLong(dateModify);
        dest.writeLong(size);
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public boolean isInitial() {
        return isInitial;
    }

    public void setInitial(boolean initial) {
        isInitial = initial;
    }

    @Override
    public Object clone() {
        Music music = null;
        try {
            // super.clone copies fields shallowly, so both copies keep sharing the audio and
            // points arrays and the bitmap. Only position is swapped for the object returned by
            // its own clone.
            music = (Music) super.clone();
            music.setPosition((Position) music.getPosition().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return music;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Once built, the array is returned for every later call. A later call with another height or
     * screen width still gets the first result.
     */
    public float[] getPoints(Context mContext, int waveFormHeight) {
        if (points == null) {
            Random r = new Random();
            int count = ViewSizeUtil.screenWidth(mContext);
            // Four floats per column: x, top y, x, bottom y. This is the layout Canvas.drawLines
            // reads as one vertical segment per column.
            points = new float[4 * count];
            for (int p = 0; p < count; p++) {
                // A random 16-bit sample: an int from 0 to 65535 shifted down by 32768, giving
                // -32768 to 32767.
                short sh = (short) (r.nextInt((int) Math.pow(2, 16)) - Math.pow(2, 15));
                // Scales the sample to at most half the height. For height 200 and sample 16384,
                // data is 0.5 * 100 = 50.
                float data = (sh * 1.f / (float) Math.pow(2, 15)) * waveFormHeight / 2.f;
                int cnt = r.nextInt(100);
                // s runs from -1 at cnt 0 to 0 at cnt 99, so each column is randomly shrunk and
                // flipped. With cnt 0 the 50 above becomes -50, giving top y 100 + 50 = 150 and
                // bottom y 100 - 50 = 50; cnt 99 gives a zero-length line.
                float s = (cnt - 99) * 1.f / 99.f;
                data = data * s;
                points[p * 4] = p;
                points[p * 4 + 1] = waveFormHeight / 2 - data;
                points[p * 4 + 2] = p;
                points[p * 4 + 3] = waveFormHeight / 2.f + data;
            }
        }

        return points;
    }

    @Override
    public String toString() {
        return "Music{" +
                "imageId=" + imageId +
                ", color=" + color +
                ", ID=" + ID +
                ", fileName='" + fileName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", playLength='" + playLength + '\'' +
                ", url='" + url + '\'' +
                ", date=" + date +
                ", filePath='" + filePath + '\'' +
                ", state='" + state + '\'' +
                ", artist='" + artist + '\'' +
                ", duration=" + duration +
                ", isSelected=" + isSelected +
                ", album='" + album + '\'' +
                ", image='" + image + '\'' +
                ", position=" + position +
                ", dateModify=" + dateModify +
                ", size=" + size +
                ", audio=" + Arrays.toString(audio) +
                ", albumUri=" + albumUri +
                ", isInitial=" + isInitial +
                ", points=" + Arrays.toString(points) +
                ", bitmap=" + bitmap +
                '}';
    }

    public Bitmap getBitmap() {
        return null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
