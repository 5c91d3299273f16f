/*
 * Feeds a list of client records into list rows, each showing a name, a creation time and up to
 * four extra fields taken from the record's item list. getView builds each row and reuses inflated
 * views through ViewHolder, which it reads back from the view tag. The display flag, set through
 * setDisplay, swaps each row's image for a checkbox. The checkboxes act as a single choice: the
 * choice is kept in each record's select flag and redrawn through notifyDataSetChanged. The record
 * list must be supplied, through the second constructor or setmList, before the adapter is used,
 * since getCount reads it directly.
 */
package com.gartelio.yiqk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.ClientManageDataBean;
import com.gartelio.yiqk.model.GappItemBean;

import java.util.ArrayList;

public class ClientManageAdapter extends BaseAdapter {
	/**
	 * When true, rows show the checkbox instead of the image; setDisplay does not refresh, so rows
	 * already on screen change only when the list is redrawn.
	 */
	private boolean isDisplay = false;
	private Context mContext;
	private ArrayList<ClientManageDataBean> mList;
	/**
	 * Holds the item list of the row most recently bound in getView; each call reassigns it, so it
	 * describes the current row only while that call runs.
	 */
	private ArrayList<GappItemBean> itemBeans;

	/**
	 * Leaves the record list null; setmList must be called before the adapter is asked for its
	 * count or items.
	 */
	public ClientManageAdapter(Context mContext)
	{
		this.mContext= mContext;
	}

	public ClientManageAdapter(ArrayList<ClientManageDataBean> mList,
							   Context mContext)
	{
		this.mList = mList;
		this.mContext = mContext;
	}

	public ArrayList<ClientManageDataBean> getmList()
	{
		return mList;
	}

	public void setmList(ArrayList<ClientManageDataBean> mList)
	{
		this.mList = mList;
	}

	public boolean isDisplay()
	{
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay)
	{
		this.isDisplay = isDisplay;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_client_manage, null);
			holder = new ViewHolder(convertView);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast assumes getITEM returns an ArrayList of GappItemBean; index 0 of that list
		// supplies the row name and must exist.
		itemBeans = (ArrayList<GappItemBean>) mList.get(position).getITEM();
		// 获取子条目集合

