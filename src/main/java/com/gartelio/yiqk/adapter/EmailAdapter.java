/*
 * Lists mail messages in swipeable rows and lets the user star, unstar or delete one through
 * buttons revealed by the swipe. fillValues binds a row. It shows the sender or the recipients
 * depending on the mail type, then the subject, message and time, a status icon chosen from the
 * sign and read flags, and an attachment icon. Both buttons close the row and call setsign, which
 * posts mtype, mid, sod and do to the mail data endpoint. On an "ok" reply a delete removes the
 * message, and an unstar also removes it when the list type is "signmail"; every reply that parses
 * refreshes the list.
 */
package com.gartelio.yiqk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.EmailBean;
import com.gartelio.yiqk.utils.BaseService;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;
import com.gartelio.yiqk.view.swipe.ZSwipeItem;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAdapter extends BaseSwipeAdapter {
    private Activity mContext;
    private List<EmailBean> emailBeans;
    /**
     * Mail list type, sent with every request. In any case, "smail", "omail" and "dmail" hide the
     * star button; "smail" shows recipients instead of the sender, and "signmail" drops unstarred
     * messages.
     */
    private String mtype;
    /**
     * These view fields are overwritten on each fillValues call and refer only to the row being
     * bound at that moment.
     */
    private TextView subjectText;
    private TextView contentText;
    private TextView from_nameText;
    private TextView send_timeText;
    private ImageView read_flag_imageview;
    private ImageView attachView;
    /**
     * Values for the request's sod and do parameters; setsign compares against them, ignoring
     * case, when the reply arrives.
     */
    private String sod_sign = "sign";
    private String sod_delete = "delete";
    private String do_add = "add";
    private String do_cal = "cal";

    public EmailAdapter(Activity mContext, List<EmailBean> emailBeans, String mtype) {
        this.mContext = mContext;
        this.emailBeans = emailBeans;
        this.mtype = mtype;
    }

    @Override
    public int getCount() {
        return emailBeans.size() == 0 ? 0 : emailBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View view = mContext.getLayoutInflater().inflate(R.layout.item_email_list, parent, false);
        return view;

    }

    @Override
    public void fillValues(final int position, View convertView) {
        final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe);
        LinearLayout ll_star;
        ll_star = (LinearLayout) convertView.findViewById(R.id.ll_email_sign);
        // The star button is only hidden here, never shown again; that holds because mtype has no
        // setter and stays fixed.
        if (mtype.equalsIgnoreCase("smail") | mtype.equalsIgnoreCase("omail")| mtype.equalsIgnoreCase("dmail")) {
            ll_star.setVisibility(View.GONE);
        }
        ll_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag flips before the request is sent. A flag of "0" or null sends do
                // "add"; any other value sends do "cal".
                if (emailBeans.get(position).getSign_flag() == null
                        || emailBeans.get(position).getSign_flag().equals(String.valueOf(0))) {
                    // No refresh happens here, so the new flag shows only once the reply leads to
                    // notifyDataSetChanged.
                    emailBeans.get(position).setSign_flag(String.valueOf(1));
                    swipeItem.close();
                    setsign(emailBeans.get(position).getMid(), sod_sign, do_add, position);
                } else {
                    emailBeans.get(position).setSign_flag(String.valueOf(0));
                    swipeItem.close();
                    setsign(emailBeans.get(position).getMid(), sod_sign, do_cal, position);
                }

            }
        });
        convertView.findViewById(R.id.ll_email_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeItem.close();
                // A delete sends a null do; the failure callback does nothing for deletes, so the
                // row stays in the list.
                setsign(emailBeans.get(position).getMid(), sod_delete, null, position);
            }
        });
        from_nameText = (TextView) convertView.findViewById(R.id.from_nameText);
        subjectText = (TextView) convertView.findViewById(R.id.subjectText);
        contentText = (TextView) convertView.findViewById(R.id.contentText);
        send_timeText = (TextView) convertView.findViewById(R.id.send_timeText);
        read_flag_imageview = (ImageView) convertView.findViewById(R.id.read_flag_imageview);
        attachView = (ImageView) convertView.findViewById(R.id.attachView);
        if (mtype.equals("smail"))//发件
            from_nameText.setText(emailBeans.get(position).getTname_str());
        else//已读 未读
            from_nameText.setText(emailBeans.get(position).getFrom_name());

        subjectText.setText(emailBeans.get(position).getMtitle());
        contentText.setText(emailBeans.get(position).getMessage());
        send_timeText.setText(emailBeans.get(position).getStime2());

        // The icon is chosen as follows: sign "1" with read not "1" gives the readflag icon; sign
        // "1" with read "1" gives the sign icon; sign null or not "1" with read not "1" gives the
        // read icon; sign not "1" with read "1" hides it. The read flag must not be null.
        if (emailBeans.get(position).getSign_flag() != null
                && emailBeans.get(position).getSign_flag().equalsIgnoreCase("1")
                && !emailBeans.get(position).getRead_flag().equals("1")) {
            read_flag_imageview.setVisibility(View.VISIBLE);
            read_flag_imageview.setBackgroundResource(R.drawable.email_icon_readflag);
        } else if (emailBeans.get(position).getSign_flag() != null
                && emailBeans.get(position).getSign_flag().equalsIgnoreCase("1")) {
            read_flag_imageview.setVisibility(View.VISIBLE);
            read_flag_imageview.setBackgroundResource(R.drawable.email_icon_sign);

        } else if (!emailBeans.get(position).getRead_flag().equalsIgnoreCase("1")) {
            read_flag_imageview.setVisibility(View.VISIBLE);
            read_flag_imageview.setBackgroundResource(R.drawable.email_icon_read);

        } else {
            read_flag_imageview.setVisibility(View.INVISIBLE);
        }
        // has_file must not be null; "1", in any case, shows the attachment icon.
        if (emailBeans.get(position).getHas_file().equalsIgnoreCase("1")) {
            attachView.setVisibility(View.VISIBLE);
        } else {
            attachView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The bean is taken at call time, so the reply acts on this message object even if list
     * positions shift before the reply arrives.
     */
    private void setsign(String mid, final String sod, final String dostr, final int position) {
        final EmailBean bean = emailBeans.get(position);
        BaseService httpUtils = new BaseService(mContext);
        RequestParams params = new RequestParams();
        params.addBodyParameter("mtype", mtype);
        params.addBodyParameter("mid", mid);
        params.addBodyParameter("sod", sod);
        params.addBodyParameter("do", dostr);
        httpUtils.executePostRequest("/app/mail/a/data.php", params, new RequestCallBack<String>() {
            // A star change made before the call is reverted here.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (sod.equalsIgnoreCase(sod_sign)) {
                    // For do "add" the flag goes back to "0", and for "cal" back to "1".
                    bean.setSign_flag(do_add.equalsIgnoreCase(dostr) ? String.valueOf(0) : String.valueOf(1));
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    String state = jsonObject.getString("state");
                    if (state.equalsIgnoreCase("ok")) {
                        if (sod.equalsIgnoreCase(sod_delete)) {
                            emailBeans.remove(bean);
                        } else if (sod.equalsIgnoreCase(sod_sign) && dostr.equalsIgnoreCase(do_cal) && mtype.equalsIgnoreCase("signmail")) {
                            emailBeans.remove(bean);
                        }
                    }
                    // Runs for any state, which also redraws a star flip made before the request.
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
