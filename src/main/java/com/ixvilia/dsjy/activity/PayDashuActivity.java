/*
 * Reuses the whole order flow of PayCornActivity and changes only the title, the package source
 * and what happens after a successful order.
 */
package com.ixvilia.dsjy.activity;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.PayModel;
import com.ixvilia.dsjy.model.beans.UserBrief;

/**
 * 成为大叔（VIP）：与充值页相同，套餐换成 VIP 套餐，成功后更新本地 vipLevel。
 */
public class PayDashuActivity extends PayCornActivity {

    @Override
    protected String getPayTitle() {
        return "成为大叔";
    }

    @Override
    protected void loadPackages(PayModel.PAY_CALLBACK callback) {
        PayModel.getInstance().getVipPackages(callback);
    }

    @Override
    protected void paid(JSONObject pack) {
        // Rebuilds the stored user from its current fields, putting the purchased package's
        // "level" in the fourth argument and keeping the rest. Unlike the parent, it posts no
        // success event.
        UserBrief user = XApplication.getUser_2();
        XApplication.updateUser(user.getNickname(), user.getAvatar(), user.getGender(), pack.getIntValue("level"), user.getLevel());
        Toast.makeText(this, "开通成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
