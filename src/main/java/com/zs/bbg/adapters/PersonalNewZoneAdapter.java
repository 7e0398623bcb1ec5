/*
 * Lists the entries of a personal zone menu, one row per label string, showing the label as text
 * and choosing an icon drawable by matching the label against a fixed set of names. getView reuses
 * recycled rows through a ViewHolder kept in each row's tag, stores that holder in a field, then
 * calls loadData to set the icon from it.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;

import java.util.ArrayList;

public class PersonalNewZoneAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> data;
    private LayoutInflater layoutInflater;
    /**
     * Holder of the row being bound right now; getView sets it just before loadData reads it, so
     * loadData only works when called from getView.
     */
    private ViewHolder viewHolder;
    public PersonalNewZoneAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One row per label in the caller's list, which the constructor keeps by reference rather
        // than copying.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.personal_new_zone_app_item, null);
            viewHolder = new ViewHolder();
            viewHolder.appNameView = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder.appIconView = (ImageView) convertView.findViewById(R.id.app_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must come after the holder is set above, because loadData writes into the shared
        // viewHolder field.
        loadData(position);
        viewHolder.appNameView.setText(data.get(position));
        return convertView;
    }

    private void loadData(int position) {
        // Each label is compared with equals, so it must match one of these strings exactly to get
        // its drawable; the first match in the chain wins.
        if (data.get(position).equals("个人资料")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_profile);
        }else if (data.get(position).equals("我的门店")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_my_store);
        }else if (data.get(position).equals("签到")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_sign);
        }else if (data.get(position).equals("日历")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_calendar);
        }else if (data.get(position).equals("会员卡")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_vip);
        }else if (data.get(position).equals("基金")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_fund);
        }else if (data.get(position).equals("积分兑礼")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_gift);
        }else if (data.get(position).equals("好友")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_my_friend);
        }else if (data.get(position).equals("圈子")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_my_circle);
        }else if (data.get(position).equals("观点")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_opinion);
        }else if (data.get(position).equals("天气")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_weather);
        }else if (data.get(position).equals("节气")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_jieqi);
        }else if (data.get(position).equals("化妆间")) {
            viewHolder.appIconView.setImageResource(R.drawable.personal_zone_icon_beauty);
        }else if (data.get(position).equals("试衣间")) {
            viewHolder.appIconView.setImageResource(R.drawable.personal_zone_icon_clothes);
        }else if (data.get(position).equals("邀请")){
            viewHolder.appIconView.setImageResource(R.drawable.eb_me_add_friend);
        }
    }

    /**
     * Name and icon views of one row, cached in the row's tag so a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        private TextView appNameView;
        private ImageView appIconView;
    }

}
