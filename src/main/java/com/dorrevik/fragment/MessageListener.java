package com.dorrevik.fragment;

import com.dorrevik.fragment.login.MessageHelper;

/**
 * Refreshes the panel's new-message badge when the message broadcast arrives.
 */
final class MessageListener implements MessageHelper.MessageCallback {
    final ServiceMenuFragment fragment;

    MessageListener(ServiceMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMessageReceived() {
        fragment.refreshBadge();
    }
}
