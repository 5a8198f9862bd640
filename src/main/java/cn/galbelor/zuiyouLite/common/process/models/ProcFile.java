/*
 * Reads a file under /proc in full at construction and keeps its text in content, so later reads
 * see that snapshot rather than the live file. It extends File for the path and implements
 * Parcelable by writing the absolute path and then the content. Subclasses call the Parcel
 * constructor first and then read the fields they appended after these two.
 */
package cn.galbelor.zuiyouLite.common.process.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Base class for files under the pseudo filesystem /proc
 */
@Keep
public class ProcFile extends File implements Parcelable {

    protected ProcFile(String filename) throws IOException {
        super(filename);
        content = readFile(filename);
    }

    /**
     * Joins lines with "\n" and adds no trailing newline: a file holding "a\nb\n" gives "a\nb",
     * and an empty file gives an empty string.
     */
    static String readFile(String filename) throws IOException {
        String newLine = "";
        BufferedReader reader = null;

        try {
            StringBuilder builder = new StringBuilder();
            // A file that cannot be opened throws an IOException, which reaches the constructor
            // and its callers such as Cgroup.get.
            reader = new BufferedReader(new FileReader(filename));
            String line = reader.readLine();

            while (line != null) {
                builder.append(newLine).append(line);
                newLine = "\n";
                line = reader.readLine();
            }

            return builder.toString();

        } finally {
            // Make sure the BufferedReader is closed so that any associate resources are released
            // immediately.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The contents of the file */
    public final String content;

    /**
     * Reports the length of the cached text in characters rather than the size the filesystem
     * gives for the path.
     */
    @Override public long length(){
        return content.length();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    protected ProcFile(Parcel in) {
        // Reads the path and then the content, the same order in which writeToParcel writes them.
        super(in.readString());
        content = in.readString();
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {

        @Override public ProcFile createFromParcel(Parcel source) {
            return new ProcFile(source);
        }

        @Override public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
}
