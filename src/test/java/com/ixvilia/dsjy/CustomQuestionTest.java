/*
 * Fills the custom question form with a blank second answer, then checks that submitting shows a
 * toast and leaves the screen open. It then completes the form, picks answer B, and checks the
 * result intent and the line the server logs.
 */
package com.ixvilia.dsjy;

import android.content.Intent;
import android.widget.EditText;

import com.ixvilia.dsjy.activity.CustomQuestionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom question form, started by its intent. */
public class CustomQuestionTest extends AppTest {

    private static void type(CustomQuestionActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void emptyFieldsAskThenFilledFormPostsAndReturns() {
        Account me = register("问题甲", 1);
        signIn(me);
        ActivityController<CustomQuestionActivity> c = Robolectric.buildActivity(CustomQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomQuestionActivity.class)).setup();
        CustomQuestionActivity a = c.get();
        type(a, R.id.my_question, "喜欢猫吗");
        type(a, R.id.answer_A, "喜欢");
        // Two spaces count as empty, so a whitespace-only answer is refused like a missing one.
        type(a, R.id.answer_B, "  ");
        a.findViewById(R.id.base_title_text_right).performClick();
        assertEquals("请输入问题和答案", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.answer_B, "不喜欢");
        a.findViewById(R.id.radio_answer_B).performClick();
        a.findViewById(R.id.base_title_text_right).performClick();
        waitFor("result", a::isFinishing);
        // A filled form finishes with result code 111 and returns the question, both answers and
        // the chosen letter as extras.
        assertEquals(111, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("喜欢猫吗", result.getStringExtra("question"));
        assertEquals("喜欢", result.getStringExtra("answerA"));
        assertEquals("不喜欢", result.getStringExtra("answerB"));
        assertEquals("B", result.getStringExtra("answer"));
        // The (?s) flag lets .* span newlines, so the line may sit anywhere in the log, and \d+
        // accepts whatever question id the server assigned.
        assertTrue(ServerProcess.log().matches("(?s).*question \\d+ of " + me.viewId + " answered 不喜欢\n.*"));
        c.destroy();
    }
}
