/*
 * Shows the friends of the user returned by app.getUser_2() as a list sorted by pinyin. A 27-cell
 * letter strip jumps through the list, a search box filters it by nickname or pinyin initials, and
 * a badge shows pending friend requests. On create and on later resumes, a worker thread reads the
 * cached friends from app.chatDataBase. The handler shows them and then asks the server for the
 * list; the server reply is shown again and written back to the database on another thread.
 * myFriendsDataList is what the adapter shows, tempDataList keeps the full sorted copy that search
 * filters from, and indexMap maps each initial to a list position for the strip. Long-pressing a
 * row asks to end that friendship and removes the row once the server confirms.
 */
package com.zs.bbg.activitys.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.PingYinUtil;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.MyFriendsVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.widgets.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MyFriendsActivity extends BaseActivity {

    private Button cancelView;

    /**
     * Background made visible by the search watcher when the list reports exactly one item.
     */
    private ImageView nullBgView;
    private TextView right_view;
    /**
     * Overlay shown after tapping the search box; tapping it hides the keyboard without clearing
     * the typed text.
     */
    private ImageView popBgView;
    private TextView tv_title, back, add;
    private TextView tv_newfriends_newsize;
    private ImageView img_line_v_r;
    /**
     * Screen density; a value of exactly 1 picks the smaller strip text sizes (10 and 11 instead
     * of 13 and 14).
     */
    private float density;
    /**
     * When true, the next onResume asks the server for the pending-request count. It is set again
     * when the user opens NewFriendsActivity.
     */
    private boolean isGetNewFriendsSize = true;
    /**
     * True until the first onResume, which then skips the reload because initData has just started
     * one.
     */
    private boolean first = true;
    /**
     * Holds the last parsed friends-list reply.
     */
    private ReturnArrayVo myFriendsVo;
    private View listview_head;
    private RelativeLayout ry_myfriends_top, ly_myfriends_search;
    private
    NetTools netTool;
    private
    NetTools.OnRequestResult onRequestResult;
    /**
     * Request codes handed to NetTools and matched in onSuccess to tell the replies apart.
     */
    private static final int REQUEST_FOR_CMD_GET_MYFRIENDS_LIST = 1;
    private static final int REQUEST_FOR_CMD_GET_NEWFRIENDS_INFO = 2;
    private MyFriendsAdapter myFriendsAdapter;
    private MyListView listView_myfriends;
    /**
     * Handler message code. Handler messages and request codes are separate, so sharing the value
     * 1 with a request code causes no clash.
     */
    private final static int MSG_FRIENDS_CHANGED = 1;
    /**
     * Rows the adapter shows; during a search this holds only the matches.
     */
    private List<MyFriendsVo> myFriendsDataList;
    /**
     * Full sorted list from the last load. Search refills from it on every keystroke so it can
     * start again from all friends.
     */
    private List<MyFriendsVo> tempDataList;
    /**
     * Side strip whose first 27 children are TextView cells, addressed by child index in
     * dispatchTouchEvent.
     */
    private LinearLayout ly_myfriends_index;
    private AsyncImageLoader imageLoader;
    private int statusBarHeight;
    private EditText et_myfriends_search;
    private float listviewHeight = 0;
    /**
     * Maps a first letter (A-Z or #) to the list position, as a String, of the first friend under
     * that letter. setMyFriendsAdapter rebuilds it.
     */
    private HashMap<String, String> indexMap = new HashMap<String, String>();

    /**
     * 1 while the search box has text, 0 otherwise. onResume skips reloading while it is 1, so a
     * filtered list is not replaced.
     */
    private int state_list = 0;

    /**
     * Initial currently highlighted by scroll tracking in dispatchTouchEvent. The strip is redrawn
     * only when the top row's initial differs from it.
     */
    private String currentCatalog = "";
    private int friendsType = 0;//0 选择好友，1 我的好友

    /**
     * Created with the activity, so it runs on that thread; it receives the cached list from the
     * worker thread in getMyFriendsBaseData.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FRIENDS_CHANGED:
                    List<MyFriendsVo> friendsDataList = (List<MyFriendsVo>) msg.obj;
                    // Shows the cached list first, then asks the server for a fresh one. The
                    // server reply goes to onSuccess, not to this handler, so this does not loop.
                    setMyFriendsAdapter(friendsDataList);

                    getMyFriendsData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first, because initData uses tv_title, back and netTool, which
        // initViews sets up.
        setContentView(R.layout.activity_myfriends);
        initViews();
        initData();

    }

    /**
     * Intercepts touches on the letter strip before the list sees them. A touch counts as on the
     * strip when it lies right of the strip's left edge and below the title bar, status bar and
     * search bar. That area's height is split into 27 equal bands, one per cell.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the strip, or above the bottom of the search bar, fall through
                // to normal dispatch.
                if (ly_myfriends_index.getLeft() > ev.getRawX()
                        || ev.getRawY() < ry_myfriends_top.getHeight() + statusBarHeight + ly_myfriends_search.getHeight())
                    break;
                int selectColor = getResources().getColor(R.color.red);
                int normalColor = getResources().getColor(R.color.gray);
                TextView touchedCell;
                for (int i = 0; i < 27; i++) {
                    // Worked example: if the strip area is 1080 px tall, each band is 40 px. A
                    // touch 100 px below the search bar satisfies 80 <= 100 < 120, so it picks
                    // band 2, which is the third cell.
                    if ((screenHeight - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight()) / 27 * (i) <= ev.getRawY() - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight()
                            && ev.getRawY() - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight() < (screenHeight - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight()) / 27 * (i + 1)) {
                        touchedCell = (TextView) ly_myfriends_index.getChildAt(i);
                        // Letters with no friends are absent from indexMap, so touching them
                        // changes nothing.
                        if (indexMap.containsKey(touchedCell.getText())) {
                            // Resets every cell to gray, normal weight and normal size before the
                            // touched cell is drawn in red, bold and one size step larger.
                            for (int j = 0; j < 27; j++) {
                                TextView cell = (TextView) ly_myfriends_index.getChildAt(j);
                                cell.setTextColor(normalColor);
                                if (density == 1)
                                    cell.setTextSize(10);
                                else
                                    cell.setTextSize(13);
                                cell.getPaint().setFakeBoldText(false);
                            }
                            int red = getResources().getColor(R.color.red);
                            touchedCell.setTextColor(red);
                            touchedCell.getPaint().setFakeBoldText(true);

                            if (density == 1)
                                touchedCell.setTextSize(11);
                            else
                                touchedCell.setTextSize(14);
                            // The map value is already a list position (data index + 2), so it
                            // goes straight to setSelection.
                            listView_myfriends.setSelection(Integer.valueOf(indexMap.get(touchedCell.getText())));
                            break;
                        }
                    }
                }

                // Consumes every touch on the strip, even one on an empty letter, so the list
                // beneath never scrolls from it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move outside the strip is ordinary list scrolling. The strip highlight is kept
                // in step with the list's top row, and the event is then dispatched normally.
                if (ly_myfriends_index.getLeft() > ev.getRawX()
                        || ev.getRawY() < ry_myfriends_top.getHeight() + statusBarHeight + ly_myfriends_search.getHeight()) {
                    // This is a local, not the field first; it holds the top position that
                    // onScroll stored through setFirstItemIndex.
                    int first = listView_myfriends.getFirstItemIndex();
                    // Uses the same offset of 2 as indexMap: position first maps to data index
                    // first - 2, so only positions above 1 map to a friend row.
                    if (first > 1) {
                        String initial = myFriendsDataList.get(first - 2).getNikeName();
                        initial = converterToFirstSpell(initial);
                        initial = initial.length() > 0 ? initial.substring(0, 1) : "#";
                        // Skips redrawing while the top row stays under the same letter.
                        if (!currentCatalog.equalsIgnoreCase(initial)) {
                            for (int i = 0; i < 27; i++) {
                                TextView indexCell = (TextView) ly_myfriends_index.getChildAt(i);
                                String cellInitial;
                                cellInitial = indexCell.getText().toString();
                                // Cell texts go through the same conversion, so the '#' cell
                                // matches names that start with a digit or a symbol.
                                cellInitial = converterToFirstSpell(cellInitial);
                                cellInitial = cellInitial.substring(0, 1);
                                if (initial.equalsIgnoreCase(cellInitial)) {
                                    for (int j = 0; j < 27; j++) {
                                        TextView cell = (TextView) ly_myfriends_index.getChildAt(j);
                                        cell.setTextColor(getResources().getColor(R.color.gray));
                                        if (density == 1)
                                            cell.setTextSize(10);
                                        else
                                            cell.setTextSize(13);
                                        cell.getPaint().setFakeBoldText(false);
                                    }
                                    indexCell.setTextColor(getResources().getColor(R.color.red));
                                    if (density == 1)
                                        indexCell.setTextSize(11);
                                    else
                                        indexCell.setTextSize(14);
                                    indexCell.getPaint().setFakeBoldText(true);
                                    currentCatalog = initial;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                // A move on the strip behaves like ACTION_DOWN: it highlights the band under the
                // finger and jumps the list there, so dragging along the strip steps through the
                // letters.
                selectColor = getResources().getColor(R.color.red);
                normalColor = getResources().getColor(R.color.gray);
                for (int i = 0; i < 27; i++) {
                    if ((screenHeight - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight()) / 27 * (i) <= ev.getRawY() - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight()
                            && ev.getRawY() - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight() < (screenHeight - ry_myfriends_top.getHeight() - statusBarHeight - ly_myfriends_search.getHeight()) / 27 * (i + 1)) {
                        touchedCell = (TextView) ly_myfriends_index.getChildAt(i);
                        if (indexMap.containsKey(touchedCell.getText())) {
                            for (int j = 0; j < 27; j++) {
                                TextView cell = (TextView) ly_myfriends_index.getChildAt(j);
                                cell.setTextColor(normalColor);
                                if (density == 1)
                                    cell.setTextSize(10);
                                else
                                    cell.setTextSize(13);
                                cell.getPaint().setFakeBoldText(false);
                            }
                            int red = getResources().getColor(R.color.red);
                            touchedCell.setTextColor(red);

                            if (density == 1)
                                touchedCell.setTextSize(11);
                            else
                                touchedCell.setTextSize(14);
                            touchedCell.getPaint().setFakeBoldText(true);
                            listView_myfriends.setSelection(Integer.valueOf(indexMap.get(touchedCell.getText())));
                            break;
                        }
                    }
                }
                return true;
        }

        // Any other action goes to normal dispatch, as do touches outside the strip.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true on the first resume and again after opening NewFriendsActivity, so
        // returning from that screen refreshes the badge.
        if (isGetNewFriendsSize) {
            getNewFrinedsSize();
            isGetNewFriendsSize = false;
        }
        // The first resume follows initData, which already started a load. Later resumes reload
        // unless a search is showing, because a reload would overwrite the filtered rows.
        if (!first) {
            if (state_list != 1)
                getMyFriendsBaseData();
        } else first = false;

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        final InputMethodManager imm;
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            // Clearing the text makes textWatcher restore the full list and the header; the
            // overlay, the cancel button and the keyboard are then hidden.
            case R.id.cancel:
                et_myfriends_search.setText("");
                popBgView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_myfriends_search.getWindowToken(), 0);
                break;
            // Tapping the search box shows the overlay and the cancel button.
            case R.id.et_myfriends_search:
                popBgView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                break;
            // Tapping the overlay hides the keyboard but keeps any typed text and its filter.
            case R.id.pop_bg:
                popBgView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_myfriends_search.getWindowToken(), 0);
                break;

            // Marks the badge for refresh, so the next onResume asks the server again.
            case R.id.tv_head_newfriends:
            case R.id.ly_myfriends_to_newfriends:
                isGetNewFriendsSize = true;
                intent = new Intent(this, NewFriendsActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_head_add_newfriends:
            case R.id.ly_myfriends_to_addfriends:
                intent = new Intent(this, AddFriendsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the views, builds the list header, and wires the click, long-click, scroll and refresh
     * listeners. It also creates netTool, the image loader and both lists. It must run before
     * anything that reads these fields.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        nullBgView = (ImageView) findViewById(R.id.null_bg);
        cancelView = (Button) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        right_view = (TextView) findViewById(R.id.right_view);
        right_view.setVisibility(View.INVISIBLE);
        popBgView = (ImageView) findViewById(R.id.pop_bg);
        popBgView.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.center_view);

        img_line_v_r = (ImageView) findViewById(R.id.img_line_v_r);

        // Header row with links to the new-friends and add-friends screens; it also holds the
        // pending-request badge tv_newfriends_newsize.
        listview_head = LayoutInflater.from(this).inflate(R.layout.myfriends_listiview_head, null);
        tv_newfriends_newsize = (TextView) listview_head.findViewById(R.id.tv_newfriends_newsize);
        TextView tv_head_newfriends = (TextView) listview_head.findViewById(R.id.tv_head_newfriends);
        tv_head_newfriends.getPaint().setFakeBoldText(true);
        tv_head_newfriends.setOnClickListener(this);
        TextView tv_head_add_newfriends = (TextView) listview_head.findViewById(R.id.tv_head_add_newfriends);
        tv_head_add_newfriends.getPaint().setFakeBoldText(true);
        tv_head_add_newfriends.setOnClickListener(this);
        ly_myfriends_index = (LinearLayout) findViewById(R.id.ly_myfriends_index);
        density = getResources().getDisplayMetrics().density;

        // Sets the starting look of the 27 strip cells; this assumes the strip layout holds at
        // least 27 TextView children.
        for (int j = 0; j < 27; j++) {
            TextView cell = (TextView) ly_myfriends_index.getChildAt(j);
            cell.setTextColor(getResources().getColor(R.color.gray));
            if (density == 1)
                cell.setTextSize(10);
            else
                cell.setTextSize(13);
            cell.setTextSize(12);
        }
        ry_myfriends_top = (RelativeLayout) findViewById(R.id.ry_myfriends_top);
        ly_myfriends_search = (RelativeLayout) findViewById(R.id.ly_myfriends_search);
        // netTool needs its result callback before any request goes out. iniNetRequestEvent
        // attaches it here, ahead of the first calls in initData.
        imageLoader = new AsyncImageLoader(mContext);
        netTool = new NetTools(this);
        iniNetRequestEvent();
        myFriendsDataList = new ArrayList<MyFriendsVo>();
        tempDataList = new ArrayList<MyFriendsVo>();

        myFriendsAdapter = new MyFriendsAdapter();
        listView_myfriends = (MyListView) findViewById(R.id.listview_myfriends);
        // Pull-to-refresh reloads both the request badge and the friends list (cache first, then
        // server).
        listView_myfriends.setonRefreshListener(new MyListView.OnRefreshListener() {

            public void onRefresh() {
                getNewFrinedsSize();
                getMyFriendsBaseData();
            }
        });


        // A long press asks for confirmation and, if the user confirms, sends the delete request
        // for that row's friend.
        listView_myfriends.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Kept in a field because the server reply arrives later and then removes this
                // row. Row index is position less the header rows (a search removes one of them).
                positionForDel = position - listView_myfriends.getHeaderViewsCount();
                delFriend(myFriendsDataList.get(positionForDel).getUserName());
                return true;
            }
        });

        listView_myfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // Position less the header rows gives the index in myFriendsDataList.
                intent.putExtra("title", myFriendsDataList.get(position - listView_myfriends.getHeaderViewsCount()).getNikeName());
                intent.putExtra("userName", myFriendsDataList.get(position - listView_myfriends.getHeaderViewsCount()).getUserName());
                intent.setClass(mContext, ChatActivity.class);
                // Clears this app's shown notifications before opening the chat.
                NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notiManager.cancelAll();
                startActivity(intent);
            }
        });

        listView_myfriends.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        listView_myfriends.getLastVisiblePosition();
                        listView_myfriends.getCount();
                        listView_myfriends.getFirstVisiblePosition();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Stores the first visible position so dispatchTouchEvent can track the strip
                // highlight while the list scrolls.
                listView_myfriends.setFirstItemIndex(firstVisibleItem);
            }
        });

        // The header is added before setAdapter, which older Android versions require. Passing
        // false makes the header row not selectable.
        listView_myfriends.addHeaderView(listview_head, null, false);
        listView_myfriends.setAdapter(myFriendsAdapter);
        findViewById(R.id.ly_myfriends_to_newfriends).setOnClickListener(this);
        findViewById(R.id.ly_myfriends_to_addfriends).setOnClickListener(this);
        back = (TextView) findViewById(R.id.left_view);
        back.setOnClickListener(this);

        et_myfriends_search = (EditText) findViewById(R.id.et_myfriends_search);
        // Typing filters the list live; the watcher does its work in onTextChanged.
        et_myfriends_search.addTextChangedListener(textWatcher);

        et_myfriends_search.setOnClickListener(this);
    }

    /**
     * Switches between search mode and normal mode on every text change. Search mode drops the
     * header, turns off pull-to-refresh, sets state_list to 1 and filters a fresh copy of
     * tempDataList. Normal mode restores the header, pull-to-refresh and the full list.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String key = et_myfriends_search.getText().toString();
            if (key != null && key.length() > 0) {
                popBgView.setVisibility(View.GONE);
                listView_myfriends.removeHeaderView(listview_head);
                listView_myfriends.setRefreshable(false); // 设置不可刷新
                state_list = 1;
                // Refilling from tempDataList each time lets a shorter key widen the results
                // again, for example going from "zs" back to "z".
                myFriendsDataList.clear();
                myFriendsDataList.addAll(tempDataList);
                getFilterFromKey(key);
            } else {
                popBgView.setVisibility(View.VISIBLE);
                // Removes the header first, if present, so re-adding it never leaves two copies.
                if (listView_myfriends.getHeaderViewsCount() > 0)
                    listView_myfriends.removeHeaderView(listview_head);
                listView_myfriends.addHeaderView(listview_head, null, false);
                listView_myfriends.setRefreshable(true); // 设置可刷新
                state_list = 0;
                myFriendsDataList.clear();
                myFriendsDataList.addAll(tempDataList);
                myFriendsAdapter.notifyDataSetChanged();
            }

            // The empty background is shown when the list reports exactly one item, and hidden
            // otherwise.
            if (listView_myfriends != null && listView_myfriends.getCount() == 1) {
                nullBgView.setVisibility(View.VISIBLE);
            } else
                nullBgView.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Copies the given list into the shown list, sorts it by full pinyin, rebuilds indexMap and
     * snapshots the result into tempDataList for search. On an empty list, indexMap is left as it
     * was.
     */
    private void setMyFriendsAdapter(List<MyFriendsVo> friendsDataList) {
        // A null list counts as empty: the shown list and the snapshot both end up cleared.
        myFriendsDataList.clear();
        if (friendsDataList != null)
            myFriendsDataList.addAll(friendsDataList);
        if (myFriendsDataList.size() > 0) {
            // Sorts by the string PingYinUtil.getPingYin returns for each nickname, compared with
            // String.compareTo, which is case-sensitive and ordered by char code.
            Collections.sort(myFriendsDataList, new Comparator<MyFriendsVo>() {

                @Override
                public int compare(MyFriendsVo lhs, MyFriendsVo rhs) {
                    String lhsPinyin = PingYinUtil.getPingYin(lhs.getNikeName());
                    String rhsPinyin = PingYinUtil.getPingYin(rhs.getNikeName());
                    return lhsPinyin.compareTo(rhsPinyin);
                }
            });
            indexMap.clear();
            for (int i = 0; i < myFriendsDataList.size(); i++) {
                String initial = myFriendsDataList.get(i).getNikeName();
                initial = converterToFirstSpell(initial);
                initial = initial.length() > 0 ? initial.substring(0, 1) : "#";
                // Stores only the first row of each initial, at position i + 2. For example,
                // sorted initials A, A, B give A -> "2" and B -> "4". The i == 0 case would also
                // pass the containsKey test, because the map was just cleared.
                if (i == 0)
                    indexMap.put(initial, String.valueOf(i + 2));
                else if (!indexMap.containsKey(initial))
                    indexMap.put(initial, String.valueOf(i + 2));
            }

        }
        // The snapshot is taken after sorting, so search results keep the sorted order.
        tempDataList.clear();
        tempDataList.addAll(myFriendsDataList);
        myFriendsAdapter.notifyDataSetChanged();
        // Ends any pull-to-refresh spinner; this runs for the cached load and the server load
        // alike.
        listView_myfriends.onRefreshComplete();
    }

    @Override
    protected void initData() {
        // A missing extra gives 0. Values other than 0 and 1 leave the title and back text as the
        // layout set them.
        friendsType = getIntent().getIntExtra("friendsType", 0);
        if (friendsType == 0) {
            tv_title.setText("选择好友");
            back.setText("取消");
        } else if (friendsType == 1) {
            back.setText("返回");
            tv_title.setText("我的好友");
        }
        // Measured once here; dispatchTouchEvent uses it to find the top of the strip area.
        statusBarHeight = getStatusBarHeight();
        getMyFriendsBaseData();
        getNewFrinedsSize();
    }

    /**
     * Builds a GET URL from the configured interface address, the method name, vid, access token
     * and user name. The reply arrives in onSuccess under REQUEST_FOR_CMD_GET_NEWFRIENDS_INFO and
     * sets the badge.
     */
    private void getNewFrinedsSize() {
        StringBuilder sb = new StringBuilder();
        sb.append(app.getAppConfig().getInterFaceAddress());
        sb.append("&format=xml");
        sb.append("&method=User.friends.request.get");
        sb.append("&vid=").append(app.getVID());
        sb.append("&AccessToken=").append(app.getUser_2().getAccessToken());
        sb.append("&UserName=").append(app.getUser_2().getUserName());
        netTool.getFromUrl(REQUEST_FOR_CMD_GET_NEWFRIENDS_INFO, sb.toString(), 1, this);
    }

    /**
     * Reads the cached friends off the main thread and passes the list to handler as
     * MSG_FRIENDS_CHANGED. The handler shows the list and then fetches from the server.
     */
    private void getMyFriendsBaseData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<MyFriendsVo> getMyFriendsDataList = app.chatDataBase.getFrienData(app.getUser_2().getUserName());
                handler.obtainMessage(MSG_FRIENDS_CHANGED, getMyFriendsDataList).sendToTarget();
            }
        }).start();
    }

    /**
     * Requests one page of at most 200 friends with an empty keyword; the reply replaces the list
     * in onSuccess.
     */
    private void getMyFriendsData() {
        StringBuilder sb = new StringBuilder();
        sb.append(app.getAppConfig().getInterFaceAddress());
        sb.append("&format=xml");
        sb.append("&method=User.friends.get");
        sb.append("&vid=").append(app.getVID());
        sb.append("&AccessToken=").append(app.getUser_2().getAccessToken());
        sb.append("&UserName=").append(app.getUser_2().getUserName());
        sb.append("&Keywords=");
        sb.append("&PageIndex=0");
        sb.append("&PageSize=200");
        netTool.getFromUrl(REQUEST_FOR_CMD_GET_MYFRIENDS_LIST, sb.toString(), 1, this);
    }

    private final static int REQUEST_FOR_PERSON_DEL_FRIEND = 3;
    /**
     * Name of the friend being deleted; it is set when the user confirms and read when the server
     * replies.
     */
    private String friendsNameForDel;
    /**
     * Data index of the long-pressed row, which is removed from the shown list on success.
     */
    private int positionForDel;

    /**
     * Registers the single callback netTool uses for every request; requestcode tells the replies
     * apart.
     */
    private void iniNetRequestEvent() {
        onRequestResult = new NetTools.OnRequestResult() {
            @Override
            public void onTimeOut(int requestcode) {
                // A timeout only shows a toast; the list keeps whatever it showed before.
                showToast("网络连接超时,请稍候重试.");
            }

            @Override
            public void onSuccess(int requestcode, String respondStr) {
                final HWDSAXParser parser = new HWDSAXParser();
                switch (requestcode) {
                    case REQUEST_FOR_CMD_GET_MYFRIENDS_LIST:
                        // Parses the XML reply; getData is then cast to the friend list type.
                        myFriendsVo = parser.parseMyFriendsList(respondStr);
                        final List<MyFriendsVo> newFriendsDataList = (List<MyFriendsVo>) myFriendsVo.getData();
                        // Shows the server list at once; the database write below runs on its own
                        // thread after the UI has updated.
                        setMyFriendsAdapter(newFriendsDataList);
                        //存储数据库
                        new Thread(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        // Removes any stored row for each returned friend before
                                        // inserting the whole list with last argument 0, so a
                                        // friend already cached is replaced rather than stored
                                        // twice.
                                        for (int i = 0; i < newFriendsDataList.size(); i++) {
                                            int size = app.chatDataBase.getIsFriendData(
                                                    app.getUser_2().getUserName(), newFriendsDataList.get(i).getUserName());
                                            if (size > 0) {
                                                app.chatDataBase.deleteFrienData(
                                                        app.getUser_2().getUserName(), newFriendsDataList.get(i).getUserName());
                                            }
                                        }
                                        app.chatDataBase.insertFriendData(newFriendsDataList,
                                                app.getUser_2().getUserName(), 0);
                                    }
                                }).start();
                        break;

                    case REQUEST_FOR_CMD_GET_NEWFRIENDS_INFO:
                        ReturnArrayVo returnArrayVo = parser.parseNewFriendsList(respondStr);
                        // A count of 0 or less hides the badge.
                        if (returnArrayVo.getCount() > 0) {
                            tv_newfriends_newsize.setVisibility(View.VISIBLE);
                            tv_newfriends_newsize.setText(String.valueOf(returnArrayVo.getCount()));
                        } else
                            tv_newfriends_newsize.setVisibility(View.GONE);
                        break;

                    case REQUEST_FOR_PERSON_DEL_FRIEND:
                        showToast("删除好友成功");
                        // Looks up the stored record of the deleted friend and writes it back
                        // through updateFrienData, then drops the row at positionForDel from the
                        // shown list.
                        MyFriendsVo temp = app.chatDataBase.getDelFriendData(app.getUser_2().getUserName(), friendsNameForDel);
                        app.chatDataBase.updateFrienData(temp);
                        myFriendsDataList.remove(positionForDel);
                        myFriendsAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onError(int requestcode, int code, String errStr) {
                // Shows the server's error text unchanged.
                showToast(errStr);
            }

        };
        netTool.setOnRequestResult(onRequestResult);
    }

    /**
     * Adapts myFriendsDataList to rows. The ListView puts its header rows in front, so an adapter
     * position is the list position less the header count.
     */
    public class MyFriendsAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            // Reads the shown list, not the snapshot, so the count follows the search filter.
            return myFriendsDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return myFriendsDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            NewFriendsViewHolder viewHolder;
            // Row views are recycled; the holder keeps the looked-up children, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new NewFriendsViewHolder();
                convertView = LayoutInflater.from(MyFriendsActivity.this).inflate(
                        R.layout.myfriends_listview_item, null);
                viewHolder.tvCatalog = (TextView) convertView
                        .findViewById(R.id.contactitem_catalog);
                viewHolder.iv_myfriends_head = (ImageView) convertView.findViewById(R.id.iv_myfriends_head);
                viewHolder.tv_myfriends_name = (TextView) convertView.findViewById(R.id.tv_myfriends_name);
                viewHolder.tv_myfriends_constellation = (TextView) convertView.findViewById(R.id.tv_myfriends_constellation);
                viewHolder.tv_myfriends_sex = (TextView) convertView.findViewById(R.id.tv_myfriends_sex);
                viewHolder.bt_myfriends_chat = (Button) convertView.findViewById(R.id.bt_myfriends_chat);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NewFriendsViewHolder) convertView.getTag();
            }
            // An empty nickname falls under '#', like other non-letter names.
            String initial = converterToFirstSpell(myFriendsDataList.get(position).getNikeName());
            initial = initial.length() > 0 ? initial.substring(0, 1) : "#";
            // A letter heading shows on the first row and on any row whose initial differs from
            // the row above. This relies on the sorted list keeping each letter in one block; for
            // example, initials A, A, B show headings on rows 0 and 2.
            if (position == 0) {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                viewHolder.tvCatalog.setText(initial);
            } else {
                String prevStr = myFriendsDataList.get(position - 1).getNikeName();

                prevStr = converterToFirstSpell(prevStr);
                prevStr = prevStr.length() > 0 ? prevStr.substring(0, 1) : "#";
                if (initial.equals(prevStr)) {
                    viewHolder.tvCatalog.setVisibility(View.GONE);
                } else {
                    viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                    viewHolder.tvCatalog.setText(initial);
                }
            }
            // Loads the avatar in the background, showing friend_default_head until it arrives.
            asynLoadImage(imageLoader, listView_myfriends,
                    viewHolder.iv_myfriends_head,
                    myFriendsDataList.get(position).getAvatar(), R.drawable.friend_default_head);

            // position is captured at each bind, so a recycled view's listener points at the row
            // it currently shows.
            viewHolder.iv_myfriends_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MyFriendsActivity.this, PersonalNewZoneActivity.class);
                    it.putExtra("user_name", myFriendsDataList.get(position).getUserName());
                    startActivity(it);
                }
            });
            viewHolder.tvCatalog.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewHolder.tvCatalog.getPaint().setFakeBoldText(true);
            viewHolder.tv_myfriends_name.setText(myFriendsDataList.get(position).getNikeName());
            viewHolder.tv_myfriends_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            viewHolder.tv_myfriends_name.getPaint().setFakeBoldText(true);
            viewHolder.tv_myfriends_constellation.setText(myFriendsDataList.get(position).getConstellation());

            // Only "male" and "female" (in any case) set a label; any other value sets nothing.
            if ("male".equalsIgnoreCase(myFriendsDataList.get(position).getSex())) {
                viewHolder.tv_myfriends_sex.setText("男");

            } else if ("female".equalsIgnoreCase(myFriendsDataList.get(position).getSex())) {
                viewHolder.tv_myfriends_sex.setText("女");
            }
            return convertView;
        }

        /**
         * Returns the first row whose upper-cased initial has the char code sectionIndex; for
         * example, 66 finds the first 'B' row. Returns -1 when no row matches.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < myFriendsDataList.size(); i++) {
                String initial = myFriendsDataList.get(i).getNikeName();
                initial = converterToFirstSpell(initial);
                initial = initial.length() > 0 ? initial.substring(0, 1) : "#";
                char firstChar = initial.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }

    /**
     * Child views of one row, stored as the row's tag.
     */
    protected static class NewFriendsViewHolder {
        TextView tvCatalog;// 目录
        ImageView iv_myfriends_head;
        TextView tv_myfriends_name;
        TextView tv_myfriends_constellation;
        TextView tv_myfriends_sex;
        Button bt_myfriends_chat;
    }

    // 汉字转换成拼音
    public static String converterToFirstSpell(String chines) {

        // Builds one output character per input character. A CJK ideograph in U+4E00-U+9FA5 gives
        // the uppercase first letter of its first pinyin reading, an ASCII letter gives itself in
        // uppercase, and anything else gives '#'. For example, "Tom" gives "TOM" and "a1!" gives
        // "A##". An empty name gives an empty string, which callers map to '#'.
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Only reading [0] is used, so a character with several readings always takes its
            // first.
            if (Character.toString(nameChar[i]).matches("[\u4E00-\u9FA5]")) {
                try {
                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(
                            nameChar[i], defaultFormat)[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else if (Character.toString(nameChar[i]).matches(
                    "^[A-Za-z]+$")) {
                pinyinName += Character.toString(Character.toUpperCase(nameChar[i]));
            } else if (Character.toString(nameChar[i]).matches("^[0-9]*$")) {
                pinyinName += "#";
            } else {
                pinyinName += "#";
            }
        }
        return pinyinName;
    }

    /**
     * Removes from myFriendsDataList every friend whose nickname matches the key neither by its
     * pinyin initials nor as plain text.
     */
    private void getFilterFromKey(String key) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Walks backwards so that remove(i) never shifts a row not yet checked.
        for (int i = myFriendsDataList.size() - 1; i >= 0; i--) {
            char[] nameChar = myFriendsDataList.get(i).getNikeName().toCharArray();
            String pinyinName = "";
            // Ideographs become the uppercase initial of their first reading, while other
            // characters are kept unchanged. Lowercase letters in the nickname therefore match
            // only through the plain-nickname test below.
            for (int j = 0; j < nameChar.length; j++) {
                if (Character.toString(nameChar[j]).matches("[\u4E00-\u9FA5]")) {
                    try {
                        pinyinName += PinyinHelper.toHanyuPinyinStringArray(
                                nameChar[j], defaultFormat)[0].charAt(0);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                } else {
                    pinyinName += nameChar[j];
                }
            }
            // A row stays if either the initials string or the upper-cased nickname contains the
            // upper-cased key; for example, key "zs" matches initials "ZS".
            if (!pinyinName.contains(key.toUpperCase()) && !myFriendsDataList.get(i).getNikeName().toUpperCase().contains(key.toUpperCase()))
                myFriendsDataList.remove(i);
        }
        myFriendsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the status bar height by reflection from the platform's internal dimension table and
     * converts it to pixels. On any failure it returns 0, and the strip math then assumes there is
     * no status bar.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarDimenId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(statusBarDimenId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Asks for confirmation in a dialog that back or outside taps cannot dismiss. Only the
     * positive button sends the delete request; the reply is handled in onSuccess under
     * REQUEST_FOR_PERSON_DEL_FRIEND.
     */
    private void delFriend(final String fUsername) {
        Dialog alertDialog = new AlertDialog.Builder(mContext).
                setTitle(R.string.app_name).
                setMessage("您确定要解除好友关系吗?").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showToast("正在删除好友...");
                        // Stored for onSuccess, which needs the name after this dialog is gone.
                        friendsNameForDel = fUsername;
                        String url = app.getAppConfig().getInterFaceAddress() +
                                "&format=xml" + "&method=User.friends.Relation.Delete" +
                                "&vid=" + app.getVID() + "&FriendUserName=" + fUsername +
                                "&Access_Token=" + app.getUser_2().getAccessToken() + "&UserName="
                                + app.getUser_2().getUserName();
                        // Posts an empty parameter list; every value travels in the URL.
                        netTool.postToUrl(REQUEST_FOR_PERSON_DEL_FRIEND, url, new ArrayList<>());
                    }
                }).
                setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).
                create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
