/*
 * Static facade that records app analytics: page lifecycle ("terminate"), custom and timed events,
 * and errors. The private init(Context) runs once on first use. It starts a background
 * HandlerThread, gets HupuMountHandler, installs the crash handler and queues a startup record.
 * Most public methods call init, then post a Runnable to that thread that builds a data object,
 * serializes it with fastjson and passes it to insertCollectData. That method sends it as a
 * message to dataHandler. Timed events store their start as JSON in shared preferences under the
 * event key and turn it into a duration when the event ends. Call init(ctx, deviceID) before any
 * other call so the id reaches initSharedPreferences.
 */
package com.welrozo.statistics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.welrozo.statistics.control.CrashHandler;
import com.welrozo.statistics.data.ErrorInfo;
import com.welrozo.statistics.data.EventInfo;
import com.welrozo.statistics.data.Terminate;
import com.welrozo.statistics.service.HupuMountHandler;
import com.welrozo.statistics.utils.CommonUtil;
import com.welrozo.statistics.utils.DeviceInfo;
import com.welrozo.statistics.utils.HupuLog;
import com.welrozo.statistics.utils.MySharedPreferencesMgr;

import java.util.HashMap;
import java.util.Map;

public class HuPuMountInterface {

  /**
   * Log tag used by onKVEventEnd and onResume.
   */
  private static String Tag = HuPuMountInterface.class.getSimpleName();
  /**
   * Looper of the "DaceAgent" thread; every record is built there in post order.
   */
  private static android.os.Handler handler = null;
  /**
   * Set at the start of the synchronized init so its body runs only once per process.
   */
  private static boolean isInit = false;
  private static HupuMountHandler dataHandler = null;
  public static final String SDK_VERSION = "1.1.10";

  /**
   * Read only by the first init; later values are written to the "android_id" preference instead.
   */
  private static String mDeviceId = null;

  /**
   * The handler and dataHandler must exist before sendFirstTerminate posts work that uses them.
   */
  private static synchronized void init(Context ctx) {
    if (!isInit) {
      isInit = true;
      HupuLog.setCtx(ctx);
      if (handler == null) {
        HandlerThread localHandlerThread = new HandlerThread("DaceAgent");
        localHandlerThread.start();
        handler = new android.os.Handler(localHandlerThread.getLooper());
      }
      dataHandler = HupuMountHandler.getInstance(ctx);

      onError(ctx);
      initSharedPreferences(ctx, mDeviceId);
    }
  }

  /**
   * firstTime is true when "start_time" is missing or blank, checked before
   * CommonUtil.initSharedPreferences is called.
   */
  private static void initSharedPreferences(Context ctx, String device_id) {
    String sessionValue =
        MySharedPreferencesMgr.getInstance(ctx).getString("start_time", "");
    boolean firstTime =
        sessionValue == null || "".equals(sessionValue.trim()) ? true : false;
    CommonUtil.initSharedPreferences(ctx, device_id);
    sendFirstTerminate(ctx, firstTime);
  }

  /**
   * Queues a "startApp" terminate record with action "firstTime" or "". It also queues the
   * installed-app list when CommonUtil allows it, then triggers sending.
   */
  private static void sendFirstTerminate(final Context ctx, final boolean first_time) {
    Runnable localRunnable = new Runnable() {
      public void run() {
        Terminate termData = new Terminate(ctx);
        termData.setPage("startApp");
        termData.setAction(first_time ? "firstTime" : "");
        insertCollectData(JSON.toJSONString(termData), "terminate");

        if (CommonUtil.isTimeToSendApps(ctx, first_time)) {
          String appsStr = DeviceInfo.init(ctx).getInstalledApps();
          insertCollectData(appsStr, "apps");
        }
        sendDataImmediately();
      }
    };
    handler.post(localRunnable);
  }

  /**
   * Only stores the id and does not initialize; after initialization it writes the id to
   * "android_id" instead.
   */
  public static synchronized void init(Context ctx, String deviceID) {
    mDeviceId = deviceID;
    if (isInit) {
      MySharedPreferencesMgr.getInstance(ctx).setString("android_id", deviceID);
    }
  }

