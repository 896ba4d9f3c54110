package com.ixdafen.rxdrone.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdafen.rxdrone.R;

/**
 * Single-choice list for one camera setting (resolution, quality, ...). A tap reports the
 * setting, the chosen value and its position; the owner dismisses the dialog.
 */
public class SelectDialog extends Dialog {

    public interface OnSelectListener {
        /**
         * @param which    the setting the dialog was opened for
         * @param value    the value of the chosen row
         * @param position the row
         */
        void onSelect(int which, Integer value, int position);
    }

    /**
     * @param labels  the row texts
     * @param values  the value of each row, same length as labels
     * @param checked the row shown as current, -1 for none
     */
    public SelectDialog(Context context, final int which, CharSequence title, CharSequence[] labels,
                        final Integer[] values, int checked, final OnSelectListener listener) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_select);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ListView listView = findViewById(R.id.select_dialog_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelect(which, values[position], position);
                }
            }
        });
    }
}
