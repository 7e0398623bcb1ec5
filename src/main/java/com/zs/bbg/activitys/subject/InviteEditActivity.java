package com.zs.bbg.activitys.subject;

/**
 * 邀请微博好友：与分享同一个编辑发送界面（extras target、title、content）
 */
public class InviteEditActivity extends ShareEditActivity {
}
