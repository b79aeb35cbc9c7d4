/*
 * Shows a set of order photos full screen in a swipeable ViewPager. initialized() reads the
 * "chakan" value saved in shared preferences "test". For values "1" to "6" it points one of the
 * lists at a static picture list held by another screen. onCreate then makes one ImageView per
 * entry and attaches MyAdapter. The adapter checks the same chakan value to pick the list for its
 * page count and for each page. It loads a map's "pic" entry, or for "2" a File path, through
 * ImageLoader.
 */
package com.velvefen.express.ui.order.operation.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.velvefen.express.R;
import com.velvefen.express.ui.BaseAty;
import com.velvefen.express.ui.bill.operation.TakePhotoActivity;
import com.velvefen.express.ui.mine.operation.MineOrderXiangqingActivity;
import com.velvefen.express.ui.mine.operation.MineWaitingDeliveryActivity;
import com.velvefen.express.ui.mine.operation.MyObligationActivity;
import com.velvefen.express.ui.order.Order_Receiving;
import com.velvefen.express.ui.order.operation.My_Order_Activity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//订单速递图片大图展示

public class Order_Image_Blow_Up extends BaseAty implements ViewPager.OnPageChangeListener {
    /**
     * Injected from the layout by xUtils ViewInject, and is the pager that onCreate gives
     * MyAdapter.
     */
    @ViewInject(R.id.address_yulan)
    private ViewPager address_yulan;  //放大图片容器

