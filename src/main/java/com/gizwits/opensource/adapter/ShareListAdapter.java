package com.gizwits.opensource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gizwits.opensource.bean.ShareUser;
import com.gizwits.opensource.listener.CancelShareListener;
import com.youhone.giz.chlorop.R;

import java.util.List;

/**
 * Users the device is shared with; each row's button cancels that share by its id.
 */
public class ShareListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShareUser> userList;
	private CancelShareListener mListener;

	public ShareListAdapter(Context context, List<ShareUser> userList) {
		this.mContext = context;
		this.userList = userList;
	}

	public void setOnCancelShareListener(CancelShareListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_user, null);
			holder = new Holder();
			holder.userName = (TextView) convertView.findViewById(R.id.share_user_name);
			holder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel_share);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ShareUser user = userList.get(position);
		holder.userName.setText(user.getUserName());
		holder.btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onCancelShare(user.getId());
			}
		});

		return convertView;
	}

	class Holder {
		TextView userName;
		Button btnCancel;
	}
}
