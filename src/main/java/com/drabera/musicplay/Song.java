package com.drabera.musicplay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track: a search result has a remote url, a local file has a path (a downloaded result has
 * both). Parcelable, since MainActivity hands the list to MusicService inside an Intent.
 */
public class Song implements Parcelable {
  public String title;
  public String artist;
  public String url;
  public String path;
  public boolean playing;
  public boolean favourite;
  public int downloadProgress;
  public long dateAdded;

  public Song(String title, String artist, String url, String path, boolean playing,
      boolean favourite, long dateAdded) {
    this.title = title;
    this.artist = artist;
    this.url = url;
    this.path = path;
    this.playing = playing;
    this.favourite = favourite;
    this.dateAdded = dateAdded;
  }

  /**
   * Reads in exactly the order writeToParcel writes. The booleans travel as ints, 1 for true and 0
   * for false.
   */
  private Song(Parcel in) {
    this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0,
        in.readInt() != 0, in.readLong());
    // The constructor does not take downloadProgress, so it is written last and read back last.
    downloadProgress = in.readInt();
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The field order must stay in step with the Parcel constructor. A change to one needs the same
   * change in the other.
   */
  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeString(title);
    out.writeString(artist);
    out.writeString(url);
    out.writeString(path);
    out.writeInt(playing ? 1 : 0);
    out.writeInt(favourite ? 1 : 0);
    out.writeLong(dateAdded);
    out.writeInt(downloadProgress);
  }

  public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
    @Override public Song createFromParcel(Parcel in) {
      return new Song(in);
    }

    @Override public Song[] newArray(int size) {
      return new Song[size];
    }
  };
}
