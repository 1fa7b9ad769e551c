/*
 * Groups contacts into 27 alphabet sections (A–Z, then '#') keyed by character and feeds a
 * pinned-header list through SectionedBaseAdapter's section and position callbacks. Sections
 * absent from the map count as empty and their headers are hidden, yet all 27 are reported once a
 * map is set. Each row's selector icon is chosen by the contact's status, and getSelectedItem
 * collects status-1 contacts as BaseMemberEntity objects.
 */
package com.garremex.checkin.view.contact;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.view.pinnedview.SectionedBaseAdapter;
import com.garremex.checkin.R;
import com.garremex.checkin.model.trainee.BaseMemberEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class SortGroupMemberAdapter extends SectionedBaseAdapter {
	private Context mContext;
    private HashMap<Character, ArrayList<Contact>> mMap;
    /**
     * Section index i maps to ss.charAt(i), so map keys must be these exact uppercase letters or
     * '#'.
     */
    final String ss = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    
    /**
     * This array is indexed by Contact.status, so status must stay within 0–2.
     */
    private int[] img_res = new int[]{R.drawable.contact_unselect,R.drawable.contact_selected,R.drawable.contact_selected2};
    
    public SortGroupMemberAdapter(Context context,HashMap<Character, ArrayList<Contact>> map){
    	mContext = context;
    	mMap = map;
    } 
    
    // list position of the header for the given letter, counting one header row per section
    public int getPosByChar(Character c) {
    	int count = 0;
    	// Example: with 3 contacts under A and 2 under B, 'C' makes count 3, then 5, then adds 2
    	// headers to give 7; header A is at 0, A rows at 1–3, header B at 4 and B rows at 5–6.
    	for (int i = 0; i < 27; i++) {
			if (ss.charAt(i) == c) {
				count += i;
				return count;
			}
			count += getCountForSection(i);
		}
    	// A character outside ss yields all rows plus all headers, one past the last position.
    	return count + 27;
    }
    
    
	@Override
	public int getCountForSection(int section) {
		// A null map or a letter with no list counts as an empty section.
		if(mMap == null||mMap.get(ss.charAt(section)) == null)
			return 0;
		return mMap.get(ss.charAt(section)).size();
	}

	@Override
	public Contact getItem(int section, int position) {
		if(mMap == null||mMap.get(ss.charAt(section)) == null)
			return null;
		return mMap.get(ss.charAt(section)).get(position);
	}
	
	public Contact getItemAt(int postion){
		
		if(mMap == null)return null;
		
		// The flat position is split into section and row by the base class mapping, which counts
		// header rows.
		int section = getSectionForPosition(postion);
		int pos = getPositionInSectionForPosition(postion);
		
		return getItem(section, pos);
	}

	
	public ArrayList<BaseMemberEntity> getSelectedItem(){
		if(mMap == null)return null;
		// The result stays null when no section has a list, and an empty list means nothing is
		// selected; only status 1 counts, not status 2.
		ArrayList<BaseMemberEntity> selectedList = null;
		for (int i = 0; i < 27; i++) {
			ArrayList<Contact> memberList = mMap.get(ss.charAt(i));
			if (memberList != null) {
				if (selectedList == null) {
					selectedList = new ArrayList<BaseMemberEntity>();
				}
				for (Contact contact : memberList) {
					if (contact.status == 1) {
						BaseMemberEntity selectMember = new BaseMemberEntity();
						selectMember.memberName = contact.memberName;
						selectMember.phoneNumber = contact.phoneNumber;
						selectedList.add(selectMember);
					}

				}
			}
		}
		return selectedList;
	}
	
	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		Contact contact = getItem(section, position);
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_group_member_item, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txtPhone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.imgSelector = (ImageView) convertView.findViewById(R.id.img_selector);
			holder.line=convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		  
		int count = getCountForSection(section);
		// The divider is hidden under the last row of each section.
		if(position==count-1){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		
		holder.imgSelector.setImageResource(img_res[contact.status]);
		holder.txtName.setText(contact.memberName);
		holder.txtPhone.setText(contact.phoneNumber);
		return convertView;
	}

	@Override
	public int getSectionCount() {
		if(mMap == null)return 0;
		// Empty sections are still reported, and getSectionHeaderView hides their headers.
		return 27;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup arg2) { 

		TextView  tv ;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.header_item_contact, null);
			tv =(TextView)convertView.findViewById(R.id.txt_date); 
			convertView.setTag(tv);
		}else{
			tv = (TextView) convertView.getTag();
		} 
		
		tv.setText("" + ss.charAt(section));
		// The font is loaded from assets on every header bind.
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/impact.ttf");
		tv.setTypeface(fontFace);
		int count = getCountForSection(section);
		if(count == 0){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	
	static final class ViewHolder {
		TextView txtName;
		TextView txtPhone;
		ImageView imgSelector;
		View line;
	}
}
