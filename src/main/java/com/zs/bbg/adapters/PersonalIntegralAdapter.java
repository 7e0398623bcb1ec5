/*
 * Builds the rows of a personal zone list: row 0 is a profile header, row 1 is a member-card
 * header, and each later row shows up to three gift pictures. Every row reads live data (user
 * info, member card, screen width) from the hosting PersonalZoneActivity through a weak reference.
 * Each tap is sent back to that activity, which switches tabs, opens card binding, exchange
 * history or gift details. Gift rows come from the list passed to the constructor, and images load
 * through the activity's asynLoadImage with this adapter's AsyncImageLoader. The kind of a row
 * depends only on its position, so getItemViewType and getView must agree on that mapping.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalZoneActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.utils.StringUtil;
import com.zs.bbg.vo.GiftCategoryVo;
import com.zs.bbg.vo.MemberCardVo;

import java.lang.ref.WeakReference;
import java.util.List;

public class PersonalIntegralAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final AsyncImageLoader imageLoader;
    /**
     * Held weakly so the adapter does not keep the activity reachable; each use calls get() at
     * bind or click time.
     */
    private final WeakReference<PersonalZoneActivity> parentActivity;
    /**
     * The caller's gift list, held by reference and not copied; the row count and the gift rows
     * are worked out from it on every call.
     */
    private List<GiftCategoryVo> data;
    private Context mContext;

    public PersonalIntegralAdapter(Context context, List<GiftCategoryVo> _data, PersonalZoneActivity activity) {
        this.parentActivity = new WeakReference<>(activity);
        this.mContext = context;
        this.data = _data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One loader for this adapter, passed into every asynLoadImage call for the avatar and the
        // gift pictures.
        imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // Two header rows plus one row per group of three gifts, rounded up: 7 gifts give ceil(7 /
        // 3.0) = 3 gift rows, so 5 rows, while an empty list still yields the 2 headers.
        Double s = Math.ceil(data.size() / 3.0);
        return s.intValue() + 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts (profile header, card header, gift row), so the list only hands a recycled
        // row to a position of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with the position tests in getView, which cast a recycled row's tag to
        // the holder class for that position; a different mapping would make that cast fail.
        int type = 1;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView1 holderView1 = null;
        HolderView2 holderView2 = null;
        HolderView3 holderView3 = null;

        // A new row inflates the layout for its position and stores its child views in a holder
        // set as the view's tag; a recycled row just reads that holder back.
        if (convertView == null) {
            if (position == 0) {
                convertView = mInflater.inflate(R.layout.ly_personal_head, null);
                holderView1 = new HolderView1();

                holderView1.situaction_btnView = convertView.findViewById(R.id.btn_situation);
                holderView1.activities_btnView = convertView.findViewById(R.id.btn_activities);
                holderView1.integral_btnView = convertView.findViewById(R.id.btn_integral);

                holderView1.accountName_tvView = (TextView) convertView.findViewById(R.id.tv_account_name);
                holderView1.goldCount_tvView = (TextView) convertView.findViewById(R.id.tv_gold_count);

                holderView1.avatar_imgView = (ImageView) convertView.findViewById(R.id.img_avatar);

                holderView1.integral_lyView = convertView.findViewById(R.id.ly_integral);

                convertView.setTag(holderView1);
            } else if (position == 1) {
                convertView = mInflater.inflate(R.layout.ly_personal_integral_head, null);
                holderView2 = new HolderView2();

                holderView2.integralExchangeDetail_btnView = convertView.findViewById(R.id.btn_integral_detail);

                holderView2.box1 = convertView.findViewById(R.id.ly_box1);
                holderView2.box2 = convertView.findViewById(R.id.ly_box2);
                holderView2.box3 = convertView.findViewById(R.id.ly_box3);

                holderView2.message_tvView = (TextView) convertView.findViewById(R.id.tv_msg);
                holderView2.points_tvView = (TextView) convertView.findViewById(R.id.tv_points);
                holderView2.cardNum_tvView = (TextView) convertView.findViewById(R.id.tv_card_num);
                holderView2.cardType_tvView = (TextView) convertView.findViewById(R.id.tv_type);

                convertView.setTag(holderView2);
            } else {
                convertView = mInflater.inflate(R.layout.ly_personal_integral_item, null);
                holderView3 = new HolderView3();

                holderView3.img_item1 = (ImageView) convertView.findViewById(R.id.gift_item1_img);
                holderView3.img_item2 = (ImageView) convertView.findViewById(R.id.gift_item2_img);
                holderView3.img_item3 = (ImageView) convertView.findViewById(R.id.gift_item3_img);

                convertView.setTag(holderView3);
            }

        } else {
            if (position == 0) {
                holderView1 = (HolderView1) convertView.getTag();
            } else if (position == 1) {
                holderView2 = (HolderView2) convertView.getTag();
            } else {
                holderView3 = (HolderView3) convertView.getTag();
            }
        }

        if (position == 0) {
            //head
            holderView1.situaction_btnView.setBackgroundResource(R.drawable.zone_btn_n);
            holderView1.activities_btnView.setBackgroundResource(R.drawable.zone_btn_n);
            // Only the integral button gets the zone_btn background, while the other two get
            // zone_btn_n, so this header marks the third tab as the current one.
            holderView1.integral_btnView.setBackgroundResource(R.drawable.zone_btn);

            holderView1.situaction_btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentActivity.get().changeTab(0);
                }
            });

            holderView1.activities_btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentActivity.get().changeTab(1);
                }
            });

            holderView1.accountName_tvView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    parentActivity.get().openCard();
                }
            });

            // Without user info, the counts, name, avatar and the integral layout's visibility
            // stay as the layout or an earlier bind left them.
            if (parentActivity.get().userInfo != null) {
                holderView1.integral_lyView.setVisibility(View.VISIBLE);
                holderView1.goldCount_tvView.setText(parentActivity.get().userInfo.getPoints());
                holderView1.accountName_tvView.setText(parentActivity.get().userInfo.getNickName());
                ((Button) holderView1.situaction_btnView).setText("动态("
                        + parentActivity.get().userInfo.getTrendsCount() + ")");
                ((Button) holderView1.activities_btnView).setText("活动("
                        + parentActivity.get().userInfo.getActivitiesCount() + ")");

                // Avatar size in pixels: a screen 720 wide gives 720 / 3.2 = 225.
                int w = (int) (parentActivity.get().screenWidth / 3.2f);

                parentActivity.get().asynLoadImage(imageLoader, convertView, holderView1.avatar_imgView,
                        parentActivity.get().userInfo.getMiddleAvatar(), R.drawable.default_avatar, w);
            }

            return convertView;
        } else if (position == 1) {
            // select header

            if (parentActivity.get().memberCard != null) {
                MemberCardVo member = parentActivity.get().memberCard;
                // A non-empty card number shows the three info boxes with points, number and type;
                // otherwise the boxes hide and the card's message is shown instead. INVISIBLE
                // keeps their space, so the header keeps the same height.
                if (!StringUtil.isEmpty(member.getCardNum())) {
                    holderView2.box1.setVisibility(View.VISIBLE);
                    holderView2.box2.setVisibility(View.VISIBLE);
                    holderView2.box3.setVisibility(View.VISIBLE);

                    holderView2.message_tvView.setVisibility(View.INVISIBLE);

                    holderView2.points_tvView.setText(member.getPoints());
                    holderView2.cardNum_tvView.setText(member.getCardNum());
                    holderView2.cardType_tvView.setText(member.getCardType());
                } else {
                    holderView2.box1.setVisibility(View.INVISIBLE);
                    holderView2.box2.setVisibility(View.INVISIBLE);
                    holderView2.box3.setVisibility(View.INVISIBLE);

                    holderView2.message_tvView.setVisibility(View.VISIBLE);

                    holderView2.message_tvView.setText(member.getMessage());
                }

                // 会员卡状态：-1、0、2 显示绑卡按钮，1 显示兑换记录按钮
                int status = Integer.valueOf(member.getStatus());

                // Each case sets both the picture and a new listener, because this button may
                // belong to a recycled header bound earlier with another status.
                switch (status) {
                    case -1:
                        holderView2.integralExchangeDetail_btnView.setBackgroundResource(R.drawable.card_bind);
                        holderView2.integralExchangeDetail_btnView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                parentActivity.get().openBindCard();
                            }
                        });
                        break;

                    case 0:
                        holderView2.integralExchangeDetail_btnView.setBackgroundResource(R.drawable.card_rebind);
                        holderView2.integralExchangeDetail_btnView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                parentActivity.get().openBindCard();
                            }
                        });
                        break;
                    case 1:
                        holderView2.integralExchangeDetail_btnView.setBackgroundResource(R.drawable.exchange_history);
                        holderView2.integralExchangeDetail_btnView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                parentActivity.get().openIntegralExchangeDetail();
                            }
                        });
                        break;

                    case 2:
                        holderView2.integralExchangeDetail_btnView.setBackgroundResource(R.drawable.card_rebind);
                        holderView2.integralExchangeDetail_btnView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                parentActivity.get().openBindCard();
                            }
                        });
                        break;
                    default:
                        break;
                }

                // The button is only made visible here, once a member card exists.
                holderView2.integralExchangeDetail_btnView.setVisibility(View.VISIBLE);
            }

            return convertView;
        } else {
            //列表部分
            int w = parentActivity.get().screenWidth / 3;
            // Row 2 maps to gifts 0, 1 and 2, row 3 to gifts 3, 4 and 5, and so on. Each row reads
            // pos, pos+1 and pos+2; a cell past the end of data is hidden.
            int pos = (position - 2) * 3;

            // The first cell needs no bounds check: getCount only creates a gift row when at least
            // one gift falls in it, so pos is below data.size().
            parentActivity.get().asynLoadImage(imageLoader, convertView, holderView3.img_item1,
                    data.get(pos).getPicture(), R.drawable.gift_bg, w);

            // The listener takes the gift's code and name now, so a later tap opens the gift that
            // was shown when the row was bound.
            holderView3.img_item1.setOnClickListener(new GiftOnClickListener(data.get(pos).getCode(),
                    data.get(pos).getName()));

            // With 7 gifts, the last row (position 4) has pos 6; pos + 1 = 7 is not below 7, so
            // cells two and three are hidden. VISIBLE is set again for filled cells because a
            // recycled row may have had them hidden.
            if (pos + 1 < data.size()) {
                holderView3.img_item2.setVisibility(View.VISIBLE);
                parentActivity.get().asynLoadImage(imageLoader, convertView, holderView3.img_item2,
                        data.get(pos + 1).getPicture(), R.drawable.gift_bg, w);
                holderView3.img_item2.setOnClickListener(new GiftOnClickListener(data.get(pos + 1).getCode(),
                        data.get(pos + 1).getName()));
            } else {
                holderView3.img_item2.setVisibility(View.INVISIBLE);
            }

            if (pos + 2 < data.size()) {
                holderView3.img_item3.setVisibility(View.VISIBLE);
                parentActivity.get().asynLoadImage(imageLoader, convertView, holderView3.img_item3,
                        data.get(pos + 2).getPicture(), R.drawable.gift_bg, w);
                holderView3.img_item3.setOnClickListener(new GiftOnClickListener(data.get(pos + 2).getCode(),
                        data.get(pos + 2).getName()));
            } else {
                holderView3.img_item3.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

    }

    /**
     * Caches the profile header's child views so that rebinding the row skips the findViewById
     * lookups.
     */
    class HolderView1 {
        //nav
        View situaction_btnView;
        View activities_btnView;
        View integral_btnView;
        //profile
        TextView accountName_tvView;
        TextView goldCount_tvView;

        ImageView avatar_imgView;

        View integral_lyView;

    }

    /**
     * Card header views; box1 to box3 are shown or hidden together, always the opposite of
     * message_tvView.
     */
    class HolderView2 {
        //card
        View integralExchangeDetail_btnView;
        View box1;
        View box2;
        View box3;

        //card info
        TextView message_tvView;

        TextView points_tvView;
        TextView cardNum_tvView;
        TextView cardType_tvView;

    }

    /**
     * The three gift cells of one row, from left to right, filled from pos, pos + 1 and pos + 2.
     */
    class HolderView3 {
        ImageView img_item1;
        ImageView img_item2;
        ImageView img_item3;
    }

    /**
     * Carries one gift's code and name to the activity's openGiftDetail when its picture is
     * tapped.
     */
    class GiftOnClickListener implements View.OnClickListener {

        private String code;

        private String title;

        public GiftOnClickListener(String _code, String _title) {
            this.code = _code;
            this.title = _title;
        }

        @Override
        public void onClick(View v) {
            parentActivity.get().openGiftDetail(code, title);
        }
    }
}
