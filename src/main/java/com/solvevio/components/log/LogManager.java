package com.solvevio.components.log;

import android.content.Context;

import java.io.File;

/**
 * Start-up of the log: where the log file goes and whether lines are written to it.
 */
public class LogManager {

    /**
     * @param logDir    directory of the log files
     * @param name      file name prefix
     * @param writeFile whether Logger lines also go to the file
     */
    public static void init(Context context, String logDir, String name, boolean writeFile) {
        Logger.init(context);
        if (writeFile && logDir != null) {
            FileLogger.open(new File(logDir), name);
        }
    }
}
