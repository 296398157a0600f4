/*
 * Runs on the UI thread for each ScrollTimerTask tick and moves recordList down one row over 1000
 * ms.
 */
package com.dorrevik.fragment;

import java.util.List;

final class ScrollRunnable implements Runnable {
  private final List records;
  final ScrollTimerTask task;

  ScrollRunnable(ScrollTimerTask scrolltimertask, List list) {
    task = scrolltimertask;
    records = list;
  }

  @Override
  public final void run() {
    // Rows repeat every records.size(), so past twice that the list jumps to row 0, which shows
    // the same record; with 4 records, row 8 resets to row 0.
    if (task.fragment.recordList.getFirstVisiblePosition() >= 2 * records.size()) {
      task.fragment.recordList.setSelection(0);
    }
    task.fragment.recordList.smoothScrollToPositionFromTop(
        task.fragment.recordList.getFirstVisiblePosition() + 1, 0, 1000);
  }
}