		if (isDisplay)
		{
			// 显示复选框
			holder.iv.setVisibility(View.GONE);
			holder.cb.setVisibility(View.VISIBLE);
			// The checked state comes from the record, so a recycled view shows the right state
			// for its new row.
			holder.cb.setChecked(mList.get(position).getSelectflag());
			// A click flips this record's flag and clears the flag of every other record in the
			// whole list, not just the visible rows, so at most one record stays selected.
			holder.cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 遍历所有框，把非本item置false
					for (int i = 0; i < mList.size(); i++)
					{
						if(position==i)
						{
							// 本item点击后状态取反！！
							mList.get(i)
									.setSelectflag(
											!mList.get(i).getSelectflag());
						}else{
                            // 其余都是false
                            mList.get(i).setSelectflag(false);
                        }
					}
					notifyDataSetChanged();
				}
			});
		}
		else
		{
			holder.iv.setVisibility(View.VISIBLE);
			holder.cb.setVisibility(View.GONE);
		}
		holder.time.setText(mList.get(position).getCREATE_TIME());// 时间
		// The split takes a literal bar: a value such as "abc|123" shows "abc", and a value
		// without a bar is shown whole.
		String[] split = itemBeans.get(0).getColvalue().split("\\|");
		if (split.length >= 2)
		{
			holder.name.setText(split[0]);
		}
		else
		{
			holder.name.setText(itemBeans.get(0).getColvalue());
		}
		// 根据数据设置内容
		// 绑定数据 1先全部隐藏  2根据实际数据填充（顺序）
		int dex = 0;// 定义一个下标，最多显示4个
		// All four slots are hidden first because a recycled view may come from a row that filled
		// more of them.
		holder.normal1.setVisibility(View.GONE);
		holder.normal2.setVisibility(View.GONE);
		holder.normal3.setVisibility(View.GONE);
		holder.normal4.setVisibility(View.GONE);
		// Starts at 1 because index 0 already gave the name; only items whose is_title equals "1"
		// take a slot, in list order.
		for (int i = 1; i < itemBeans.size(); i++)
		{
			if (itemBeans.get(i).getIs_title().equals("1"))
			{
				if (!(TextUtils.isEmpty(itemBeans.get(i).getColvalue())))
				{
					String[] splitone = itemBeans.get(i).getColvalue()
							.split("\\|");
					// dex counts the title items placed so far; from the fifth on, the default
					// branch drops them. For example, title items at indices 1, 3, 4, 6 and 7 fill
					// normal1 to normal4, and the one at 7 is not shown.
					switch (dex)
					{
						case 0:
							holder.normal1.setVisibility(View.VISIBLE);
							// A bar-separated value shows the part after the first bar, unlike the
							// name, which shows the part before it; "a|b|c" shows "b".
							if (splitone.length >= 2)
							{
								holder.normal1.setText(splitone[1]);// 有数据就搞上展示
							}
							else
							{
								holder.normal1.setText(itemBeans.get(i)
										.getColvalue());
							}
							break;
						case 1:
							holder.normal2.setVisibility(View.VISIBLE);
							if (splitone.length >= 2)
							{
								holder.normal2.setText(splitone[1]);// 有数据就搞上展示
							}
							else
							{
								holder.normal2.setText(itemBeans.get(i)
										.getColvalue());
							}
							break;
						case 2:
							holder.normal3.setVisibility(View.VISIBLE);
							if (splitone.length >= 2)
							{
								holder.normal3.setText(splitone[1]);// 有数据就搞上展示
							}
							else
							{
								holder.normal3.setText(itemBeans.get(i)
										.getColvalue());
							}
							break;
						case 3:
							holder.normal4.setVisibility(View.VISIBLE);
							if (splitone.length >= 2)
							{
								holder.normal4.setText(splitone[1]);// 有数据就搞上展示
							}
							else
							{
								holder.normal4.setText(itemBeans.get(i)
										.getColvalue());
							}
							break;
						default:
							break;
					}
				}
				else
				{
					// An empty or null value still takes a slot and shows a fixed prefix joined to
					// the column name.
					switch (dex)
					{
						case 0:
							holder.normal1.setVisibility(View.VISIBLE);
							// 为空就取字段！
							holder.normal1.setText("暂无"
									+ itemBeans.get(i).getColname());
							break;
						case 1:
							holder.normal2.setVisibility(View.VISIBLE);
							holder.normal2.setText("暂无"
									+ itemBeans.get(i).getColname());
							break;
						case 2:
							holder.normal3.setVisibility(View.VISIBLE);
							holder.normal3.setText("暂无"
									+ itemBeans.get(i).getColname());
							break;
						case 3:
							holder.normal4.setVisibility(View.VISIBLE);
							holder.normal4.setText("暂无"
									+ itemBeans.get(i).getColname());
							break;
						default:
							break;
					}
				}
				dex++;
			}

		}
		return convertView;
	}

	/**
	 * Looks up the row's eight views once and stores itself as the view tag, which getView reads
	 * back for recycled views.
	 */
	class ViewHolder
	{
		private TextView name;
		private TextView time;
		private TextView normal1;
		private TextView normal2;
		private TextView normal3;
		private TextView normal4;
		private ImageView iv;
		private CheckBox cb;

		public ViewHolder(View view)
		{
			name = (TextView) view.findViewById(R.id.item_clientmanage_name);
			time = (TextView) view.findViewById(R.id.item_clientmanage_time);
			normal1 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal1);
			normal2 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal2);
			normal3 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal3);
			normal4 = (TextView) view
					.findViewById(R.id.item_clientmanage_normal4);
			iv = (ImageView) view.findViewById(R.id.item_clientmanage_iv);
			cb = (CheckBox) view.findViewById(R.id.item_clientmanage_checkBox);
			view.setTag(this);
		}

	}

}
