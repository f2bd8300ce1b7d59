package functions;

/** A callback that receives one result. */
public interface Callback {
    Object onResult(Object result);
}
