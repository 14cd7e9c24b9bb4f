/*
 * Serializable wish record with review status, author, text, location, like count and background
 * entries, plus two static display helpers. formatWishTime turns a millisecond timestamp into a
 * relative Chinese label by comparing local day numbers with today. formatWishZanCount shortens
 * large like counts into 万 or 亿 units. Neither helper touches instance state, so both can be
 * called with values taken from other classes.
 */
package com.ixvilia.dsjy.model.beans;

import com.ixvilia.dsjy.util.DateUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 寄语实体
 */
public class NWish implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across compatible field changes; the same
     * value is used by Wish.
     */
    public static final long serialVersionUID = 9527L;

    /*
     * 1：审核中 2：审核通过  3：审核未通过
     */
    public static final int WISH_STATUS_REVIEWING = 1;
    public static final int WISH_STATUS_PASS = 2;
    public static final int WISH_STATUS_REJECT = 3;




    /**
     * Expected to hold one of the WISH_STATUS constants above, but the setter accepts any int.
     */
    private int status;

    private String statusMsg;

    private User user;

    private long createTime;

    private String text;

    private long createTimeV4;

    private int likeCount;

    private String location;

    private List<Map<String, String>> bgUrl;

    private long id;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
            this.id = id;
        }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Map<String, String>> getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(List<Map<String, String>> bgUrl) {
        this.bgUrl = bgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreateTimeV4() {
        return createTimeV4;
    }

    public void setCreateTimeV4(long createTimeV4) {
        this.createTimeV4 = createTimeV4;
    }

    /**
     * 格式化时间
     * @param time 毫秒时间戳
     * @return 显示文字，time为空或0时返回空串
     */
    public static String formatWishTime(Long time) {
        if (null == time || 0 == time) {
            return "";
        }
        // The calendar uses the default time zone. It supplies both the zone offset for the day
        // numbers and, later, the day of week of the wish.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Days are compared as whole days since the epoch in the default time zone, so a wish
        // from an earlier year never counts as today or this week.
        long day = (time + calendar.getTimeZone().getOffset(time)) / DateUtil.ONE_DAY;  // 天数
        // The calendar is pointed at the current time only to read today's day number. It is then
        // reset to the wish time, because every branch below formats or reads fields from the
        // calendar.
        calendar.setTime(new Date());
        long dayNow = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / DateUtil.ONE_DAY;  // 当前天数
        calendar.setTime(date);
        // 若是同一天
        if (day == dayNow) {
            // Example: a wish posted 25 minutes ago today gives 1,500,000 ms, which is at least
            // 600,000 and below 6,000,000, so the result is "25分钟以前". The largest value this
            // branch can show is "99分钟以前". A timestamp later today but in the future gives a
            // negative difference and returns "刚刚".
            long currentTime = System.currentTimeMillis();
            // 时间差
            long elapsed = currentTime - time;
            if (currentTime - time < 10 * 60 * 1000) {
                return "刚刚";
            } else if (currentTime - time < 100 * 60 * 1000) {
                return String.valueOf((elapsed / 1000) / 60) + "分钟以前";
            } else {
                return DateUtil.format(calendar.getTime(), "HH:mm");
            }
        } else if (dayNow - day == 1){  // 昨天
            return "昨天 " + DateUtil.format(calendar.getTime(), "HH:mm");
        } else if (dayNow - day == 2){  // 前天
            return "前天 " + DateUtil.format(calendar.getTime(), "HH:mm");
        } else if (dayNow - day > 2 && dayNow - day <= 5){
            String hourMinute = DateUtil.format(calendar.getTime(), "HH:mm");
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (1 == dayOfWeek) {
                return "星期天 " + hourMinute;
            } else if (2 == dayOfWeek) {
                return "星期一 " + hourMinute;
            } else if (3 == dayOfWeek) {
                return "星期二 " + hourMinute;
            } else if (4 == dayOfWeek) {
                return "星期三 " + hourMinute;
            } else if (5 == dayOfWeek) {
                return "星期四 " + hourMinute;
            } else if (6 == dayOfWeek) {
                return "星期五 " + hourMinute;
            } else if (7 == dayOfWeek) {
                return "星期六 " + hourMinute;
            }
            return "";
        } else {    // 日期 小时分钟
            // Reached for six or more days back, and also for any future day, where dayNow - day
            // is negative. The format has no year, so a wish from an earlier year shows only its
            // month and day.
            return DateUtil.format(calendar.getTime(), "MM/dd HH:mm");
        }

    }

    /**
     * 格式化赞的人数
     * @param c 点赞数
     * @return 万、亿为单位的显示文字
     */
    public static String formatWishZanCount(int c) {
        // Counts below 10,000, including negative values, are returned as plain digits.
        if (c < 10000) {
            return String.valueOf(c);
        }
        BigDecimal dc = new BigDecimal(c);
        if (c >= 10000 && c < 100000000) {
            // Example: 123456 becomes 12.3456, then 12.35 after rounding half up, giving "12.35万".
            // Because the result goes through a double, trailing zeros are dropped: 150000 gives
            // "15.0万".
            BigDecimal divide = dc.divide(new BigDecimal(10000), 5, BigDecimal.ROUND_HALF_UP);
            double df = divide.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return df + "万";
        } else {
            // Counts of 100,000,000 and above use 亿. For example, 123,456,789 becomes 1.23亿, and
            // Integer.MAX_VALUE becomes 21.47亿.
            BigDecimal dc1 = dc.divide(new BigDecimal(100000000), 9, BigDecimal.ROUND_HALF_UP);
            double df = dc1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return df + "亿";
        }
    }
}
