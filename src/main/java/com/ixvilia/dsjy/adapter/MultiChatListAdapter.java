/*
 * Binds group-chat messages to three row shapes. getView picks the shape from the message. Message
 * type 3 becomes an image-and-text card, and a body of type 20 or 21 becomes HTML with clickable
 * links. Everything else goes through bindMessage, which takes the left or right layout by
 * comparing the message's appUserId with the logged-in user's viewId. Avatar taps go to the owning
 * MultiChatActivity as its click listener, and link taps are posted through EventBus. Rows built
 * by bindMessage cache their child views in a Holder kept as the row's tag.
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

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.MultiChatActivity;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.beans.BodyExtend;
import com.ixvilia.dsjy.model.beans.FaceImages;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.util.DateUtil;
import com.ixvilia.dsjy.util.DisplayUtil;
import com.ixvilia.dsjy.util.ImageUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 群聊消息列表适配器。自己的消息在右边，其他人的在左边；头像和大叔标识取自每条消息的发送者(_extend)。
 */
public class MultiChatListAdapter extends BaseAdapter {
    /**
     * These are the two values getItemViewType returns, split on whether the sender is the
     * logged-in user.
     */
    public static final int CHAT_TYPE_OTHERS = 0x00;
    public static final int CHAT_TYPE_MY = 0x01;
    /**
     * Indexed by vipLevel − 1, so levels 1, 2 and 3 give silver, golden and diamond.
     */
    private static final int[] VIP_ICONS = {R.mipmap.icon_dashu_silver, R.mipmap.icon_dashu_golden,
            R.mipmap.icon_dashu_diamond};
    private MultiChatActivity context;
    private List<ChatMsg<UserBrief>> chatList;

    public MultiChatListAdapter(MultiChatActivity context, List<ChatMsg<UserBrief>> list) {
        this.context = context;
        this.chatList = list;
    }

