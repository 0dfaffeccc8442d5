/*
 * Binds contact-group rows from a cursor to a row layout holding a checkbox, a group title and an
 * account name. One method inflates the row and stores its three child views in a GroupRowHolder,
 * set as the view's tag. The other reads that tag back and fills the views from the cursor's
 * current row. It ticks the box only when the row's group _ID is in checkedIds.
 */
package com.norlarex;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.f;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashSet;

public class GroupCursorAdapter extends f {
	/**
	 * Group _ID values that show as checked. The constructor replaces this initial set with the
	 * caller's set, so the adapter and the caller hold the same set object.
	 */
	public HashSet<Long> checkedIds = new HashSet<Long>();
	private LayoutInflater inflater;
	private int layoutId;

	static class GroupRowHolder {
		CheckBox checkBox;
		TextView groupName;
        TextView accountName;
	}
	public GroupCursorAdapter(Context context, Cursor c, int flags, HashSet<Long> checkedIds) {
		super(context, c, flags);
		this.d = context;
		inflater = LayoutInflater.from(context);
		layoutId = R.layout.row_contact_group_list;
		this.checkedIds = checkedIds;
	}
	@Override
	public View a(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(layoutId, null);
		GroupRowHolder holder = new GroupRowHolder();
		holder.checkBox = (CheckBox) view.findViewById(R.id.cbRowSelection);
		holder.groupName = (TextView) view.findViewById(R.id.tvGroupName);
        holder.accountName =(TextView) view.findViewById(R.id.tvAccountName);
		view.setTag(holder);
		return view;
	}

	@Override
	public void a(View view, Context context, Cursor cursor) {
		GroupRowHolder holder = (GroupRowHolder) view.getTag();
		holder.groupName.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)));
		holder.accountName.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME)));
		if (checkedIds.contains(cursor.getLong (cursor.getColumnIndex(ContactsContract.Groups._ID))))
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
	}
}
