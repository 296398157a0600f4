/*
 * Runs on the timer thread each tick and posts a ScrollRunnable to recordList, so the list is only
 * touched on the UI thread.
 */
package com.dorrevik.fragment;

import java.util.List;
import java.util.TimerTask;

final class ScrollTimerTask extends TimerTask {
  final BaseLotteryFragment fragment;
  private final List records;

  ScrollTimerTask(BaseLotteryFragment lotteryfragment, List list) {
    fragment = lotteryfragment;
    records = list;
  }

  @Override
  public final void run() {
    fragment.recordList.post(new ScrollRunnable(this, records));
  }
}
