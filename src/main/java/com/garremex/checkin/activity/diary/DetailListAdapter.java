package com.garremex.checkin.activity.diary;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 课程/俱乐部详情的编辑列表：每段为文字和最多8张图片。
 * 新选的本地图片记入 imageExt（新建用）和 addImageExt（修改用），已上传的图片在 merge 中，删除的已上传图片记入 delete。
 */
abstract class DetailListAdapter<T> extends BaseAdapter {
    /**
     * The limit counts uploaded and newly picked images together.
     */
    static final int MAX_IMAGES = 8;

    final Activity activity;
    private final LayoutInflater inflater;
    private final int thumbSize;
    public ArrayList<T> details = new ArrayList<T>();

    DetailListAdapter(Activity activity, int thumbSize) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.thumbSize = thumbSize;
    }

    abstract T newDetail();

    abstract String getContent(T detail);

    abstract void putContent(T detail, String content);

    /** 0:imageExt 1:addImageExt 2:merge 3:delete */
    abstract String getField(T detail, int field);

    abstract void putField(T detail, int field, String value);

    abstract void openEditor(int position, String content);

    abstract void pickPhotos(int position, int pickedCount);

    abstract void previewPhotos(ArrayList<String> images, int position, int index);

    public void setDetails(ArrayList<T> list) {
        details = list;
        // Always leaves at least one entry to edit. The blank entry is added to the caller's own
        // list.
        if (details.isEmpty()) {
            details.add(newDetail());
        }
        notifyDataSetChanged();
    }

    public void setContent(int position, String content) {
        putContent(details.get(position), content);
        notifyDataSetChanged();
    }

    public void addImage(int position, String path) {
        T detail = details.get(position);
        // When the entry already has 8 images the extra image is dropped without notice.
        if (imagesOf(detail).size() >= MAX_IMAGES) {
            return;
        }
        putField(detail, 0, append(getField(detail, 0), path));
        putField(detail, 1, append(getField(detail, 1), path));
        notifyDataSetChanged();
    }

    /**
     * Only uploaded images leave a trace in field 3. For example, ".../photos/b.jpg" is recorded
     * as "b.jpg". Removing a newly picked image just drops it from fields 0 and 1.
     */
    public void removeImage(int position, String path) {
        T detail = details.get(position);
        ArrayList<String> merged = split(getField(detail, 2));
        if (merged.remove(path)) {
            putField(detail, 2, join(merged));
            putField(detail, 3, append(getField(detail, 3), path.substring(path.lastIndexOf("/") + 1)));
        } else {
            ArrayList<String> added = split(getField(detail, 0));
            added.remove(path);
            putField(detail, 0, join(added));
            added = split(getField(detail, 1));
            added.remove(path);
            putField(detail, 1, join(added));
        }
    }

    /**
     * Uploaded images come first, then new ones. A path found in both is shown once.
     */
    ArrayList<String> imagesOf(T detail) {
        ArrayList<String> images = split(getField(detail, 2));
        for (String path : split(getField(detail, 0))) {
            if (!images.contains(path)) {
                images.add(path);
            }
        }
        return images;
    }

    /**
     * null or "" gives an empty list, and "a,b" gives [a, b]. Paths must not contain commas.
     */
    static ArrayList<String> split(String value) {
        ArrayList<String> list = new ArrayList<String>();
        if (value != null && value.length() > 0) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    /**
     * The inverse of split: [a, b] gives "a,b" and an empty list gives "".
     */
    static String join(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Avoids a leading comma when the list is empty.
     */
    private static String append(String value, String item) {
        return value == null || value.length() == 0 ? item : value + "," + item;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public T getItem(int position) {
        return details.get(position);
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
        final T detail = details.get(position);
        final String content = getContent(detail);
        TextView contentView = (TextView) convertView.findViewById(R.id.entry_content);
        // Content is stored as HTML, and null is shown as empty.
        contentView.setText(content == null ? "" : Html.fromHtml(content));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(position, content);
            }
        });

        // A snapshot taken at bind time that the click handlers use; it is only current again
        // after notifyDataSetChanged.
        final ArrayList<String> images = imagesOf(detail);
        LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.entry_images);
        imageLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView image = new ImageView(activity);
            image.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String path = images.get(i);
            // An "http" prefix marks an uploaded image by URL; anything else is a local file path.
            if (path.startsWith("http")) {
                BaseImageLoader.setUrlDrawable(image, path);
            } else {
                BaseImageLoader.loadLoaclImage(activity, image, path, 0);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewPhotos(images, position, index);
                }
            });
            imageLayout.addView(image);
        }
        View addImage = convertView.findViewById(R.id.entry_add_image);
        // The add button is hidden once the entry holds 8 images.
        addImage.setVisibility(images.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current count so the picker can limit the rest to MAX_IMAGES minus
                // that.
                pickPhotos(position, images.size());
            }
        });
        return convertView;
    }
}
