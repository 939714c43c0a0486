package g.b.a.h.n;

/** A renderer's answer to an action, handed to the ControlListener. */
public record e_2(String response) {
}
