// Stand-in for EasyPhotos' Photo: one picked media file (path, uri, size), Parcelable. (A list of them
// travels as a Serializable extra: an ArrayList is parcelled as a list of Parcelables.)
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class Photo implements Parcelable {
    public String path;
    public Uri uri;
    public long size;

    public Photo(File file) {
        path = file.getAbsolutePath();
        uri = Uri.fromFile(file);
        size = file.length();
    }

    private Photo(String path, long size) {
        this.path = path;
        this.uri = Uri.fromFile(new File(path));
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only path and size are parcelled, and the uri is rebuilt from the path as a file uri, so
        // a uri set to anything else is lost.
        dest.writeString(path);
        dest.writeLong(size);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readString(), in.readLong());
        }

        @Override
        public Photo[] newArray(int n) {
            return new Photo[n];
        }
    };
}
