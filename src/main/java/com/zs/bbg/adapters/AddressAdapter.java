/*
 * Binds a list of address records to rows of a shared row layout for an address-book screen, and
 * opens a detail screen for the tapped entry. getView reuses a recycled row by reading its holder
 * from the view tag, or inflates a new row and stores a fresh holder there. It then fills name,
 * contact, zone and street, bolds the first two, and picks one of two tick drawables by the
 * default flag.
 */
package com.zs.bbg.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.address.AddressActivity;
import com.zs.bbg.activitys.address.AddressDetailActivity;
import com.zs.bbg.vo.AddressVo;

import java.util.List;

/**
 * 地址薄Adapter
 */
public class AddressAdapter extends BaseAdapter{

	/**
	 * Host screen, which supplies the inflater context and starts the detail activity.
	 */
	private AddressActivity addressActivity;
	/**
	 * Backing list read on every call; count, items and clicks all index into it, so it must not
	 * shrink while the list shows it.
	 */
	private List<AddressVo> addressList; 
	/**
	 * Holder of the row bound most recently; each getView call overwrites it, so it carries no
	 * state between rows.
	 */
	private ViewHolder viewHolder;

	//用于绘制具体的某一项
	private class ViewHolder{
		LinearLayout ly_item_address;
		TextView tv_address_item_name;
		TextView tv_address_item_contact;
		TextView tv_address_item_zone;
		TextView tv_address_item_street;
		/**
		 * Shows the default-address marker through its background drawable, not through a checked
		 * state.
		 */
		ImageView cb_item_address;
	}

	public AddressAdapter(AddressActivity addressActivity,List<AddressVo> addressList){
		this.addressActivity = addressActivity;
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
		// The row index doubles as its id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null==convertView){
			viewHolder = new ViewHolder();
			// Only a new row is inflated; the view lookups below run once per row, and later binds
			// reuse them through the tag.
			convertView = LayoutInflater.from(addressActivity).inflate(R.layout.address_listview_item, null);
			viewHolder.ly_item_address = (LinearLayout)convertView.findViewById(R.id.ly_item_address);
			viewHolder.tv_address_item_name = (TextView)convertView.findViewById(R.id.tv_address_item_name);
			viewHolder.tv_address_item_contact = (TextView)convertView.findViewById(R.id.tv_address_item_contact);
			viewHolder.tv_address_item_zone = (TextView)convertView.findViewById(R.id.tv_address_item_zone);
			viewHolder.tv_address_item_street = (TextView)convertView.findViewById(R.id.tv_address_item_street);
			viewHolder.cb_item_address = (ImageView)convertView.findViewById(R.id.cb_item_address);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.tv_address_item_name.setText(addressList.get(position).getName());
		viewHolder.tv_address_item_name.getPaint().setFakeBoldText(true); //加粗
		viewHolder.tv_address_item_contact.setText(addressList.get(position).getContact());
		viewHolder.tv_address_item_contact.getPaint().setFakeBoldText(true); //加粗
		viewHolder.tv_address_item_zone.setText(addressList.get(position).getZone());
		viewHolder.tv_address_item_street.setText(addressList.get(position).getStreet());
		
		// Only an exact "Y" marks the default; null or any other value gets the plain tick.
		if("Y".equals(addressList.get(position).getIsDefault())){
			viewHolder.cb_item_address.setBackgroundResource(R.drawable.stores_list_tick_d);
		}else{
			viewHolder.cb_item_address.setBackgroundResource(R.drawable.stores_list_tick);
		}
		
		//编辑地址
		viewHolder.ly_item_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//转到编辑、设置默认页面
				Intent intent = new Intent(addressActivity,AddressDetailActivity.class);
				// The id is read at click time, so it reflects the list as it is then.
				intent.putExtra("addressId", addressList.get(position).getID());
				addressActivity.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
