package com.dorvaza.items;

/**
 * Posted (sticky) on the event bus after the profile was saved.
 */
public class ProfileUpdatedEvent {

    public final String message;
    public final Object data;
    public final int position;

    public ProfileUpdatedEvent(String message, Object data, int position) {
        this.message = message;
        this.data = data;
        this.position = position;
    }
}
