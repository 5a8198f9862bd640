/*
 * Lists the .apk files in the app's apk directory, one text row each, and hands a tapped one to
 * the system installer. It also offers an entry that opens the system download list. The file list
 * is read once in onCreate and is not refreshed while the screen is open. Views are bound with
 * ButterKnife in onCreate and unbound in onDestroy.
 */
package cn.galbelor.zuiyouLite.ui.me;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

/**
 * "我的下载" from the Me tab: the app packages downloaded into the apk folder; a row opens the
 * installer for it, the entry above the list opens the system download list.
 */
public class MydownloadActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    View back;
    View tv_setting;
    View viewOpenApksList;

    private Unbinder unbinder;

    /**
     * A non-activity context such as the application has no task to start into, so the new-task
     * flag is added only then.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MydownloadActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        unbinder = ButterKnife.bind(this);

        // back is checked for null before its listener is set. The other views are used directly.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        viewOpenApksList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices without a download list throw ActivityNotFoundException. It is caught so
                // the tap does nothing instead of crashing.
                try {
                    startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                } catch (ActivityNotFoundException e) {
                    // no download list on this device
                }
            }
        });

        final List<File> apks = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable. That case leaves an
        // empty list.
        File[] files = new File(CacheConfig.getCacheSettings().getApkDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only regular files directly in the directory count. Subfolders and files without
                // the .apk ending are skipped.
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    apks.add(file);
                }
            }
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                // The padding is in pixels, not dp.
                textView.setPadding(24, 24, 24, 24);
                return new RecyclerView.ViewHolder(textView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final File apk = apks.get(position);
                ((TextView) holder.itemView).setText(apk.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The package-archive MIME type is what routes the file to the installer.
                        // The file URI points at the downloaded file.
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With no app able to open the package, the exception is caught and the
                        // tap does nothing.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no installer to hand the package to
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return apks.size();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife binding made in onCreate.
        unbinder.unbind();
    }
}
