/*
 * Bottom-anchored dialog with two linked wheels for picking a province, then a city. areaMap holds
 * the province list under key 0 and each province's cities under that province's code.
 * ProvinceAdapter reads key 0, while ProvinceChangeListener swaps CityAdapter's list to the chosen
 * province's cities and resets the city wheel to its first entry. The sure button passes the
 * selected province and city to PickCallback before dismissing; cancel only dismisses. The wheels
 * and adapters exist only once the constructor has run.
 */
package com.garremex.checkin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.garremex.checkin.R;
import com.garremex.checkin.model.campaign.Area;
import com.garremex.view.wheel.widget.OnWheelChangedListener;
import com.garremex.view.wheel.widget.WheelView;
import com.garremex.view.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 定位城市选择对话框
 *
 */
public class LocationPickDialog extends Dialog {

    HashMap<Integer, ArrayList<Area>> areaMap;

    PickCallback listener;

    WheelView provinceWheel, cityWheel;
    ProvinceAdapter provinceAdapter;
    CityAdapter cityAdapter;

    public LocationPickDialog(Context context,HashMap<Integer, ArrayList<Area>> mMap,boolean b,PickCallback listener) {
        super(context, R.style.MyDialogStyle);

        // The map is kept as given, so removing the first province below also changes the caller's
        // list.
        this.areaMap = mMap;
        if(b){
            // When b is true and the first province is named 全部, that entry is dropped from the
            // province list. This requires key 0 to hold a non-empty list.
            if("全部".equals(areaMap.get(0).get(0).name)){

                //清除第一个Province
                areaMap.get(0).remove(0);
                areaMap.remove(areaMap.get(1));
            }

        }
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_address_picker, null);
        bindButtons(view);
        setContentView(view);
    }

    public void selectProvince(Area province) {
        // indexOf relies on Area's equals and returns -1 when the province is absent; that value
        // is passed to the wheel unchanged.
        int index = areaMap.get(0).indexOf(province);
        provinceWheel.setCurrentItem(index);
    }

    public void selectCity(Area city) {
        // Searches the city list the wheel currently shows, so that list must already belong to
        // the city's province.
        int index = cityAdapter.getAreaList().indexOf(city);
        cityWheel.setCurrentItem(index);
    }

    private void bindButtons(View root) {
        initWheels(root);
        ButtonClickListener buttonListener = new ButtonClickListener(this);
        root.findViewById(R.id.dialog_pick_sure).setOnClickListener(buttonListener);
        root.findViewById(R.id.dialog_pick_cancel).setOnClickListener(buttonListener);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void initWheels(View root) {
        provinceWheel = (WheelView) root.findViewById(R.id.pick_province);
        cityWheel = (WheelView) root.findViewById(R.id.pick_city);
        provinceAdapter = new ProvinceAdapter(this, getContext());
        provinceWheel.setViewAdapter(provinceAdapter);
        cityAdapter = new CityAdapter(this, getContext());
        // The initial city list belongs to the first province, matching the province wheel's
        // starting position.
        cityAdapter.setAreaList(areaMap.get(areaMap.get(0).get(0).code));
        cityWheel.setViewAdapter(cityAdapter);
        provinceWheel.addChangingListener(new ProvinceChangeListener(this));
    }

    public void showDialog() {
        show();
        // Gravity is set again after show, and the window is made full width with a height that
        // wraps its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** 选好省、市后的回调 */
    public interface PickCallback {
        void onPick(Area province, Area city);
    }

    /** 确定、取消按钮 */
    static class ButtonClickListener implements View.OnClickListener {
        private final LocationPickDialog dialog;

        ButtonClickListener(LocationPickDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_pick_sure && dialog.listener != null) {
                // The index comes straight from the wheel, so key 0 must still hold the list the
                // wheel was built from.
                Area province = dialog.areaMap.get(0).get(dialog.provinceWheel.getCurrentItem());
                ArrayList<Area> cities = dialog.cityAdapter.getAreaList();
                // The city is null when the province has no city list or an empty one.
                Area city = cities == null || cities.isEmpty() ? null : cities.get(dialog.cityWheel.getCurrentItem());
                dialog.listener.onPick(province, city);
            }
            // Both buttons dismiss the dialog; only sure, with a listener set, reports a pick.
            dialog.dismiss();
        }
    }

    /** 省份：areaMap.get(0) */
    static class ProvinceAdapter extends AbstractWheelTextAdapter {
        private final LocationPickDialog dialog;

        ProvinceAdapter(LocationPickDialog dialog, Context context) {
            super(context, R.layout.item_date_pick, R.id.txt_time);
            this.dialog = dialog;
        }

        @Override
        public int getItemsCount() {
            return dialog.areaMap.get(0).size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dialog.areaMap.get(0).get(index).name;
        }
    }

    /** 当前省份下的城市 */
    static class CityAdapter extends AbstractWheelTextAdapter {
        private ArrayList<Area> areaList;

        CityAdapter(LocationPickDialog dialog, Context context) {
            super(context, R.layout.item_date_pick, R.id.txt_time);
        }

        public void setAreaList(ArrayList<Area> areaList) {
            this.areaList = areaList;
        }

        public ArrayList<Area> getAreaList() {
            return areaList;
        }

        @Override
        public int getItemsCount() {
            // A province with no entry in the map gives a null list, which shows as an empty
            // wheel.
            return areaList == null ? 0 : areaList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return areaList.get(index).name;
        }
    }

    /** 换省份时换城市列表 */
    static class ProvinceChangeListener implements OnWheelChangedListener {
        private final LocationPickDialog dialog;

        ProvinceChangeListener(LocationPickDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Area province = dialog.areaMap.get(0).get(newValue);
            dialog.cityAdapter.setAreaList(dialog.areaMap.get(province.code));
            dialog.cityWheel.setViewAdapter(dialog.cityAdapter);
            // Resets to the first city, since the old index may lie past the end of the new list.
            dialog.cityWheel.setCurrentItem(0);
        }
    }
}
