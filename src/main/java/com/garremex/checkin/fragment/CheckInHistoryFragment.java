/*
 * Builds a list of the coach's courses returned for status 2 and opens the check-in timeline for
 * whichever row is tapped. When the view is created, the list and adapter are set up and a load
 * starts at once. If the network is up, the request goes out through the hosting HomeActivity as
 * type 10018. onSuccess takes the SyncCourseResp, swaps in its team list and toggles the
 * empty-history layout. It then passes that same list object to the adapter, so row positions and
 * the click lookups in mList stay aligned.
 */
package com.garremex.checkin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.net.http.PanResponseHandler;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.CheckInTimeLineActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.team.SimpleCourseEntity;
import com.garremex.checkin.model.team.SyncCourseResp;
import com.garremex.db.GarremexDBAdapter;

import java.util.ArrayList;

public class CheckInHistoryFragment extends ZQBaseFragment
{
    private ListView                   mListView;

    /**
     * Set in onAttach and used for requests, the app object and animations, so it must be set
     * before onCreateView runs.
     */
    HomeActivity                       mAct;

    protected ArrayList<SimpleCourseEntity> mList = new ArrayList<SimpleCourseEntity>();

    private LinearLayout mNoHistoryLayout;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        mAct = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the layout root's layout_* attributes are not
        // applied.
        View v = inflater.inflate(R.layout.layout_check_in_history, null);
        initView(v);
        return v;
    }

    private ListAdapter mAdapter;

    private void initView(View v)
    {
        mListView = (ListView) v.findViewById(R.id.listview);
        mNoHistoryLayout = (LinearLayout) v.findViewById(R.id.no_history_layout);

        // The adapter starts with its own empty list, separate from mList, so no rows can be
        // tapped until a response arrives.
        mAdapter = new ListAdapter(new ArrayList<SimpleCourseEntity>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent i = new Intent(mAct, CheckInTimeLineActivity.class);
                // Position indexes mList, which matches the visible rows only because onSuccess
                // gives the adapter the same list object.
                i.putExtra("teamId", mList.get(position).teamId);
                i.putExtra("appTeamId", mList.get(position).appTeamId);
                startActivity(i);
                // The enter animation is applied right after starting the timeline activity.
                RopUtils.showInAnim(mAct);
            }
        });
        loadHistoryCourses();
    }

    @Override
    public void treatClickEvent(int id)
    {
        // The base class handles the click first, and then only the back button is handled here.
        super.treatClickEvent(id);
        switch (id)
        {
        case R.id.btn_back:
            // Back finishes the host activity and then plays the exit animation.
            getActivity().finish();
            RopUtils.showOutAnim(getActivity());
            break;
        default:
            break;
        }
    }

    private void loadHistoryCourses()
    {
        // When offline, only a toast is shown, and mList and the empty-history layout keep
        // whatever state they had.
        if (!RopUtils.isNetEnabled(mAct))
        {
        	showToast("网络不可用");
            // No offline source for history courses
            ArrayList<SimpleCourseEntity> list = null;
            if (list != null)
            {
                mList = list;
                if (mList.size() == 0)
                {
                    mNoHistoryLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    mNoHistoryLayout.setVisibility(View.GONE);
                }
                mAdapter.setMemberList(mList);
                mAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // The request type 10018 is the value onSuccess checks, and "2.0" is sent as the v
            // parameter.
            loadTraineeCourses(10018, "2.0");
        }
    }

    @Override
    public void onSuccess(Object obj, int reqType)
    {
        // On failure the current list stays on screen and only the empty layout is updated. For
        // example, after an earlier load of 3 courses, a failed refresh keeps those 3 rows and
        // hides the layout.
        if (isFail(obj))
        {
        	if (mList.size() == 0)
            {
                mNoHistoryLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mNoHistoryLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (10018 == reqType)
        {
            SyncCourseResp resp = (SyncCourseResp) obj;
            // The response list replaces mList outright rather than being merged into it.
            mList = resp.teamList;
            if (mList.size() == 0)
            {
                mNoHistoryLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mNoHistoryLayout.setVisibility(View.GONE);
            }
            mAdapter.setMemberList(mList);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Fills the shared mParams with coachId, sessionId, status 2 and the version, and hands the
     * map to getSyncJson before sending. PanResponseHandler(this, reqId) routes the result back to
     * this fragment's onSuccess with reqId.
     */
    protected void loadTraineeCourses(int reqId, String version)
    {
        initParam();
        mParams.put("coachId", mAct.mApp.getCoachId());
        mParams.put("sessionId", mAct.mApp.getSession());
        mParams.put("status", 2);
        mParams.put("v", version);
        GarremexDBAdapter.getDBAdapter().getSyncJson(mParams);
        mAct.sendRequest(new PanResponseHandler(this, reqId), mParams, false);
    }

    /**
     * 
     *@Description 刷新从后台载入的数据
     */
    public void loadTraineeCourses(PanResponseHandler responseHandler, String version)
    {
        // This overload lets the caller supply the handler, so the response reaches that handler
        // instead of necessarily this fragment's onSuccess.
        initParam();
        mParams.put("coachId", mAct.mApp.getCoachId());
        mParams.put("sessionId", mAct.mApp.getSession());
        mParams.put("status", 2);
        mParams.put("v", version);
        GarremexDBAdapter.getDBAdapter().getSyncJson(mParams);
        mAct.sendRequest(responseHandler, mParams, false);
    }

    private class ListAdapter extends BaseAdapter
    {
        private ArrayList<SimpleCourseEntity> mMemberList = new ArrayList<SimpleCourseEntity>();

        public ListAdapter(ArrayList<SimpleCourseEntity> memberList)
        {
            mMemberList = memberList;
        }

        public void setMemberList(ArrayList<SimpleCourseEntity> memberList)
        {
            mMemberList = memberList;
        }

        @Override
        public int getCount()
        {
            return mMemberList.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Always returns null, so row data has to be read from mList or mMemberList by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder item = null;
            SimpleCourseEntity entity = mMemberList.get(position);
            // A row view is inflated only when none is being recycled, and its child views are
            // found once and cached in the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mAct).inflate(R.layout.check_history_item, parent, false);
                item = new ViewHolder();
                item.item_left = convertView.findViewById(R.id.item_left);
                item.item_right = convertView.findViewById(R.id.item_right);
                item.name = (TextView) convertView.findViewById(R.id.name);
                item.memberNumber = (TextView) convertView.findViewById(R.id.memberNum);
                item.divider = (ImageView) convertView.findViewById(R.id.divider);
                item.iconClosed = convertView.findViewById(R.id.icon_closed);
                convertView.setTag(item);
            }
            else
            {
                item = (ViewHolder) convertView.getTag();
            }
            // The divider is hidden only on the last row. With 4 rows, position 3 has no divider
            // and positions 0 to 2 show one.
            if (position == mMemberList.size() - 1)
                item.divider.setVisibility(View.GONE);
            else
                item.divider.setVisibility(View.VISIBLE);
            item.name.setText(entity.name);
            // Appending "" turns the number into text, because setText(int) would treat it as a
            // string resource id.
            item.memberNumber.setText(entity.memberNum + "");
            // Visibility is set in both branches because a recycled row keeps the icon state from
            // its earlier position.
            if (entity.status == 1)
                item.iconClosed.setVisibility(View.VISIBLE);
            else
                item.iconClosed.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder
        {
            View iconClosed;

            View item_left;

            View item_right;

            TextView name;

            TextView item_left_txt;

            TextView memberNumber;

            ImageView divider;
        }
    }
}
