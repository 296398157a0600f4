package com.dorrevik.data.to;

/**
 * The user's VIP standing: level, amount spent so far and the amount the next level needs
 * (0 at the top level). Cached per user by VipFragment.saveVipInfo.
 */
public class VipInfoTO extends BaseTO {

    private int level;
    private int currentAmount;
    private int nextLevelAmount;

    public int getLevel() {
        return level;
    }

    public int getCurrentAmount() {
        return currentAmount;
    }

    public int getNextLevelAmount() {
        return nextLevelAmount;
    }
}
