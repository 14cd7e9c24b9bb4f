/*
 * Shows group-chat sessions as rows of avatar, title, last message, shortened time and unread
 * badge. The session list can be swapped through setList and may be null, which counts as empty.
 * Rows are inflated once and rebound on reuse, with each child view looked up again on every bind.
 */
package com.ixvilia.dsjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.db.Session;

import java.util.List;

/**
 * 群聊会话列表适配器：头像、标题、最后一条消息、时间、未读数
 */
public class MultiSessionListAdapter extends BaseAdapter {
    private Context context;
    private List<Session> sessions;

    public MultiSessionListAdapter(Context context, List<Session> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    /**
     * Only replaces the reference; notifyDataSetChanged is still needed for the list to redraw.
     */
    public void setList(List<Session> sessions) {
        this.sessions = sessions;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are not asked for any position.
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multisession_item, parent, false);
        }
        Session session = sessions.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.multisession_item_avatar);
        TextView title = (TextView) convertView.findViewById(R.id.multisession_item_title);
        TextView message = (TextView) convertView.findViewById(R.id.multisession_item_message);
        TextView time = (TextView) convertView.findViewById(R.id.multisession_item_time);
        TextView unread = (TextView) convertView.findViewById(R.id.multisession_item_unread);

        XApplication.getImageLoader().displayImage(session.getAvatar(), avatar);
        title.setText(session.getTitle());
        message.setText(session.getLast_message());
        // "yyyy-MM-dd HH:mm:ss" 只显示 "MM-dd HH:mm"
        String lastTime = session.getLast_message_time();
        // Example: a 19-character value keeps characters 5 to 15 and drops the year and seconds. A
        // value shorter than 16 characters, or null, is shown unchanged.
        time.setText(lastTime == null || lastTime.length() < 16 ? lastTime : lastTime.substring(5, 16));
        unread.setText(String.valueOf(session.getUnread_count()));
        // The count text is written even when the badge is hidden; a zero or negative count hides
        // it.
        unread.setVisibility(session.getUnread_count() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