    /**
     * Only swaps the reference; the list shows the new rows once notifyDataSetChanged is called.
     */
    public void setChatList(List<ChatMsg<UserBrief>> chatList) {
        this.chatList = chatList;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A message whose appUserId equals the logged-in user's viewId counts as mine and is drawn
        // on the right.
        return chatList.get(position).getAppUserId() == XApplication.getUser_2().getViewId() ?
                CHAT_TYPE_MY : CHAT_TYPE_OTHERS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ChatMsg<UserBrief> chatMsg = chatList.get(position);
        Body body = chatMsg.getBody();
        UserBrief user = sender(chatMsg);
        // Type 3 is tested before the body type. These card rows and the HTML rows below never
        // reuse convertView, so a recycled view of any layout can reach bindMessage. The card
        // branch reads body without a null check, so it needs a body present.
        if (chatMsg.getType() == 3) { // 图文消息，点击由activity打开网页
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_img_text, viewGroup, false);
            ((TextView) convertView.findViewById(R.id.chat_tw_time)).setText(formatTime(chatMsg.getTime()));
            ((TextView) convertView.findViewById(R.id.chat_tw_text)).setText(body.getContent());
            XApplication.getImageLoader().displayImage(body.getImage(),
                    (ImageView) convertView.findViewById(R.id.chat_tw_image));
            bindAvatar((ImageView) convertView.findViewById(R.id.chat_avatar), chatMsg, user);
        } else if (body != null && (body.getType() == 20 || body.getType() == 21)) { // 跳转消息、群公告
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item_jump_push, viewGroup, false);
            ((TextView) convertView.findViewById(R.id.chat_jump_time)).setText(formatTime(chatMsg.getTime()));
            bindAvatar((ImageView) convertView.findViewById(R.id.chat_avatar), chatMsg, user);
            TextView content = (TextView) convertView.findViewById(R.id.chat_jump_content);
            content.setText(getClickableHtml(body.getHtmlContent()));
            // LinkMovementMethod routes taps to the ClickableSpans from getClickableHtml; without
            // it the links would show but not respond.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // The side comes from getItemViewType, the same test the adapter reports to the list
            // view.
            convertView = bindMessage(position, convertView, viewGroup,
                    getItemViewType(position) == CHAT_TYPE_MY);
        }
        return convertView;
    }

    /**
     * _extend is untyped here and only a UserBrief is taken as the sender. A BodyExtend on an
     * image still being sent, or anything else, yields null. A null sender leaves the avatar URI
     * null and hides the VIP badge.
     */
    private UserBrief sender(ChatMsg<UserBrief> chatMsg) {
        Object extend = chatMsg.get_extend();
        return extend instanceof UserBrief ? (UserBrief) extend : null;
    }

    /**
     * 对方头像：tag为发送者viewId，点击由activity打开个人主页
     */
    private void bindAvatar(ImageView avatar, ChatMsg<UserBrief> chatMsg, UserBrief user) {
        // Image and tag are set on every bind because rows are recycled and would otherwise keep
        // the previous sender's picture and tag.
        XApplication.getImageLoader().displayImage(user == null ? null : user.getAvatar(), avatar);
        avatar.setTag(chatMsg.getAppUserId());
        avatar.setOnClickListener(context);
    }

    /**
     * 文字和图片消息，my为自己发的(右边)
     */
    private View bindMessage(int position, View convertView, ViewGroup viewGroup, boolean my) {
        ChatMsg<UserBrief> chat = chatList.get(position);
        Body body = chat.getBody();
        Holder holder;
        // A recycled row is reused only if its root id matches this side's layout. Card rows, HTML
        // rows and the other side's rows may also be passed in.
        if (null != convertView && convertView.getId() == (my ? R.id.chat_item_right : R.id.chat_item_left)) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    my ? R.layout.chat_item_right : R.layout.chat_item_left, viewGroup, false);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(my ? R.id.chat_avatar_my : R.id.chat_avatar);
            holder.imageView = (ImageView) convertView.findViewById(my ? R.id.chat_image : R.id.chat_item_image);
            // Looked up in both layouts but may be absent, so every use of maskView checks for
            // null.
            holder.maskView = convertView.findViewById(R.id.view_uploading_bg);
            holder.textView = (TextView) convertView.findViewById(R.id.chat_msg_text);
            holder.timeLabel = (TextView) convertView.findViewById(R.id.chat_time);
            holder.timeContainer = convertView.findViewById(R.id.chat_time_container);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.chat_item_vip);
            convertView.setTag(holder);
        }

        // 第一条、后面消息与前面消息间隔超过5分钟时，显示时间
        ChatMsg<UserBrief> chatPre = position > 0 ? chatList.get(position - 1) : null;
        // The gap is 1000 × 60 × 5 = 300000 ms. A message 5 min 1 s after the previous one shows
        // its time, and one exactly 5 min after does not. If either time is null the label is
        // hidden, except on the first row.
        boolean showTime = chatPre == null || (chat.getTime() != null && chatPre.getTime() != null
                && chat.getTime() - chatPre.getTime() > 1000 * 60 * 5);
        holder.timeContainer.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // The label text is set even when the container is hidden, and formatTime turns a null
        // time into an empty string.
        holder.timeLabel.setText(formatTime(chat.getTime()));

        // For my rows the badge and avatar come from the logged-in user; for others they come from
        // the sender in _extend.
        UserBrief user = my ? XApplication.getUser_2() : sender(chat);
        int vipLevel = user == null ? 0 : user.getVipLevel();
        // Example: vipLevel 2 picks VIP_ICONS[1], the golden icon. Level 0, level 4 or a missing
        // user hides the badge.
        if (vipLevel >= 1 && vipLevel <= 3) {
            holder.vipIcon.setImageResource(VIP_ICONS[vipLevel - 1]);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        if (my) {
            XApplication.getImageLoader().displayImage(user.getAvatar(), holder.avatar);
            holder.avatar.setOnClickListener(context);
        } else {
            bindAvatar(holder.avatar, chat, user);
        }

        // Stays 1.0 unless an uploading image supplies its rate, so the mask is hidden for text
        // and for finished images.
        double uploadingRate = 1.0;
        // Type 2 is an image message whose content is the image URI; any other type reaching here
        // is shown as text.
        if (chat.getType() == 2) {
            holder.textView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            ImageUtil.ImageSize size;
            // Both width and height must be present to size from the original; otherwise
            // ImageUtil's shared default size is used.
            if (body.getHeight() != null && body.getWidth() != null) {
                size = ImageUtil.sizeFromOrigin(body.getWidth().doubleValue(), body.getHeight().doubleValue());
            } else {
                size = ImageUtil.ImageSize.instance;
            }
            // The view is resized before the load starts, so the row already has the image's size
            // while the picture is still loading.
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            layoutParams.width = size.getWidth().intValue();
            layoutParams.height = size.getHeight().intValue();
            holder.imageView.setLayoutParams(layoutParams);
            XApplication.getImageLoader().displayImage(body.getContent(), holder.imageView);
            // 本地发送中的图片：遮罩高度随上传进度减小
            if (chat.get_extend() instanceof BodyExtend && holder.maskView != null) {
                uploadingRate = ((BodyExtend) chat.get_extend()).getUploadingRate();
                ViewGroup.LayoutParams params = holder.maskView.getLayoutParams();
                // Example: a 300 px tall image at rate 0.4 gives a mask of (int)(300 × 0.6) = 180
                // px; at rate 1 the mask height is 0.
                params.height = (int) (size.getHeight() * (1 - uploadingRate));
                holder.maskView.setLayoutParams(params);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            // The text is kept spannable so the face ImageSpans survive in the TextView.
            holder.textView.setText(convertNormalStringToSpannableString(body.getContent()),
                    TextView.BufferType.SPANNABLE);
        }
        if (holder.maskView != null) {
            holder.maskView.setVisibility(uploadingRate < 1 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * A per-row cache of child views, stored as the row's tag so recycled rows skip the
     * findViewById calls.
     */
    class Holder {
        ImageView avatar;
        ImageView vipIcon;
        TextView textView;
        ImageView imageView;
        TextView timeLabel;
        View maskView;
        View timeContainer;
    }

    /**
     * 表情文字替换成20dp的表情图片
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        // 整条消息就是表情时，末尾补一个空格
        String hackTxt = message.startsWith("[") && message.endsWith("]") ? message + " " : message;
        // Only the first and last characters are checked, so "[a] hi [b]" also gains the space.
        // message must be non-null, since startsWith is called on it.
        SpannableString value = SpannableString.valueOf(hackTxt);
        Matcher matcher = ChatListAdapter.EMOTION_URL.matcher(value);
        int len = DisplayUtil.dip2px(context, 20);
        while (matcher.find()) {
            String token = matcher.group(0);
            // Tokens of 8 characters or more are skipped even if the face map has them, and
            // matched tokens missing from the map stay as plain text.
            if (token.length() < 8 && FaceImages.getFaceMap().containsKey(token)) {
                // Each match decodes the resource again and scales it to len × len pixels, which
                // is 20 dp converted through DisplayUtil. A resource that fails to decode leaves
                // the token as text.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        FaceImages.getFaceMap().get(token));
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, len, len, false);
                    value.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return value;
    }

    /**
     * 今天显示 时:分，其他日期显示 年/月/日 时:分
     */
    private String formatTime(Long time) {
        if (time == null) {
            return "";
        }
        // Both times are formatted as yyyyMMdd, so "today" means the same calendar day as now. A
        // message sent at 23:59 the day before gets the full date form, and one sent at 00:01
        // today shows only HH:mm.
        boolean today = DateUtil.format(time, "yyyyMMdd").equals(DateUtil.format(new Date().getTime(), "yyyyMMdd"));
        return DateUtil.format(time, today ? "HH:mm" : "yy/MM/dd HH:mm");
    }

    /**
     * HTML里的链接点击时发送CHAT_HTML_MESSAGE_CLICK事件
     */
    private CharSequence getClickableHtml(String html) {
        // html must be non-null for Html.fromHtml. The builder is a copy, so spans can be swapped
        // without touching the parsed result.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder builder = new SpannableStringBuilder(spannedHtml);
        for (URLSpan urlSpan : builder.getSpans(0, spannedHtml.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            // Start, end and flags are read before removal and reused, so the new span covers
            // exactly the link's text with the same boundary behaviour.
            int start = builder.getSpanStart(urlSpan), end = builder.getSpanEnd(urlSpan), flags = builder.getSpanFlags(urlSpan);
            // LinkMovementMethod只点击第一个ClickableSpan，去掉URLSpan以免它直接打开浏览器
            builder.removeSpan(urlSpan);
            // url is a final local of this iteration, so each span posts its own link's address.
            builder.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    EventBus.getDefault().post(new AmayaEvent.CHAT_HTML_MESSAGE_CLICK(url));
                }
            }, start, end, flags);
        }
        return builder;
    }
}
