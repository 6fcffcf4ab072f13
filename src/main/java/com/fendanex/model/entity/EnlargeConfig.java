/*
 * Carries one enlarge task between screens as a Parcelable and to and from JSON by field name. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order. A
 * field added to one and not the other shifts every later value.
 */
package com.fendanex.model.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One enlarge task: the source image, its parameters and the server's task state. The field
 * names are the keys of the conf JSON sent with POST task.
 */
public class EnlargeConfig implements Parcelable, IEntity {
    private static final long serialVersionUID = 1L;

    public String tid;
    public String fid;
    /** new, queued, process, success or error. */
    public String status = "new";
    public int progress;
    public String input;
    public String storage;
    /** Scale: 1 = 2x, 2 = 4x, 3 = 8x, 4 = 16x. */
    public int x2;
    /** "art" (cartoon) or "photo". */
    public String style;
    /** -1 none .. 3 highest. */
    public int noise;
    public String output_format;
    public String file_name;
    public String file_mime_type;
    public float files_size;
    public int file_height;
    public int file_width;
    public String file_path;
    /**
     * transient keeps file_uri out of Java serialization and out of Gson's JSON, so it is never
     * sent in conf or restored by fromJson; only the Parcel carries it.
     */
    public transient Uri file_uri;
    public String image_url;
    public float enlargeFileSize;
    /**
     * Written to the Parcel as 1 or 0; on reading, any non-zero value counts as true.
     */
    public boolean isOverLimit;

    /**
     * Only this constructor leaves status at "new"; the Parcel constructor overwrites it with
     * whatever was written, null included.
     */
    public EnlargeConfig() {
    }

    /** Copies the enlarge parameters chosen in the config sheet. */
    public static void copyEnlargeConfigParam(EnlargeConfig dst, EnlargeConfig src) {
        // Only the four sheet settings are copied; dst keeps its own tid, fid, status and file
        // fields.
        dst.style = src.style;
        dst.x2 = src.x2;
        dst.noise = src.noise;
        dst.output_format = src.output_format;
    }

    protected EnlargeConfig(Parcel in) {
        tid = in.readString();
        fid = in.readString();
        status = in.readString();
        progress = in.readInt();
        input = in.readString();
        storage = in.readString();
        x2 = in.readInt();
        style = in.readString();
        noise = in.readInt();
        output_format = in.readString();
        file_name = in.readString();
        file_mime_type = in.readString();
        files_size = in.readFloat();
        file_height = in.readInt();
        file_width = in.readInt();
        file_path = in.readString();
        // Uri's class loader is passed so the Uri written in writeToParcel can be rebuilt; a null
        // file_uri round-trips as null.
        file_uri = in.readParcelable(Uri.class.getClassLoader());
        image_url = in.readString();
        enlargeFileSize = in.readFloat();
        isOverLimit = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(fid);
        dest.writeString(status);
        dest.writeInt(progress);
        dest.writeString(input);
        dest.writeString(storage);
        dest.writeInt(x2);
        dest.writeString(style);
        dest.writeInt(noise);
        dest.writeString(output_format);
        dest.writeString(file_name);
        dest.writeString(file_mime_type);
        dest.writeFloat(files_size);
        dest.writeInt(file_height);
        dest.writeInt(file_width);
        dest.writeString(file_path);
        dest.writeParcelable(file_uri, flags);
        dest.writeString(image_url);
        dest.writeFloat(enlargeFileSize);
        dest.writeInt(isOverLimit ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<EnlargeConfig> CREATOR = new Creator<EnlargeConfig>() {
        @Override
        public EnlargeConfig createFromParcel(Parcel in) {
            return new EnlargeConfig(in);
        }

        @Override
        public EnlargeConfig[] newArray(int size) {
            return new EnlargeConfig[size];
        }
    };
}
