package com.telvenor.waveunlock.eventbus;

/**
 * The event that the screen and the alarm receivers post to ProximityService.
 */
public class EventManager {
    public enum Message {
        STOP_SERVICE, ENABLE_SENSOR, DISABLE_SENSOR
    }

    private Message message;

    public EventManager(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
