/*
 * Shows a ConfirmDialog through the activity's support fragment manager and hands it the callback;
 * the activity must be a BActivity, or the cast throws.
 */
package app.album;

import android.app.Activity;

import com.prisario.base.activity.BActivity;

import app.dialog.ConfirmDialog;

import app.prompt.PromptManager;

public class ActivityDialogLauncher implements PromptManager.DialogLauncher {
   @Override
   public void launch(Activity activity, Runnable callback) {
      BActivity baseActivity = (BActivity) activity;
      ConfirmDialog.show(baseActivity, callback::run).show(baseActivity.getSupportFragmentManager(), ConfirmDialog.class.getName());
   }
}
