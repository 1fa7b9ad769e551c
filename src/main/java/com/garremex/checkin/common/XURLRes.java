/*
 * Maps each numeric request id used for network calls to a server method name, an endpoint URL and
 * whether to send it as POST. Every request goes to the single BASE_URL. getMethod turns an id
 * into a dotted method name such as coach.signIn, and isPost chooses the verb purely from how
 * large the id is. Callers get the shared object through getInstance and pass REQ_ID constants.
 * Adding a request takes an id, a METHOD string and a case in getMethod, and the id must be placed
 * above or below REQ_ID_POST_METHOD to choose the verb.
 */
package com.garremex.checkin.common;

import com.pridatra.common.URLRes;

public class XURLRes extends URLRes {
	/**
	 * Read once when the class loads, from the system property checkin.api, with a built-in
	 * default. Because it is static final, later changes to that property are not seen. getUrl
	 * resolves every id to this one value.
	 */
	public static final String BASE_URL = System.getProperty("checkin.api", "http://api.checkin.example/coach/service");
	/**
	 * This is the threshold for isPost, not a request of its own. Ids strictly greater than 10000
	 * are POST. 10000 itself has no case in getMethod, so getMethod returns null for it.
	 */
	public static final int REQ_ID_POST_METHOD = 10000;
	/**
	 * Every id in this first block is above the threshold, so each one is POST. Values must stay
	 * distinct, because getMethod switches on them and duplicate case labels would stop the class
	 * compiling.
	 */
	public static final int REQ_ID_LOGIN = 10001;
	public static final int REQ_ID_REGIST = 10002;
	public static final int REQ_ID_VCODE = 10003;
	public static final int REQ_ID_EDIT = 10004;
	public static final int REQ_ID_GET_PROFILE_DETAIL = 10005;
	public static final int REQ_ID_RESET_VCODE = 10006;
	public static final int REQ_ID_RESET = 10007;
	/**
	 * Numbering jumps from here to 10018; the values in between are not assigned in this class.
	 */
	public static final int REQ_ID_UPLOAD_AVATAR = 10008;
	
	/**
	 * These three course-list ids all map to the same team.getList method in getMethod.
	 */
	public static final int REQ_ID_GET_HISTORY_TRAINEE_COURSES = 10018;
	public static final int REQ_ID_GET_FINISHED_TRAINEE_COURSES = 10019;
	public static final int REQ_ID_GET_HOME_TRAINEE_COURSES = 10020;
	public static final int REQ_ID_CREATE_TEAM = 10021;
	public static final int REQ_ID_CHANGE_STATUS = 10022;
	public static final int REQ_ID_UPDATE_TEAM = 10023;
	public static final int REQ_ID_GET_MEMBER_LIST = 10024;
	public static final int REQ_ID_ADD_MEMBER = 10025;
	public static final int REQ_ID_DELETE_MEMBER = 10026;
	public static final int REQ_ID_UPDATE_MEMBER = 10027;
	public static final int REQ_ID_CHECK_MEMBER = 10028;
	public static final int REQ_ID_GET_STUDENT_SIGN_LIST = 10029;
	public static final int REQ_ID_GET_TEAM_CHECK = 10030;
	public static final int REQ_ID_GET_TEAM_CHECK_HISTORY = 10031;
	public static final int REQ_ID_GET_TEAM_CHECK_DETAIL = 10032;
	public static final int REQ_ID_SIGN_OUT = 10033;
	public static final int REQ_ID_CHANGE_SMS_STATUS = 10034;
	public static final int REQ_ID_GET_TRAINEE_CHECK_LIST = 10035;
	public static final int REQ_ID_SCAN_SIGNIN = 10036;
	public static final int REQ_ID_CREATE_DIARY = 10037;
	public static final int REQ_ID_UPDATE_DIARY = 10038;
	public static final int REQ_ID_GET_DIARY_LIST = 10039;
	public static final int REQ_ID_GET_DIARY_DETAIL = 10040;
	public static final int REQ_ID_DELETE_DIARY = 10041;
	public static final int REQ_ID_GET_RECOMMEND_LIST = 10042;
	/**
	 * 10043 is skipped before this id, and 10053 and 10054 are also absent further down.
	 */
	public static final int REQ_ID_GET_SAVE_SHARE_DIARY = 10044;
	public static final int REQ_ID_GET_MONEY_GET_LIST = 10045;
	public static final int REQ_ID_GET_MONEY_GET_MSG_LIST = 10046;
	public static final int REQ_ID_GET_MONEY_GET_BIND_INFO = 10047;
	public static final int REQ_ID_GET_MONEY_SAVE_BIND_INFO = 10048;
	public static final int REQ_ID_GET_MONEY_GET_WITHDRAW = 10049;
	public static final int REQ_ID_GET_MONEY_WITHDRAW_MONEY = 10050;
	public static final int REQ_ID_GET_COACH_DETAIL = 10051;
	public static final int REQ_ID_GET_SAVE_COACH_DETAIL = 10052;
	/**
	 * Numerically this id sits after the money ids. It maps to team.addMembers, which is separate
	 * from the single-member team.addMember.
	 */
	public static final int REQ_ID_ADD_MEMBERS = 10055;
	public static final int REQ_ID_GET_REVIEWS = 10056;
	public static final int REQ_ID_GET_RECOMMEND_REVIEWS = 10057;
	public static final int REQ_ID_GET_SAVE_RECOMMEND_PHONE = 10058;
	public static final int REQ_ID_GET_RECOMMEND_PHONE = 10059;
	public static final int REQ_ID_GET_COACH_ALERT = 10060;
	public static final int REQ_ID_TEAM_SMS_DETAIL = 10061;
	public static final int REQ_ID_SEND_TEAM_SMS = 10062;
	/**
	 * Last id of the first block; 10064 to 10099 are not assigned here.
	 */
	public static final int REQ_ID_TEAM_SMS_HISTORY = 10063;
	
