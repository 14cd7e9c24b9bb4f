/*
 * Builds the rows of a chat list view, one row per ChatMsg in chatList. getView picks a layout
 * from the message type and body type: message type 3 and body types 10, 13 and 20 get a freshly
 * inflated layout on every call, and every other message goes to bindLeft or bindRight depending
 * on whether the sender is the current user. Those two bind methods reuse a recycled row through a
 * holder kept in the view tag. Text rows turn bracketed emoticon tokens into inline images, HTML
 * rows route link taps to EventBus, and every time label comes from formatTime relative to the
 * current day. The session supplies the other party's avatar and VIP level, and
 * XApplication.getUser_2() supplies the current user's.
 */
package com.ixvilia.dsjy.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.ChatActivity;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.beans.FaceImages;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.util.DateUtil;
import com.ixvilia.dsjy.util.DisplayUtil;
import com.ixvilia.dsjy.util.ImageUtil;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter state is the message list, the session of the other party, and the activity, which is
 * used both to inflate layouts and as the avatar click listener.
 */
public class ChatListAdapter extends BaseAdapter {
	/**
	 * Matches the shortest run of non-blank characters between square brackets; group 0 keeps the
	 * brackets, so "hi[smile]" yields the token "[smile]", which is the form looked up in
	 * FaceImages.getFaceMap().
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * Passed to setOnClickListener on every avatar, so ChatActivity has to be a
     * View.OnClickListener.
     */
    private ChatActivity context;
    private List<ChatMsg> chatList ;
    private Session session;
    /**
     * The two values returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount() - 1.
     */
    public static final int CHAT_TYPE_OTHERS = 0x00;
    public static final int CHAT_TYPE_MY = 0x01;

    /**
     * Only swaps the reference; the list view redraws from the new list once notifyDataSetChanged
     * is called.
     */
    public void setChatList(List<ChatMsg> chatList) {
        this.chatList = chatList;
    }

    public ChatListAdapter(ChatActivity context, List<ChatMsg> list, Session session) {
        this.context = context;
        this.chatList = list;
        this.session = session;
    }