  /**
   * Passes a Context, so the page is "stopApp" with an empty action. triggerSendingData runs on
   * the calling thread right away, while the record is built later on the background thread.
   */
  public static void onSystemExit(Context paramContext) {
    HuPuMountInterface.onTerminate(paramContext, "stopApp", "");
    sendDataImmediately();
  }

  /**
   * 插入收集到的数据
   *
   * @param content 内容
   * @param key_type 类型
   */
  private static synchronized void insertCollectData(String content, String key_type) {
    ContentValues cv = new ContentValues();
    cv.put("key_time", System.currentTimeMillis());
    cv.put("key_type", key_type);
    cv.put("key_content", content);
    android.os.Message localMessage = new android.os.Message();
    localMessage.what = 1002;
    localMessage.obj = cv;
    dataHandler.sendMessage(localMessage);

  }

  /**
   * 立马发送数据
   */
  private static synchronized void sendDataImmediately() {
    dataHandler.triggerSendingData();
  }


  /**
   * 错误处理
   * @param paramContext
   */
  public static void onError(Context paramContext) {
    CrashHandler crashHandler = CrashHandler.getInstance();
    crashHandler.init(paramContext);
  }

  /**
   * Builds the error record on the background thread under type "error"; it behaves the same as
   * onInsertErrorData.
   */
  public static void reportError(Context ctx, final String error) {
    init(ctx);
    final Context localCtx = ctx;
    Runnable localRunnable = new Runnable() {
      public void run() {
        ErrorInfo localErrorInfo = new ErrorInfo(localCtx);
        localErrorInfo.setContext(error);
        insertCollectData(JSON.toJSONString(localErrorInfo), "error");
      }
    };
    handler.post(localRunnable);
  }

  public static void onInsertErrorData(final String error, Context paramContext) {
    init(paramContext);
    final Context localCtx = paramContext;
    Runnable localRunnable = new Runnable() {
      public void run() {
        ErrorInfo localErrorInfo = new ErrorInfo(localCtx);
        localErrorInfo.setContext(error);
        insertCollectData(JSON.toJSONString(localErrorInfo), "error");
      }
    };
    handler.post(localRunnable);
  }

  /**
   * Writes synchronously on the caller thread and inserts nothing yet. A second begin with the
   * same tag overwrites the stored start and restarts timing.
   */
  public static void onBeginEvent(final Context paramContext, final String startTag) {
    init(paramContext);
    Context localCtx = paramContext;
    EventInfo localEventInfo = new EventInfo(localCtx);
    localEventInfo.setTag(startTag);
    localEventInfo.setDuration(0l);
    MySharedPreferencesMgr.getInstance(paramContext).setString(startTag, JSON.toJSONString(localEventInfo));
  }

  /**
   * Ignored when no start is stored. The duration is now minus the stored time, for example 4500 -
   * 1000 = 3500. The key is then cleared, so a second end is ignored.
   */
  public static void onEndEvent(final Context paramContext, final String paramString) {
    init(paramContext);
    String sharedPreferences =
        MySharedPreferencesMgr.getInstance(paramContext).getString(paramString, "");
    if (!sharedPreferences.equals("")) {
      Runnable localRunnable = new Runnable() {
        public void run() {
          try {
            EventInfo localObject = (EventInfo) JSON.parseObject(MySharedPreferencesMgr.getInstance(paramContext).getString(
                paramString, "").toString(), EventInfo.class);
            ((EventInfo) localObject).setDuration(System.currentTimeMillis()
                - Long.valueOf(((EventInfo) localObject).getTime()).longValue());
            insertCollectData(JSON.toJSONString(localObject), "event");
            MySharedPreferencesMgr.getInstance(paramContext).setString(paramString, "");
          } catch (Exception localException) {
            HupuLog.e("", localException.getMessage(), localException);
          }
        }
      };
      handler.post(localRunnable);
    }
  }