	/**
	 * A second block starting at 10100. It is still above REQ_ID_POST_METHOD, so every id here is
	 * POST.
	 */
	public static final int REQ_ID_ORGANIZATION_LIST = 10100;
	public static final int REQ_ID_APPLY_JOIN_ORGANIZATION = 10101;
	public static final int REQ_ID_QUIT_ORGANIZATION = 10102;
	public static final int REQ_ID_APPLY_NEW_ORGANIZATION = 10103;
	public static final int REQ_ID_ORGAN_MESSAGE_LIST = 10104;
	public static final int REQ_ID_UPDATE_REQUEST_STATUS = 10105;
	public static final int REQ_ID_UPLOAD_STUDENT_PHOTO = 10106;
	public static final int REQ_ID_CANCEL_REQUEST = 10107;
	public static final int REQ_ID_NEW_SPARTA_DIARY = 10108;
	public static final int REQ_ID_TEAM_HAS_MEMBER = 10109;
	public static final int REQ_ID_EDIT_SPARTA_DIARY = 10110;
	public static final int REQ_ID_SPARTA_DIARY_DETAIL = 10111;
	public static final int REQ_ID_CHANGE_SPARTA_DIARY_SAVE_TYPE = 10112;
	public static final int REQ_ID_GET_SAVE_SHARE_PRO_DIARY = 10113;
	public static final int REQ_ID_DELETE_PRO_DIARY = 10114;
	public static final int REQ_ID_COACH_SAVE_IM_HISTORY = 10115;
	/**
	 * Highest id defined; getMethod maps it to diaryPro.recommendDetail.
	 */
	public static final int REQ_ID_RECOMMEND_SPARTA_DIARY_DETAIL = 10116;

	/**
	 * 95 is below the threshold, so isPost returns false and this request is not sent as POST.
	 */
	public static final int REQ_ID_BIND_UMENG = 95;
	
	/**
	 * Ids 100 to 102 are also below 10000, so all three requests in this group are non-POST.
	 */
	public static final int REQ_ID_GET_DRAW_HISTORY = 100;
	public static final int REQ_ID_GET_MONEY_COUNT = 101;
	public static final int REQ_ID_GET_OPEN_PACKAGE = 102;
	
