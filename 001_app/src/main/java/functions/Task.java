package functions;

/**
 * A no-argument task named call(); it is the same thing as v0.a_2, so every Task can be posted or
 * passed wherever a v0.a_2 is taken.
 */
public interface Task extends v0.a_2 {
    Object call();

    @Override
    default Object a() {
        return call();
    }
}
