/*
 * Binds address records to the same row layout used by the address book, for a screen where the
 * user picks an address. Rows are recycled through a holder kept in the view tag. Each bind fills
 * name, contact, zone and street, bolds the first two, and chooses the tick drawable from the
 * default flag. No click listener is set on the row views here.
 */
package com.zs.bbg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.address.AddressSelectActivity;
import com.zs.bbg.vo.AddressVo;

import java.util.List;

/**
 * 选择地址Adapter
 */
public class AddressSelectAdapter extends BaseAdapter {
	/**
	 * Host screen, used only as the context for inflating rows.
	 */
	private AddressSelectActivity addressSelectActivity;
	private List<AddressVo> addressList;
	/**
	 * Holder of the row bound last; reassigned on each getView call.
	 */
	private ViewHolder viewHolder;

	// 用于绘制具体的某一项
	private class ViewHolder {
		LinearLayout ly_item_address;
		TextView tv_address_item_name;
		TextView tv_address_item_contact;
		TextView tv_address_item_zone;
		TextView tv_address_item_street;
		ImageView cb_item_address;
	}

	public AddressSelectAdapter(AddressSelectActivity addressSelectActivity,
			List<AddressVo> addressList) {
		this.addressSelectActivity = addressSelectActivity;
		this.addressList = addressList;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids are valid only for the current list order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// Inflated only when no recycled row is passed; the holder built here is stored in the
			// tag and found again on later binds.
			convertView = LayoutInflater.from(addressSelectActivity).inflate(
					R.layout.address_listview_item, null);
			viewHolder.ly_item_address = (LinearLayout) convertView
					.findViewById(R.id.ly_item_address);
			viewHolder.tv_address_item_name = (TextView) convertView
					.findViewById(R.id.tv_address_item_name);
			viewHolder.tv_address_item_contact = (TextView) convertView
					.findViewById(R.id.tv_address_item_contact);
			viewHolder.tv_address_item_zone = (TextView) convertView
					.findViewById(R.id.tv_address_item_zone);
			viewHolder.tv_address_item_street = (TextView) convertView
					.findViewById(R.id.tv_address_item_street);
			viewHolder.cb_item_address = (ImageView) convertView
					.findViewById(R.id.cb_item_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_address_item_name.setText(addressList.get(position)
				.getName());
		// 加粗
		viewHolder.tv_address_item_name.getPaint().setFakeBoldText(true);
		viewHolder.tv_address_item_contact.setText(addressList.get(position)
				.getContact());
		// 加粗
		viewHolder.tv_address_item_contact.getPaint().setFakeBoldText(true);
		viewHolder.tv_address_item_zone.setText(addressList.get(position)
				.getZone());
		viewHolder.tv_address_item_street.setText(addressList.get(position)
				.getStreet());

		// Exactly "Y" marks the default address; anything else, null included, shows the plain
		// tick.
		if ("Y".equals(addressList.get(position).getIsDefault())) {
			viewHolder.cb_item_address
					.setBackgroundResource(R.drawable.stores_list_tick_d);
		} else {
			viewHolder.cb_item_address
					.setBackgroundResource(R.drawable.stores_list_tick);
		}

		return convertView;
	}
}