	/**
	 * getMethod has no case for REQ_GET_VIDEO_FILE, so getMethod(1200) returns null. isPost treats
	 * both 1200 and 1100 as non-POST.
	 */
	public static final int REQ_GET_VIDEO_FILE = 1200;
	public static final int REQ_ID_GET_COACH_WATER_MARK = 1100;
	/**
	 * 43 is the smallest id here. getMethod maps it to diary.getRecommendDiaryDetail, and isPost
	 * treats it as non-POST.
	 */
	public static final int REQ_ID_GET_RECOMMEND_DIARY_DETAIL = 43;

	/**
	 * Method names are dotted service.action strings, paired with the REQ_ID fields through
	 * getMethod. getMethod returns the string value, not the field name.
	 */
	public static final String METHOD_LOGIN = "coach.signIn";
	public static final String METHOD_SIGN_OUT = "coach.signOut";
	public static final String METHOD_REGIST = "coach.signUp";
	public static final String METHOD_VCODE = "coach.getSignUpVcode";
	public static final String METHOD_RESET_VCODE = "coach.getResetPwdVcode";
	public static final String METHOD_RESET = "coach.resetPassword";
	public static final String METHOD_EDIT = "coach.updateProfileDetail";
	public static final String METHOD_GET_PROFILE_DETAIL = "coach.getProfileDetail";
	public static final String METHOD_UPLOAD_AVATAR = "coach.uploadAvatar";

	/**
	 * Shared method name: getMethod returns team.getList for the home, history and finished course
	 * ids alike, so the name alone does not tell those three requests apart.
	 */
	public static final String METHOD_GET_HOME_TRAINEE_COURSES = "team.getList";
	public static final String METHOD_CREATE_TEAM = "team.createTeam";
	public static final String METHOD_CHANGE_STATUS = "team.changeStatus";
	public static final String METHOD_UPDATE_TEAM = "team.updateTeam";
	/**
	 * The member-list id resolves to team.getTeamDetail, not a name containing "list".
	 */
	public static final String METHOD_GET_MEMBER_LIST = "team.getTeamDetail";
	public static final String METHOD_ADD_MEMBER = "team.addMember";
	public static final String METHOD_ADD_MEMBERS = "team.addMembers";
	public static final String METHOD_DELETE_MEMBER = "team.deleteMember";
	public static final String METHOD_UPDATE_MEMBER = "team.updateMember";
	public static final String METHOD_CHECK_MEMBER = "team.checkMember";
	public static final String METHOD_GET_STUDENT_SIGN_LIST = "student.getMember";
	public static final String METHOD_GET_TEAM_CHECK = "team.getTeamCheck";
	public static final String METHOD_GET_TEAM_CHECK_HISTORY = "team.getTeamCheckHistory";
	public static final String METHOD_GET_TEAM_CHECK_DETAIL = "team.getTeamCheckDetail";
	public static final String METHOD_GET_TRAINEE_CHECK_LIST = "member.getMemberDetail";
	public static final String METHOD_SCAN_SIGNIN = "coach.scanSignIn";
	public static final String METHOD_CHANGE_SMS_STATUS = "coach.changeSMSStatus";
	public static final String METHOD_CREATE_DIARY = "diary.create";
	public static final String METHOD_UPDATE_DIARY = "diary.update";
	/**
	 * REQ_ID_GET_DIARY_LIST resolves to this diaryPro.list name. The neighbouring create, update,
	 * detail and delete diary methods use the diary. prefix.
	 */
	public static final String METHOD_GET_DIARY_LIST = "diaryPro.list";
	public static final String METHOD_GET_RECOMMEND_DIARY_DETAIL = "diary.getRecommendDiaryDetail";
	public static final String METHOD_GET_DIARY_DETAIL = "diary.getDiaryDetail";
	public static final String METHOD_DELETE_DIARY = "diary.deleteDiary";
	public static final String METHOD_GET_RECOMMEND_LIST = "diaryPro.recommendList";
	public static final String METHOD_GET_SAVE_SHARE_DIARY = "diary.saveShareDiary";
	public static final String METHOD_GET_MONEY_GET_LIST = "money.getList";
	public static final String METHOD_GET_MONEY_GET_MSG_LIST = "money.getMsgList";
	public static final String METHOD_GET_MONEY_GET_BIND_INFO = "money.getBindInfo";
	public static final String METHOD_GET_MONEY_SAVE_BIND_INFO = "money.saveBindInfo";
	public static final String METHOD_GET_MONEY_GET_WITHDRAW = "money.getWithdraw";
	public static final String METHOD_GET_MONEY_WITHDRAW_MONEY = "money.withdrawMoney";
	public static final String METHOD_GET_COACH_DETAIL = "coach.getCoachDetail";
	public static final String METHOD_GET_SAVE_COACH_DETAIL = "coach.saveCoachDetail";
	public static final String METHOD_GET_REVIEWS = "diary.getReviews";
	public static final String METHOD_GET_RECOMMEND_REVIEWS = "diary.getRecommendReviews";
	public static final String METHOD_GET_RECOMMEND_PHONE = "coach.getRecommendPhone";
	public static final String METHOD_GET_SAVE_RECOMMEND_PHONE = "coach.saveRecommendPhone";
	public static final String METHOD_GET_COACH_ALERT = "coach.getCoachAlert";
	public static final String METHOD_GET_COACH_WATER_MARK = "coach.getCoachWatermark";
	public static final String METHOD_TEAM_SMS_DETAIL = "team.enterTeamSms";
	public static final String METHOD_SEND_TEAM_SMS = "team.sendTeamSms";
	public static final String METHOD_TEAM_SMS_HISTORY = "team.getTeamSms";

