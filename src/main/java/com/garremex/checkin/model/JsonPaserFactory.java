/*
 * Maps a numeric request id to the response class its JSON text is read into, and returns either
 * the parsed object or the unchanged text. Most ids go through fastjson's JSON.parseObject with
 * the chosen class. Three ids (10029, 10031, 10063) instead create an instance and let its own
 * paser method read the text. Any exception while parsing, including one for an id with no case,
 * leaves a null entity, and the caller then gets the raw string back, so callers must check the
 * returned type. A successful parse for id 10039 also caches the raw JSON in shared preferences.
 */
package com.garremex.checkin.model;

import com.alibaba.fastjson.JSON;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.pridatra.paser.IPaserFactory;
import com.garremex.checkin.model.diary.CreateDiaryResp;
import com.garremex.checkin.model.diary.GetDiaryDetailResp;
import com.garremex.checkin.model.diary.GetDiaryListResp;
import com.garremex.checkin.model.diary.ReviewListResp;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.diary.pro.SpartaDiaryDetailResp;
import com.garremex.checkin.model.diary.pro.SpartaDiaryResp;
import com.garremex.checkin.model.money.GetMsgListResp;
import com.garremex.checkin.model.money.MoneyCount;
import com.garremex.checkin.model.money.SimpleBindInfo;
import com.garremex.checkin.model.money.SimpleWithdrawResp;
import com.garremex.checkin.model.money.TradeHistoryResp;
import com.garremex.checkin.model.organization.OrganGroupResp;
import com.garremex.checkin.model.organization.OrganListResp;
import com.garremex.checkin.model.sign.LoginResp;
import com.garremex.checkin.model.sign.SignInResp;
import com.garremex.checkin.model.sign.VCodeResp;
import com.garremex.checkin.model.team.CheckHistoryResp;
import com.garremex.checkin.model.team.CheckInMemberListResp;
import com.garremex.checkin.model.team.CheckListResp;
import com.garremex.checkin.model.team.MemberListResp;
import com.garremex.checkin.model.team.RecommendPhoneResp;
import com.garremex.checkin.model.team.SMSHistoryList;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.team.SimpleTeamResp;
import com.garremex.checkin.model.team.SyncCourseResp;
import com.garremex.checkin.model.team.TeamSMSDetailEntity;
import com.garremex.checkin.model.trainee.AddMembersResp;
import com.garremex.checkin.model.trainee.CheckInResp;
import com.garremex.checkin.model.trainee.CoachAlertResp;
import com.garremex.checkin.model.trainee.SimpleCoachDetailResp;
import com.garremex.checkin.model.trainee.TraineeSignInListResp;
import com.garremex.checkin.model.trainee.UploadAvatarResp;
import com.garremex.checkin.model.video.CoachWaterMarkResp;

public class JsonPaserFactory implements IPaserFactory {

	@Override
	public Object paser(int reqId, String json) {
		// Logs every raw response before parsing, including ones that later fail.
		ILog.d("return=" + json);
		BaseEntity entity = null;
		try {
			// Each matching case sets exactly one of c and entity: c selects reflective parsing,
			// while a pre-built entity selects its own paser.
			Class<?> c = null;
			switch (reqId) {
			case 43:
			case 10040:
				c = GetDiaryDetailResp.class;
				break;
			case 95:
			case 102:
			case 10022:
			case 10023:
			case 10026:
			case 10027:
			case 10028:
			case 10033:
			case 10034:
			case 10036:
			case 10041:
			case 10044:
			case 10045:
			case 10048:
			case 10050:
			case 10052:
			case 10058:
			case 10101:
			case 10102:
			case 10103:
			case 10105:
			case 10107:
			case 10114:
			case 10115:
			    c = SimpleResp.class;
			    break;
			case 100:
				c = TradeHistoryResp.class;
				break;
			case 101:
				c = MoneyCount.class;
				break;
			case 1100:
			    c = CoachWaterMarkResp.class;
			    break;
			case 10001:
				c = LoginResp.class;
				break;
			case 10002:
			case 10007:
				c = SignInResp.class;
				break;
			case 10003:
			case 10006:
				c = VCodeResp.class;
				break;
			case 10008:
			case 10106:
				c = UploadAvatarResp.class;
				break;
			case 10018:
			case 10019:
			case 10020:
			case 10109:
				c = SyncCourseResp.class;
				break;
			case 10021:
			case 10025:
				c = SimpleTeamResp.class;
				break;
			case 10024:
				c = MemberListResp.class;
				break;
			case 10029:
			    // No class is chosen here, so the else branch below calls this object's paser on
			    // the raw text.
			    entity = new TraineeSignInListResp();
				break;
			case 10030:
				c = CheckListResp.class;
				break;
			case 10031:
				entity = new CheckHistoryResp();
				break;
			case 10032:
				c = CheckInMemberListResp.class;
				break;	
			case 10035:
				c = CheckInResp.class;
				break;	
			case 10037:
			case 10038:
				c = CreateDiaryResp.class;
				break;	
			case 10039:
			case 10042:
				c = GetDiaryListResp.class;
				break;	
			case 10046:
				c = GetMsgListResp.class;
				break;
			case 10047:
    			c = SimpleBindInfo.class;
    			break;
			case 10049:
				c = SimpleWithdrawResp.class;
				break;
			case 10051:
			    c = SimpleCoachDetailResp.class;
			    break;
			case 10055:
			    c = AddMembersResp.class;
			    break;
			case 10056:
			case 10057:
			    c = ReviewListResp.class;
			    break;
			case 10059:
			    c = RecommendPhoneResp.class;
			    break;
			case 10060:
                c = CoachAlertResp.class;
                break;
			case 10061:
			case 10062:
			    c = TeamSMSDetailEntity.class;
			    break;
			case 10063:
			    entity = new SMSHistoryList();
			    break;
			case 10100:
			    c = OrganListResp.class;
			    break;
            case 10104:
                c = OrganGroupResp.class;
                break;
            case 10108:
            case 10110:
                c = SpartaDiaryResp.class;
                break;
            case 10111:
            case 10116:
                c = SpartaDiaryDetailResp.class;
                break;
			case 10112:
			    c = ShareContentItemEntity.class;
			    break;
			}
			// For example, reqId 10001 sets c to LoginResp and fastjson fills a LoginResp from the
			// text, while reqId 10031 leaves c null and CheckHistoryResp's paser reads it instead.
			// An id with no case leaves both null, so the else branch throws a
			// NullPointerException, which the catch below turns into the raw-text return.
			if(c != null){
				// The cast throws ClassCastException if the parsed class is not a BaseEntity; like
				// any other parse error, it is caught below.
				entity = (BaseEntity) JSON.parseObject(json, c);
			}else{
				entity.paser(json);
			}
		} catch (Exception e) {
			// Clearing entity also drops a partly filled pre-built object, so any failure ends in
			// the raw-text return.
			e.printStackTrace();
			entity = null;
		}
		if(entity != null){
		    // Only a successful parse of id 10039 stores the raw text under the diary_list key;
		    // 10042 maps to the same class but is not cached.
		    if(10039 == reqId){
		        SharedPreferencesMgr.setString("diary_list", json);
		    }
		}else{
			// unparsed responses are handed back as the raw text
			return json;
		}
		return entity;
	}

}
