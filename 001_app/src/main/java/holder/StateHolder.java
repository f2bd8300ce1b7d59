package holder;

/** Holds an item, possibly inside another holder. */
public final class StateHolder {
    public StateHolder wrapped;
    public Object item;
}
