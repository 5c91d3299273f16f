/*
 * Backs a list view of a message centre in which each entry is either a section header or an
 * individual message. The owner supplies the data through setListMessage. After that, the list
 * view pulls counts and rows through getCount and getView, and getList hands back the same list
 * reference. getView inflates item_messagecenter only when no recycled row is offered and caches
 * its children in a ViewHolderValues stored as the view's tag. It then shows one of two
 * sub-layouts, chosen by the bean's type string.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.MessageBean;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
    private Context context;
    /**
     * Assigned only through setListMessage. getCount and getView dereference it directly, so it
     * must be set before the adapter is given to a list view.
     */
    private List<MessageBean> listMessagesValues;


    public void setListMessage(List<MessageBean> listMessage) {
        this.listMessagesValues = listMessage;
    }

    public MessageCenterAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return listMessagesValues.size();
    }

    @Override
    public Object getItem(int i) {
        return listMessagesValues.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id follows the position rather than the
        // message when the list changes.
        return i;
    }

    /**
     * Returns the very list the adapter reads from, so changes made to it are seen on the next
     * getCount or getView call.
     */
    public List<MessageBean> getList() {
        return listMessagesValues;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int positionChild, View convertView, ViewGroup parent) {
        ViewHolderValues holderValues = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder attached. Otherwise the holder is read back from the tag, which skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_messagecenter, null);
            holderValues = new ViewHolderValues(convertView);
            convertView.setTag(holderValues);
        } else {
            holderValues = (ViewHolderValues) convertView.getTag();
        }
        MessageBean messageBean = listMessagesValues.get(positionChild);
        // The three TITLE_* types render as header rows, and any other type falls through to the
        // message layout. getType() must be non-null here because equals is called on it.
        if (messageBean.getType().equals("TITLE_EMAIL")) {
            // Each branch sets the visibility of both sub-layouts, because a recycled row may last
            // have shown the other kind.
            holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
            holderValues.relat_messageValues.setVisibility(View.GONE);
            UtilsTool.imageload(context, holderValues.civ_titlePic,
                    messageBean.getImg());
            holderValues.tv_messageType.setText("邮件");
            // The count text wraps getNum() in fixed Chinese characters, so a num of 5 is shown as
            // 共5个.
            holderValues.tv_messageCounts.setText("共" + messageBean.getNum()
                    + "个");
        } else if (messageBean.getType().equals("TITLE_NOTICE")) {
            holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
            holderValues.relat_messageValues.setVisibility(View.GONE);
            UtilsTool.imageload(context, holderValues.civ_titlePic,
                    messageBean.getImg());
            holderValues.tv_messageType.setText("公告");
            holderValues.tv_messageCounts.setText("共" + messageBean.getNum()
                    + "个");
        } else if (messageBean.getType().equals("TITLE_GAPP")) {
            holderValues.relat_messageTitle.setVisibility(View.VISIBLE);
            holderValues.relat_messageValues.setVisibility(View.GONE);
            UtilsTool.imageload(context, holderValues.civ_titlePic,
                    messageBean.getImg());
            holderValues.tv_messageType.setText("流程审批");
            holderValues.tv_messageCounts.setText("共" + messageBean.getNum()
                    + "个");
        } else {
            holderValues.relat_messageValues.setVisibility(View.VISIBLE);
            holderValues.relat_messageTitle.setVisibility(View.GONE);
            // Message rows load the sender avatar into a different image view from the one header
            // rows use for getImg().
            UtilsTool.imageload(context, holderValues.civ_message_headPic,
                    messageBean.getAvatar());
            holderValues.tv_message_comefrom.setText(messageBean.getFrom_name()
                    .toString());
            holderValues.tv_message_theme.setText("主题："
                    + messageBean.getMtitle().toString());
            holderValues.tv_date.setText(messageBean.getStime().toString());
            // Only the exact string "0" hides the attachment icon, and any other value shows it.
            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the row does not
            // shift.
            if (messageBean.getHas_file().equals("0")) {
                holderValues.iv_message_accessory.setVisibility(View.INVISIBLE);
            } else {
                holderValues.iv_message_accessory.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolderValues {
        private RelativeLayout relat_messageValues;
        private TextView tv_message_comefrom, tv_message_theme, tv_date;
        private ImageView iv_message_accessory;
        private CircleImageView civ_message_headPic, civ_titlePic;
        private RelativeLayout relat_messageTitle;
        private TextView tv_messageType, tv_messageCounts;

        /**
         * Looks up every child of both sub-layouts once, so later binds only touch cached fields.
         * It also sets itself as the view's tag.
         */
        public ViewHolderValues(View view) {
            relat_messageValues = (RelativeLayout) view
                    .findViewById(R.id.relat_messageValues);
            tv_message_comefrom = (TextView) view
                    .findViewById(R.id.tv_message_comefrom);
            tv_message_theme = (TextView) view
                    .findViewById(R.id.tv_message_theme);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            iv_message_accessory = (ImageView) view
                    .findViewById(R.id.iv_message_accessory);
            civ_message_headPic = (CircleImageView) view
                    .findViewById(R.id.civ_message_headPic);
            relat_messageTitle = (RelativeLayout) view
                    .findViewById(R.id.relat_messageTitle);
            civ_titlePic = (CircleImageView) view
                    .findViewById(R.id.civ_titlePic);
            tv_messageType = (TextView) view.findViewById(R.id.tv_messageType);
            tv_messageCounts = (TextView) view
                    .findViewById(R.id.tv_messageCounts);
            view.setTag(this);
        }
    }



}
