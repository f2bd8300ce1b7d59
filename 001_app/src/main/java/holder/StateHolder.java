package holder;

/** Holds an item, possibly inside another holder. */
public final class StateHolder {
    public final StateHolder wrapped;
    public final Object item;

    public StateHolder(StateHolder wrapped, Object item) {
        this.wrapped = wrapped;
        this.item = item;
    }
}
