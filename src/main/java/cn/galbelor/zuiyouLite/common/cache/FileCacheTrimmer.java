/*
 * Collects file entries with a running byte total, then deletes files oldest-first until the total
 * drops to a target. Callers add entries with addFile, read the public totalSize to decide whether
 * to trim, call trimTo, and reset with clear.
 */
package cn.galbelor.zuiyouLite.common.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileCacheTrimmer {

    private ArrayList<FileEntry> files = new ArrayList<FileEntry>();
    public long totalSize;

    public FileCacheTrimmer() {
    }

    public class FileEntry {
        public String path;
        public long size;
        public long lastModified;

        public FileEntry(String path, long size, long lastModified) {
            this.path = path;
            this.size = size;
            this.lastModified = lastModified;
        }
    }

    public void addFile(FileEntry fileEntry) {
        files.add(fileEntry);
        totalSize += fileEntry.size;
    }

    /**
     * Sorts ascending by lastModified so the oldest files come first. Comparing the two values
     * directly avoids the overflow that subtracting longs could cause. Any exception is swallowed
     * and the list keeps its insertion order.
     */
    private void sortByModifiedTime() {
        try {
            Comparator<FileEntry> comparator = new Comparator<FileEntry>() {
                @Override
                public int compare(FileEntry fileEntry, FileEntry fileEntry2) {
                    if (fileEntry.lastModified > fileEntry2.lastModified) {
                        return 1;
                    } else if (fileEntry.lastModified < fileEntry2.lastModified) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };

            Collections.sort(files, comparator);
        } catch (Exception e) {

        }
    }

    /**
     * The check comes after each deletion, so at least one file goes if any exist. For example,
     * with total 250 MB, target 100 MB and oldest sizes 80, 50 and 40, the total falls to 170,
     * then 120, then 80, and the loop stops.
     */
    public void trimTo(long bytes) {
        sortByModifiedTime();

        for (FileEntry fileEntry:files) {
            new File(fileEntry.path).delete();
            totalSize -= fileEntry.size;
            if (totalSize <= bytes) {
                break;
            }
        }
    }

    public void clear() {
        totalSize = 0;
        files.clear();
    }

}
