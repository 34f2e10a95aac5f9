/*
 * Entry screen that lists the report kinds from a string-array resource and opens
 * UnsalableActivity for the one tapped. onCreate sets the layout, hides the toolbar and injects
 * the annotated views. It then runs initView, which sets a fixed title, wires the back button and
 * row clicks, and attaches the adapter. A row position becomes a module name that is sent in the
 * "main.module" extra.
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
 * 滞销与残次
 */
public class UnsalablePortalActivity extends GomeBaseActivity {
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
        hideToolbar(); //隐藏toolbar
        // Injection has to finish before initView, which dereferences the injected fields.
        x.view().inject(this);

        initView();
        initData();
    }

    protected void initView() {
        title_bar_back.setVisibility(View.VISIBLE);
        title_bar_name.setText("滞销与残次");

        title_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = generateIntent(UnsalableActivity.class);
                String sub="";
                // Row 0 maps to "unsalable.report" and row 1 to "defect.report"; any later row
                // sends an empty string. The report screens compare their module name only with
                // "unsalable.report".
                if (position==0){
                    sub = "unsalable.report";
                }else if (position==1){
                    sub = "defect.report";
                }
                // Without an intent from generateIntent the tap does nothing.
                if (intent != null) {
                    intent.putExtra("main.module", sub);
                    startActivity(intent);
                }
            }
        });

        mAdapter = new MyAdapter();
        lv_listView.setAdapter(mAdapter);

    }

    protected void initData() {

    }

    class MyAdapter extends BaseAdapter {
        /**
         * The order of this resource's entries must match the position mapping in the click
         * listener.
         */
        String[] values = getResources().getStringArray(R.array.report_type);

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            // A missing array yields zero rows instead of an exception.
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
                // A recycled row is reused as it is; item_lvline is inflated only when there is
                // none to recycle.
                convertView = View.inflate(getBaseContext(), R.layout.item_lvline, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_lvline_img);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_lvline_text);
            textView.setText(getItem(position));
            return convertView;
        }
    }


}
