package com.mojang.serialization;

/** Stand-in for DataFixerUpper's codec: turns a value into what a CompoundTag keeps, and back. */
public interface Codec<A> {
    Codec<Byte> BYTE = new Codec<>() {
        @Override
        public Object encode(Byte value) {
            return value;
        }

        @Override
        public Byte decode(Object stored) {
            return ((Number) stored).byteValue();
        }
    };

    Object encode(A value);

    A decode(Object stored);
}
