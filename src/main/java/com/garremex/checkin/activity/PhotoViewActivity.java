/*
 * Full-screen pager over comment images passed in the "datas" extra, opening at the "pos" index.
 * Each entry becomes an ImageView loaded from its imageUrl, or from a local file name when the URL
 * is empty. Delete removes the current entry from both the data and the views and collects it in
 * mDelList. On back, or when the last entry is removed, any deleted entries are returned as
 * "del_datas" with RESULT_OK. The title shows the 1-based position over the remaining count.
 */
package com.garremex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.model.diary.SimpleCommentEntity;

import java.util.ArrayList;

public class PhotoViewActivity extends XBaseActivity {
  private ViewPager pager;
  /**
   * Parallel to mDataList: index i in both lists refers to the same entry, so delete removes the
   * same index from each.
   */
  private ArrayList<View> listViews;
  TextView txtTitle;
  /**
   * Kept in step with the visible page by pageChangeListener.
   */
  private int curIndex;
  RelativeLayout photo_relativeLayout;
  private MyPageAdapter adapter;
  ArrayList<SimpleCommentEntity> mDataList;
  /**
   * Null until the first delete; while null, closing sets no result.
   */
  ArrayList<SimpleCommentEntity> mDelList;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo);
    mDataList = (ArrayList<SimpleCommentEntity>) getIntent().getSerializableExtra("datas");
    curIndex = getIntent().getIntExtra("pos", 0);
    initView();
  }

  private void initView() {
    initListViews();
    txtTitle = (TextView) findViewById(R.id.txt_title);
    pager = (ViewPager) findViewById(R.id.viewpager);
    pager.setOnPageChangeListener(pageChangeListener);
    adapter = new MyPageAdapter(listViews);
    pager.setAdapter(adapter);
    pager.setCurrentItem(curIndex);
    updateIndex();
    setOnClickListener(R.id.btn_back);
    setOnClickListener(R.id.btn_del);
  }

  @Override
  public void treatClickEvent(int vid) {
    super.treatClickEvent(vid);
    if (vid == R.id.btn_back) {
      setResultData();
    } else if (vid == R.id.btn_del) {
      if (mDelList == null) {
        mDelList = new ArrayList<SimpleCommentEntity>();
      }
      ILog.d("del index======" + curIndex);
      // Removes the entry from the data, then its view. If the last position was removed, the
      // index steps back: with 3 items, deleting index 2 leaves size 2, so curIndex becomes 1.
      mDelList.add(mDataList.remove(curIndex));
      if (mDataList.size() == 0) {
        setResultData();
      } else {
        // Clearing the pager together with POSITION_NONE makes it rebuild every page from the
        // shortened list.
        pager.removeAllViews();
        listViews.remove(curIndex);
        adapter.notifyDataSetChanged();
        if (curIndex == mDataList.size()) {
          curIndex--;
        }
        ILog.d("update index======" + curIndex);
        pager.setCurrentItem(curIndex);
      }

      updateIndex();
    }

  }

  @Override
  public void onBackPressed() {
    setResultData();
    super.onBackPressed();
  }

  /**
   * 初始化ViewPager的页面
   */
  private void initListViews() {
    if (listViews == null) {
      listViews = new ArrayList<View>();
    }
    for (int i = 0; i < mDataList.size(); i++) {

      ImageView img = new ImageView(this);// 构造ImageView对象
      SimpleCommentEntity entity = mDataList.get(i);
      if (entity.imageUrl != null && !entity.imageUrl.equals("")) {
        BaseImageLoader.setUrlDrawable(img, entity.imageUrl);
      } else {
        BaseImageLoader.loadLoaclImage(this, img, entity.imageExtFileName, 0);
      }
      img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.FILL_PARENT));
      listViews.add(img);
    }
  }

  /**
   * Attaches the deleted entries only if something was deleted, then closes.
   */
  private void setResultData() {
    if (mDelList != null) {
      Intent in = new Intent();
      in.putExtra("del_datas", mDelList);
      setResult(Activity.RESULT_OK, in);
    }
    finish();
  }

  public void updateIndex() {
    txtTitle.setText((curIndex + 1) + "/" + mDataList.size());
  }

  class MyPageAdapter extends PagerAdapter {
    int size;
    private ArrayList<View> listViews;

    public MyPageAdapter(ArrayList<View> listViews) {
      this.listViews = listViews;
    }

    @Override
    public int getCount() {
      // Also caches the count in size.
      return size = listViews == null ? 0 : listViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
      // Reports every page as gone so that notifyDataSetChanged recreates all of them after a
      // delete.
      return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
      arg0.removeView(listViews.get(arg1 % getCount()));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
      try {
        ImageView img = (ImageView) listViews.get(arg1 % getCount());
        // Exceptions when adding the view are swallowed, and the view is returned either way.
        arg0.addView(img, 0);
      } catch (Exception e) {
      }

      return listViews.get(arg1 % getCount());
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0 == arg1;
    }
  }

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageSelected(int arg0) {
      // Keeps the delete target and the title in line with swipes.
      curIndex = arg0;
      updateIndex();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
  };
}
