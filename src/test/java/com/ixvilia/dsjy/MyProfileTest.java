/*
 * Tests the user's own profile tab inside MainActivity against the test server. openMy signs a new
 * user in and opens the tab, and each test then edits fields, uploads pictures or asks to
 * withdraw. Results are checked both in the views and in the profile the server returns. Helpers
 * wrap the repeated pieces: the latest MaterialDialog, list picks, text edits, album tiles found
 * by tag and the album entries the adapter shows. Pictures are small JPEGs written to the public
 * pictures directory, and every activity built is kept in screens so close can destroy it.
 */
package com.ixvilia.dsjy;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.activity.CBCameraActivity;
import com.ixvilia.dsjy.activity.MyWishActivity;
import com.ixvilia.dsjy.activity.PayCornActivity;
import com.ixvilia.dsjy.fragments.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My own profile inside MainActivity: edits, photos, withdraw, charge and wishes. */
public class MyProfileTest extends AppTest {

    /**
     * Every controller a test opens, the camera screen included, is added here and destroyed after
     * the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Account me;
    private View root;
    private MyFragment my;

    @After
    public void close() {
        for (ActivityController<?> c : screens) {
            c.destroy();
        }
    }

    /** Signs in a new user and opens the "my" tab of the main screen once the profile is shown. */
    private void openMy(int gender) {
        me = register("本人", gender);
        signIn(me);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(c);
        c.get().findViewById(R.id.main_tab_my).performClick();
        // The my tab is looked up by the tag tab2 after the click adds it; root is its view, which
        // text and the other helpers search.
        my = (MyFragment) c.get().getSupportFragmentManager().findFragmentByTag("tab2");
        root = my.getView();
        // The profile loads asynchronously; the account id field showing this user's viewId marks
        // it as loaded.
        waitFor("my profile", () -> text(R.id.my_detail_accountid).equals(String.valueOf(me.viewId)));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Always the most recent dialog, so a helper called right after a click acts on the dialog
     * that click opened.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int item) {
        // Calls the dialog's item listener directly, with no row view and with both position and
        // id set to item.
        dialog().onItemClick(dialog().getListView(), null, item, item);
    }

