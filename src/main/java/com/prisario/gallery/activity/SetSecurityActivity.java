/*
 * Saves a question and its answer, or asks the saved question to let a user who forgot the
 * password set a new one. The three public set-up entry points all open the set mode. open checks
 * that a recovery exists before opening the asking mode, which the intent flag carries. initViews
 * shows either the question list with the saved one preselected, or the saved question as text.
 * onClick checks the answer: it saves the question and answer in set mode, and compares against
 * the saved answer in asking mode, counting wrong tries.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseImageActivity;

import java.util.Locale;

import app.gallery.AppSettings;
import app.gallery.ImageOperations;
import util.ToastUtils;

/**
 * The security question of the private space. Set (or change) it: a question and its answer are
 * saved. Asked (the forgotten-password path): the right answer leads to setting a new password;
 * after five wrong answers the screen closes.
 */
public class SetSecurityActivity extends BaseImageActivity implements View.OnClickListener {
    private static final String EXTRA_VERIFY = "verify";
    /**
     * The fifth wrong answer closes the screen.
     */
    private static final int MAX_TRIES = 5;

    private boolean verify;
    private Spinner questionSpinner;
    private EditText answerInput;
    /**
     * Counted per screen instance; reopening the screen starts again at 0.
     */
    private int wrongTries;

    /**
     * Sets the question, e.g. from the private space's tip.
     */
    public static void start(Context context) {
        // Set mode, like the two entries below.
        start(context, false);
    }

    public static void openSetSecurity(Context context) {
        start(context, false);
    }

    public static void openChangeSecurity(Context context) {
        start(context, false);
    }

    /**
     * Asks the saved question, for a user who forgot the password.
     */
    public static void open(Context context) {
        // With no recovery set there is nothing to ask, so only a toast is shown.
        if (!ImageOperations.hasRecoverySet()) {
            ToastUtils.show(context, R.string.security_none);
            return;
        }
        start(context, true);
    }

    private static void start(Context context, boolean verify) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra(EXTRA_VERIFY, verify);
        if (!(context instanceof Activity)) {
            // A context that is no Activity needs a new task for the start to work.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_security;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // A missing flag means set mode.
        verify = getIntent().getBooleanExtra(EXTRA_VERIFY, false);
        TextView messageView = rootView.findViewById(R.id.security_message);
        questionSpinner = rootView.findViewById(R.id.security_question_spinner);
        TextView questionText = rootView.findViewById(R.id.security_question_text);
        answerInput = rootView.findViewById(R.id.security_answer);
        rootView.findViewById(R.id.security_confirm).setOnClickListener(this);
        String saved = AppSettings.getInstance().getQuestion();
        if (verify) {
            messageView.setText(R.string.security_verify_message);
            questionSpinner.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
            questionText.setText(saved);
        } else {
            messageView.setText(R.string.security_set_message);
            // The offered questions come from a string array resource; the spinner starts on the
            // first.
            String[] questions = getResources().getStringArray(R.array.security_questions);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, questions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            questionSpinner.setAdapter(adapter);
            // A question saved before is preselected when it is one of the list.
            for (int i = 0; i < questions.length; i++) {
                // A saved question that is not in the list, or none saved, leaves the first
                // preselected; with repeated entries the last match wins, since the loop goes on.
                if (questions[i].equals(saved)) {
                    questionSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Answers match whatever their case and outer spaces.
     */
    private static String normalize(String answer) {
        // For example "  Blue Sky " and "blue sky" both give "blue sky"; the root locale keeps
        // lower-casing free of language rules such as the Turkish dotted i.
        return answer == null ? "" : answer.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public void onClick(View v) {
        String answer = answerInput.getText().toString();
        // A blank answer is refused in both modes and does not count as a wrong try.
        if (TextUtils.isEmpty(answer.trim())) {
            ToastUtils.show(this, R.string.security_answer_empty);
            return;
        }
        AppSettings settings = AppSettings.getInstance();
        if (verify) {
            // Both sides are normalized, so a missing saved answer becomes "" and can never match
            // a non-blank answer.
            if (normalize(answer).equals(normalize(settings.getAnswer()))) {
                // This entry opens SetPasswordActivity as already verified, so it does not ask for
                // the current password.
                SetPasswordActivity.start(this);
                finish();
                return;
            }
            answerInput.setText("");
            ToastUtils.show(this, R.string.security_answer_wrong);
            // The pre-increment makes the fifth wrong answer reach 5 and close the screen.
            if (++wrongTries >= MAX_TRIES) {
                finish();
            }
            return;
        }
        // The spinner holds the string array, so the selected item is a String.
        settings.setQuestion((String) questionSpinner.getSelectedItem());
        // Saved trimmed but with its case kept; normalize ignores case when it is checked.
        settings.setAnswer(answer.trim());
        ToastUtils.show(this, R.string.security_saved);
        setResult(RESULT_OK);
        finish();
    }
}
