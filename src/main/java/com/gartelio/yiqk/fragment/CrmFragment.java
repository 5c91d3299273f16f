/*
 * Builds a CRM dashboard with five parts: a shortcut grid read from the cached "crm" JSON array, a
 * bar chart of target, forecast, deal and returns sums, a grid of six report counts, a follow-up
 * customer card and a pending-returns card. onCreateView inflates the layout once and runs
 * initView then initData, and onResume and pull-down refresh both call requestData. requestData
 * posts to the portal endpoint, stores each parsed section in the shared mBean and passes it to a
 * setter that fills the views and, where priv is "1", adds click listeners. onClick and the
 * adapter listeners later read mBean to open client screens. The "更多" cell toggles a popup of
 * overflow shortcuts and keeps the overlay, arrow and label in step with it.
 */
package com.gartelio.yiqk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gartelio.yiqk.R;
import com.gartelio.yiqk.gapp.ClientDetailActivity;
import com.gartelio.yiqk.gapp.ClientManageActivity;
import com.gartelio.yiqk.gapp.ClientMapActivity;
import com.gartelio.yiqk.gapp.UserSearchActivity;
import com.gartelio.yiqk.model.CrmBean;
import com.gartelio.yiqk.model.CrmCompanyBean;
import com.gartelio.yiqk.model.CrmDshkBean;
import com.gartelio.yiqk.model.CrmFollowBean;
import com.gartelio.yiqk.model.CrmIndexBean;
import com.gartelio.yiqk.model.CrmReportBean;
import com.gartelio.yiqk.model.CrmTwoBean;
import com.gartelio.yiqk.model.FavorBean;
import com.gartelio.yiqk.utils.ACache;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.utils.DateUtils;
import com.gartelio.yiqk.utils.DensityUtil;
import com.gartelio.yiqk.utils.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:crm模块
 */
public class CrmFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ScrollView>, View.OnClickListener {

    /**
     * Both animations pivot on the arrow's centre and keep their end state: start turns it 0→180
     * while the popup is open, and stop turns it 180→360 so it points the original way again.
     */
    private RotateAnimation startAnimation, stopAnimation;

    /**
     * mTextView is not found in initView; MyAdapter.getView assigns it, together with mArraow,
     * when it binds the "更多" cell, and the popup dismiss listener then updates that cell.
     */
    private TextView mChartMonth, mbMoney, ycMoney, hkMoney, cjMoney, mbRatio, ycRatio, hkRatio, mbUnit, ycUnit, cjUnit, hkUnit,
                     cjRatio, returnsName, returnsMoney, returnsCMoney, returnsCMUnit, returnsMUnit, returnsNum,
                     fpNum, fpCompanyName, fpTime, fpTimeName, mTextView;
    private ImageView mbIv, ycIv, hkIv, cjIv, mHideView, mArraow;
    private GridView mGridView, gv_item;
    private Context mContext;
    private PullToRefreshScrollView pScrollView;
    private PopupWindow mPopupWindow;
    private CrmBean mBean;
    private RelativeLayout retunsTitle, fpTitle;
    /**
     * Backs MyItem2Adapter by reference, so it is cleared and refilled in place, followed by
     * notifyDataSetChanged, and never replaced.
     */
    private ArrayList<CrmTwoBean> reportList;
    /**
     * mMoreList feeds the main grid and mPopList feeds the popup grid; mPopList is only created
     * when the cache holds more than five shortcuts.
     */
    private ArrayList<FavorBean> mPopList, mMoreList;
    private MyItem2Adapter myItem2Adapter;
    private ViewPager viewPager;
    /**
     * Kept across onCreateView calls so the inflated hierarchy and its bound data survive the
     * fragment's view being recreated.
     */
    private View view;

