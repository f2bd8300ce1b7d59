package o;

/** findAll()'s seed: the first match of the regex in input from startIndex, or null. */
public final class f_2 implements i.a_2 {
    public final h regex;
    public final CharSequence input;
    public final int startIndex;

    public f_2(h regex, CharSequence input, int startIndex) {
        this.regex = regex;
        this.input = input;
        this.startIndex = startIndex;
    }

    @Override
    public Object a() {
        return regex.find(input, startIndex);
    }
}
