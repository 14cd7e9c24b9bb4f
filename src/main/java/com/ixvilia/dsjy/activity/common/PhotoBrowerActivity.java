/*
 * Shows a list of photo maps in a full-screen, black-backed pager inside a PopupWindow, opening at
 * currentItem. The static builder is shared with the fragment base through its tag argument.
 * initPhotoBrower keeps the pager as photoContainerView, so a subclass can later find a private
 * photo's page by its tag and update it.
 */
package com.ixvilia.dsjy.activity.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.AmayaEvent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Activity base with a full-screen photo browser. Private photos (type "3") get a buy button that
 * posts AUTH_PHOTOSELF_BUTTON_CLICK with tag 1; their page is tagged "photoself_" + photoId inside
 * photoContainerView, so the subclass can show the unlocked image there.
 */
public class PhotoBrowerActivity extends BaseFragmentActivity {

    /**当前图片浏览器的翻页容器**/
    protected View photoContainerView;

    public PopupWindow initPhotoBrower(Activity activity, List<Map<String, String>> photos, int currentItem) {
        PopupWindow popupWindow = photoBrower(activity, photos, currentItem, 1);
        // The content view is the ViewPager itself, kept so that page tags such as "photoself_42"
        // can be looked up on it.
        photoContainerView = popupWindow.getContentView();
        return popupWindow;
    }

    /**
     * Builds the browser over the caller's list; tag goes into the buy event. A tap on a photo
     * closes it.
     */
    static PopupWindow photoBrower(Activity activity, final List<Map<String, String>> photos, int currentItem, final int tag) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        ViewPager pager = new ViewPager(activity);
        // The final true makes the popup focusable, so it takes touches and key events while it is
        // open.
        final PopupWindow popupWindow = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's root view serves as its own key, which destroyItem relies on to
                // remove it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Map<String, String> photo = photos.get(position);
                View page = inflater.inflate(R.layout.common_photoself_item, container, false);
                ImageView image = (ImageView) page.findViewById(R.id.common_photoself_image);
                TextView buy = (TextView) page.findViewById(R.id.common_photoself_buy);
                // Only type "3" pages get a tag and a buy button. photoId must parse as a long, or
                // Long.valueOf throws; photo 42 gets the tag "photoself_42".
                if ("3".equals(photo.get("type"))) {
                    final long photoId = Long.valueOf(photo.get("photoId"));
                    page.setTag("photoself_" + photoId);
                    // Tag 5, used by the fragment base, labels the button 查看; any other tag labels
                    // it 解锁.
                    buy.setText(tag == 5 ? "查看" : "解锁");
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK(tag, photoId));
                        }
                    });
                } else {
                    buy.setVisibility(View.GONE);
                }
                XApplication.getImageLoader().displayImage(photo.get("url"), image);
                // Tapping the image on any page dismisses the whole popup.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                // The page is attached here and removed in destroyItem, so only pages the pager
                // currently keeps exist and can be found by tag.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager opens at the chosen photo.
        pager.setCurrentItem(currentItem);
        return popupWindow;
    }
}
