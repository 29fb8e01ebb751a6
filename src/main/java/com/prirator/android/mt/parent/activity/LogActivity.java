/*
 * Lists the files in LocalFileStorageManager's version log folder and shows the tail of one of
 * them. onCreate wires the views and calls loadLogFiles, which sorts the folder's entries newest
 * first, keeps only regular files, fills the list with each name and size, and shows the first
 * file. Tapping a row shows that file through showLog and readTail, and the back view finishes the
 * activity. mLogFiles backs both the adapter rows and the click positions, so the two must always
 * be rebuilt together.
 */
package com.prirator.android.mt.parent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bridge.cache.localstorage.LocalFileStorageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The log files of this app version (opened by fast taps on the About logo): the list of files,
 * newest first, and the end of the chosen one.
 */
public class LogActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Only the last part of a file is shown.
     */
    private static final int MAX_SHOWN_BYTES = 64 * 1024;

    private ListView mFilesLv;
    private TextView mContentTv;
    private TextView mEmptyTv;

    /**
     * Kept in the same order as the adapter's rows, because onItemClick indexes it by row
     * position.
     */
    private final List<File> mLogFiles = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        mFilesLv = (ListView) findViewById(R.id.log_files_lv);
        mContentTv = (TextView) findViewById(R.id.log_content_tv);
        mEmptyTv = (TextView) findViewById(R.id.log_empty_tv);
        findViewById(R.id.log_back_tv).setOnClickListener(this);
        mFilesLv.setOnItemClickListener(this);
        loadLogFiles();
    }

    private void loadLogFiles() {
        // Cleared first so that a reload does not add the files a second time.
        mLogFiles.clear();
        File dir = new File(LocalFileStorageManager.getInstance().getVersionLogPath());
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, which leads to the
        // empty message below.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts in descending order, so the most recently
                    // modified file comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Directories are dropped after sorting, so the files keep their newest-first
                // order.
                if (file.isFile()) {
                    mLogFiles.add(file);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (File file : mLogFiles) {
            names.add(file.getName() + "  (" + file.length() + " B)");
        }
        mFilesLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        if (mLogFiles.isEmpty()) {
            mEmptyTv.setVisibility(View.VISIBLE);
            // Clears any text left from an earlier load when no files remain.
            mContentTv.setText("");
        } else {
            mEmptyTv.setVisibility(View.GONE);
            showLog(mLogFiles.get(0));
        }
    }

    private void showLog(File file) {
        try {
            mContentTv.setText(readTail(file));
        } catch (IOException e) {
            // A read error shows a message with the file name in place of the content, and the
            // list stays usable.
            mContentTv.setText(getString(R.string.log_read_fail, file.getName()));
        }
    }

    private static String readTail(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            // A 100000-byte file gives start 34464 and a read of 65536 bytes, while a 1000-byte
            // file gives start 0 and is read whole. The buffer never exceeds MAX_SHOWN_BYTES, so
            // the int cast can't overflow.
            long start = Math.max(0, length - MAX_SHOWN_BYTES);
            byte[] buffer = new byte[(int) (length - start)];
            raf.seek(start);
            raf.readFully(buffer);
            return new String(buffer, "UTF-8");
        } finally {
            // Closed in finally, so the file is released even when seek or readFully throws.
            raf.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showLog(mLogFiles.get(position));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.log_back_tv) {
            finish();
        }
    }
}
