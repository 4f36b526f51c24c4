package com.sybebex.pmanagerinfo.fileexplorer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.sybebex.pmanagerinfo.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Browses folders, starting at the external storage directory. A tap on a folder opens it; a tap
 * on a file returns RESULT_OK with "GetPath" (the folder) and "GetFileName" (the file's name).
 */
public class FileChooser extends ListActivity {
    private File currentDir;
    private FileItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentDir = Environment.getExternalStorageDirectory();
        fill(currentDir);
    }

    /**
     * Lists the folders, then the files of the given folder, each sorted by name, after an entry
     * for the folder above (when there is one).
     */
    private void fill(File folder) {
        setTitle(folder.getAbsolutePath());
        List<FileItem> dirs = new ArrayList<FileItem>();
        List<FileItem> files = new ArrayList<FileItem>();
        DateFormat formatter = DateFormat.getDateTimeInstance();
        // listFiles gives null for a folder that cannot be read; it is then shown empty.
        File[] entries = folder.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                String date = formatter.format(new Date(entry.lastModified()));
                if (entry.isDirectory()) {
                    File[] inner = entry.listFiles();
                    int count = inner == null ? 0 : inner.length;
                    dirs.add(new FileItem(entry.getName(), count + " items", date, entry.getAbsolutePath(), "folder_icon"));
                } else {
                    files.add(new FileItem(entry.getName(), entry.length() + " bytes", date, entry.getAbsolutePath(), "file_icon"));
                }
            }
        }
        Collections.sort(dirs);
        Collections.sort(files);
        dirs.addAll(files);
        if (folder.getParent() != null) {
            dirs.add(0, new FileItem("..", "Parent folder", "", folder.getParent(), "directory_up"));
        }
        adapter = new FileItemAdapter(this, R.layout.file_view, dirs);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FileItem item = adapter.getItemAt(position);
        File file = new File(item.getPath());
        if (file.isDirectory()) {
            currentDir = file;
            fill(currentDir);
        } else {
            Intent intent = new Intent();
            intent.putExtra("GetPath", currentDir.getAbsolutePath());
            intent.putExtra("GetFileName", item.getName());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