	/**
	 * Names for the 10100 block follow, mostly under the organization and diaryPro prefixes.
	 */
	public static final String METHOD_ORGAN_MESSAGE_LIST = "organization.organMessageList";
	public static final String METHOD_ORGANIZATION_LIST = "organization.list";
	public static final String METHOD_APPLY_JOIN_ORGANIZATION = "organization.applyJoinOrganization";
	public static final String METHOD_QUIT_ORGANIZATION = "organization.quitOrganization";
	public static final String METHOD_APPLY_NEW_ORGANIZATION = "organization.applyNewOrganization";
	public static final String METHOD_UPDATE_REQUEST_STATUS = "organization.updateRequestStatus";
	public static final String METHOD_UPLOAD_STUDENT_PHOTO = "team.updateMemberAvatar";
	public static final String METHOD_CANCEL_REQUEST = "organization.cancleRequest";
	public static final String METHOD_NEW_SPARTA_DIARY = "diaryPro.create";
	public static final String METHOD_TEAM_HAS_MEMBER = "team.getTeamWithMemberList";
	public static final String METHOD_EDIT_SPARTA_DIARY = "diaryPro.update";
	public static final String METHOD_SPARTA_DIARY_DETAIL = "diaryPro.detail";
	public static final String METHOD_CHANGE_SPARTA_DIARY_SAVE_TYPE = "diaryPro.changeToDone";
	public static final String METHOD_GET_SAVE_SHARE_PRO_DIARY = "diaryPro.saveShareDiary";
	public static final String METHOD_DELETE_PRO_DIARY = "diaryPro.deleteDiary";
	public static final String METHOD_COACH_SAVE_IM_HISTORY = "coach.saveImHistory";
	public static final String METHOD_RECOMMEND_SPARTA_DIARY_DETAIL = "diaryPro.recommendDetail";

	public static final String METHOD_BIND_UMENG = "coach.bindYoumengPushMessage";
	
	public static final String METHOD_GET_DRAW_HISTORY = "money.getWithdrawHistory";
	public static final String METHOD_GET_MONEY_COUNT = "money.getMoney";
	public static final String METHOD_GET_OPEN_PACKAGE = "money.updateMsgStatus";
	/**
	 * Shared object that getInstance creates on first use. It is typed as the base URLRes, so
	 * callers see only the base class's API.
	 */
	private static URLRes urlRes;

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static URLRes getInstance() {
		if (urlRes == null) {
			urlRes = new XURLRes();
		}
		return urlRes;
	}

	/**
	 * 所有接口共用BASE_URL
	 */
	@Override
	public String getUrl(int what) {
		// The id is ignored: getUrl(10001) and getUrl(95) both return BASE_URL.
		return BASE_URL;
	}

