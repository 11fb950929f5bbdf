/*
 * Screen that shows question-and-answer pairs read from the raw faq resource. initView parses the
 * JSON array with Gson into FAQ objects and builds an adapter that binds each question to a title
 * view and each answer to a desc view. The reader and stream are closed in a finally block whether
 * or not parsing succeeds, and a parse failure is not caught, so it leaves initView. The close
 * button and the back key both just go through onBackPressed.
 */
package com.jalrotro.kommander.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.utils.GsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

public class FaqActivity extends BaseActivity {

    RecyclerView mRecyclerView;
    TextView btnClose;

    QuickAdapter<FAQ> mAdapter;

    // Field names match the JSON keys read by Gson
    static class FAQ {
        String q;
        String a;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(R.id.recycle_view);
        btnClose = findViewById(com.fendatra.main.R.id.btn_close);
        InputStream inp = null;
        Reader r = null;
        try {
            inp = getResources().openRawResource(R.raw.faq);
            r = new InputStreamReader(inp);
            // The anonymous TypeToken subclass keeps the generic List<FAQ> type, which erasure
            // would otherwise lose, so Gson builds FAQ objects and not maps.
            List<FAQ> list = GsonUtil.defaultGson().fromJson(r, new TypeToken<List<FAQ>>() {
            }.getType());
            mAdapter = new QuickAdapter<FAQ>(R.layout.item_faq, list) {
                @Override
                protected void convert(VHolder holder, FAQ item) {
                    holder.setText(skin.support.R.id.title, item.q);
                    holder.setText(R.id.desc, item.a);
                }
            };
        } finally {
            // Closing the InputStreamReader also closes the stream under it, so the second close
            // is only a fallback for when the reader was never created.
            try {
                if (r != null) {
                    r.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inp != null) {
                try {
                    inp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The adapter is set only after the resources are closed; items use a vertical linear
        // list.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    public void initListener() {
        btnClose.setOnClickListener(v -> {
            this.onBackPressed();
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
