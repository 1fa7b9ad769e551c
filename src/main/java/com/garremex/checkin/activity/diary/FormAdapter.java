package com.garremex.checkin.activity.diary;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garremex.checkin.R;

import java.util.ArrayList;

/**
 * 表单列表：每行一个标签，加一个输入框或一个可点击的值。每次刷新时按当前数据重建各行。
 */
abstract class FormAdapter extends RecyclerView.Adapter<FormAdapter.RowHolder> {

    /**
     * One form line. By default it is read-only text with no image; subclasses override only what
     * they need.
     */
    abstract static class Row {
        final String label;

        Row(String label) {
            this.label = label;
        }

        /** 显示的值（输入框中的文字） */
        String text() {
            return "";
        }

        boolean editable() {
            return false;
        }

        void onTextChanged(String text) {
        }

        void onClick() {
        }

        /** 需要持有显示值的控件时覆盖 */
        void bindValue(TextView value) {
        }

        /** 需要图片时设置并返回true */
        boolean bindImage(ImageView image) {
            return false;
        }
    }

    private final LayoutInflater inflater;
    final ArrayList<Row> rows = new ArrayList<Row>();
    private boolean binding;

    FormAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    abstract void buildRows();

    /**
     * Rows are rebuilt on every count query, so they always reflect current data. Listeners
     * therefore look rows up by position when an event fires and never keep Row objects.
     */
    @Override
    public int getItemCount() {
        rows.clear();
        buildRows();
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only ever rebound to the same row.
        // Its EditText text cannot move to another row.
        return position;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(inflater.inflate(R.layout.form_row_item, parent, false));
        holder.edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignores changes made by setText during binding, and changes while the holder has
                // no position (-1).
                if (!binding && holder.getPosition() >= 0) {
                    rows.get(holder.getPosition()).onTextChanged(s.toString());
                }
            }
        });
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value text and the image share one click action.
                rows.get(holder.getPosition()).onClick();
            }
        };
        holder.value.setOnClickListener(click);
        holder.image.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Row row = rows.get(position);
        // Must be set before setText below, or binding would write the shown text back into the
        // row.
        binding = true;
        holder.label.setText(row.label);
        String text = row.text();
        if (row.editable()) {
            holder.edit.setVisibility(View.VISIBLE);
            holder.edit.setText(text == null ? "" : text);
        } else {
            holder.edit.setVisibility(View.GONE);
        }
        holder.value.setText(text == null ? "" : text);
        holder.value.setVisibility(row.editable() ? View.GONE : View.VISIBLE);
        row.bindValue(holder.value);

        // The image is visible only when the row sets it and returns true.
        holder.image.setVisibility(row.bindImage(holder.image) ? View.VISIBLE : View.GONE);
        binding = false;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final EditText edit;
        final TextView value;
        final ImageView image;

        RowHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.row_label);
            edit = (EditText) itemView.findViewById(R.id.row_edit);
            value = (TextView) itemView.findViewById(R.id.row_value);
            image = (ImageView) itemView.findViewById(R.id.row_image);
        }
    }
}