  /**
   * Like onBeginEvent but carries a body map, and the write happens later on the background
   * thread.
   */
  public static void onKVEventBegin(final Context ctx, final String event_id, final Map<String, String> map) {
    init(ctx);
    Runnable localRunnable = new Runnable() {
      public void run() {
        EventInfo localEventInfo = new EventInfo(ctx);
        localEventInfo.setTag(event_id);
        localEventInfo.setBody(map);
        localEventInfo.setDuration(0l);
        MySharedPreferencesMgr.getInstance(ctx).setString(event_id, JSON.toJSONString(localEventInfo));
      }
    };
    handler.post(localRunnable);
  }


  /**
   * Same end logic as onEndEvent; the stored start is re-read on the background thread.
   */
  public static void onKVEventEnd(final Context ctx, final String event_id, final Map<String, String> map) {
    init(ctx);
    String sharedPreferences =
        MySharedPreferencesMgr.getInstance(ctx).getString(event_id, "");
    if (!sharedPreferences.equals("")) {
      Runnable localRunnable = new Runnable() {
        public void run() {
          try {
            String eventString =
                MySharedPreferencesMgr.getInstance(ctx).getString(event_id, "");
            EventInfo localEventInfo = (EventInfo) JSON.parseObject(eventString, EventInfo.class);
            localEventInfo.setDuration(System.currentTimeMillis() - Long.valueOf(localEventInfo.getTime()));
            insertCollectData(JSON.toJSONString(localEventInfo), "event");
            MySharedPreferencesMgr.getInstance(ctx).setString(event_id, "");
          } catch (Exception localException) {
            HupuLog.e(Tag, localException.getMessage(), localException);
          }
        }
      };
      handler.post(localRunnable);
    }
  }

  /**
   * Records a caller-supplied duration directly, with no begin needed; the overloads below add a
   * label or a body.
   */
  public static void onEventDuration(final Context ctx, final String event_id, final long duration) {
    init(ctx);
    Runnable localRunnable = new Runnable() {
      public void run() {
        EventInfo localEventInfo = new EventInfo(ctx);
        localEventInfo.setTag(event_id);
        localEventInfo.setDuration(duration);
        insertCollectData(JSON.toJSONString(localEventInfo), "event");
      }
    };
    handler.post(localRunnable);
  }

  public static void onEventDuration(final Context ctx, final String event_id, final String label, final long duration) {
    init(ctx);
    Runnable localRunnable = new Runnable() {
      public void run() {
        EventInfo localEventInfo = new EventInfo(ctx);
        localEventInfo.setTag(event_id);
        localEventInfo.setLabel(label);
        localEventInfo.setDuration(duration);
        insertCollectData(JSON.toJSONString(localEventInfo), "event");
      }
    };
    handler.post(localRunnable);
  }

  public static void onEventDuration(final Context ctx, final String event_id, final HashMap<String, String> map, final long duration) {
    init(ctx);
    Runnable localRunnable = new Runnable() {
      public void run() {
        EventInfo localEventInfo = new EventInfo(ctx);
        localEventInfo.setTag(event_id);
        localEventInfo.setBody(map);
        localEventInfo.setDuration(duration);
        insertCollectData(JSON.toJSONString(localEventInfo), "event");
      }
    };
    handler.post(localRunnable);
  }

  /**
   * Saves the resume time per page so onPause can compute time on page, and stores the screen
   * resolution as "width*height", for example "1080*1920".
   */
  public static void onResume(final Activity activity) {
    init(activity.getApplicationContext());
    Runnable localRunnable = new Runnable() {
      public void run() {
        Terminate termData = new Terminate(activity);
        termData.setPage(activity.getComponentName().getClassName());
        termData.setAction("onResume");
        HupuLog.i(Tag, "onResume");
        CommonUtil.putPageTime(termData.getPage(), termData.getAction(), termData.getTime());
        insertCollectData(JSON.toJSONString(termData), "terminate");
        int Width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int Height = activity.getWindowManager().getDefaultDisplay().getHeight();
        MySharedPreferencesMgr.getInstance(activity).setString("resolution", Width + "*" + Height);

      }
    };
    handler.post(localRunnable);
  }

