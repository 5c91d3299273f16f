/*
 * Exposes goToApp to JavaScript in a WebView, sending fixed keywords to native screens and "gapp"
 * values to a server lookup. requestData posts the id, parses the reply into ClientManageBean and
 * opens ApplyForActivity when FLOW_STYLE is "1", or ClientManageActivity otherwise, passing the id
 * and GNAME as title. Missing flow information or unparseable JSON shows a notice dialog instead.
 */
package com.gartelio.yiqk.gapp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartelio.yiqk.content.DailyActivity;
import com.gartelio.yiqk.content.EmailActivity;
import com.gartelio.yiqk.content.NoticeActivity;
import com.gartelio.yiqk.model.ClientManageBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.LogUtil;
import com.gartelio.yiqk.utils.MyDialogTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS和Java交互接口
 */
public class JsToJava {

    private Context mContext;

    public JsToJava(Context context) {
        this.mContext = context;
    }

    /**
     * Callable from page script because of the annotation; mContext is used to start each target
     * activity.
     */
    @JavascriptInterface
    public void goToApp(String value) {
        LogUtil.e("dxf", "==" + value);
        Intent intent = new Intent();
        // Unmatched values fall through to the "gapp" check below, so one call can be both routed
        // and looked up.
        switch (value) {
            case "notice":
                intent.setClass(mContext, NoticeActivity.class);
                mContext.startActivity(intent);
                break;
            case "mail":
                intent.setClass(mContext, EmailActivity.class);
                mContext.startActivity(intent);
                break;
            case "daily":
                intent.setClass(mContext, DailyActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
        LogUtil.e("dxf", "===" + value);
        // The check is contains rather than a prefix test, and exactly four characters are always
        // cut, e.g. "gapp42" sends id "42".
        if (value.contains("gapp")) {

            String path_url = value.substring(4);

            requestData(path_url);
        }
    }

    private void requestData(final String path_url) {
        BaseService baseService = new BaseService(mContext);
        RequestParams params = new RequestParams();
        // flag and type are fixed for every call; only gapp_id varies.
        params.addBodyParameter("flag", "2");
        params.addBodyParameter("gapp_id", path_url);
        params.addBodyParameter("type", "getlist");
        String url = "/gapp/gapp_auto/a/data.php";
        baseService.executePostRequest(url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String reponse = arg0.result;
                LogUtil.d("APP", reponse);
                try {
                    // Parsing with org.json first turns malformed text into a JSONException and
                    // the notice dialog; fastjson then maps the re-serialized text onto
                    // ClientManageBean.
                    JSONObject json = new JSONObject(reponse);
                    final ClientManageBean bean = JSON.parseObject(json.toString(), ClientManageBean.class);
                    if (bean.getPriv_info() == null || bean.getPriv_info().getFLOW_STYLE() == null) {
                        MyDialogTool.showSigleDialog(mContext, "本模块暂未开发完毕，部分功能可能受限，请谅解", "确定", false);
                        return;
                    }
                    Intent intent = new Intent();
                    // Any non-null FLOW_STYLE other than "1" goes to ClientManageActivity.
                    if (bean.getPriv_info().getFLOW_STYLE().equals("1")) {
                        intent.setClass(mContext, ApplyForActivity.class);
                        intent.putExtra("gapp_url", path_url);
                        // An empty title is passed when GNAME is null or empty, so the extra is
                        // always present.
                        if (!TextUtils.isEmpty(bean.getGNAME())) {
                            intent.putExtra("title", bean.getGNAME());
                        } else {
                            intent.putExtra("title", "");
                        }
                        mContext.startActivity(intent);
                    } else {
                        intent.setClass(mContext, ClientManageActivity.class);
                        intent.putExtra("gapp_url", path_url);
                        if (!TextUtils.isEmpty(bean.getGNAME())) {
                            intent.putExtra("title", bean.getGNAME());
                        } else {
                            intent.putExtra("title", "");
                        }
                        mContext.startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyDialogTool.showSigleDialog(mContext, "本模块暂未开发完毕，部分功能可能受限，请谅解", "确定", false);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Network failures only show a toast; no screen is opened.
                Toast.makeText(mContext, "网络连接失败，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
