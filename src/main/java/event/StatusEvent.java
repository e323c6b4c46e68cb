package event;

/**
 * Posted on the EventBus when a scan or a connection changes.
 */
public class StatusEvent {
    private final StatusEventType type;

    public StatusEvent(StatusEventType type) {
        this.type = type;
    }

    public StatusEventType getType() {
        return type;
    }
}
