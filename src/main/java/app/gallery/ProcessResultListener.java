/*
 * Ends a restore FileTask: the optional callback gets true when at least one item moved (2 of 5
 * gives true), then a restore success or failure toast is shown.
 */
package app.gallery;

import app.model.IndexedEntity;
import app.model.MainThreadEventBus;

import app.resources.StringIds;

import com.prisario.gallery.base.BaseActivity;

import fileop.FileTask;

import util.ToastUtils;

import java.util.List;

class ProcessResultListener extends FileTask.ResultListener {
    final ImageOperations.ResultCallback callback;
    final BaseActivity activity;

    ProcessResultListener(ImageOperations.ResultCallback callback, BaseActivity activity) {
        super();
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onComplete(List list, int successCount) {
        ImageOperations.ResultCallback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onResult(successCount > 0);
        }
        if (successCount > 0) {
            ToastUtils.showShort(this.activity, StringIds.restore_success);
            // Index 10 is also posted when a restore needs no file moves, so listeners refresh in
            // both cases.
            MainThreadEventBus.getInstance().post(IndexedEntity.of(10));
        } else {
            ToastUtils.showShort(this.activity, StringIds.restore_failed);
        }
    }
}
