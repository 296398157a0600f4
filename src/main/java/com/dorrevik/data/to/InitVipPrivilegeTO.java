package com.dorrevik.data.to;

import java.util.List;

/**
 * Answer of the privilege request: the privileges of each VIP and each SVIP level.
 */
public class InitVipPrivilegeTO extends BaseTO {

    private List<VipDetailTO> vipPrivileges;
    private List<VipDetailTO> svipPrivileges;

    public List<VipDetailTO> getVipPrivileges() {
        return vipPrivileges;
    }

    public List<VipDetailTO> getSvipPrivileges() {
        return svipPrivileges;
    }
}
