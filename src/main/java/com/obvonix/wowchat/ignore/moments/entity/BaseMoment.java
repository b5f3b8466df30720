/*
 * Shared base of Moment and TopOfMoment. It holds a list of MomentType tags that is null until
 * setMomentTypes is called; the list is stored by reference, not copied.
 */
package com.obvonix.wowchat.ignore.moments.entity;

import java.io.Serializable;
import java.util.List;

public class BaseMoment implements Serializable {
    private static final long serialVersionUID = -3244387392365076699L;

    private List<MomentType> m_momentTypes;

    public void setMomentTypes(List<MomentType> momentTypes) {
        this.m_momentTypes = momentTypes;
    }

    public List<MomentType> getMomentTypes() {
        return m_momentTypes;
    }

    public enum MomentType {
        TOP,
        MOMENT_SEND_FAIL,
        MOMENT_NOT_EACH_OTHER_FRIEND,
        TEXT,
        SINGLE_PICTURE,
        MULTI_PICTURE,
        AUDIO,
    }

}
