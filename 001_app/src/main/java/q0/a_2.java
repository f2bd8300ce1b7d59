package q0;

/** A task that hands back the value it was made with: the seed of a generated sequence. */
public final class a_2 implements v0.a_2 {
    public final Object value;

    public a_2(Object value) {
        this.value = value;
    }

    @Override
    public final Object a() {
        return this.value;
    }
}
