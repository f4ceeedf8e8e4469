/*
 * Runnable that dismisses the manager's current popup dialog, if one is still held, when the
 * handler runs it.
 */
package com.prirara.lib.task.manager;

class DismissPopupTask implements Runnable {
    final TaskManager manager;

    DismissPopupTask(TaskManager taskManager) {
        this.manager = taskManager;
    }

    @Override
    public void run() {
        if (this.manager.popWindow != null) {
            this.manager.dismissPopup();
        }
    }
}
