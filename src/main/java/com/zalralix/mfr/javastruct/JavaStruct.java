/*
 * Turns an object's StructField-annotated public fields into a byte record and back, using
 * reflection and a ByteBuffer in its default big-endian order. fields() picks and sorts the
 * fields, and pack and unpack walk that same list, so a record packed from one object unpacks into
 * another of the same class with each value in its place. pack measures every field with size()
 * first, then writes into a buffer of exactly that length. unpack reads in place, setting
 * primitives and overwriting the existing arrays.
 */
package com.zalralix.mfr.javastruct;

import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Packs the {@link StructField} fields of an object in their {@code order}, big-endian and without
 * padding: byte, short, int, byte[] and short[] (arrays at their current length). Unpack fills the
 * same fields from the bytes, each array to its allocated length; extra bytes are ignored.
 */
public class JavaStruct {

    /**
     * Example: a byte b (order 0), a short s = 0x0102 (order 1) and a byte[3] (order 2) give 1 + 2
     * + 3 = 6 bytes, with s written as 01 02.
     */
    public static byte[] pack(Object o) throws StructException {
        List<Field> fields = fields(o);
        int size = 0;
        try {
            for (Field f : fields) {
                size += size(f, o);
            }
            ByteBuffer buf = ByteBuffer.allocate(size);
            for (Field f : fields) {
                Class<?> t = f.getType();
                if (t == byte.class) {
                    buf.put(f.getByte(o));
                } else if (t == short.class) {
                    buf.putShort(f.getShort(o));
                } else if (t == int.class) {
                    buf.putInt(f.getInt(o));
                } else if (t == byte[].class) {
                    buf.put((byte[]) f.get(o));
                } else {
                    for (short s : (short[]) f.get(o)) {
                        buf.putShort(s);
                    }
                }
            }
            // The buffer was sized to the sum of size(), so its backing array holds the record
            // with no spare bytes.
            return buf.array();
        } catch (IllegalAccessException e) {
            throw new StructException(e);
        }
    }

    /**
     * Arrays must already have the length expected on the wire, since nothing is allocated here.
     * Fields are set one by one, so on underflow the fields before the short one keep their new
     * values.
     */
    public static void unpack(Object o, byte[] data) throws StructException {
        ByteBuffer buf = ByteBuffer.wrap(data);
        try {
            for (Field f : fields(o)) {
                Class<?> t = f.getType();
                if (t == byte.class) {
                    f.setByte(o, buf.get());
                } else if (t == short.class) {
                    f.setShort(o, buf.getShort());
                } else if (t == int.class) {
                    f.setInt(o, buf.getInt());
                } else if (t == byte[].class) {
                    // ByteBuffer.get(byte[]) throws BufferUnderflowException, copying nothing,
                    // when fewer bytes remain than the array's length.
                    buf.get((byte[]) f.get(o));
                } else {
                    short[] a = (short[]) f.get(o);
                    for (int i = 0; i < a.length; i++) {
                        a[i] = buf.getShort();
                    }
                }
            }
        } catch (BufferUnderflowException e) {
            throw new StructException("too few bytes for " + o.getClass().getSimpleName());
        } catch (IllegalAccessException e) {
            throw new StructException(e);
        }
    }

    private static int size(Field f, Object o) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == byte.class) {
            return 1;
        } else if (t == short.class) {
            return 2;
        } else if (t == int.class) {
            return 4;
        } else if (t == byte[].class) {
            return ((byte[]) f.get(o)).length;
        }
        return 2 * ((short[]) f.get(o)).length;
    }

    /**
     * getFields returns only public fields, inherited ones included, in no set order, so the sort
     * by order is what fixes the layout. List.sort is stable, so fields with equal order stay in
     * the order getFields gave.
     */
    private static List<Field> fields(Object o) throws StructException {
        List<Field> fields = new ArrayList<>();
        for (Field f : o.getClass().getFields()) {
            if (f.isAnnotationPresent(StructField.class)) {
                Class<?> t = f.getType();
                // Checking types here lets pack, unpack and size treat every field that is not
                // byte, short, int or byte[] as short[].
                if (t != byte.class && t != short.class && t != int.class
                        && t != byte[].class && t != short[].class) {
                    throw new StructException("unsupported field " + f.getName());
                }
                fields.add(f);
            }
        }
        fields.sort(Comparator.comparingInt(f -> f.getAnnotation(StructField.class).order()));
        return fields;
    }
}
