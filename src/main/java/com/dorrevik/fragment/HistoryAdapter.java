/*
 * Lists win history items in the history dialog, one row each with date, subject and status. Rows
 * are inflated with the fragment's application context and reused when recycled. Each status text
 * gets its own listener that opens that item's detail page.
 */
package com.dorrevik.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevik.data.to.LotteryHistoryItemTO;
import com.dorrevik.util.ResourceIds.IdRes;
import com.dorrevik.util.ResourceIds.LayoutRes;

import java.util.List;

final class HistoryAdapter extends BaseAdapter {
  final HistoryCallback callback;
  private final List<LotteryHistoryItemTO> items;

  HistoryAdapter(HistoryCallback historycallback, List<LotteryHistoryItemTO> list) {
    callback = historycallback;
    items = list;
  }

  @Override
  public final int getCount() {
    return items.size();
  }

  @Override
  public final Object getItem(int position) {
    return position;
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // Inflated without a parent, so the layout's root params are not applied here.
      convertView = LayoutInflater.from(callback.fragment.appContext)
          .inflate(LayoutRes.item_lottery_history, null);
    }
    TextView timeTextView = (TextView) convertView
        .findViewById(IdRes.lottery_history_time);
    TextView subjectTextView = (TextView) convertView
        .findViewById(IdRes.lottery_history_subject);
    TextView statusTextView = (TextView) convertView
        .findViewById(IdRes.lottery_history_status);
    final LotteryHistoryItemTO item = items.get(position);
    // The time is epoch milliseconds, shown as year/month/day by BaseLotteryFragment.formatDate.
    timeTextView.setText(BaseLotteryFragment.formatDate(item.getTime()));
    subjectTextView.setText(item.getSubject());
    final String status = item.getStatus();
    // Four known status codes map to fixed labels; any other value gets an unknown-status label.
    if (status.equals("NOT_SEND")) {
      statusTextView.setText("待发放");
    } else if (status.equals("NEED_ADDRESS")) {
      statusTextView.setText("立即兑奖");
    } else if (status.equals("HAS_SEND")) {
      statusTextView.setText("已发货");
    } else if (status.equals("SEND_FAILURE")) {
      statusTextView.setText("发货失败");
    } else {
      statusTextView.setText("未知状态");
    }
    // A new listener is set on each bind, so a recycled row opens the item it now shows.
    statusTextView.setOnClickListener(new WinDetailClickListener(this, item));
    return convertView;
  }
}
