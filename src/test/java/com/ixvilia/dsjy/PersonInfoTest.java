/*
 * Exercises another user's profile, PersonInfoActivity and MyFragment, against the stub server.
 * Before each test, an owner gets a public photo (type 0), a private photo (type 3), a job, an
 * interest and a wish, and then the viewer signs in. Every activity opened through open() is
 * recorded in screens, so close() destroys them all after each test. The tests cover the profile
 * fields and navigation to wishes and chat, and MyFragment in read-only mode. They also cover the
 * private-photo unlock path ending at the coin shop and an unpaid order, an unlock check that
 * fails after the photo is deleted, and the report and block menu.
 */
package com.ixvilia.dsjy;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.activity.ChatActivity;
import com.ixvilia.dsjy.activity.MyWishActivity;
import com.ixvilia.dsjy.activity.PayCornActivity;
import com.ixvilia.dsjy.activity.PersonInfoActivity;
import com.ixvilia.dsjy.activity.ReportActivity;
import com.ixvilia.dsjy.fragments.MyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, its private photos (which stay locked unpaid), report and block. */
public class PersonInfoTest extends AppTest {

    /**
     * Filled by open() and emptied only by destruction in close(), so activities do not leak
     * between tests.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Account owner, me;
    /**
     * Ids returned by the album upload; album tiles carry them as string tags.
     */
    private long publicId, privateId;

    @Before
    public void users() {
        // she has a photo, a private photo, a job, an interest and a wish, but no academic set
        owner = register("相册主人", 2);
        // Type "0" makes the public photo and type "3" the private one.
        publicId = api(owner, "POST", "/v3/albumimage", "imageUrl", "http://images.example/p1", "type", "0").getLongValue("id");
        privateId = api(owner, "POST", "/v3/albumimage", "imageUrl", "http://images.example/p2", "type", "3").getLongValue("id");
        api(owner, "POST", "/user/modify", "job", "医生");
        api(owner, "POST", "/interest/v2", "type", "sports", "value", "游泳");
        api(owner, "POST", "/wish/v2/promise", "text", "想去看海");
        me = register("看客", 1);
        signIn(me);
    }

