package com.dorrevik.data.to;

/**
 * One privilege of a VIP level; description is HTML, linkUrl may be empty.
 */
public class VipPrivilegeTO {

    private String iconUrl;
    private String title;
    private String description;
    private String linkUrl;
    private String privilegeName;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPrivilegeName() {
        return privilegeName;
    }
}