    @Override
    public int getCount() {
        // chatList must be non-null, since every adapter method reads it directly.
        return chatList.size();
    }

    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row slot and not the message when
        // items are inserted or removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // The fixed layouts inflated in getView have no view type of their own; they report
        // whichever of the two sender-based types applies.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
             // A message whose app user id equals the current user's view id is drawn on the
             // right; every other message is drawn on the left.
             return chatList.get(position).getAppUserId() == XApplication.getUser_2().getViewId() ?
                     CHAT_TYPE_MY : CHAT_TYPE_OTHERS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ChatMsg chatMsg = chatList.get(position);
        Body body = chatMsg.getBody();
        // Message type 3 is checked before any body test, so a type 3 message must carry a
        // non-null body for getContent and getImage.
        if (chatMsg.getType() == 3) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_img_text, viewGroup, false);
            TextView chatTime = (TextView) convertView.findViewById(R.id.chat_tw_time);
            ImageView chatUserImg = (ImageView)convertView.findViewById(R.id.chat_avatar);
            ImageView chatTwImg = (ImageView)convertView.findViewById(R.id.chat_tw_image);
            TextView chatTwText = (TextView)convertView.findViewById(R.id.chat_tw_text);
            chatTime.setText(formatTime(chatMsg.getTime()));
            chatTwText.setText(body.getContent());
            XApplication.getImageLoader().displayImage(body.getImage(), chatTwImg);
            XApplication.getImageLoader().displayImage(session.getAvatar(),chatUserImg);
            chatUserImg.setOnClickListener(context);
            // The fixed layouts carry no holder; reuse in the bind methods is gated by the root
            // view id, not by this tag.
            convertView.setTag(null);
        } else if (body != null && body.getType() == 10) {
            // Body type 10 shows only the content text, with no time label and no avatar.
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_wish_help, viewGroup, false);
            TextView chatWishHelp = (TextView)convertView.findViewById(R.id.chat_wish_text);
            chatWishHelp.setText(body.getContent());
            convertView.setTag(null);
        } else if (body != null && body.getType() == 13) {
            final ChatMsg chatWish = chatList.get(position);
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_wish_push, viewGroup, false);
            TextView chatWishTime = (TextView) convertView.findViewById(R.id.chat_wish_time);
            TextView chatWishMsgText = (TextView) convertView.findViewById(R.id.chat_wish_msg_text);
            TextView chatWishExplainText = (TextView) convertView.findViewById(R.id.chat_wish_explain);
            ImageView chatWishAvatar = (ImageView)convertView.findViewById(R.id.chat_avatar);
            // The VIP badge comes from the session's extension JSON: level 1, 2 or 3 selects the
            // silver, golden or diamond icon, and fastjson's getIntValue yields 0 for a missing
            // key, so absent or other levels hide the badge.
            ImageView chatWishItemVip = (ImageView)convertView.findViewById(R.id.chat_wish_item_vip);            JSONObject extension = JSONUtil.parseObject(session.getExtension());
            if(null != extension) {
                if(1 == extension.getIntValue("extension_vip_level") ) {
                    chatWishItemVip.setImageResource(R.mipmap.icon_dashu_silver);
                    chatWishItemVip.setVisibility(View.VISIBLE);
                } else if (2 == extension.getIntValue("extension_vip_level")) {
                    chatWishItemVip.setImageResource(R.mipmap.icon_dashu_golden);
                    chatWishItemVip.setVisibility(View.VISIBLE);
                } else if (3 == extension.getIntValue("extension_vip_level")) {
                    chatWishItemVip.setImageResource(R.mipmap.icon_dashu_diamond);
                    chatWishItemVip.setVisibility(View.VISIBLE);
                } else {
                    chatWishItemVip.setVisibility(View.GONE);
                }
            } else {
                chatWishItemVip.setVisibility(View.GONE);
            }

            chatWishTime.setText(formatTime(chatWish.getTime()));
            chatWishMsgText.setText(body.getContent());
            // The type 13 layout shows both the content and the description text of the body.
            chatWishExplainText.setText(body.getDescrip());
            XApplication.getImageLoader().displayImage(session.getAvatar(),chatWishAvatar);

            chatWishAvatar.setOnClickListener(context);
            convertView.setTag(null);
        } else if ( body != null && body.getType() == 20 ) { // 跳转消息
            // Body type 20 carries HTML whose links are rewired by getClickableHtml.
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_jump_push, viewGroup, false);
            TextView chatHtmlTime = (TextView)convertView.findViewById(R.id.chat_jump_time);
            chatHtmlTime.setText(formatTime(chatMsg.getTime()));
            ImageView chatUserImg = (ImageView)convertView.findViewById(R.id.chat_avatar);
            XApplication.getImageLoader().displayImage(session.getAvatar(),chatUserImg);
            TextView chatClickableHtml = (TextView)convertView.findViewById(R.id.chat_jump_content);
            chatClickableHtml.setText(getClickableHtml(body.getHtmlContent()));
            // A LinkMovementMethod is required for the ClickableSpans inside the text to receive
            // taps.
            chatClickableHtml.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // All remaining messages, including text (type 1) and image (type 2), split by sender.
            if (getItemViewType(position) == CHAT_TYPE_MY) {
                convertView = bindRight(position, convertView, viewGroup);
            } else {
                convertView = bindLeft(position, convertView, viewGroup);
            }
        }
        return convertView;
    }

    /**
     * Renders a message from the other party: reuses the recycled row only when it is a
     * chat_item_left layout, shows the time label when needed, sets the VIP badge and avatar from
     * the session, then fills in the text or the image.
     */
    private View bindLeft(int position, View convertView, ViewGroup viewGroup) {
    	ChatMsg chat = chatList.get(position);
    	ChatMsg chatPre = null;
    	// chatPre stays null at position 0; the time check below handles position 0 first, so
    	// chatPre is only read when it exists.
    	if(position > 0) {
    		chatPre = chatList.get(position - 1);
    	}
        LeftHolder leftHolder = null;

        Body body = chatList.get(position).getBody();

        // The id check makes the cast safe: a row inflated from any other layout is discarded and
        // a new chat_item_left is inflated.
        if (null != convertView && convertView.getId() == R.id.chat_item_left) {
            leftHolder = (LeftHolder) convertView.getTag();

        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_left, viewGroup, false);
        }

        if (leftHolder == null) {
            leftHolder = new LeftHolder();
            leftHolder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
            leftHolder.textView = (TextView) convertView.findViewById(R.id.chat_msg_text);
            leftHolder.imageView = (ImageView) convertView.findViewById(R.id.chat_item_image);
            leftHolder.timeLabel = (TextView) convertView.findViewById(R.id.chat_time);
            leftHolder.timeContainer = convertView.findViewById(R.id.chat_time_container);
            leftHolder.vipIcon = (ImageView) convertView.findViewById(R.id.chat_item_vip);

            convertView.setTag(leftHolder);
        }
        
        // Hidden first because a recycled row may still show the label from its previous message.
        leftHolder.timeContainer.setVisibility(View.GONE);
        
        // 第一条、后面消息与前面消息间隔超过5分钟时，显示时间
        if(position == 0) {
        	leftHolder.timeContainer.setVisibility(View.VISIBLE);
        	leftHolder.timeLabel.setText(formatTime(chat.getTime()));
        } else if(chat.getTime() != null && chatPre.getTime() != null){
        	// The threshold is 1000 * 60 * 5 = 300000 ms; messages at 12:00:00 and 12:05:01 differ
        	// by 301000 ms and show the label, while a gap of exactly five minutes does not.
        	if(chat.getTime() - chatPre.getTime() > 1000 * 60 * 5) {
        		leftHolder.timeContainer.setVisibility(View.VISIBLE);
            	leftHolder.timeLabel.setText(formatTime(chat.getTime()));
        	}
        }

        JSONObject extension = JSONUtil.parseObject(session.getExtension());
        if(null != extension) {
            if(1 == extension.getIntValue("extension_vip_level")) {
                leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
                leftHolder.vipIcon.setVisibility(View.VISIBLE);
            } else if(2 == extension.getIntValue("extension_vip_level")) {
                leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
                leftHolder.vipIcon.setVisibility(View.VISIBLE);
            } else if(3 == extension.getIntValue("extension_vip_level")) {
                leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
                leftHolder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                leftHolder.vipIcon.setVisibility(View.GONE);
            }
        } else {
            leftHolder.vipIcon.setVisibility(View.GONE);
        }



        // The left avatar is always the session's avatar, not one taken from the message.
        XApplication.getImageLoader().displayImage(session.getAvatar(), leftHolder.avatar);
        // Type 1 puts the content through emoticon conversion; type 2 treats the content as an
        // image address for the image loader.
        if (chatList.get(position).getType() ==1) {
            leftHolder.textView.setText(convertNormalStringToSpannableString(body.getContent()),
                    TextView.BufferType.SPANNABLE);
            leftHolder.textView.setVisibility(View.VISIBLE);
            leftHolder.imageView.setVisibility(View.GONE);
        } else if (chatList.get(position).getType() == 2) {
            leftHolder.textView.setVisibility(View.GONE);
            leftHolder.imageView.setVisibility(View.VISIBLE);

            ImageUtil.ImageSize size ;
            // Both original dimensions are needed to compute a scaled size; if either is missing,
            // the shared ImageSize.instance is used.
            if (body.getHeight() != null && body.getWidth() != null) {
                size = ImageUtil.sizeFromOrigin(body.getWidth().doubleValue(), body.getHeight().doubleValue());
            } else {
                size = ImageUtil.ImageSize.instance;
            }

            // The size is applied before loading, so the row has its final size before the image
            // arrives.
            ViewGroup.LayoutParams layoutParams = leftHolder.imageView.getLayoutParams();
            layoutParams.width = size.getWidth().intValue();
            layoutParams.height = size.getHeight().intValue();
            leftHolder.imageView.setLayoutParams(layoutParams);
            XApplication.getImageLoader().displayImage(body.getContent(), leftHolder.imageView);
       }

        leftHolder.avatar.setOnClickListener(context);
        return convertView;
    }

    /**
     * Caches the left layout's child views in the row tag so a recycled row skips the findViewById
     * lookups.
     */
    class LeftHolder {
        ImageView avatar;
        TextView textView;
        ImageView imageView;
        TextView timeLabel;
        View timeContainer;
        ImageView vipIcon;
    }

    /**
     * Right-side holder with a rounded avatar and a mask view that covers an image while it is
     * uploading.
     */
    class RightHolder {
        RoundedImageView avatar;
        ImageView vipIcon;
        TextView textView;
        ImageView imageView;
        TextView timeLabel;
        View maskView;
        View timeContainer;
    }

    /**
     * Renders a message from the current user, following the same reuse and time-label rules as
     * bindLeft; the badge and avatar come from the current user, and image rows can show a local
     * bitmap with an upload mask.
     */
    private View bindRight(int position, View convertView, ViewGroup viewGroup) {

    	ChatMsg chat = chatList.get(position);
        Body body = chatList.get(position).getBody();
        ChatMsg chatPre = null;
        if(position > 0) {
    	      chatPre = chatList.get(position - 1);
    	}
        RightHolder rightHolder = null;

        if (null != convertView && convertView.getId() == R.id.chat_item_right) {
            rightHolder = (RightHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_right, viewGroup, false);
        }

        if (rightHolder == null) {
            rightHolder = new RightHolder();
            rightHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.chat_avatar_my);
            rightHolder.vipIcon = (ImageView) convertView.findViewById(R.id.chat_item_vip);
            rightHolder.textView = (TextView) convertView.findViewById(R.id.chat_msg_text);
            rightHolder.imageView = (ImageView) convertView.findViewById(R.id.chat_image);
            rightHolder.maskView = convertView.findViewById(R.id.view_uploading_bg);
            rightHolder.timeContainer = convertView.findViewById(R.id.chat_time_container);
            rightHolder.timeLabel = (TextView) convertView.findViewById(R.id.chat_time);
            convertView.setTag(rightHolder);
        }

        rightHolder.timeContainer.setVisibility(View.GONE);
        
        // 第一条、后面消息与前面消息间隔超过5分钟时，显示时间
        if(position == 0) {
        	rightHolder.timeContainer.setVisibility(View.VISIBLE);
        	rightHolder.timeLabel.setText(formatTime(chat.getTime()));
        } else if(chat.getTime() != null && chatPre.getTime() != null){
        	if(chat.getTime() - chatPre.getTime() > 1000 * 60 * 5) {
        		rightHolder.timeContainer.setVisibility(View.VISIBLE);
        		rightHolder.timeLabel.setText(formatTime(chat.getTime()));
        	}
        }

        // The VIP level is read from the current user, not from the session extension.
        if(1 == XApplication.getUser_2().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if(2 == XApplication.getUser_2().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if(3 == XApplication.getUser_2().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            rightHolder.vipIcon.setVisibility(View.GONE);
        }

        // The _extend map holds local sending state under the keys "bitmap", "progress" and "url";
        // when it is null or empty, the message is treated as already sent.
        ChatMsg<Map<String, Object>> chatMsg = chatList.get(position);
        Map<String, Object> _extend = chatMsg.get_extend();

        if (chat.getType() == 1) {
            // 文字消息
            rightHolder.imageView.setVisibility(View.GONE);
            rightHolder.textView.setVisibility(View.VISIBLE);
            rightHolder.textView.setText(convertNormalStringToSpannableString(body.getContent()),
                    TextView.BufferType.SPANNABLE);
        } else if (chat.getType() == 2) {
            rightHolder.textView.setVisibility(View.GONE);
            rightHolder.imageView.setVisibility(View.VISIBLE);

            ImageUtil.ImageSize size ;
            if (body.getHeight() != null && body.getWidth() != null) {
                size = ImageUtil.sizeFromOrigin(body.getWidth().doubleValue(), body.getHeight().doubleValue());
            } else {
                size = ImageUtil.ImageSize.instance;
            }

            ViewGroup.LayoutParams layoutParams = rightHolder.imageView.getLayoutParams();
            layoutParams.width = size.getWidth().intValue();
            layoutParams.height = size.getHeight().intValue();
            rightHolder.imageView.setLayoutParams(layoutParams);

            // A non-empty _extend shows the in-memory bitmap instead of loading the body content,
            // which may not be uploaded yet.
            if (_extend != null && _extend.size() > 0) {
                // 本地发送中的图片：显示本地位图，遮罩高度随上传进度减小
                rightHolder.imageView.setImageBitmap((Bitmap) _extend.get("bitmap"));

                // The cast requires progress to be stored as a Double.
                Double progress = (Double) _extend.get("progress");
                MyLog.i("ChatListAdapter", "progress = " + progress);
                if (progress != null) {
                    rightHolder.maskView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = rightHolder.maskView.getLayoutParams();
                    // The mask shrinks as the upload advances: for a scaled height of 300 and a
                    // progress of 0.4, the mask is (int)(300 * 0.6) = 180 px, and it reaches 0 at
                    // progress 1.
                    params.height = (int) (size.getHeight() * (1 - progress));
                    rightHolder.maskView.setLayoutParams(params);
                    // The mask is hidden once progress reaches 1 or a "url" entry is present.
                    if(progress >= 1 || StringUtil.isNotEmpty(String.valueOf(_extend.get("url")))){
                    	rightHolder.maskView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Sent images hide any mask left over from a recycled row and load the remote
                // content.
                rightHolder.maskView.setVisibility(View.GONE);
                XApplication.getImageLoader().displayImage(body.getContent(), rightHolder.imageView);

            }

        }
        XApplication.getImageLoader().displayImage(XApplication.getUser_2().getAvatar(), rightHolder.avatar);

        rightHolder.avatar.setOnClickListener(this.context);

        return convertView;
    }

    /**
     * Replaces each known emoticon token with a 20dp square image span and returns the spannable
     * text; message must be non-null.
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxt;
        // 整条消息就是表情时，末尾补一个空格
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher matcher = EMOTION_URL.matcher(value);
        // The emoticon size in pixels for this screen density.
        int len = DisplayUtil.dip2px(context,20);
        while (matcher.find()) {
            String token = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // The length includes the brackets, so "[smile]" (7 characters) is looked up while
            // "[smiles]" (8 characters) is left as plain text.
            if ((end - start) < 8) {
                if (FaceImages.getFaceMap().containsKey(token)) {
                    // The face map maps a token to a drawable resource id; a token that is not in
                    // the map, or that fails to decode, stays as text.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), FaceImages.getFaceMap().get(token));
                    if (bitmap != null) {
                    	bitmap =  Bitmap.createScaledBitmap(bitmap, len, len, false);
                        ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                        // Exclusive on both ends, so text typed next to the image does not extend
                        // the span.
                        value.setSpan(imageSpan, start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Formats a millisecond timestamp relative to now using year and day-of-year; null gives an
     * empty string.
     */
    private String formatTime(Long time) {
    	String showTime = "";
        if (time == null) {
            return showTime;
        }
        // 今天，显示时间
    	// 昨天，显示 昨天 XX:XX    format (date, "HH:mm")
    	// 前天，显示 前天 XX:XX    format (date, "HH:mm")
    	// 3-5天，显示 星期N XX:XX format (date, "HH:mm")
    	Date date = new Date(time);
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	int msgYear = cal.get(Calendar.YEAR);
    	int msgDay = cal.get(Calendar.DAY_OF_YEAR);
    	// The calendar is briefly moved to the current time to read today's year and day, then
    	// reset to the message date for formatting.
    	cal.setTime(new Date());
    	int newYear = cal.get(Calendar.YEAR);
    	int newDay = cal.get(Calendar.DAY_OF_YEAR);
    	cal.setTime(date);
    	// Comparison is by calendar year first: a message from Dec 31 seen on Jan 1 gets the full
    	// date form, not the yesterday form.
    	if (msgYear != newYear) { // 不同年份
    		showTime = DateUtil.format(cal.getTime(), "yy/MM/dd HH:mm:ss");
    	} else if(msgDay == newDay) { // 今天
    		showTime = DateUtil.format(cal.getTime(), "HH:mm");
    	} else if(newDay - msgDay == 1) { // 昨天
    		showTime = "昨天 " + DateUtil.format(cal.getTime(), "HH:mm");
    	} else if(newDay - msgDay == 2) { // 前天
    		showTime = "前天 " + DateUtil.format(cal.getTime(), "HH:mm");
    	} else if (newDay - msgDay > 2 && newDay - msgDay <= 5) { // 3-5天，显示 星期N XX:XX format (date, "HH:mm")
    		String strTime = DateUtil.format(cal.getTime(), "HH:mm");
    		// Calendar numbers the week from 1 for Sunday to 7 for Saturday, which the branches
    		// below follow.
    		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    		if (1 == dayOfWeek) {
    			showTime = "星期天 " + strTime;
    		} else if (2 == dayOfWeek) {
    			showTime = "星期一 " + strTime;
    		} else if (3 == dayOfWeek) {
    			showTime = "星期二 " + strTime;
    		} else if (4 == dayOfWeek) {
    			showTime = "星期三 " + strTime;
    		} else if (5 == dayOfWeek) {
    			showTime = "星期四 " + strTime;
    		} else if (6 == dayOfWeek) {
    			showTime = "星期五 " + strTime;
    		} else if (7 == dayOfWeek) {
    			showTime = "星期六 " + strTime;
    		} else { // 默认
    			showTime = DateUtil.format(date, "HH:mm");
    		}
    	} else { // 其他日期
    		showTime = DateUtil.format(cal.getTime(), "yy/MM/dd HH:mm:ss");
    	}
        return showTime;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, so a tap posts a
     * CHAT_HTML_MESSAGE_CLICK event carrying the link's URL on the default EventBus instead of
     * running URLSpan's own click action.
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        // The range and flags are read before removeSpan, because a span no longer attached
        // reports -1 for its start and end.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        final String url = urlSpan.getURL();
        ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View view) {
                EventBus.getDefault().post(new AmayaEvent.CHAT_HTML_MESSAGE_CLICK(url));
			}
		};
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Parses the HTML, copies it into a mutable builder so spans can be swapped, and rewires every
     * URLSpan found across the whole text.
     */
    private CharSequence getClickableHtml(String html) {

        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        for(URLSpan span : clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class)) {
            setLinkClickable(clickableHtmlBuilder, span);
        }

        return clickableHtmlBuilder;
    }
    
}