    /**
     * Pages of the pager, one ImageView per picture, in the same order as the selected list, so
     * instantiateItem can fetch the view and its picture with one index.
     */
    private ArrayList<ImageView> image_list;
    private MyAdapter adapter;
    private ImageLoader imageLoader = new ImageLoader(this);
    private List<File> image;
    private ImageView[] mImageViews;
    /**
     * Selector read from preferences. "1" and "3" to "6" use lists of maps keyed by "pic", "2"
     * uses a list of File, and any other value selects no list.
     */
    private String chakan;
    /**
     * Only the list chosen by chakan is read; the others stay the empty lists made in
     * initialized().
     */
    private List<Map<String, String>> image2,image3,image4,image5,image6;
    private int[] imgIdArray;
    /**
     * Holds the last count computed by getCount. It keeps its previous value, 0 at first, when
     * chakan matches none of the cases.
     */
    private int leng = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.order_image_blow_up;
    }

    @Override
    protected void initialized() {
        // The empty-string default keeps chakan non-null, so the equals calls here and in the
        // adapter work even when nothing was saved.
        SharedPreferences sharedPreferences=getSharedPreferences("test", Context.MODE_APPEND);
        chakan = sharedPreferences.getString("chakan", "");
        adapter = new MyAdapter();
        image_list = new ArrayList<ImageView>();
        image = new ArrayList<File>();
        image2 = new ArrayList<Map<String,String>>();
        image3 = new ArrayList<Map<String,String>>();
        image4 = new ArrayList<Map<String,String>>();
        image5 = new ArrayList<Map<String,String>>();
        image6 = new ArrayList<Map<String,String>>();
        // chakan 决定从哪个页面取图片列表
        if (chakan.equals("1")) {
            // Assigning shares the other screen's static list by reference, so the pager shows
            // whatever that list holds when the adapter reads it.
            image2 = Order_Receiving.consignee_addr_pic;
        } else if (chakan.equals("2")) {
            image = TakePhotoActivity.consignee_addr_pic;
        }else if (chakan.equals("3")) {
            image3 = My_Order_Activity.list_pic;
        }else if (chakan.equals("4")) {
            image4 = MyObligationActivity.consignee_addr_pic;
        }else if (chakan.equals("5")) {
            image5 = MineWaitingDeliveryActivity.consignee_addr_pic;
        }else if (chakan.equals("6")) {
            image6 = MineOrderXiangqingActivity.consignee_addr_pic;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces the window to fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Reads chakan and the lists, so initialized() must have run before this point.
        if (chakan.equals("1")) {
            // Each branch follows one pattern. A non-empty list gets one ImageView per entry, and
            // an empty list keeps exactly one placeholder ImageView.
            if (image2.size() > 0 && !image2.isEmpty() && image2 != null) {

                for (int i = 0; i < image2.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    image_list.add(imageView);
                }
            } else {
                // Clearing first makes the placeholder the only view even if image_list already
                // held entries.
                if (!image_list.isEmpty()) {
                    image_list.clear();
                }
                ImageView imageView = new ImageView(this);
                image_list.add(imageView);

            }
        } else if (chakan.equals("2")) {
            // Same pattern for the File list taken from TakePhotoActivity.
            if (image.size() > 0 && !image.isEmpty() && image != null) {

                for (int i = 0; i < image.size(); i++) {

                    ImageView imageView = new ImageView(this);
                    image_list.add(imageView);
                }
            } else {
                if (!image_list.isEmpty()) {
                    image_list.clear();
                }
                ImageView imageView = new ImageView(this);
                image_list.add(imageView);

            }
        } else if (chakan.equals("3")) {

            if (image3.size() > 0 && !image3.isEmpty() && image3 != null) {

                for (int i = 0; i < image3.size(); i++) {

                    ImageView imageView = new ImageView(this);
                    image_list.add(imageView);
                }
            } else {
                if (!image_list.isEmpty()) {
                    image_list.clear();
                }
                ImageView imageView = new ImageView(this);
                image_list.add(imageView);

            }
        } else if (chakan.equals("4")) {

            if (image4.size() > 0 && !image4.isEmpty() && image4 != null) {

                for (int i = 0; i < image4.size(); i++) {

                    ImageView imageView = new ImageView(this);
                    image_list.add(imageView);
                }
            } else {
                if (!image_list.isEmpty()) {
                    image_list.clear();
                }
                ImageView imageView = new ImageView(this);
                image_list.add(imageView);

            }
        } else if (chakan.equals("5")) {

            if (image5.size() > 0 && !image5.isEmpty() && image5 != null) {

                for (int i = 0; i < image5.size(); i++) {

                    ImageView imageView = new ImageView(this);
                    image_list.add(imageView);
                }
            } else {
                if (!image_list.isEmpty()) {
                    image_list.clear();
                }
                ImageView imageView = new ImageView(this);
                image_list.add(imageView);

            }
        } else if (chakan.equals("6")) {

            if (image6.size() > 0 && !image6.isEmpty() && image6 != null) {

                for (int i = 0; i < image6.size(); i++) {

                    ImageView imageView = new ImageView(this);
                    image_list.add(imageView);
                }
            } else {
                if (!image_list.isEmpty()) {
                    image_list.clear();
                }
                ImageView imageView = new ImageView(this);
                image_list.add(imageView);

            }
        }

        // Set last, after image_list is filled, because instantiateItem indexes into it by page
        // position.
        address_yulan.setAdapter(adapter);
    }

    @Override
    protected void requestData() {
    }

    private class MyAdapter extends PagerAdapter {


        /**
         * Recomputes the count from the chosen list on every call, so a change in that list's size
         * shows the next time the pager asks. For example, three maps in image3 with chakan "3"
         * give three pages.
         */
        @Override
        public int getCount() {
            if (chakan.equals("1")) {
                leng = image2.size();
            } else if (chakan.equals("2")) {
                leng = image.size();
            } else if (chakan.equals("3")) {
                leng = image3.size();
            } else if (chakan.equals("4")) {
                leng = image4.size();
            } else if (chakan.equals("5")) {
                leng = image5.size();
            } else if (chakan.equals("6")) {
                leng = image6.size();
            }
            return leng;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the pager. It stays in image_list and is added back when
            // that page is instantiated again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the view built in onCreate for this position instead of creating a new one.
            ImageView imageView = image_list.get(position);
            if (chakan.equals("1")) {
                if (image2.size() > 0) {
                    imageLoader.disPlay(imageView, image2.get(position).get("pic"));
                } else {
                    // An empty list shows the shiyitu drawable instead of loading a picture.
                    imageView.setImageResource(R.drawable.shiyitu);
                }
            } else if (chakan.equals("2")) {
                if (image.size() > 0) {
                    // The File list passes its absolute path to the loader, while the map lists
                    // pass their "pic" value.
                    imageLoader.disPlay(imageView, image.get(position).getAbsolutePath());
                } else {
                    imageView.setImageResource(R.drawable.shiyitu);
                }
            } else if (chakan.equals("3")) {
                if (image3.size() > 0) {
                    imageLoader.disPlay(imageView, image3.get(position).get("pic"));
                } else {
                    imageView.setImageResource(R.drawable.shiyitu);
                }
            } else if (chakan.equals("4")) {
                if (image4.size() > 0) {
                    imageLoader.disPlay(imageView, image4.get(position).get("pic"));
                } else {
                    imageView.setImageResource(R.drawable.shiyitu);
                }
            }  else if (chakan.equals("5")) {
                if (image5.size() > 0) {
                    imageLoader.disPlay(imageView, image5.get(position).get("pic"));
                } else {
                    imageView.setImageResource(R.drawable.shiyitu);
                }
            } else if (chakan.equals("6")) {
                if (image6.size() > 0) {
                    imageLoader.disPlay(imageView, image6.get(position).get("pic"));
                } else {
                    imageView.setImageResource(R.drawable.shiyitu);
                }
            }
            // The view is added to the container before being returned as the page key.
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * The page-change callbacks do nothing.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


}
