/*
 * Reads /proc/<pid>/cgroup through ProcFile and turns each line of the text into a ControlGroup,
 * dropping any line that fails to parse. getGroup then searches those groups by subsystem name.
 * The object can travel through a Parcel, with the group list appended after the path and content
 * that ProcFile writes.
 */
package cn.galbelor.zuiyouLite.common.process.models;

import android.os.Parcel;
import android.support.annotation.Keep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Represents the contents of /proc/[pid]/cgroup
 */
@Keep
public final class Cgroup extends ProcFile {

    private Cgroup(String filename) throws IOException {
        super(filename);
        String[] lines = content.split("\n");
        groups = new ArrayList<>();
        for (String line : lines) {
            try {
                groups.add(new ControlGroup(line));
            } catch (Exception ignored) {
            }
        }
    }

    public static Cgroup get(int pid) throws IOException {
        // Locale.ENGLISH keeps the pid in ASCII digits, so pid 1234 gives "/proc/1234/cgroup".
        return new Cgroup(String.format(Locale.ENGLISH, "/proc/%d/cgroup", pid));
    }

    /**
     * The list of the control groups for the process
     */
    public final ArrayList<ControlGroup> groups;

    /**
     * Get a specific control group by subsystem
     *
     * @param subsystem the subsystem name
     * @return the {@link ControlGroup} or {@code null} if not found
     */
    public ControlGroup getGroup(String subsystem) {
        for (ControlGroup group : groups) {
            // A group may list several subsystems, so "cpu,cpuacct" matches a lookup for "cpu" or
            // for "cpuacct"; matching is exact and the first matching group is returned.
            String[] subsystems = group.subsystems.split(",");
            for (String s : subsystems) {
                if (s.equals(subsystem)) {
                    return group;
                }
            }
        }
        return null;
    }

    private Cgroup(Parcel in) {
        super(in);
        // Reads the list after the superclass fields, in the same order writeToParcel writes them.
        groups = in.createTypedArrayList(ControlGroup.CREATOR);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(groups);
    }

    public static final Creator<Cgroup> CREATOR = new Creator<Cgroup>() {

        @Override public Cgroup createFromParcel(Parcel source) {
            return new Cgroup(source);
        }

        @Override public Cgroup[] newArray(int size) {
            return new Cgroup[size];
        }
    };
}
