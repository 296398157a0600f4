package com.dorrevik.data.to;

import java.util.List;

/**
 * One VIP level: the amount that reaches it and its privileges.
 */
public class VipDetailTO {

    private int level;
    private int upgradeAmount;
    private List<VipPrivilegeTO> privileges;

    public int getLevel() {
        return level;
    }

    public int getUpgradeAmount() {
        return upgradeAmount;
    }

    public List<VipPrivilegeTO> getPrivileges() {
        return privileges;
    }
}
