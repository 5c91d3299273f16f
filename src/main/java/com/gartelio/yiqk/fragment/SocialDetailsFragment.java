/*
 * Shows a list of people with name, avatar and optional message and time, or a placeholder prompt
 * when there are no rows. The type passed to the constructor chooses the prompt: "C" asks for a
 * comment and "P" asks for a like. setListBean swaps the rows in later and toggles the list and
 * the placeholder. It uses the views and adapter created in onCreateView, so it has to be called
 * after that.
 */
package com.gartelio.yiqk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.SocialDetailValue;
import com.gartelio.yiqk.utils.UtilsTool;
import com.gartelio.yiqk.view.CircleImageView;

import java.util.List;

public class SocialDetailsFragment extends Fragment {
    private View view;
    private List<SocialDetailValue> listBean;
    private ListView lv_social_detail;
    private TextView tv_noSocialDetailData;
    private SocialDetailAdapter adapter;
    /**
     * Placeholder text. onCreateView overwrites it from type only when no rows are set at
     * creation, and any type other than "C" or "P" keeps this default.
     */
    private String STYLE = "快来评论一条吧~";
    private String type;

    public SocialDetailsFragment(String type) {
        this.type = type;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, and the adapter and visibility
        // are set up only on the first one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_social_detail, null);

            lv_social_detail = (ListView) view.findViewById(R.id.lv_social_detail);
            tv_noSocialDetailData = (TextView) view.findViewById(R.id.tv_noSocialDetailData);
            adapter = new SocialDetailAdapter();
            if (listBean == null) {
                // A null list makes getCount report 0, so the hidden ListView still has an adapter
                // that setListBean can later fill.
                adapter.setListBean(null);
                if (type.equals("C")){
                    STYLE = "快来评论一条吧~";
                }else if (type.equals("P")){
                    STYLE = "快来点个赞吧~";
                }
                tv_noSocialDetailData.setVisibility(View.VISIBLE);
                tv_noSocialDetailData.setText("" + STYLE);
                tv_noSocialDetailData.bringToFront();
                lv_social_detail.setVisibility(View.GONE);
            } else {
                tv_noSocialDetailData.setVisibility(View.GONE);
                lv_social_detail.setVisibility(View.VISIBLE);
                adapter.setListBean(listBean);
            }
            lv_social_detail.setAdapter(adapter);
        }
        // A cached view may still belong to an earlier container. It is detached here so it can be
        // returned again.
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent != null){
            parent.removeView(view);
        }
        return view;
    }
    public void setListBean(List<SocialDetailValue> listBean) {
        this.listBean = listBean;
        // An empty list shows the placeholder with the current STYLE and hides the list; any other
        // list shows the list. Either way the adapter gets the same list reference and redraws.
        if (listBean.size() == 0) {
            tv_noSocialDetailData.setVisibility(View.VISIBLE);
            tv_noSocialDetailData.setText("" + STYLE);
            tv_noSocialDetailData.bringToFront();
            lv_social_detail.setVisibility(View.GONE);
        } else {
            tv_noSocialDetailData.setVisibility(View.GONE);
            lv_social_detail.setVisibility(View.VISIBLE);
        }
        adapter.setListBean(listBean);
        adapter.notifyDataSetChanged();
    }

    class SocialDetailAdapter extends BaseAdapter {

        private List<SocialDetailValue> listBean;

        public void setListBean(List<SocialDetailValue> listBean) {
            this.listBean = listBean;
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0, so getView is never asked for a row in that case.
            if (listBean != null && listBean.size() != 0) {
                return listBean.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return listBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its holder from the constructor, which stores itself as the tag. A
            // recycled row recovers the holder from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_social_detail_list, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Message and time are written only when both are present. Otherwise both are cleared
            // so a recycled row does not keep the text from the row it last showed.
            if (listBean.get(position).getMessage() != null && listBean.get(position).getTime() != null) {
                holder.tv_socialDetail_message.setText(listBean.get(position).getMessage().toString());
                holder.tv_socialDetail_time.setText(listBean.get(position).getTime().toString());
            } else {
                holder.tv_socialDetail_message.setText("");
                holder.tv_socialDetail_time.setText("");
            }
            // Name and avatar are set for every row, so a recycled row never keeps the previous
            // person's name or picture.
            holder.tv_socialDetail_name.setText(listBean.get(position).getName().toString());
            UtilsTool.imageload(getActivity(), holder.civ_socialDetail_headPic, listBean.get(position).getAvatar());

            return convertView;
        }

        class ViewHolder {
            private CircleImageView civ_socialDetail_headPic;
            private TextView tv_socialDetail_name;
            private TextView tv_socialDetail_message;
            private TextView tv_socialDetail_time;

            public ViewHolder(View view) {
                tv_socialDetail_message = (TextView) view.findViewById(R.id.tv_socialDetail_message0);
                tv_socialDetail_name = (TextView) view.findViewById(R.id.tv_socialDetail_name);
                tv_socialDetail_time = (TextView) view.findViewById(R.id.tv_socialDetail_time);
                civ_socialDetail_headPic = (CircleImageView) view.findViewById(R.id.civ_socialDetail_headPic);
                // The holder is stored on the row view so getView can reuse its lookups when the
                // row is recycled.
                view.setTag(this);
            }
        }
    }
}
