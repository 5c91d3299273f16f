/*
 * Holds the app's shared constants and a few mutable globals: folder names under external storage,
 * relative server paths for each backend action, integer request codes, and screen metrics, a
 * cookie store and a string-to-long map that other code assigns at runtime. The endpoint strings
 * carry only a path, and those ending in "?" expect query parameters to be appended directly after
 * them. The storage path is read from Environment once, when the class is first loaded, so it
 * reflects the external storage directory at that moment.
 */
package com.gartelio.yiqk.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.apache.http.client.CookieStore;

/**
 * Lint's SdCardPath warning is suppressed for the class; every member is static, so nothing here
 * needs an instance.
 */
@SuppressLint("SdCardPath")
public class Info {
	/** 加载的图片 */
	public static final String YQKXUTILS = "xBitmapCache";
	/**
	 * Voice files reuse the image cache folder name, so both constants resolve to the same
	 * directory name.
	 */
	public static final String YQKVOICE = YQKXUTILS;
	/**
	 * Only a folder name; it is not joined to PATH in this class.
	 */
	public static final String GSBDOWN = "Download";
	/**
	 * Cache folder name; PHOTO_DIR joins it under PATH.
	 */
	public static final String GSBCACHE = "CaChe";
	/** 在SD卡中创建文件的路径 */
	public static final String		 PATH = Environment.getExternalStorageDirectory()+ "/YiQuanke/"; 
	/** 图片保存路径 */
	public static final File 		 PHOTO_DIR = new File(PATH + File.separator + GSBCACHE);
	
	/** ----------URL-------------------------------- */

	/**   登录*/
	public static final String LoginUrl = "/app/login/a/login.php?";

	/** 编辑用户信息*/
	public static final String InfoUrl = "/app/user/a/update_info.php?";

	/** 快捷登录*/
	public static final String QuickUrl = "/app/login/a/quick_login.php";
	
	/**日程清单*/
	public static final String DailyUrl = "/app/daily/a/data.php";
	
	/**任务清单*/
	public static final String TodayTaskUrl = "/app/task/a/data.php";
	
	/** 获取单位数据保存到本地 */
	public static final String UnitUrl = "/app/unit/a/data.php";
	
	/** 获取部门数据*/
	public static final String deptUrl = "/app/dept/a/data.php";
	/** 添加部门修改部门数据*/
	public static final String deptEditUrl = "/app/dept/a/edit.php";
	
	/** 获取用户数据保存到本地 */
	public static final String userUrl = "/app/user/a/data.php";
	/** 获取日程图片*/
	public static final String GetPictureUrl="/app/calendar/a/get_pic.php";
	/**获取最新公告*/
	public static final String NoticeUrl = "/app/notice/a/data.php";
	/**公告详情*/
	public static final String NoticeWeb = "/app/notice/a/message.php?";
	/**轨迹上传*/
	public static final String TraceUrl = "/app/foot/a/data.php";
	/**获取邮箱邮件*/
	public static final String EmailUrl = "/app/mail/a/data.php";
	/**获取邮箱邮件详情*/
	public static final String EmailDetail = "/app/mail/a/message.php?";
	/**添加邮箱*/
	public static final String EmailAdd = "/app/mail/a/add.php?";
	/**获取邀请好友界面数据*/
	public static final String InviteUrl="/app/user/a/invite.php";
	/**获取日程安排界面数据*/
	public static final String ScheduleUrl="/app/calendar/a/data.php";
	/**添加日程试图和地图脚本*/
	public static final String ScheduleAdd="/app/calendar/add.php";
	/**设置联系日程地图 和条件*/
	public static final String ScheduleGapp="/app/calendar/a/get_connect.php";
	/**提交跟进步骤*/
	public static final String  GAPPStepUrl="/gapp/gapp_auto/a/turn.php";
	/**获取客户跟进数据*/
	public static final String GAPPUrl="/gapp/gapp_auto/a/data.php";
	/**提交跟进数据*/
	public static final String GAPPNewUrl="/gapp/gapp_auto/a/submit.php";
	/**获取同事联系人*/
	public static final String ContactInfo="/app/add_book/a/getuserdata.php";
	/**写日志小记*/
	public static final String LookNote = "/app/note/a/data.php";
	/**获取应用数据*/
	public static final String AppUrl="/app/home/a/app.php?";
	/**获取导航设置数据*/
	public static final String NavigationUrl="/app/home/a/set.php";
	/**首页默认数据*/
	public static final String NavUrl="/app/home/a/nav_app.php";
	/**首页添加导航数据*/
	public static final String FavAddUrl="/app/home/a/data.php";
	/**erp寻用户权限*/
	public static final String ROLE_URL="/app/priv/a/data.php";
	/**修改用户密码*/
	public static final String ChangePSUrl="/app/user/a/update_pass.php";
	/**找回用户密码*/
	public static final String findpassUrl="/app/user/findpass.php";
	/**删除用户信息*/
	public static final String Remove="/app/user/a/remove.php";
	/**获取app模板信息*/
	public static final String AppStoreUrl="/app/app_store/a/get_pic.php";
	/**更新模板状态*/
	public static final String UISETTING="/app/ui_set/a/data.php";
	/** 微信请求*/
	public static final String SNSUrl="/app/wechat/a/wechat.php";
	/** 群微信请求*/
	public static final String SOCIAL_ENTER="/app/qwechat/a/qwechat.php?";
	/** 用户状态*/
	public static final String USERSTATUS="/app/user/a/get_info.php";
	/** Knowledge_Center*/
	public static final String KnowLedge_Center="/app/knowledge_center/a/data.php";
	/** Knowledge_Create*/
	public static final String KnowLedge_Create="/app/knowledge_center/a/add.php";
	/** 微信分享*/
	public static final String Share_WeiXin="/app/share_weixin/data.php";
	/** 任务中心*/
	public static final String MSSTRING="/app/task_center/a/data.php";
	/** 客户地图*/
	public static final String ClientMap="/gapp/gapp_auto/a/map.php";
	
