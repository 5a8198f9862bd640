package cn.galbelor.zuiyouLite.download;

import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.database.SqliteDatabaseImpl;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * The download records' database, given to FileDownloader at init (database maker) and read by
 * the app to list, resume and delete downloads. Created on first use.
 */
public class DownloadStore implements FileDownloadHelper.DatabaseCustomMaker {
    private FileDownloadDatabase database;

    @Override
    public FileDownloadDatabase customMake() {
        return getDatabase();
    }

    public synchronized FileDownloadDatabase getDatabase() {
        if (database == null) {
            database = new SqliteDatabaseImpl();
        }
        return database;
    }
}
