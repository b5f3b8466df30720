/*
 * Abstract base for decorator items that add an attachment view; it supplies the shared
 * description prefix.
 */
package com.obvonix.wowchat.ignore.moments.show.component.interfaces;

public abstract class MomentAttachment implements MomentItem{

    @Override
    public String getDescription() {
        return "This is a attachment";
    }

}
