package com.garremex.checkin.activity.diary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.diary.SimpleDiaryItemEntity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 日记编辑列表：每段为文字和最多8张图片，最后一段有内容时自动追加新的一段
 */
class DiaryEntryAdapter extends BaseAdapter {
    static final int MAX_IMAGES = 8;

    private final DiaryEditActivity activity;
    private final LayoutInflater inflater;
    private ArrayList<SimpleDiaryItemEntity> items = new ArrayList<SimpleDiaryItemEntity>();

    DiaryEntryAdapter(DiaryEditActivity activity, android.content.Context context) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        items.add(new SimpleDiaryItemEntity());
    }

    ArrayList<SimpleDiaryItemEntity> getItems() {
        return items;
    }

    String getTitle() {
        return activity.titleInput.getText().toString();
    }

    boolean hasContent() {
        for (SimpleDiaryItemEntity item : items) {
            if (!"".equals(item.content) || !"".equals(item.imageUrl)) {
                return true;
            }
        }
        return false;
    }

    void restoreItems(ArrayList<SimpleDiaryItemEntity> list) {
        items = list;
        appendEmptyEntry();
        notifyDataSetChanged();
    }

    void setItems(ArrayList<SimpleCommentEntity> comments) {
        items = new ArrayList<SimpleDiaryItemEntity>();
        for (SimpleCommentEntity comment : comments) {
            SimpleDiaryItemEntity item = new SimpleDiaryItemEntity();
            item.content = comment.content == null ? "" : comment.content;
            item.imageUrl = comment.imageUrl == null ? "" : comment.imageUrl;
            items.add(item);
        }
        appendEmptyEntry();
        notifyDataSetChanged();
    }

    void setContent(int pos, String content) {
        items.get(pos).content = content;
        appendEmptyEntry();
        notifyDataSetChanged();
    }

    void addImage(int pos, String path) {
        ArrayList<String> images = imagesOf(items.get(pos));
        if (images.size() < MAX_IMAGES) {
            images.add(path);
            items.get(pos).imageUrl = join(images);
        }
        appendEmptyEntry();
        notifyDataSetChanged();
    }

    void removeImage(int pos, String path) {
        ArrayList<String> images = imagesOf(items.get(pos));
        images.remove(path);
        items.get(pos).imageUrl = join(images);
    }

    private void appendEmptyEntry() {
        if (items.isEmpty()) {
            items.add(new SimpleDiaryItemEntity());
            return;
        }
        SimpleDiaryItemEntity last = items.get(items.size() - 1);
        if (!"".equals(last.content) || !"".equals(last.imageUrl)) {
            items.add(new SimpleDiaryItemEntity());
        }
    }

    static ArrayList<String> imagesOf(SimpleDiaryItemEntity item) {
        ArrayList<String> list = new ArrayList<String>();
        if (item.imageUrl != null && item.imageUrl.length() > 0) {
            list.addAll(Arrays.asList(item.imageUrl.split(",")));
        }
        return list;
    }

    private static String join(ArrayList<String> images) {
        StringBuilder sb = new StringBuilder();
        for (String image : images) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(image);
        }
        return sb.toString();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SimpleDiaryItemEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diary_entry_item, parent, false);
        }
        final SimpleDiaryItemEntity item = items.get(position);
        TextView content = (TextView) convertView.findViewById(R.id.entry_content);
        content.setText(item.content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openAddContent(position, item.content);
            }
        });

        final ArrayList<String> images = imagesOf(item);
        LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.entry_images);
        imageLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView image = new ImageView(activity);
            image.setLayoutParams(new LinearLayout.LayoutParams(activity.itemWidth, activity.itemWidth));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = images.get(i);
            if (path.startsWith("http")) {
                BaseImageLoader.setUrlDrawable(image, path);
            } else {
                BaseImageLoader.loadLoaclImage(activity, image, path, 0);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openPhotoViewer(images, position, index);
                }
            });
            imageLayout.addView(image);
        }

        View addImage = convertView.findViewById(R.id.entry_add_image);
        addImage.setVisibility(images.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showPicPopup(position, images.size());
            }
        });
        return convertView;
    }
}
