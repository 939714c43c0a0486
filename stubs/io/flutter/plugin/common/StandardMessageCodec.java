package io.flutter.plugin.common;

/** Flutter engine stand-in. */
public class StandardMessageCodec {
    /**
     * Unlike Flutter's codec, this one has no encode or decode methods.
     */
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
