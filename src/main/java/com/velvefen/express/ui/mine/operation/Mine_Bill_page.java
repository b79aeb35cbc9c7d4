/*
 * Lists bill entries as an outer ListView whose rows each hold a nested scrolling list of order
 * details. initialized builds a one-entry list of state labels and a one-entry list of detail maps
 * with fixed values. onActivityCreated sets the outer adapter and opens MyObligationActivity when
 * any row is tapped. Every outer row is given the same detail adapter, so each row shows all of
 * the detail rows. Both adapters keep a view holder in the row's tag, so recycled rows skip
 * inflation and injection.
 */
package com.velvefen.express.ui.mine.operation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvefen.express.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tianxund.widget.ListViewForScrollView;
import com.milatec.frame.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine_Bill_page extends BaseFragment {

    @ViewInject(R.id.mine_bill_viewpager_listview_listView)
    private ListView mine_bill_viewpager_listview_listView;

    /**
     * Outer state labels. Their size is the outer row count and their text is each row's state.
     */
    private List<String> list;
    /**
     * Detail rows shown inside every outer row. Each map uses the keys address, reach_address,
     * type, buyer_name and expenditure, which List_scroll_adapter.getView reads.
     */
    private List<Map<String, String>> list_scorll;
    private Map<String, String> map;
    private ListView_Adapter adapter;
    private List_scroll_adapter adapter_scroll;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ListView_Adapter();
        // One instance is created here and shared by every outer row through
        // ListView_Adapter.getView.
        adapter_scroll = new List_scroll_adapter();

        mine_bill_viewpager_listview_listView.setAdapter(adapter);
        mine_bill_viewpager_listview_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is ignored, so every row opens the same activity with no
                // extras.
                startActivity(MyObligationActivity.class, null);
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mine_bill_viewpager_listview;
    }

    @Override
    protected void initialized() {
        list = new ArrayList<String>();
        list_scorll = new ArrayList<Map<String, String>>();
        map = new HashMap<String, String>();

        list.add("待收货");

        map.put("address", "颐高数码广场");
        map.put("reach_address", "百货大厦");
        map.put("type", "鲜花");
        map.put("buyer_name", "陈先生");
        map.put("expenditure", "40");

        list_scorll.add(map);

    }

    @Override
    protected void requestData() {

    }

    class ListView_Adapter extends BaseAdapter {

        /**
         * Refers to the holder of whichever row was bound last. getView reassigns it on every
         * call, so it is only meaningful within that call.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row already carries its ViewHolder in the tag, so inflation and
            // ViewUtils.inject run only for rows built for the first time.
            if (convertView == null) {

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mine_bill_viewpager_listview_item,
                        null);

                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mine_bill_viewpager_listview_item_state.setText(list.get(position));
            // Every outer row gets the same adapter instance, so the nested list shows the whole
            // of list_scorll no matter which position this is.
            holder.mine_bill_viewpager_listview_item_list_scroll.setAdapter(adapter_scroll);
            // A new listener is set on each bind, replacing the one left on a recycled row from
            // its previous position.
            holder.mine_bill_viewpager_listview_item_FButton_Ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        class ViewHolder {

            @ViewInject(R.id.mine_bill_viewpager_listview_item_state)
            public TextView mine_bill_viewpager_listview_item_state;
            @ViewInject(R.id.mine_bill_viewpager_listview_item_list_scroll)
            private ListViewForScrollView mine_bill_viewpager_listview_item_list_scroll;
            @ViewInject(R.id.mine_bill_viewpager_listview_item_FButton_Ok)
            private TextView mine_bill_viewpager_listview_item_FButton_Ok;

        }

    }

    class List_scroll_adapter extends BaseAdapter {

        private Scroll_Holder holder;

        @Override
        public int getCount() {
            return list_scorll.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list_scorll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Looked up before binding. A key that is absent from the map yields null for that
            // text view.
            Map<String, String> map = getItem(position);

            if (convertView == null) {

                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.mine_bill_viewpager_listview_iten_scroll_item, null);
                holder = new Scroll_Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Scroll_Holder) convertView.getTag();
            }

            holder.mine_bill_viewpager_listview_item_address.setText(map.get("address"));
            holder.mine_bill_viewpager_listview_item_buyer_name.setText(map.get("buyer_name"));
            holder.mine_bill_viewpager_listview_item_expenditure.setText(map.get("expenditure"));
            // The goods image is always the same drawable; only the text fields come from the map.
            holder.mine_bill_viewpager_listview_item_goods_img.setImageResource(R.drawable.goods_image);
            holder.mine_bill_viewpager_listview_item_goods_types.setText(map.get("type"));
            holder.mine_bill_viewpager_listview_item_reach_address.setText(map.get("reach_address"));

            return convertView;
        }

        class Scroll_Holder {

            @ViewInject(R.id.mine_bill_viewpager_listview_item_expenditure)
            public TextView mine_bill_viewpager_listview_item_expenditure;
            @ViewInject(R.id.mine_bill_viewpager_listview_item_address)
            public TextView mine_bill_viewpager_listview_item_address;
            @ViewInject(R.id.mine_bill_viewpager_listview_item_buyer_name)
            public TextView mine_bill_viewpager_listview_item_buyer_name;
            @ViewInject(R.id.mine_bill_viewpager_listview_item_goods_img)
            public ImageView mine_bill_viewpager_listview_item_goods_img;
            @ViewInject(R.id.mine_bill_viewpager_listview_item_reach_address)
            public TextView mine_bill_viewpager_listview_item_reach_address;
            @ViewInject(R.id.mine_bill_viewpager_listview_item_goods_types)
            public TextView mine_bill_viewpager_listview_item_goods_types;

        }
    }

}