	/** 客户地图权限*/
	public static final String ClientMapPriv="/gapp/gapp_auto/a/getCrmPriv.php";
	
	/** 公告快讯*/
	public static final String Not_MsgUrl="/app/notice_manage/a/data.php";
	/** 公告详情快讯*/
	public static final String Not_MsgWeb="/app/notice_manage/a/message.php?";
	/** 添加公告*/
	public static final String Not_addUrl="/app/notice_manage/a/add.php";
	/** 获取用户管理信息*/
	public static final String userMegUrl="/app/user/a/user_manage.php";
	
	/** 工作简报*/
	public static final String WORK_REPORT="/app/work_briefing/a/data.php?";
	/** 名片扫描 */
	public static final String CamCardUrl = "/app/card_scan/data.php";
	/** 考勤 */
	public static final String AttendUrl = "/app/attend/a/data.php";
	/** crm客户 */
	public static final String CRMUrl="/gapp/gapp_auto/a/crmPortal.php";
	/** 用户聊天信息 */
	public static final String ChatSUrl="/app/user/a/chat.php";
	/**
	 * 用户检搜索
	 */
	public static final String  USER_SEARCH ="/gapp/gapp_auto/a/csearch.php";
	/**
	 * 检验会员的请求
	 */
	public static final String VIPREQUEST="/app/user/a/get_vip.php?";
	/**
	 * Distinct integer codes 1 to 4; keep them unique, since code comparing them can only tell the
	 * requests apart by value.
	 */
	public static final int REQUEST_NEW_SAY = 1;
	
	public static final int REQUEST_SNS_DETAIL = 2;
	
	public static final int REQUEST_WRITE_COMMENT = 3;
	
	public static final int REQUEST_SNS_INFOS = 4;
	
	/**
	 * Screen size in pixels, zero until code elsewhere stores the real values; anything that
	 * divides by them must run after that assignment.
	 */
	public static int widthPixels=0;
	public static int heightPixels=0;

	/**
	 * Display density, 0.0f until assigned, because a float field defaults to zero.
	 */
	public static float density;

	/**
	 * Shared HTTP cookie store, null until assigned; every reader of this field sees the same
	 * cookies as whoever set it.
	 */
	public static CookieStore cookieStore;
	
	/**
	 * Shared mutable map, null until assigned; as a plain static field it has no synchronization
	 * here for access from several threads.
	 */
	public static Map<String, Long> map;
	
}
