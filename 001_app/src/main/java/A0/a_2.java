package A0;

/** The renamed string concatenation of Kotlin templates. */
public final class a_2 {
    private a_2() {
    }

    public static String B(String first, String second, String third) {
        return first + second + third;
    }

    public static String k(String first, String second) {
        return first + second;
    }
}
