package functions;

/** Marker that AppJob and MediaSource carry; nothing calls a member of it. */
public interface Producer {
}
