package o2;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus: greenrobot's default one. */
public final class EventBusHelper {
    private EventBusHelper() {}

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