    @After
    public void close() {
        for (ActivityController<?> c : screens) {
            c.destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private PersonInfoActivity profile() {
        final PersonInfoActivity a = open(PersonInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInfoActivity.class).putExtra("viewId", owner.viewId));
        // The account id text equal to the owner's viewId signals that the server's profile data
        // has loaded.
        waitFor("profile", () -> text(a, R.id.my_detail_accountid).equals(String.valueOf(owner.viewId)));
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started activity intent, or returns null when none is queued.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a MaterialDialog that is still showing, so
        // waitFor can poll until one appears.
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    /** Taps the album tile of that photo and returns the browser page it opens on. */
    private View openPhoto(PersonInfoActivity a, long photoId) {
        View tile = null;
        for (int i = 0; i < a.albumListView.getChildCount(); i++) {
            // Tiles are matched by tag equal to the photo id string; if several match, the last
            // one wins.
            if (String.valueOf(photoId).equals(a.albumListView.getChildAt(i).getTag())) {
                tile = a.albumListView.getChildAt(i);
            }
        }
        tile.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = (ViewPager) popup.getContentView();
        waitFor("photo page", () -> pager.getChildCount() > 0);
        // openPhoto is only called with privateId here, and the browser is expected to open on
        // item 1.
        assertEquals(1, pager.getCurrentItem());
        return pager.findViewWithTag("photoself_" + photoId);
    }

    @Test
    public void profileShowsAndLeadsToWishesAndChat() {
        PersonInfoActivity a = profile();
        assertEquals("相册主人", text(a, R.id.base_title_text_center));
        assertEquals("摩羯座", text(a, R.id.view_my_header_constellation_text));
        assertEquals("医生", text(a, R.id.my_detail_job));
        // The signature was never set, so the default text shows.
        assertEquals("好懒的家伙，确实什么都没填~", text(a, R.id.view_my_header_signature_text));
        // an empty academic (and an unset affection) hides its row; the rows after it still fill
        assertEquals(View.GONE, a.findViewById(R.id.my_detail_academic_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.my_detail_affection_container).getVisibility());
        assertEquals("游泳", text(a, R.id.my_detail_sports));
        // Two album entries, one for each uploaded photo.
        assertEquals(2, a.albumListView.getAdapter().getCount());

        a.findViewById(R.id.view_my_wish_all).performClick();
        Intent wishes = next();
        // The wish list is keyed by the "userViewId" extra.
        assertEquals(owner.viewId, wishes.getLongExtra("userViewId", 0));
        MyWishActivity w = open(MyWishActivity.class, wishes);
        ListView list = (ListView) w.findViewById(R.id.my_wish_list);
        waitFor("wishes", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("想去看海", ((TextView) row.findViewById(R.id.my_wish_item_text)).getText().toString());

        a.findViewById(R.id.person_chat_button).performClick();
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Chat takes the user under "userId", not "viewId".
        assertEquals(owner.viewId, chat.getLongExtra("userId", 0));
    }

    /** The profile page (MyFragment) made for another user's id is read-only and shows that user's media. */
    @Test
    public void profilePageOfAnotherUserOpensNoEditorAndShowsTheirAvatarAndVideo() {
        // The avatar is set before the page loads, so it appears in the viewer below.
        api(owner, "POST", "/user/modify", "avatar", "http://avatars.example/owner-face");
        FragmentActivity host = open(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
        // MyFragment is built with the owner's id rather than the signed-in user's.
        MyFragment page = new MyFragment(owner.viewId);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Running the transaction at once makes page.getView() available on the next line.
        host.getSupportFragmentManager().executePendingTransactions();
        View root = page.getView();
        waitFor("profile", () -> ((TextView) root.findViewById(R.id.my_detail_job)).getText().toString().equals("医生"));
        // If the latest dialog is still the same object after both taps, neither tap opened a
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(R.id.my_detail_job).performClick();
        root.findViewById(R.id.view_my_header_signature_text).performClick();
        assertTrue(before == ShadowDialog.getLatestDialog());

        root.findViewById(R.id.view_header_video_play).performClick();
        Intent video = next();
        assertEquals(owner.viewId, video.getLongExtra("viewId", 0));
        // The video opens for playback; "record" defaults to true here, so false must actually be
        // sent.
        assertFalse(video.getBooleanExtra("record", true));

        root.findViewById(R.id.view_header_avatar_image).performClick();
        ListView choices = dialog().getListView();
        // Only one action is offered on another user's avatar, and choosing it opens the photo
        // viewer.
        assertEquals(1, choices.getAdapter().getCount());
        dialog().onItemClick(choices, null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pager = (ViewPager) popup.getContentView();
        waitFor("avatar page", () -> pager.getChildCount() > 0);
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.common_photoself_image);
        // startsWith allows the loading URI to carry a suffix after the stored avatar URL.
        assertTrue(String.valueOf(XApplication.getImageLoader().getLoadingUriForView(image)).startsWith("http://avatars.example/owner-face"));
    }

    @Test
    public void privatePhotoAsksServerAndStaysLockedWhenChargeIsUnpaid() {
        PersonInfoActivity a = profile();
        View page = openPhoto(a, privateId);
        View buy = page.findViewById(R.id.common_photoself_buy);
        buy.performClick();
        // With no coins, the unlock check leads to the short-of-coins dialog, whose text reports a
        // balance of 0.
        waitFor("short of coins", () -> dialog() != null && "愿望币不足".equals(dialog().getTitleView().getText().toString()));
        assertTrue(dialog().getContentView().getText().toString().contains("当前余额 0"));
        // The negative button is the one that leads to recharging, in PayCornActivity.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Intent charge = next();
        assertEquals(PayCornActivity.class.getName(), charge.getComponent().getClassName());

        PayCornActivity pay = open(PayCornActivity.class, charge);
        ListView packages = (ListView) pay.findViewById(R.id.pay_list);
        waitFor("packages", () -> packages.getAdapter().getCount() > 0);
        // Chooses the first package, then the first entry in the payment-method dialog it brings
        // up.
        packages.performItemClick(null, 0, 0);
        dialog().onItemClick(dialog().getListView(), null, 0, 0);
        waitFor("order answered", () -> "支付未完成（未付款）".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid order leaves the shop open.
        assertFalse(pay.isFinishing());

        // Asks the server directly: the count of 0 and the visible buy button together show that
        // the photo stayed locked.
        JSONObject auth = api(me, "GET", "/v3/user/auth/photo", "toUserViewId", String.valueOf(owner.viewId),
                "photoId", String.valueOf(privateId));
        assertEquals(0, auth.getIntValue("surplusCount"));
        assertEquals(View.VISIBLE, buy.getVisibility());
    }

    @Test
    public void failedPhotoCheckOffersNoPurchase() {
        PersonInfoActivity a = profile();
        View page = openPhoto(a, privateId);
        // the photo is gone by the time the viewer asks to unlock it
        api(owner, "POST", "/albumimage/delete", "id", String.valueOf(privateId));
        page.findViewById(R.id.common_photoself_buy).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("check answered", () -> !loading.isShowing());
        // The loading dialog is still the latest one, so no purchase dialog followed the failure.
        assertEquals(loading, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, page.findViewById(R.id.common_photoself_buy).getVisibility());
    }

    @Test
    public void reportSendsReasonAndBlockAddsToBlacklist() {
        PersonInfoActivity a = profile();
        // The title's right button opens a menu; item 1 leads to reporting and item 0 blocks.
        a.findViewById(R.id.base_title_text_right).performClick();
        dialog().onItemClick(dialog().getListView(), null, 1, 1);
        ReportActivity report = open(ReportActivity.class, next());
        View submit = report.findViewById(R.id.base_title_text_right);
        submit.performClick();
        // An empty reason is rejected with a toast before anything is sent.
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.report_reason)).setText("发广告骚扰");
        submit.performClick();
        waitFor("report sent", () -> report.isFinishing());
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // The report body reaches the server with reportId as a quoted string and from as a bare
        // number.
        assertTrue(ServerProcess.log().lines().anyMatch(l -> l.startsWith("received") && l.contains("\"content\":\"发广告骚扰\"")
                && l.contains("\"reportId\":\"" + owner.viewId + "\"") && l.contains("\"from\":" + me.viewId)));

        a.findViewById(R.id.base_title_text_right).performClick();
        dialog().onItemClick(dialog().getListView(), null, 0, 0);
        assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
        // Blocking closes the profile at once, while the blacklist on the server is updated
        // asynchronously, hence the polling.
        assertTrue(a.isFinishing());
        waitFor("blacklisted", () -> api(me, "GET", "/blacklist").getJSONArray("blacklist").toJSONString()
                .contains("\"viewId\":" + owner.viewId));
    }
}
