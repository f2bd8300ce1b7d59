package events;

/** Receives one event. */
public interface Listener {
    void onEvent(Object event);
}
