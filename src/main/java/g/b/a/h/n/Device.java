package g.b.a.h.n;

/** A renderer's device; its id is r().b().a(): identity, UDN, the UDN's id without "uuid:". */
public record Device(Identity r) {
    public record Identity(Udn b) {
    }

    public record Udn(String a) {
    }
}