    /**
     * The pager is used only to dismiss the popup on touch; if the no-arg constructor is used, as
     * Android does when it re-creates a fragment, viewPager stays null and that touch handling is
     * skipped.
     */
    public CrmFragment(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public CrmFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for inflating rows and building intents; it is set here, so every use comes after
        // attachment.
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and initialises only on the first call; later calls return the same view with
        // its earlier state.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_crm, container, false);
            initView();
            initData();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned, otherwise adding it again would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is the only automatic load. initData never requests anything, so data is fetched,
        // and fetched again, each time the fragment resumes.
        requestData();
        LogUtil.e("dxf", "-CRM-onResume-");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here also runs the popup's dismiss listener, which resets the label, arrow
        // and overlay before the fragment goes out of view.
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    private void initView() {
        mGridView = (GridView) view.findViewById(R.id.crm_gv);
        gv_item = (GridView) view.findViewById(R.id.crm_item2_gv);
        gv_item.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pScrollView = (PullToRefreshScrollView) view.findViewById(R.id.crm_ptsv);
        pScrollView.setOnRefreshListener(this);
        // Uses only the first character of the release string as the major version, e.g. "5.1.1"
        // gives 5, which is below 6, so the refreshing indicator is shown after 1000 ms; if the
        // first character isn't a digit the exception is swallowed and no indicator is scheduled.
        String s = Build.VERSION.RELEASE;
        try {
            String strVersion = s.substring(0, 1);
            if (Integer.parseInt(strVersion) < 6) {
                pScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pScrollView.setRefreshing(true);
                    }
                }, 1000);
            }
        } catch (Exception e) {

        }
        mChartMonth = (TextView) view.findViewById(R.id.crm_item_right_month);//图例标题日期
        mbMoney = (TextView) view.findViewById(R.id.crm_item_left_mbm);//竖状图左侧目标金额
        ycMoney = (TextView) view.findViewById(R.id.crm_item_left_ycm);//竖状图左侧预测金额
        hkMoney = (TextView) view.findViewById(R.id.crm_item_left_hkm);//竖状图左侧回款金额
        cjMoney = (TextView) view.findViewById(R.id.crm_item_left_cjm);//竖状图左侧成交金额
        mbIv = (ImageView) view.findViewById(R.id.crm_item_right_mb);//竖状图右侧目标条
        ycIv = (ImageView) view.findViewById(R.id.crm_item_right_yc);//竖状图右侧预测条
        hkIv = (ImageView) view.findViewById(R.id.crm_item_right_hk);//竖状图右侧回款条
        cjIv = (ImageView) view.findViewById(R.id.crm_item_right_cj);//竖状图右侧成交条
        // Overlay made visible while the popup is open; a tap on it reaches onClick and dismisses
        // the popup.
        mHideView = (ImageView) view.findViewById(R.id.crm_hide_view);

        mbRatio = (TextView) view.findViewById(R.id.crm_item_right_mbp);//竖状图目标比率
        ycRatio = (TextView) view.findViewById(R.id.crm_item_right_ycp);//竖状图预测比率
        hkRatio = (TextView) view.findViewById(R.id.crm_item_right_hkp);//竖状图回款比率
        cjRatio = (TextView) view.findViewById(R.id.crm_item_right_cjp);//竖状图成交比率

        mbUnit = (TextView) view.findViewById(R.id.crm_item_left_mbunit);//目标金额单位
        ycUnit = (TextView) view.findViewById(R.id.crm_item_left_ycunit);//预测金额单位
        cjUnit = (TextView) view.findViewById(R.id.crm_item_left_cjunit);//成交金额单位
        hkUnit = (TextView) view.findViewById(R.id.crm_item_left_hkunit);//回款金额单位

        returnsNum = (TextView) view.findViewById(R.id.crm_item5_title_num);//待回收公司数
        returnsName = (TextView) view.findViewById(R.id.crm_item5_company_name);//待回收公司名称
        returnsMoney = (TextView) view.findViewById(R.id.crm_item5_money);//待回收金额
        returnsCMoney = (TextView) view.findViewById(R.id.crm_item5_cmonry);//待回收大客户金额
        returnsCMUnit = (TextView) view.findViewById(R.id.crm_item5_cmunit);//待回收大客户单位
        returnsMUnit = (TextView) view.findViewById(R.id.crm_item5_unit);//待回收单位
        retunsTitle = (RelativeLayout) view.findViewById(R.id.crm_item5_title_rl);


        fpTitle = (RelativeLayout) view.findViewById(R.id.crm_item4_title_rl);
        fpNum = (TextView) view.findViewById(R.id.crm_item4_title_num);//待跟进客户个数
        fpCompanyName = (TextView) view.findViewById(R.id.crm_item4_company_name);//公司名称
        fpTime = (TextView) view.findViewById(R.id.crm_item4_time);//时间
        fpTimeName = (TextView) view.findViewById(R.id.crm_item4_timename);
        // This is the only listener set during setup; the chart, title and name listeners are
        // added later by the data setters, depending on the priv flags.
        mHideView.setOnClickListener(this);
    }

    private void initData() {
        mBean = new CrmBean();//包装类
        // A missing cache entry hides the shortcut grid entirely; otherwise the JSON array is
        // split between the grid and the popup.
        String data = ACache.get(getActivity().getApplicationContext()).getAsString("crm");
        if(data!=null) {
            ArrayList<FavorBean> mList = (ArrayList<FavorBean>) JSONArray.parseArray(data, FavorBean.class);
            // Up to five shortcuts fill the grid directly. With more, the first four stay and a
            // synthetic "更多" entry with code_type "8" becomes the fifth cell, and entries from
            // index 4 onward go to the popup. For example, 7 entries give grid cells 0–3 plus "更多"
            // at position 4, and a popup with 3 entries.
            if (mList.size() <= 5) {
                mMoreList = new ArrayList<FavorBean>();
                mMoreList.addAll(mList.subList(0, mList.size()));
            } else {
                mPopList = new ArrayList<FavorBean>();
                mPopList.addAll(mList.subList(4, mList.size()));
                mMoreList = new ArrayList<FavorBean>();
                mMoreList.addAll(mList.subList(0, 4));

                FavorBean favorBean1 = new FavorBean();
                favorBean1.setAname("更多");
                favorBean1.setCode_type("8");
                mMoreList.add(favorBean1);
            }
            mGridView.setAdapter(new MyAdapter(mMoreList));
        }else{
            mGridView.setVisibility(View.GONE);
        }

        // Created before onResume's first requestData, so the report setters always have a list
        // and adapter to fill.
        reportList = new ArrayList<CrmTwoBean>();
        myItem2Adapter = new MyItem2Adapter();
        gv_item.setAdapter(myItem2Adapter);
        startAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        startAnimation.setDuration(300);
        startAnimation.setFillAfter(true);
        stopAnimation = new RotateAnimation(180, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        stopAnimation.setDuration(300);
        stopAnimation.setFillAfter(true);
        // Without a pager the method ends here; the animations above are already built, so the
        // popup still works.
        if (viewPager == null) {
            return;
        }
        // Returning false lets the pager still handle the swipe; the listener only dismisses any
        // open popup on the way.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Builds the popup lazily on first use and reuses it afterwards. Its dismiss listener resets
     * the "更多" label, plays the reverse arrow animation and hides the overlay, so every path that
     * dismisses the popup leaves the cell in its closed state.
     */
    public void showPop(View v) {
        if (mPopupWindow == null) {
            View view = View.inflate(mContext, R.layout.pop_crm, null);//自定义布局
            // Full width and content height, with a grid over the overflow shortcuts in mPopList;
            // it drops down below the anchor view, which callers pass as mGridView.
            mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            GridView gv = (GridView) view.findViewById(R.id.pop_crm_dv);
            MyAdapter myAdapter = new MyAdapter(mPopList);
            gv.setAdapter(myAdapter);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTextView.setText("更多");
                    mArraow.startAnimation(stopAnimation);
                    mHideView.setVisibility(View.GONE);
                }
            });
            mPopupWindow.showAsDropDown(v);
        } else {
            mPopupWindow.showAsDropDown(v);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * A new BaseService and empty params are used on each call. Responses from overlapping calls
     * all write into the same mBean and views, so the last one to arrive wins.
     */
    private void requestData() {
        BaseService service = new BaseService(mContext);
        RequestParams params = new RequestParams();
        service.executePostRequest("/gapp/gapp_auto/a/crmPortal.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> data) {
                LogUtil.e("dxf", "--crm数据--" + data.result);
                try {
                    // All four getString calls run before any view is touched, so a response
                    // missing any key throws and is caught below, leaving every section as it was.
                    JSONObject object = new JSONObject(data.result);
                    String indexStr = object.getString("index");
                    String reportStr = object.getString("report");
                    String cfStr = object.getString("custom_follow");
                    String dshkStr = object.getString("dshk");
                    // An empty section string leaves that part of the screen showing its previous
                    // values. A parse or setter exception skips every section after it, because
                    // all four share one try block.
                    if (!TextUtils.isEmpty(indexStr)) {
                        CrmIndexBean indexBean = JSON.parseObject(indexStr, CrmIndexBean.class);
                        mBean.setIndex(indexBean);
                        setIndexData(mBean);
                    }
                    if (!TextUtils.isEmpty(reportStr)) {
                        CrmReportBean report = JSON.parseObject(reportStr, CrmReportBean.class);
                        mBean.setReport(report);
                        setReportData(mBean);
                    } else {//防错处理，当接口没有返回记录时手动生成6种类型，都标注为无权限
                        // Clearing first keeps repeated refreshes from stacking cards. The six
                        // placeholders use the same order and icons as setReportData, and priv "0"
                        // means MyItem2Adapter adds no click listener to them.
                        reportList.clear();
                        CrmTwoBean bean = new CrmTwoBean();
                        bean.setGapp_id("0");
                        bean.setGapp_name("潜在客户");
                        bean.setNum("0");
                        bean.setPriv("0");
                        bean.setRes_id(R.drawable.crm_qzkh);
                        reportList.add(bean);

                        CrmTwoBean bean1 = new CrmTwoBean();
                        bean1.setGapp_id("0");
                        bean1.setGapp_name("正式客户");
                        bean1.setNum("0");
                        bean1.setPriv("0");
                        bean1.setRes_id(R.drawable.crm_khgl);
                        reportList.add(bean1);

                        CrmTwoBean bean2 = new CrmTwoBean();
                        bean2.setGapp_id("0");
                        bean2.setGapp_name("销售线索");
                        bean2.setNum("0");
                        bean2.setPriv("0");
                        bean2.setRes_id(R.drawable.crm_xsxs);
                        reportList.add(bean2);

                        CrmTwoBean bean3 = new CrmTwoBean();
                        bean3.setGapp_id("0");
                        bean3.setGapp_name("客户合同");
                        bean3.setNum("0");
                        bean3.setPriv("0");
                        bean3.setRes_id(R.drawable.crm_khht);
                        reportList.add(bean3);

                        CrmTwoBean bean4 = new CrmTwoBean();
                        bean4.setGapp_id("0");
                        bean4.setGapp_name("客户反馈");
                        bean4.setNum("0");
                        bean4.setPriv("0");
                        bean4.setRes_id(R.drawable.crm_khfk);
                        reportList.add(bean4);

                        CrmTwoBean bean5 = new CrmTwoBean();
                        bean5.setGapp_id("0");
                        bean5.setGapp_name("客户回访");
                        bean5.setNum("0");
                        bean5.setPriv("0");
                        bean5.setRes_id(R.drawable.crm_khhf);
                        reportList.add(bean5);
                        myItem2Adapter.notifyDataSetChanged();
                    }
                    if (!TextUtils.isEmpty(cfStr)) {
                        CrmFollowBean custom_follow = JSON.parseObject(cfStr, CrmFollowBean.class);
                        mBean.setCustom_follow(custom_follow);
                        setFollowUpData(mBean);
                    }
                    if (!TextUtils.isEmpty(dshkStr)) {
                        CrmDshkBean dshk = JSON.parseObject(dshkStr, CrmDshkBean.class);
                        mBean.setDshk(dshk);
                        setReturnsData(mBean);
                    }
                    // Each outcome, whether success, caught exception or HTTP failure, ends the
                    // pull-to-refresh state so the spinner never stays up.
                    pScrollView.onRefreshComplete();
                } catch (Exception e) {
                    pScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Expects mBean.getIndex() and its four parts to be non-null; a null or non-numeric sum
     * throws, and the caller's catch swallows it. The chart label runs from the 1st of the month
     * to today's day number.
     */
    private void setIndexData(CrmBean mBean) {
        int day = DateUtils.getDayOfMonth();
        int month = DateUtils.getMonth() + 1;
        mChartMonth.setText(month + "月1日-" + month + "月" + day+"日");//设置柱状图日期
        double mb = 0d, yc = 0d, cj = 0d, hk = 0d;
        DecimalFormat decimalFormat=new DecimalFormat("#,##0.##");


        // Empty sums stay at 0. Any value here must parse as a double.
        if (!TextUtils.isEmpty(mBean.getIndex().getTarget().getSum())) {
            mb = Double.parseDouble(mBean.getIndex().getTarget().getSum());//目标金额
        }
        if (!TextUtils.isEmpty(mBean.getIndex().getForecast().getSum())) {
            yc = Double.parseDouble(mBean.getIndex().getForecast().getSum());//预测金额
        }
        if (!TextUtils.isEmpty(mBean.getIndex().getDeal().getSum())) {
            cj = Double.parseDouble(mBean.getIndex().getDeal().getSum());//成交金额
        }
        if (!TextUtils.isEmpty(mBean.getIndex().getReturns().getSum())) {
            hk = Double.parseDouble(mBean.getIndex().getReturns().getSum());//回款金额
        }
        // Only sections with priv "1" get a click target. The amount and its unit share one
        // listener case, which opens ClientManageActivity for that section.
        if(mBean.getIndex().getTarget().getPriv().equals("1")){
            mbMoney.setOnClickListener(this);
            mbUnit.setOnClickListener(this);
        }
        if(mBean.getIndex().getForecast().getPriv().equals("1")){
            ycMoney.setOnClickListener(this);
            ycUnit.setOnClickListener(this);
        }
        if(mBean.getIndex().getDeal().getPriv().equals("1")){
            cjMoney.setOnClickListener(this);
            cjUnit.setOnClickListener(this);
        }
        if(mBean.getIndex().getReturns().getPriv().equals("1")){
            hkMoney.setOnClickListener(this);
            hkUnit.setOnClickListener(this);
        }

        // Called before mb is replaced below, so the target amount shown is the real value, even
        // when that is 0.
        setFormatUnit(mbMoney,mbUnit,mb);
        setFormatUnit(ycMoney,ycUnit,yc);
        setFormatUnit(cjMoney,cjUnit,cj);
        setFormatUnit(hkMoney,hkUnit,hk);

        // A zero target is swapped for 10000 only to keep the divisions and bar scaling from
        // dividing by zero; flag remembers that the real target was zero. For example, target 0
        // and forecast 5000 give a forecast ratio of 5000/10000 = 50%.
        boolean flag = false;
        if (mb == 0) {
            mb = 10000;
            flag = true;
        }

        // The "0%" pattern multiplies by 100 and rounds to a whole percent, e.g. deal 15000
        // against target 20000 is 0.75 and shows "75%".
        DecimalFormat df = new DecimalFormat("0%");//预测 成交 回款比率 要用目标金额计算
        double ycp = yc / mb;
        double cjp = cj / mb;
        double hkp = hk / mb;
        ycRatio.setText(df.format(ycp));
        cjRatio.setText(df.format(cjp));
        hkRatio.setText(df.format(hkp));
        RelativeLayout.LayoutParams params;
        RelativeLayout.LayoutParams params1;
        RelativeLayout.LayoutParams params2;
        RelativeLayout.LayoutParams params3;
        int dp_30 = DensityUtil.dip2px(mContext, 30);
        // max is the largest of the four values and is at least mb, which is never zero here, so
        // every height ratio below is finite. The largest bar is drawn 200dp tall.
        double max = 0d;
        if (max <= mb) {//获取图形中最大值
            max = mb;
        }
        if (max <= yc) {
            max = yc;
        }
        if (max <= cj) {
            max = cj;
        }
        if (max <= hk) {
            max = hk;
        }
        LogUtil.e("dxf", "-画图最大值-" + max);
        // Real target with a bar of at least 20dp: height is proportional and the label reads
        // "100%". Zero target: 20dp with "0%". Real target but under 20dp: 30dp with "100%". For
        // example, target 1000 with max 50000 gives 4dp, so it is drawn at 30dp, while target
        // 20000 with max 50000 gives 80dp.
        if (!flag && !(200 * (mb / max) < 20)) {
            mbRatio.setText("100%");
            params = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, (float) (200 * (mb / max))));
        } else {
            if (flag) {
                mbRatio.setText("0%");
                params = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, 20));
            } else {
                mbRatio.setText("100%");
                params = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, 30));
            }
        }
        // Zero or tiny values get a 20dp minimum so the bar stays visible, e.g. returns 2000
        // against max 50000 is 8dp, raised to 20dp. Every bar is 30dp wide.
        if (yc == 0 || (200 * (yc / max) < 20)) {
            params1 = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, 20));
        } else {
            params1 = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, (float) (200 * (yc / max))));
        }
        if (cj == 0 || (200 * (cj / max) < 20)) {
            params2 = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, 20));
        } else {
            params2 = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, (float) (200 * (cj / max))));
        }
        if (hk == 0 || (200 * (hk / max) < 20)) {
            params3 = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, 20));
        } else {
            params3 = new RelativeLayout.LayoutParams(dp_30, DensityUtil.dip2px(mContext, (float) (200 * (hk / max))));
        }

        mbIv.setLayoutParams(params);
        ycIv.setLayoutParams(params1);
        cjIv.setLayoutParams(params2);
        hkIv.setLayoutParams(params3);
    }

    /**
     * Above 10000 the value is shown in 万元 (divided by 10000): an exact multiple drops decimals
     * (30000 → "3"), and anything else keeps two decimals rounded down (123456 → "12.34"). Exactly
     * 10000 and smaller non-negative values stay in 元 as grouped whole numbers (2500.6 → "2,501"),
     * and negatives print their raw double, e.g. "-12.5".
     */
    private void setFormatUnit(TextView numTextView, TextView unitTextView, double money) {
        DecimalFormat df, df1;
        if (money > 10000.0d) {//转换单位
            if (money % 10000 == 0) {//无小数
                df = new DecimalFormat("#,##0");
            } else {
                df = new DecimalFormat("#,##0.00");
                df.setRoundingMode(RoundingMode.FLOOR);
            }
            numTextView.setText(df.format(money / 10000));
            unitTextView.setText("万元");
        } else if (money >= 0.0d) {
            df1 = new DecimalFormat("#,##0");
            numTextView.setText(df1.format(money));
            unitTextView.setText("元");
        } else {
            numTextView.setText(String.valueOf(money));
            unitTextView.setText("元");
        }
    }

    /**
     * The icons come from local drawables rather than the server. The six entries are always added
     * in the same order as the placeholder branch in requestData, and a null sub-object throws
     * into requestData's catch.
     */
    private void setReportData(CrmBean mBean) {
        reportList.clear();
        CrmReportBean reportBean = mBean.getReport();
        reportBean.getQzkh().setRes_id(R.drawable.crm_qzkh);//新增潜在客户
        reportBean.getKhgl().setRes_id(R.drawable.crm_khgl);//新增正式客户
        reportBean.getXsxs().setRes_id(R.drawable.crm_xsxs);//新增销售线索
        reportBean.getKhht().setRes_id(R.drawable.crm_khht);//新增客户合同
        reportBean.getKhfk().setRes_id(R.drawable.crm_khfk);//新增客户反馈
        reportBean.getKhhf().setRes_id(R.drawable.crm_khhf);//新增客户回访
        reportList.add(reportBean.getQzkh());
        reportList.add(reportBean.getKhgl());
        reportList.add(reportBean.getXsxs());
        reportList.add(reportBean.getKhht());
        reportList.add(reportBean.getKhfk());
        reportList.add(reportBean.getKhhf());
        myItem2Adapter.notifyDataSetChanged();
    }

    private void setFollowUpData(CrmBean mBean) {
        // Only the title gets a priv check. The company name below is made clickable in every case
        // and opens ClientDetailActivity with the follow-up did.
        if (mBean.getCustom_follow().getPriv().equals("1")) {
            fpTitle.setOnClickListener(this);
        }
        fpNum.setText(mBean.getCustom_follow().getNum() + "个");
        // The server uses "0" to mean there is no value: a name of "0" shows the empty-state text,
        // and a time of "0" hides both time views.
        if (!mBean.getCustom_follow().getName().equals("0")) {
            fpCompanyName.setText(mBean.getCustom_follow().getName());
        } else {
            fpCompanyName.setText("暂无跟进中的客户");
        }
        if (!mBean.getCustom_follow().getTime().equals("0")) {
            fpTime.setVisibility(View.VISIBLE);
            fpTimeName.setVisibility(View.VISIBLE);
            fpTime.setText(mBean.getCustom_follow().getTime());
        } else {
            fpTime.setVisibility(View.GONE);
            fpTimeName.setVisibility(View.GONE);
        }
        fpTime.setText(mBean.getCustom_follow().getTime());
        fpCompanyName.setOnClickListener(this);
    }

    /**
     * Counts every entry, then scans for the largest balance with a strict comparison starting
     * from 0. Ties keep the earliest entry, and balances of 0 or less are never picked. For
     * example, balances "500", "1200", "1200" pick the second entry and sum to 2900. A non-numeric
     * balance throws into requestData's catch.
     */
    private void setReturnsData(CrmBean mBean) {
        List<CrmCompanyBean> data = mBean.getDshk().getData();
        returnsNum.setText(data.size() + "笔");//待回收公司总数
        float sum = 0.0f;
        float num = 0.0f;
        CrmCompanyBean bean = null;
        for (int i = 0; i < data.size(); i++) {
            if (num < Float.parseFloat(data.get(i).getYue())) {
                bean = data.get(i);
                num = Float.parseFloat(data.get(i).getYue());
            }
            sum += Float.parseFloat(data.get(i).getYue());//total money
        }
        // bean is null whenever the list is empty or no balance is positive, so this check alone
        // picks the zero state. The sum is kept as a float, while the largest customer's balance
        // is re-parsed as a double from its string.
        if (data.size() != 0 && bean != null) {
            ///待回收总金额
            setFormatUnit(returnsMoney,returnsMUnit,sum);
            ///最大金额大客户
            setFormatUnit(returnsCMoney,returnsCMUnit,Double.valueOf(bean.getYue()));

            returnsName.setText(bean.getName());
        }else{
            returnsMoney.setText("0");
            returnsCMoney.setText("0");
            returnsMUnit.setText("元");
            returnsCMUnit.setText("元");
            returnsName.setText("暂无公司回款");
        }

        // 设置子项点击事件
        if (null != bean) {
            // The listener keeps the chosen customer's did and opens its detail screen with the
            // pending-returns section's gapp_id and gapp_name.
            if (mBean.getDshk().getPriv().equals("1")) {
                final String did = bean.getDid();
                returnsName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ClientDetailActivity.class);
                        intent.putExtra("gapp_id", mBean.getDshk().getGapp_id());
                        intent.putExtra("gapp_name", mBean.getDshk().getGapp_name());
                        intent.putExtra("did", did);
                        intent.putExtra("is_edit", "1");
                        intent.putExtra("is_delete", "1");
                        intent.putExtra("is_new", "1");
                        intent.putExtra("aflag", false);
                        startActivity(intent);
                    }
                });
            }
        }
        // With priv "1", the section title opens the full pending-returns list through onClick.
        if (mBean.getDshk().getPriv().equals("1")) {
            retunsTitle.setOnClickListener(this);
        }
    }

    /**
     * Listeners are only attached where the matching priv was "1", except the follow-up company
     * name, so each case can assume mBean already holds the section it reads. List screens get the
     * section's gapp_id under the key "gapp_url".
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.crm_item_left_mbm:
            case R.id.crm_item_left_mbunit:
                intent.setClass(mContext, ClientManageActivity.class);
                intent.putExtra("gapp_url", mBean.getIndex().getTarget().getGapp_id());
                intent.putExtra("title", mBean.getIndex().getTarget().getGapp_name());
                startActivity(intent);
                break;
            case R.id.crm_item_left_ycm:
            case R.id.crm_item_left_ycunit:
                intent.setClass(mContext, ClientManageActivity.class);
                intent.putExtra("gapp_url", mBean.getIndex().getForecast().getGapp_id());
                intent.putExtra("title", mBean.getIndex().getForecast().getGapp_name());
                startActivity(intent);
                break;
            case R.id.crm_item_left_cjm:
            case R.id.crm_item_left_cjunit:
                intent.setClass(mContext, ClientManageActivity.class);
                intent.putExtra("gapp_url", mBean.getIndex().getDeal().getGapp_id());
                intent.putExtra("title", mBean.getIndex().getDeal().getGapp_name());
                startActivity(intent);
                break;
            case R.id.crm_item_left_hkm:
            case R.id.crm_item_left_hkunit:
                intent.setClass(mContext, ClientManageActivity.class);
                intent.putExtra("gapp_url", mBean.getIndex().getReturns().getGapp_id());
                intent.putExtra("title", mBean.getIndex().getReturns().getGapp_name());
                startActivity(intent);
                break;
            case R.id.crm_item4_title_rl://待跟进客户大容器标题
                intent.setClass(mContext, ClientManageActivity.class);
                intent.putExtra("gapp_url", mBean.getCustom_follow().getGapp_id());
                intent.putExtra("title", mBean.getCustom_follow().getGapp_name());
                startActivity(intent);
                break;
            case R.id.crm_item4_company_name:
                intent.setClass(mContext, ClientDetailActivity.class);
                intent.putExtra("gapp_id", mBean.getCustom_follow().getGapp_id());
                intent.putExtra("gapp_name", mBean.getCustom_follow().getGapp_name());
                intent.putExtra("did", mBean.getCustom_follow().getDid());
                intent.putExtra("is_edit", "1");
                intent.putExtra("is_delete", "1");
                intent.putExtra("is_new", "1");
                intent.putExtra("aflag", false);
                startActivity(intent);
                break;
            case R.id.crm_item5_title_rl:
                intent.setClass(mContext, ClientManageActivity.class);
                intent.putExtra("gapp_url", mBean.getDshk().getGapp_id());
                intent.putExtra("title", mBean.getDshk().getGapp_name());
                startActivity(intent);
                break;
            // Dismissing here runs the popup's dismiss listener, which hides this overlay and
            // resets the arrow and label.
            case R.id.crm_hide_view:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Used by both the main shortcut grid (mMoreList) and the popup grid (mPopList). Regular cells
     * open a screen, and the synthetic "更多" cell toggles the popup.
     */
    class MyAdapter extends BaseAdapter {

        private List<FavorBean> mList;

        public MyAdapter(List<FavorBean> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is only for the "更多" entry that initData puts at position 4; every other cell
            // is type 0.
            return position == 4 && mList.get(position).getCode_type().equals("8") ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the arrow cell's layout from being recycled into a regular cell,
            // or the other way round.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.crm_gv_item, null);
                        holder = new ViewHolder();
                        holder.iv = (ImageView) convertView.findViewById(R.id.crm_gvitem_iv);
                        holder.tv = (TextView) convertView.findViewById(R.id.crm_gvitem_tv);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.iv.setBackgroundResource(mList.get(position).getResID());
                    holder.tv.setText(mList.get(position).getAname());
                    // A new listener is attached on every bind and keeps this position. It first
                    // dismisses any open popup, then routes by code_type "3" to a list screen, or
                    // by path_url to the map or the search screen; any other entry does nothing.
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            if (mList.get(position).getCode_type().equals("3")) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ClientManageActivity.class);
                                intent.putExtra("gapp_url", mList.get(position).getPath_url());
                                intent.putExtra("title", mList.get(position).getAname());
                                getActivity().startActivity(intent);
                            } else {
                                if (mList.get(position).getPath_url().equals("customer_map")) {
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ClientMapActivity.class);
                                    intent.putExtra("state", 0);
                                    startActivity(intent);
                                } else if (mList.get(position).getPath_url().equals("customer_rechecking")) {
                                    startActivity(new Intent(mContext, UserSearchActivity.class));
                                }
                            }
                        }
                    });
                    break;
                case 1:
                    // This cell is inflated fresh on every bind and stored in the mArraow and
                    // mTextView fields, so the popup's dismiss listener always updates the cell
                    // shown most recently.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.crm_gv_item_arrow, null);
                    if (mList.get(position).getCode_type().equals("8")) {
                        mArraow = (ImageView) convertView.findViewById(R.id.crm_gvitem_aw);
                        mTextView = (TextView) convertView.findViewById(R.id.crm_gvitem_awtv);
                        mTextView.setText("更多");
                        convertView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Acts as a toggle: if the popup is open it is reset and closed,
                                // otherwise it drops below mGridView, the overlay is shown and the
                                // arrow turns to "收起".
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mTextView.setText("更多");
                                    mArraow.startAnimation(stopAnimation);
                                    mHideView.setVisibility(View.GONE);
                                    mPopupWindow.dismiss();
                                } else {
                                    mTextView.setText("收起");
                                    showPop(mGridView);
                                    mHideView.setVisibility(View.VISIBLE);
                                    mArraow.startAnimation(startAnimation);
                                }
                            }
                        });
                    }
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv;
            TextView tv;
        }
    }

    /**
     * Shows reportList directly, as an icon, a label with a "新增" prefix, a count and "个". Changes
     * appear only after the setters call notifyDataSetChanged.
     */
    class MyItem2Adapter  extends  BaseAdapter{

        public MyItem2Adapter() {}

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView==null){
                convertView= LayoutInflater.from(mContext).inflate(R.layout.crm_item2_gv_item, null);
                holder=new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.crm_item2_gv_iv);
                holder.name= (TextView) convertView.findViewById(R.id.crm_item2_gv_name);
                holder.num= (TextView) convertView.findViewById(R.id.crm_item2_gv_num);
                holder.unit= (TextView) convertView.findViewById(R.id.crm_item2_gv_unit);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            holder.iv.setBackgroundResource(reportList.get(position).getRes_id());
            // A gapp_name of "客户管理" is shown as "新增正式客户"; every other name just gets the "新增"
            // prefix.
            if (reportList.get(position).getGapp_name().equals("客户管理")){
                holder.name.setText("新增正式客户");
            }else{
                holder.name.setText("新增" + reportList.get(position).getGapp_name());
            }
            holder.num.setText(reportList.get(position).getNum());
            holder.unit.setText("个");
            // Only entries with priv "1" get a listener, which opens ClientManageActivity with
            // that entry's gapp_id and name.
            if (reportList.get(position).getPriv().equals("1")){
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ClientManageActivity.class);
                        intent.putExtra("gapp_url", reportList.get(position).getGapp_id());
                        intent.putExtra("title", reportList.get(position).getGapp_name());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
        class ViewHolder{
            ImageView iv;
            TextView name,num,unit;
        }
    }


    /**
     * Exposes the lazily built popup, which stays null until it is first shown, so the host can
     * check or dismiss it.
     */
    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    public void setmPopupWindow(PopupWindow mPopupWindow) {
        this.mPopupWindow = mPopupWindow;
    }
}
