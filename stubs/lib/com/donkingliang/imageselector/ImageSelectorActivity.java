// Stand-in for donkingliang ImageSelector (not served): lists the device's images (MediaStore,
// newest first) by path; returns the chosen path(s) in the extra "select_result" with RESULT_OK.
// Extra ImageSelector.IS_SINGLE (boolean): a tap picks one image; otherwise tick several and press OK.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    private final ArrayList<String> mPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean single = getIntent().getBooleanExtra(ImageSelector.IS_SINGLE, false);
        loadImagePaths();

        // A plain list of paths, unlike the library's screen, which shows image thumbnails in a
        // grid with folder switching.
        final ListView list = new ListView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (single) {
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mPaths));
            list.setOnItemClickListener((parent, view, position, id) -> {
                ArrayList<String> result = new ArrayList<>();
                result.add(mPaths.get(position));
                finishWith(result);
            });
        } else {
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mPaths));
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> {
                ArrayList<String> result = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < mPaths.size(); i++) {
                    if (checked.get(i)) {
                        result.add(mPaths.get(i));
                    }
                }
                finishWith(result);
            });
            root.addView(ok);
        }
        setContentView(root);
    }

    private void loadImagePaths() {
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
        }
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        finish();
    }
}
