package com.meldero.dao;

/**
 * One notification setting of a user, as sent to the notification settings service.
 */
public class notificationAPIModel {
    private int UserID;
    /**
     * Integer, so it can stay null, while UserID and Allow always have values (0 and false when
     * unset).
     */
    private Integer TypeID;
    private String Type;
    private boolean Allow;

    public void setUserID(int userID) {
        UserID = userID;
    }

    public void setTypeID(Integer typeID) {
        TypeID = typeID;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setAllow(boolean allow) {
        Allow = allow;
    }
}
