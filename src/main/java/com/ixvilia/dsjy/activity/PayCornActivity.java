/*
 * Lists purchase packages fetched through loadPackages. A tap lets the user pick WeChat or Alipay
 * and places an order for that package. Control runs from onCreate to the loadPackages callback,
 * which fills the list, then from onItemClick to the method dialog, PayModel.order and, on
 * success, paid. Subclasses change the screen by overriding getPayTitle, loadPackages and paid,
 * while the order step stays shared.
 */
package com.ixvilia.dsjy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.PayModel;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.MyLog;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * 充值愿望币：列出套餐，选微信或支付宝下单。只有下单成功才发 PAY_CHARGE_CORN_SUCCESS。
 * PayDashuActivity 沿用此页面，只换标题、套餐和支付成功后的处理。
 */
public class PayCornActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = PayCornActivity.class.getSimpleName();

    private TextView statusText;
    /**
     * Starts empty so the adapter reports zero rows until the package list arrives; the success
     * callback replaces it wholesale.
     */
    private JSONArray packages = new JSONArray();
    private PackageAdapter adapter;
    /**
     * Filled in onCreate. getLongExtra returns its default when the extra was stored as an int, so
     * the nested getIntExtra supplies the value; with neither form present it is 0.
     */
    protected long toUserViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and the package source come from overridable methods, so a subclass reuses
        // this whole flow.
        setTitle(getPayTitle());
        hideButtonRight();
        setContentLayout(R.layout.activity_pay);
        // MyFragment 传的是 int 0，其余地方传 long
        toUserViewId = getIntent().getLongExtra("toUserViewId", getIntent().getIntExtra("toUserViewId", 0));
        MyLog.i(TAG, "toUserViewId : " + toUserViewId);
        statusText = (TextView) findViewById(R.id.pay_status);
        ListView listView = (ListView) findViewById(R.id.pay_list);
        adapter = new PackageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // On success the "packages" array replaces the list and the status text is hidden. On
        // failure the status text stays visible and shows the server message.
        loadPackages(new PayModel.PAY_CALLBACK() {
            @Override
            public void result(JSONObject data) {
                packages = data.getJSONArray("packages");
                adapter.notifyDataSetChanged();
                statusText.setVisibility(View.GONE);
            }

            @Override
            public void error(int code, String msg) {
                statusText.setText(msg);
            }
        });
    }

    protected String getPayTitle() {
        return "充值";
    }

    protected void loadPackages(PayModel.PAY_CALLBACK callback) {
        PayModel.getInstance().getCornPackages(callback);
    }

    /**
     * 支付成功
     */
    protected void paid(JSONObject pack) {
        EventBus.getDefault().post(new AmayaEvent.PAY_CHARGE_CORN_SUCCESS(pack.getString("corn")));
        Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept final so the nested callbacks can hand it to paid after the asynchronous order
        // returns.
        final JSONObject pack = packages.getJSONObject(position);
        DialogUtil.showNotitleListDialog(this, Arrays.asList("微信支付", "支付宝支付"), new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                dialog.dismiss();
                DialogUtil.showLodingView(PayCornActivity.this, "支付中...");
                // which == 0 means the first entry, WeChat, was chosen; any other index orders
                // with Alipay. The loading view opened above is dismissed on both outcomes.
                PayModel.getInstance().order(which == 0, pack.getString("id"), new PayModel.PAY_CALLBACK() {
                    @Override
                    public void result(JSONObject data) {
                        DialogUtil.dismissLodingView();
                        paid(pack);
                    }

                    @Override
                    public void error(int code, String msg) {
                        DialogUtil.dismissLodingView();
                        Toast.makeText(PayCornActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private class PackageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.getJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PayCornActivity.this).inflate(R.layout.pay_item, parent, false);
            }
            // Each row shows the package's "desc" and its "price" after a yuan sign.
            JSONObject pack = packages.getJSONObject(position);
            ((TextView) convertView.findViewById(R.id.pay_item_desc)).setText(pack.getString("desc"));
            ((TextView) convertView.findViewById(R.id.pay_item_price)).setText("¥" + pack.getString("price"));
            return convertView;
        }
    }
}