    /**
     * Opens the field's edit dialog, fills its single text box and confirms with the positive
     * button.
     */
    private void edit(int id, String value) {
        root.findViewById(id).performClick();
        ((EditText) dialog().getCustomView().findViewById(R.id.my_dialog_edit_text)).setText(value);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    private JSONObject profileOnServer() {
        // The server's copy of this user's profile, read with the user's own account.
        return api(me, "GET", "/v3/user/" + me.viewId);
    }

    /**
     * Tags are compared as strings, so a numeric tag such as -1 and a photoId string match alike.
     * If no child carries the tag, an AssertionError fails the test.
     */
    private View tile(Object tag) {
        for (int i = 0; i < my.albumListView.getChildCount(); i++) {
            if (String.valueOf(tag).equals(String.valueOf(my.albumListView.getChildAt(i).getTag()))) {
                return my.albumListView.getChildAt(i);
            }
        }
        throw new AssertionError("no album tile " + tag);
    }

    private List<Map<String, String>> shownAlbum() {
        List<Map<String, String>> shown = new ArrayList<>();
        BaseAdapter adapter = (BaseAdapter) my.albumListView.getAdapter();
        // Only the first count − 2 adapter items are taken as photos, so an empty album still
        // leaves 2 items in the adapter and an empty result here.
        for (int i = 0; i < adapter.getCount() - 2; i++) {
            shown.add((Map<String, String>) adapter.getItem(i));
        }
        return shown;
    }

    private static void image(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64×48 bitmap compressed as JPEG at quality 90 gives a real, decodable image
            // file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The device's media provider, which Android asks when a camera intent names a file. */
    private static void mediaScanner() {
        // Only call does work: it returns a Bundle holding a file Uri for the path given as arg.
        // The other methods return null or 0.
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo binds the provider to the application, and registering it under
        // MediaStore.AUTHORITY routes the content resolver's calls for that authority to it.
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    @Test
    public void editsReachServerAndShow() {
        openMy(1);
        // a user who never chose an academic level gets the whole profile, not a crash half-way
        assertEquals("请选择", text(R.id.my_detail_academic));
        assertEquals("请填写", text(R.id.my_detail_property));

        // Text fields change through edit, list fields through pick and the birthday through the
        // date picker.
        edit(R.id.my_detail_nickname, "新名字");
        root.findViewById(R.id.my_detail_affection).performClick();
        pick(2);
        root.findViewById(R.id.my_detail_academic).performClick();
        // Item 2 shows as 恋爱 and is stored as 3, and item 4 shows as 硕士精英 and is stored as 5: the
        // server value is the index plus one.
        pick(4);
        root.findViewById(R.id.my_detail_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field reads 1995-05-06.
        date.updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the date confirmation finish before the next dialog opens.
        ShadowLooper.idleMainLooper();
        edit(R.id.my_detail_sports, "跑步");

        assertEquals("新名字", text(R.id.my_detail_nickname));
        assertEquals("恋爱", text(R.id.my_detail_affection));
        assertEquals("硕士精英", text(R.id.my_detail_academic));
        assertEquals("1995-05-06", text(R.id.my_detail_birthday));
        assertEquals("跑步", text(R.id.my_detail_sports));
        // Waits on the last edit to reach the server, then reads the user fields once.
        waitFor("edits saved", () -> "跑步".equals(profileOnServer().getJSONObject("interest").getString("sports")));
        JSONObject user = profileOnServer().getJSONObject("user");
        assertEquals("新名字", user.getString("nickname"));
        assertEquals("3", user.getString("affectionStatus"));
        assertEquals("5", user.getString("academic"));
        assertEquals("1995-05-06", user.getString("birthday"));

        root.findViewById(R.id.my_header_charge_button).performClick();
        Intent charge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayCornActivity.class.getName(), charge.getComponent().getClassName());
        root.findViewById(R.id.view_my_wish_all).performClick();
        Intent wishes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyWishActivity.class.getName(), wishes.getComponent().getClassName());
        // The wishes screen receives this user's viewId in the userViewId extra.
        assertEquals(me.viewId, wishes.getLongExtra("userViewId", 0));
    }

    @Test
    public void avatarAlbumSelfieAndDeleteGoThroughUploads() throws IOException {
        openMy(2);
        // The two files written here are what the album add finds later: exactly two photos
        // appear.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        image(new File(pictures, "a.jpg"));
        image(new File(pictures, "b.jpg"));

        root.findViewById(R.id.view_header_avatar_image).performClick();
        pick(0);
        // The avatar counts as uploaded once the server's URL has the image host prefix. The
        // cached user must then hold the same URL, and the image loader's memory cache a key
        // starting with that URL and an underscore.
        waitFor("avatar uploaded", () -> profileOnServer().getJSONObject("user").getString("avatar").startsWith("http://images.example/"));
        String avatar = profileOnServer().getJSONObject("user").getString("avatar");
        assertEquals(avatar, XApplication.getUser_2().getAvatar());
        waitFor("avatar shown", () -> XApplication.getImageLoader().getMemoryCache().keys().stream()
                .anyMatch(k -> k.startsWith(avatar + "_")));

        // Tile -1 adds photos; both pictures come back as type 0 entries, each with a photoId the
        // server also lists.
        tile(-1).performClick();
        waitFor("two photos added", () -> shownAlbum().size() == 2);
        JSONArray album = profileOnServer().getJSONArray("albumImages");
        assertEquals(2, album.size());
        for (Map<String, String> photo : shownAlbum()) {
            assertEquals("0", photo.get("type"));
            // Matching "photoId":<id>, with the trailing comma checks the id as a whole value, not
            // as the prefix of a longer id.
            assertTrue(album.toJSONString().contains("\"photoId\":" + photo.get("photoId") + ","));
        }

        // Registered before the camera flow starts, so the provider is there when the output file
        // is resolved.
        mediaScanner();
        // Tile -3 starts CBCameraActivity. Its own capture request is read back, a JPEG is written
        // where that request's EXTRA_OUTPUT points, and an OK result is delivered.
        tile(-3).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CBCameraActivity> cb = Robolectric.buildActivity(CBCameraActivity.class, camera).setup();
        screens.add(cb);
        Intent capture = shadowOf(cb.get()).getNextStartedActivityForResult().intent;
        image(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(cb.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        waitFor("selfie added", () -> shownAlbum().size() == 3);
        // The selfie comes third, with type 3 and a URL ending in _blur, and the server keeps type
        // 3 at index 2.
        Map<String, String> selfie = shownAlbum().get(2);
        assertEquals("3", selfie.get("type"));
        assertTrue(selfie.get("url").endsWith("_blur"));
        assertEquals("3", profileOnServer().getJSONArray("albumImages").getJSONObject(2).getString("type"));

        String first = shownAlbum().get(0).get("photoId");
        tile(first).performClick();
        // Item 1 of a photo's dialog deletes it; the shown album drops to two at once, before the
        // server confirms.
        pick(1);
        assertEquals(2, shownAlbum().size());
        waitFor("deleted", () -> profileOnServer().getJSONArray("albumImages").size() == 2);
        assertTrue(!profileOnServer().getJSONArray("albumImages").toJSONString().contains("\"photoId\":" + first + ","));
    }

    @Test
    public void failedUploadsAddNothing() throws Exception {
        openMy(2);
        // With uploads failing, each step runs inside untilLoadingCloses and must leave both the
        // avatar and the album empty, on screen and on the server.
        failUploads();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        image(new File(pictures, "a.jpg"));
        image(new File(pictures, "b.jpg"));

        root.findViewById(R.id.view_header_avatar_image).performClick();
        untilLoadingCloses(() -> pick(0));
        assertEquals("", XApplication.getUser_2().getAvatar());
        untilLoadingCloses(() -> tile(-1).performClick());
        assertEquals(0, shownAlbum().size());

        mediaScanner();
        tile(-3).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CBCameraActivity> cb = Robolectric.buildActivity(CBCameraActivity.class, camera).setup();
        screens.add(cb);
        Intent capture = shadowOf(cb.get()).getNextStartedActivityForResult().intent;
        image(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        untilLoadingCloses(() -> shadowOf(cb.get()).receiveResult(capture, Activity.RESULT_OK, new Intent()));
        JSONObject profile = profileOnServer();
        assertEquals("", profile.getJSONObject("user").getString("avatar"));
        assertEquals(0, profile.getJSONArray("albumImages").size());
    }

    @Test
    public void withdrawIsRefusedFromEmptyBalance() {
        openMy(2);
        // A new user's balance is 0; the confirm dialog repeats it, and the server's refusal comes
        // back as a failure dialog.
        assertEquals("0", text(R.id.my_header_balance));
        root.findViewById(R.id.my_header_withdraw_button).performClick();
        assertTrue(dialog().getContentView().getText().toString().contains("当前余额 0 金币"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Requires the latest dialog to be showing and to carry the failure title, so the confirm
        // dialog alone does not end the wait.
        waitFor("refused", () -> ShadowDialog.getLatestDialog().isShowing() && "失败".equals(dialog().getTitleView().getText().toString()));
        assertEquals("余额不足，无法提现", dialog().getContentView().getText().toString());
        assertEquals("0", text(R.id.my_header_balance));
    }
}