	/**
	 * nameSpace不为null时返回null
	 */
	@Override
	public String getUrl(int what, String nameSpace) {
		// Only a null nameSpace resolves to a URL. Any non-null nameSpace gives null, so callers
		// must handle a null URL.
		if (nameSpace == null) {
			return getUrl(what);
		} else {
			return null;
		}
	}

	/**
	 * 大于REQ_ID_POST_METHOD的请求为POST
	 */
	@Override
	public boolean isPost(int what) {
		// The comparison is strict: 10001 (login) gives true, while 10000, 1200, 95 and 43 give
		// false.
		if (what > REQ_ID_POST_METHOD) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 请求id对应的接口方法名，未知id返回null
	 */
	public static String getMethod(int what) {
		// Several ids may share one method name, but each id appears in only one case. An id with
		// no case falls through to the null return at the end.
		switch (what) {
		// Case order has no effect on the result, because each case returns at once. The only
		// fall-through is where labels are stacked, as at the course ids.
		case XURLRes.REQ_ID_GET_RECOMMEND_DIARY_DETAIL:
			return XURLRes.METHOD_GET_RECOMMEND_DIARY_DETAIL;
		case XURLRes.REQ_ID_LOGIN:
			return XURLRes.METHOD_LOGIN;
		case XURLRes.REQ_ID_SIGN_OUT:
			return XURLRes.METHOD_SIGN_OUT;
		case XURLRes.REQ_ID_REGIST:
			return XURLRes.METHOD_REGIST;
		case XURLRes.REQ_ID_VCODE:
			return XURLRes.METHOD_VCODE;
		case XURLRes.REQ_ID_RESET_VCODE:
			return XURLRes.METHOD_RESET_VCODE;
		case XURLRes.REQ_ID_RESET:
			return XURLRes.METHOD_RESET;
		case XURLRes.REQ_ID_UPLOAD_AVATAR:
			return XURLRes.METHOD_UPLOAD_AVATAR;
		case XURLRes.REQ_ID_EDIT:
			return XURLRes.METHOD_EDIT;
		case XURLRes.REQ_ID_GET_PROFILE_DETAIL:
			return XURLRes.METHOD_GET_PROFILE_DETAIL;
		// Stacked labels: the history, finished and home course ids all return team.getList.
		case XURLRes.REQ_ID_GET_HISTORY_TRAINEE_COURSES:
		case XURLRes.REQ_ID_GET_FINISHED_TRAINEE_COURSES:
		case XURLRes.REQ_ID_GET_HOME_TRAINEE_COURSES:
			return XURLRes.METHOD_GET_HOME_TRAINEE_COURSES;
		// An id from the 10100 block placed among the older ids. Its position in the switch does
		// not change what it returns.
		case XURLRes.REQ_ID_CHANGE_SPARTA_DIARY_SAVE_TYPE:
			return XURLRes.METHOD_CHANGE_SPARTA_DIARY_SAVE_TYPE;
		case XURLRes.REQ_ID_CREATE_TEAM:
			return XURLRes.METHOD_CREATE_TEAM;
		case XURLRes.REQ_ID_CHANGE_STATUS:
			return XURLRes.METHOD_CHANGE_STATUS;
		case XURLRes.REQ_ID_UPDATE_TEAM:
			return XURLRes.METHOD_UPDATE_TEAM;
		case XURLRes.REQ_ID_GET_MEMBER_LIST:
			return XURLRes.METHOD_GET_MEMBER_LIST;
		case XURLRes.REQ_ID_ADD_MEMBER:
			return XURLRes.METHOD_ADD_MEMBER;
		case XURLRes.REQ_ID_ADD_MEMBERS:
			return XURLRes.METHOD_ADD_MEMBERS;
		case XURLRes.REQ_ID_DELETE_MEMBER:
			return XURLRes.METHOD_DELETE_MEMBER;
		case XURLRes.REQ_ID_UPDATE_MEMBER:
			return XURLRes.METHOD_UPDATE_MEMBER;
		case XURLRes.REQ_ID_CHECK_MEMBER:
			return XURLRes.METHOD_CHECK_MEMBER;
		case XURLRes.REQ_ID_GET_STUDENT_SIGN_LIST:
			return XURLRes.METHOD_GET_STUDENT_SIGN_LIST;
		case XURLRes.REQ_ID_GET_TEAM_CHECK:
			return XURLRes.METHOD_GET_TEAM_CHECK;
		case XURLRes.REQ_ID_GET_TEAM_CHECK_HISTORY:
			return XURLRes.METHOD_GET_TEAM_CHECK_HISTORY;
		case XURLRes.REQ_ID_GET_TEAM_CHECK_DETAIL:
			return XURLRes.METHOD_GET_TEAM_CHECK_DETAIL;
		case XURLRes.REQ_ID_GET_TRAINEE_CHECK_LIST:
			return XURLRes.METHOD_GET_TRAINEE_CHECK_LIST;
		case XURLRes.REQ_ID_SCAN_SIGNIN:
			return XURLRes.METHOD_SCAN_SIGNIN;
		case XURLRes.REQ_ID_CHANGE_SMS_STATUS:
			return XURLRes.METHOD_CHANGE_SMS_STATUS;
		case XURLRes.REQ_ID_CREATE_DIARY:
			return XURLRes.METHOD_CREATE_DIARY;
		case XURLRes.REQ_ID_UPDATE_DIARY:
			return XURLRes.METHOD_UPDATE_DIARY;
		case XURLRes.REQ_ID_GET_DIARY_LIST:
			return XURLRes.METHOD_GET_DIARY_LIST;
		case XURLRes.REQ_ID_GET_DIARY_DETAIL:
			return XURLRes.METHOD_GET_DIARY_DETAIL;
		case XURLRes.REQ_ID_DELETE_DIARY:
			return XURLRes.METHOD_DELETE_DIARY;
		case XURLRes.REQ_ID_GET_RECOMMEND_LIST:
			return XURLRes.METHOD_GET_RECOMMEND_LIST;
		case XURLRes.REQ_ID_GET_SAVE_SHARE_DIARY:
			return XURLRes.METHOD_GET_SAVE_SHARE_DIARY;
		case XURLRes.REQ_ID_GET_MONEY_GET_LIST:
			return XURLRes.METHOD_GET_MONEY_GET_LIST;
		case XURLRes.REQ_ID_GET_MONEY_GET_MSG_LIST:
			return XURLRes.METHOD_GET_MONEY_GET_MSG_LIST;
		case XURLRes.REQ_ID_GET_MONEY_GET_BIND_INFO:
			return XURLRes.METHOD_GET_MONEY_GET_BIND_INFO;
		case XURLRes.REQ_ID_GET_MONEY_SAVE_BIND_INFO:
			return XURLRes.METHOD_GET_MONEY_SAVE_BIND_INFO;
		case XURLRes.REQ_ID_GET_MONEY_GET_WITHDRAW:
			return XURLRes.METHOD_GET_MONEY_GET_WITHDRAW;
		case XURLRes.REQ_ID_GET_MONEY_WITHDRAW_MONEY:
			return XURLRes.METHOD_GET_MONEY_WITHDRAW_MONEY;
		case XURLRes.REQ_ID_GET_COACH_DETAIL:
			return XURLRes.METHOD_GET_COACH_DETAIL;
		case XURLRes.REQ_ID_GET_SAVE_COACH_DETAIL:
			return XURLRes.METHOD_GET_SAVE_COACH_DETAIL;
		case XURLRes.REQ_ID_GET_REVIEWS:
			return XURLRes.METHOD_GET_REVIEWS;
		case XURLRes.REQ_ID_GET_RECOMMEND_REVIEWS:
			return XURLRes.METHOD_GET_RECOMMEND_REVIEWS;
		case XURLRes.REQ_ID_GET_RECOMMEND_PHONE:
			return XURLRes.METHOD_GET_RECOMMEND_PHONE;
		case XURLRes.REQ_ID_GET_SAVE_RECOMMEND_PHONE:
			return XURLRes.METHOD_GET_SAVE_RECOMMEND_PHONE;
		case XURLRes.REQ_ID_GET_COACH_ALERT:
			return XURLRes.METHOD_GET_COACH_ALERT;
		case XURLRes.REQ_ID_GET_COACH_WATER_MARK:
			return XURLRes.METHOD_GET_COACH_WATER_MARK;
		case XURLRes.REQ_ID_TEAM_SMS_DETAIL:
			return XURLRes.METHOD_TEAM_SMS_DETAIL;
		case XURLRes.REQ_ID_SEND_TEAM_SMS:
			return XURLRes.METHOD_SEND_TEAM_SMS;
		case XURLRes.REQ_ID_TEAM_SMS_HISTORY:
			return XURLRes.METHOD_TEAM_SMS_HISTORY;
			
		// Cases for the organization and diaryPro ids of the 10100 block.
		case XURLRes.REQ_ID_ORGAN_MESSAGE_LIST:
			return XURLRes.METHOD_ORGAN_MESSAGE_LIST;
		case XURLRes.REQ_ID_APPLY_JOIN_ORGANIZATION:
			return XURLRes.METHOD_APPLY_JOIN_ORGANIZATION;
		case XURLRes.REQ_ID_QUIT_ORGANIZATION:
			return XURLRes.METHOD_QUIT_ORGANIZATION;
		case XURLRes.REQ_ID_APPLY_NEW_ORGANIZATION:
			return XURLRes.METHOD_APPLY_NEW_ORGANIZATION;
		case XURLRes.REQ_ID_ORGANIZATION_LIST:
			return XURLRes.METHOD_ORGANIZATION_LIST;
		case XURLRes.REQ_ID_UPDATE_REQUEST_STATUS:
			return XURLRes.METHOD_UPDATE_REQUEST_STATUS;
		case XURLRes.REQ_ID_UPLOAD_STUDENT_PHOTO:
			return XURLRes.METHOD_UPLOAD_STUDENT_PHOTO;
		case XURLRes.REQ_ID_CANCEL_REQUEST:
			return XURLRes.METHOD_CANCEL_REQUEST;
		case XURLRes.REQ_ID_NEW_SPARTA_DIARY:
			return XURLRes.METHOD_NEW_SPARTA_DIARY;
		case XURLRes.REQ_ID_TEAM_HAS_MEMBER:
			return XURLRes.METHOD_TEAM_HAS_MEMBER;
		case XURLRes.REQ_ID_EDIT_SPARTA_DIARY:
			return XURLRes.METHOD_EDIT_SPARTA_DIARY;
		case XURLRes.REQ_ID_SPARTA_DIARY_DETAIL:
			return XURLRes.METHOD_SPARTA_DIARY_DETAIL;
		case XURLRes.REQ_ID_GET_SAVE_SHARE_PRO_DIARY:
			return XURLRes.METHOD_GET_SAVE_SHARE_PRO_DIARY;
		case XURLRes.REQ_ID_DELETE_PRO_DIARY:
			return XURLRes.METHOD_DELETE_PRO_DIARY;
		case XURLRes.REQ_ID_COACH_SAVE_IM_HISTORY:
			return XURLRes.METHOD_COACH_SAVE_IM_HISTORY;
		case XURLRes.REQ_ID_RECOMMEND_SPARTA_DIARY_DETAIL:
			return XURLRes.METHOD_RECOMMEND_SPARTA_DIARY_DETAIL;
			
		// Ids below the POST threshold are resolved here like any other; only isPost treats them
		// differently.
		case XURLRes.REQ_ID_BIND_UMENG:
			return XURLRes.METHOD_BIND_UMENG;
			
		case XURLRes.REQ_ID_GET_DRAW_HISTORY:
			return XURLRes.METHOD_GET_DRAW_HISTORY;
		case XURLRes.REQ_ID_GET_MONEY_COUNT:
			return XURLRes.METHOD_GET_MONEY_COUNT;
		case XURLRes.REQ_ID_GET_OPEN_PACKAGE:
			return XURLRes.METHOD_GET_OPEN_PACKAGE;
		}
		// Reached for any id without a case, such as REQ_GET_VIDEO_FILE (1200) or
		// REQ_ID_POST_METHOD (10000). Callers must treat null as an unknown id.
		return null;
	}
}