  /**
   * Duration is set only when a positive onResume time was saved for this page.
   */
  public static void onPause(final Activity activity) {
    init(activity.getApplicationContext());
    Runnable localRunnable = new Runnable() {
      public void run() {
        Terminate termData = new Terminate(activity);
        termData.setPage(activity.getComponentName().getClassName());
        termData.setAction("onPause");
        long startTime = CommonUtil.getPageTime(termData.getPage(), "onResume");
        if (startTime > 0) {
          long duration = termData.getTime() - startTime;
          termData.setDuration(duration);
        }
        insertCollectData(JSON.toJSONString(termData), "terminate");
      }
    };
    handler.post(localRunnable);
  }

  /**
   * 以当前Activity的类名为页面记录一条terminate数据
   * @param activity
   * @param action
   */
  private static void onTerminate(Activity activity, String action) {
    onTerminate(activity, activity.getComponentName().getClassName(), action);
  }

  /**
   * 记录一条terminate数据
   * @param ctx
   * @param page
   * @param action
   */
  private static void onTerminate(final Context ctx, final String page, final String action) {
    init(ctx.getApplicationContext());
    Runnable localRunnable = new Runnable() {
      public void run() {
        Terminate terminateData = new Terminate(ctx);
        terminateData.setPage(page);
        terminateData.setAction(action);
        insertCollectData(JSON.toJSONString(terminateData), "terminate");
      }
    };
    handler.post(localRunnable);
  }


  /**
   * Each lifecycle wrapper below records one terminate row whose action is the callback name.
   */
  public static void onStop(Activity activity) {
    onTerminate(activity, "onStop");
  }

  public static void onCreate(Activity activity) {
    onTerminate(activity, "onCreate");
  }

  public static void onStart(Activity activity) {
    onTerminate(activity, "onStart");
  }

  public static void onRestart(Activity activity) {
    onTerminate(activity, "onRestart");
  }

  public static void onDestroy(Activity paramContext) {
    onTerminate(paramContext, "onDestroy");
  }

  /**
   * eventBody must not be null; an empty map records just the tag.
   */
  public static void onEvent(final Context paramContext, final String eventId, final Map<String, String> eventBody) {
    init(paramContext);
    Runnable localRunnable = new Runnable() {
      public void run() {
        EventInfo localEventInfo = new EventInfo(paramContext);
        if (eventBody.size() > 0) {
          localEventInfo.setTag(eventId);
          localEventInfo.setBody(eventBody);
        } else {
          localEventInfo.setTag(eventId);
        }
        insertCollectData(JSON.toJSONString(localEventInfo), "event");
      }
    };

    handler.post(localRunnable);
  }

  public static void onEvent(final Context paramContext, final String eventId) {
    init(paramContext);
    Runnable localRunnable = new Runnable() {
      public void run() {
        EventInfo localEventInfo = new EventInfo(paramContext);
        localEventInfo.setTag(eventId);
        insertCollectData(JSON.toJSONString(localEventInfo), "event");
      }
    };
    handler.post(localRunnable);
  }


  public static void onEvent(final Context paramContext, final String eventId, final String label) {
    init(paramContext);
    Runnable localRunnable = new Runnable() {
      public void run() {
        EventInfo localEventInfo = new EventInfo(paramContext);
        localEventInfo.setTag(eventId);
        localEventInfo.setLabel(label);
        insertCollectData(JSON.toJSONString(localEventInfo), "event");
      }
    };
    handler.post(localRunnable);
  }

  /**
   * Writes synchronously and does not call init; the user setters below work the same way.
   */
  public static void onSetUserName(String userName, Context paramContext) {
    MySharedPreferencesMgr.getInstance(paramContext).setString("user_name", userName);
  }

  public static void onSetUserId(String userId, Context paramContext) {
    MySharedPreferencesMgr.getInstance(paramContext).setString("user_id", userId);
  }

  public static void onSetTelphone(String telphone, Context paramContext) {
    MySharedPreferencesMgr.getInstance(paramContext).setString("telphone", telphone);
  }


}
