package cn.galbelor.zuiyouLite.common.process.models;

import java.io.IOException;
import java.util.Locale;

/**
 * A running process that belongs to an app: its command line is a package name (optionally with
 * ":process"), and it runs in an app's cgroup.
 */
public class AndroidAppProcess {

    public final int pid;
    public final String name;

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        this.pid = pid;
        this.name = readName(pid);
        if (name.length() == 0 || name.startsWith("/") || !name.contains(".")) {
            throw new NotAndroidAppProcessException(pid);
        }
        Cgroup cgroup = Cgroup.get(pid);
        ControlGroup cpuacct = cgroup.getGroup("cpuacct");
        if (cpuacct != null && !cpuacct.group.contains("uid_")) {
            throw new NotAndroidAppProcessException(pid);
        }
    }

    private static String readName(int pid) throws IOException {
        String content = ProcFile.readFile(String.format(Locale.ENGLISH, "/proc/%d/cmdline", pid)).trim();
        int end = content.indexOf('\0');
        return end >= 0 ? content.substring(0, end) : content;
    }

    public static class NotAndroidAppProcessException extends Exception {

        public NotAndroidAppProcessException(int pid) {
            super(String.format(Locale.ENGLISH, "The process %d does not belong to any application", pid));
        }
    }
}
