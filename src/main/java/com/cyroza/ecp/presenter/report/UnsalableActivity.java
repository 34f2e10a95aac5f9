/*
 * Shows a fixed list of report dimensions for one report module and opens the detailed list for
 * the row the user taps. onCreate sets the layout and injects the annotated views. initView then
 * picks the title from the module name, wires the back button and the row clicks, and attaches an
 * adapter backed by a string-array resource. A row click maps its position to a sub-menu code and
 * passes that code, with the current module name, to UnsalableListActivity through intent extras.
 */
package com.cyroza.ecp.presenter.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.applibrary.activity.GomeBaseActivity;
import com.cyroza.ecp.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 滞销报表/残次报表
 */
public class UnsalableActivity extends GomeBaseActivity {
    @ViewInject(R.id.title_bar_name)
    public TextView title_bar_name;
    @ViewInject(R.id.title_bar_back)
    public View title_bar_back;
    @ViewInject(R.id.lv_ybdw)
    ListView lv_listView;
    private MyAdapter mAdapter=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_harvest);
        // Injection must run after setContentView so the annotated fields resolve against this
        // layout, and before initView, which dereferences them.
        x.view().inject(this);

        initView();
    }

    protected void initView() {
        hideToolbar(); //隐藏toolbar
        title_bar_back.setVisibility(View.VISIBLE);
        // Only the exact module name "unsalable.report" gives the unsalable title; any other
        // value, null included, falls through to the defect title.
        if ("unsalable.report".equals(mModuleName)){
            title_bar_name.setText("滞销报表");
        }else {
            title_bar_name.setText("残次报表");
        }

        title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = generateIntent(UnsalableListActivity.class);
                // Rows 0 to 3 map to "da.qu", "fen.bu", "pin.lei" and "pin.pai". Any later row
                // leaves sub empty, and UnsalableListActivity matches an empty sub-menu against
                // none of its codes.
                String sub="";
                if (position==0){
                    sub = "da.qu";
                }else if (position==1){
                    sub = "fen.bu";
                }else if (position==2){
                    sub = "pin.lei";
                }else if (position==3){
                    sub = "pin.pai";
                }
                // The extras are added only when generateIntent returned an intent; on null the
                // tap does nothing.
                if (intent != null) {
                    intent.putExtra("sub.menu", sub);
                    // Sent under "main.module", the same key UnsalablePortalActivity uses when it
                    // opens this screen.
                    intent.putExtra("main.module", getMoudleName());
                    startActivity(intent);
                }
            }
        });

        mAdapter = new MyAdapter();
        lv_listView.setAdapter(mAdapter);

    }

    class MyAdapter extends BaseAdapter {
        /**
         * Row labels are read once when the adapter is built, so the order of this resource must
         * stay aligned with the position-to-code mapping in the click listener.
         */
        String[] values = getResources().getStringArray(R.array.market_owe_harvest_names);

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            // A missing array gives an empty list instead of failing here.
            return values == null ? 0 : values.length;
        }

        @Override
        public String getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled row views are reused as they are; a new item_lvline row is inflated
                // only when there is none to recycle.
                convertView = View.inflate(getBaseContext(), R.layout.item_lvline, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_lvline_img);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_lvline_text);
            textView.setText(getItem(position));
            return convertView;
        }
    }


}
