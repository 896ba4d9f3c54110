/*
 * Lets the user pick a folder, starting from the folder the app has stored and never going above
 * root. onCreateView wires up the list and buttons, then calls showDir, which is the only place
 * that sets currentDir and refills both entries and the adapter. Tapping a folder calls showDir
 * again, the return row calls it with the parent folder, and confirm hands currentDir's absolute
 * path to the listener after dismissing.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.ConfigEntry;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.DirectoryFirstComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker rooted at ActivityCallback.STORAGE_ROOT. It opens on the app's current storage
 * folder, lists folders before files, enters a folder on a tap and goes up with the return row;
 * confirm reports the folder shown.
 */
public class BrowseFileDialog extends BaseDialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public interface OnSelectResultListener {
        /** The chosen folder's absolute path, which starts with STORAGE_ROOT. */
        void onSelectResult(String path);
    }

    private OnSelectResultListener listener;
    /**
     * root is both the starting folder when no stored one is usable and the floor for the return
     * row; File.equals compares abstract pathnames, so the two must be built the same way to
     * match.
     */
    private final File root = new File(ActivityCallback.STORAGE_ROOT);
    /**
     * Null until onCreateView runs showDir; onClick dereferences it, so clicks before the view
     * exists would fail.
     */
    private File currentDir;
    /** key: name, value: path, checked: is a folder. */
    private final List<ConfigEntry> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;

    public void setOnSelectResultListener(OnSelectResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_browse_file, container, false);
        pathText = view.findViewById(R.id.dialog_file_path);
        ListView listView = view.findViewById(R.id.dialog_file_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.dialog_return_path).setOnClickListener(this);
        view.findViewById(R.id.dialog_file_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_file_confirm_btn).setOnClickListener(this);

        // A stored name that is empty or no longer names a folder falls back to root; e.g.
        // "flights" opens root/flights only if that folder exists.
        File start = root;
        String current = MainApplication.getInstance().getRootPathName();
        if (!TextUtils.isEmpty(current) && new File(root, current).isDirectory()) {
            start = new File(root, current);
        }
        showDir(start);
        return view;
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());
        entries.clear();
        // listFiles returns null for an unreadable folder or one that is not a directory; the list
        // is then shown empty but the path text still updates.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isHidden()) continue;
                ConfigEntry entry = new ConfigEntry();
                entry.key = f.getName();
                entry.value = f.getAbsolutePath();
                entry.checked = f.isDirectory();
                entries.add(entry);
            }
        }
        // Sorting happens before the adapter is filled, so adapter position i and entries index i
        // always refer to the same file, which onItemClick relies on.
        Collections.sort(entries, new DirectoryFirstComparator());
        adapter.clear();
        for (ConfigEntry entry : entries) {
            // A trailing separator marks folders in the list, e.g. "logs/" next to "notes.txt".
            adapter.add(entry.checked ? entry.key + File.separator : entry.key);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConfigEntry entry = entries.get(position);
        // Files are listed for orientation only.
        if (entry.checked) {
            showDir(new File(entry.value));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_return_path) {
            // Stopping at root keeps the picker inside STORAGE_ROOT; getParentFile is null only at
            // the top of the file system.
            if (!currentDir.equals(root) && currentDir.getParentFile() != null) {
                showDir(currentDir.getParentFile());
            }
        } else if (id == R.id.dialog_file_confirm_btn) {
            // The listener runs after dismiss, so it should not touch this dialog's views.
            dismiss();
            if (listener != null) {
                listener.onSelectResult(currentDir.getAbsolutePath());
            }
        } else {
            // Cancel, and any other clicked view, closes without calling the listener.
            dismiss();
        }
    }
}
