/*
 * Decodes protocol-buffer wire data from a byte array. Each reader takes the array and a start
 * index, leaves its value in the shared DecodeState (intValue, longValue or objectValue) and
 * returns the index just past what it consumed, so callers chain reads by passing each returned
 * index to the next one. The string, bytes, nested-message and unknown-field parsers read a varint
 * length first. The repeated parsers keep reading while the next tag matches the one already
 * consumed. Each read overwrites the DecodeState, so a value must be taken before the next call.
 */
package app.wire;

import codec.DecodeState;

public final class WireDecoder {
    /**
     * Gets a new message from the schema's default instance with request code 4, which yields a
     * new empty message for the message classes here. It then parses into that message, freezes it
     * and publishes it in result.objectValue.
     */
    public static int parseMessage(Schema schema, byte[] buffer, int index, int limit, int tag, DecodeState result) {
        Object message = ((MessageBase) ((ReflectiveSchema) schema).defaultInstance).dynamicMethod(4, null, null);
        index = ((ReflectiveSchema) schema).parseMessage(message, buffer, index, limit, tag, result);
        ((ReflectiveSchema) schema).makeImmutable(message);
        result.objectValue = message;
        return index;
    }

    /**
     * Reads a varint length, then decodes that many bytes as UTF-8 by hand. Each sequence is
     * checked, malformed input throws InvalidMessageException, and the return value is the index
     * just past the string.
     */
    public static int parseString(byte[] data, int index, DecodeState result) throws InvalidMessageException {
        int offset = readVarint(data, index, result);
        int length = result.intValue;
        if (length < 0) {
            throw InvalidMessageException.negativeSize();
        } else if (length == 0) {
            result.objectValue = "";
            return offset;
        } else {
            Utf8Decoder decoder = Utf8Support.DECODER;
            // OR-ing the three values makes the result negative if any one of them is negative,
            // including the case of a string that runs past the array end.
            if ((offset | length | data.length - offset - length) < 0) {
                throw new ArrayIndexOutOfBoundsException(String.format("buffer length=%d, index=%d, size=%d", data.length, offset, length));
            }
            int endIndex = offset + length;
            // A UTF-8 sequence never yields more chars than it has bytes (four bytes give a
            // surrogate pair), so length chars are always enough.
            char[] chars = new char[length];
            int i = 0;
            // Fast path for a leading ASCII run.
            for (byte b; offset < endIndex && ByteKinds.isOneByte(b = data[offset]); ++offset) {
                chars[i++] = (char) b;
            }
            byte b;
            while (offset < endIndex) {
                b = data[offset++];
                if (ByteKinds.isOneByte(b)) {
                    chars[i++] = (char) b;
                    while (offset < endIndex) {
                        b = data[offset];
                        if (!ByteKinds.isOneByte(b)) {
                            break;
                        }
                        offset++;
                        chars[i++] = (char) b;
                    }
                } else if (b < -32) {
                    // Two-byte form with lead byte 0xC2 to 0xDF. The b < -62 test rejects stray
                    // continuation bytes and the overlong leads 0xC0 and 0xC1. Example: C3 A9
                    // gives (3 << 6) | 0x29 = 0xE9.
                    if (offset >= endIndex) {
                        throw InvalidMessageException.invalidUtf8();
                    }
                    byte b2 = data[offset++];
                    if (b < -62 || ByteKinds.isNotTrailingByte(b2)) {
                        throw InvalidMessageException.invalidUtf8();
                    }
                    chars[i++] = (char) ((b & 31) << 6 | (b2 & 63));
                } else if (b < -16) {
                    // Three-byte form with lead 0xE0 to 0xEF, which needs two more bytes inside
                    // the string. Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = U+20AC.
                    if (offset >= endIndex - 1) {
                        throw InvalidMessageException.invalidUtf8();
                    }
                    byte b2 = data[offset++];
                    byte b3 = data[offset++];
                    // Rejects overlong forms after 0xE0 and surrogates after 0xED.
                    if (!ByteKinds.isNotTrailingByte(b2) && (b != -32 || !(b2 < -96)) && (b != -19 || b2 < -96) && !ByteKinds.isNotTrailingByte(b3)) {
                        chars[i++] = (char) ((b & 15) << 12 | (b2 & 63) << 6 | (b3 & 63));
                    } else {
                        throw InvalidMessageException.invalidUtf8();
                    }
                } else {
                    // Four-byte form: three more bytes must fit before endIndex.
                    if (offset >= endIndex - 2) {
                        throw InvalidMessageException.invalidUtf8();
                    }
                    byte b2 = data[offset++];
                    byte b3 = data[offset++];
                    byte b4 = data[offset++];
                    // The shifted-sum test rejects pairs of lead and second byte that would be
                    // overlong or go beyond U+10FFFF.
                    if (ByteKinds.isNotTrailingByte(b2) ||
                            (((b2 + 112) + (b << 28)) >> 30) != 0 ||
                            ByteKinds.isNotTrailingByte(b3) ||
                            ByteKinds.isNotTrailingByte(b4)) {
                        throw InvalidMessageException.invalidUtf8();
                    }
                    int codepoint = (b & 7) << 18 |
                            (b2 & 63) << 12 |
                            (b3 & 63) << 6 |
                            (b4 & 63);
                    // Split into a surrogate pair.
                    int high = ((codepoint >>> 10) + '\uD7C0');
                    // 0xD7C0 is 0xD800 minus 0x40, which folds in the subtraction of 0x10000: for
                    // F0 9F 98 80, the code point 0x1F600 becomes 0xD83D followed by 0xDE00.
                    int low = ((codepoint & 0x3FF) + '\uDC00');
                    chars[i] = (char) high;
                    chars[i + 1] = (char) low;
                    i += 2;
                }
            }
            result.objectValue = new String(chars, 0, i);
            // offset equals endIndex here, because every branch consumes exactly the bytes it
            // reads.
            return endIndex;
        }
    }

    /**
     * Stores one field of unknown type in unknownFields, choosing by the wire type in the tag's
     * low three bits. The field number, tag >>> 3, must be non-zero; for example, tag 0x1A is
     * field 3 with wire type 2. Returns the index after the field's value.
     */
    public static int parseField(int tag, byte[] data, int index, int limit, UnknownFields unknownFields, DecodeState result) throws InvalidMessageException {
        if (tag >>> 3 == 0) {
            throw new InvalidMessageException("Protocol message contained an invalid tag (zero).");
        }

        switch (tag & 7) {
            case 0: {
                // Wire type 0: a varint value, kept as a long.
                int offset = readVarint64(data, index, result);
                unknownFields.store(tag, result.longValue);
                return offset;
            }
            case 1: {
                // Wire type 1: eight little-endian bytes.
                long value = readFixed64(data, index);
                unknownFields.store(tag, value);
                return index + 8;
            }
            case 2: {
                // Wire type 2: length-prefixed bytes. The length is checked against the array end,
                // and a zero length stores the shared empty sequence.
                index = readVarint(data, index, result);
                int length = result.intValue;
                if (length < 0) {
                    throw InvalidMessageException.negativeSize();
                }
                if (length > data.length - index) {
                    throw InvalidMessageException.truncatedMessage();
                }

                unknownFields.store(tag, length == 0 ? ByteSequence.EMPTY : ByteSequence.copyOf(data, index, length));
                return index + length;
            }
            case 3: {
                // Wire type 3 starts a group that ends at the same field number with wire type 4:
                // start tag 0x0B (field 1) expects end tag 0x0C. Inner fields are parsed
                // recursively into their own set.
                int endTag = (tag & ~0x7) | 4;
                UnknownFields subFields = UnknownFields.create();

                int fieldTag = 0;
                while (index < limit) {
                    index = readVarint(data, index, result);
                    fieldTag = result.intValue;
                    if (fieldTag == endTag) {
                        break;
                    }

                    index = parseField(fieldTag, data, index, limit, subFields, result);
                }
                // Running out of input before the end tag, or going past limit, fails the parse.
                if (index > limit || fieldTag != endTag) {
                    throw InvalidMessageException.parseFailure();
                }

                unknownFields.store(tag, subFields);
                return index;
            }
            case 5: {
                // Wire type 5: four little-endian bytes.
                int value = readFixed32(data, index);
                unknownFields.store(tag, value);
                return index + 4;
            }
        }

        // Wire types 4, 6 and 7 are rejected here, including an end-group tag that does not close
        // the current group.
        throw new InvalidMessageException("Protocol message contained an invalid tag (zero).");
    }

    /**
     * Length-prefixed bytes as a ByteSequence. An empty value uses ByteSequence.EMPTY; otherwise
     * ByteSequence.copyOf takes that range.
     */
    public static int parseBytes(byte[] data, int index, DecodeState result) throws InvalidMessageException {
        index = readVarint(data, index, result);
        int length = result.intValue;
        if (length < 0) {
            throw InvalidMessageException.negativeSize();
        }
        if (length > data.length - index) {
            throw InvalidMessageException.truncatedMessage();
        }
        if (length == 0) {
            result.objectValue = ByteSequence.EMPTY;
            return index;
        }
        result.objectValue = ByteSequence.copyOf(data, index, length);
        return index + length;
    }

    /**
     * Little-endian: bytes 01 02 03 04 give 0x04030201. The caller must make sure four bytes
     * remain.
     */
    public static int readFixed32(byte[] data, int index) {
        return (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8) | ((data[index + 2] & 0xFF) << 16) | ((data[index + 3] & 0xFF) << 24);
    }

    /**
     * Reads the length inline: a non-negative first byte is the whole length, and otherwise
     * readVarintTail finishes it. The length must fit before limit. The message is merged from
     * exactly that range, frozen and published in result.objectValue, and the end of the range is
     * returned.
     */
    public static int parseNestedMessage(Schema wireParser, byte[] data, int index, int limit, DecodeState result) throws InvalidMessageException {
        int length = data[index++];
        if (length < 0) {
            index = readVarintTail(length, data, index, result);
            length = result.intValue;
        }

        if (length < 0 || length > (limit - index)) {
            throw InvalidMessageException.truncatedMessage();
        }

        Object subMessage = wireParser.newInstance();
        int end = length + index;

        wireParser.mergeFrom(subMessage, data, index, end, result);
        wireParser.makeImmutable(subMessage);
        result.objectValue = subMessage;
        return end;
    }

    /**
     * Expects the index just past the first element's tag. After each element it reads the next
     * tag; if the tag differs, or limit is reached, it returns the index of that unconsumed tag so
     * the caller can handle it. Elements are appended in wire order.
     */
    public static int parseRepeatedMessage(Schema wireParser, int tag, byte[] data, int index, int limit, MessageList list, DecodeState result) throws InvalidMessageException {
        index = parseNestedMessage(wireParser, data, index, limit, result);
        while (true) {
            list.add(result.objectValue);
            if (index >= limit) {
                break;
            }

            int nextIndex = readVarint(data, index, result);
            if (tag != result.intValue) {
                break;
            }

            index = parseNestedMessage(wireParser, data, nextIndex, limit, result);
        }
        return index;
    }

    /**
     * Packed varints: a byte length, then varints until that many bytes are used up. Here length
     * tracks the read position. Example: 03 01 02 03 at index 0 gives end index 4 and adds 1, 2
     * and 3.
     */
    public static int parsePackedVarints(byte[] data, int index, MessageList list, DecodeState result) throws InvalidMessageException {
        IntList intList = (IntList)list;
        int length = readVarint(data, index, result);
        int endIndex = result.intValue + length;
        while (length < endIndex) {
            length = readVarint(data, length, result);
            intList.addInt(result.intValue);
        }
        // A final varint that crosses the end index leaves the position past it, and that is
        // reported as truncation.
        if (length != endIndex) {
            throw InvalidMessageException.truncatedMessage();
        }
        return length;
    }

    /**
     * Unlike parseString, this leaves decoding to the String constructor with UTF-8, which puts
     * replacement characters in place of malformed sequences instead of throwing.
     */
    public static int parseStringUtf8(byte[] data, int index, DecodeState result) throws InvalidMessageException {
        index = readVarint(data, index, result);
        int length = result.intValue;
        if (length < 0) {
            throw InvalidMessageException.negativeSize();
        }

        if (length == 0) {
            result.objectValue = "";
            return index;
        }
        result.objectValue = new String(data, index, length, Encodings.UTF_8);
        return index + length;
    }

    /**
     * Single-byte fast path: a byte with the high bit clear is the whole value, 0 to 127.
     */
    public static int readVarint(byte[] data, int index, DecodeState result) {
        int value = data[index++];
        if (value >= 0) {
            result.intValue = value;
            return index;
        }
        return readVarintTail(value, data, index, result);
    }

    /**
     * Takes the first byte already read (negative, so its continuation bit is set) and adds seven
     * bits for each further byte, least significant group first. Example: 96 01 gives 0x16 | 1 <<
     * 7 = 150.
     */
    public static int readVarintTail(int value, byte[] data, int index, DecodeState result) {
        int expandValue = value & 0x7F;
        value = data[index++];
        if (value >= 0) {
            result.intValue = expandValue | value << 7;
            return index;
        }
        expandValue |= (value & 0x7F) << 7;
        value = data[index++];
        if (value >= 0) {
            result.intValue = expandValue | value << 14;
            return index;
        }
        expandValue |= (value & 0x7F) << 14;
        value = data[index++];
        if (value >= 0) {
            result.intValue = expandValue | value << 21;
            return index;
        }
        expandValue |= (value & 0x7F) << 21;
        value = data[index++];
        // The fifth byte supplies the top four bits, and anything above bit 31 is shifted out, so
        // a longer varint keeps only its low 32 bits. Example: -1 written as FF FF FF FF FF FF FF
        // FF FF 01 gives 0xFFFFFFFF here, and the loop reads the other five bytes.
        expandValue |= value << 28;
        if (value >= 0) {
            result.intValue = expandValue;
            return index;
        }

        // Skip the remaining continuation bytes of an over-long varint.
        while (true) {
            value = data[index++];
            if (value >= 0) {
                result.intValue = expandValue;
                return index;
            }
        }
    }

    /**
     * Reads one varint for each element, each preceded by a repeated tag: the first value follows
     * the tag already consumed, and reading goes on while the next tag equals targetTag. Returns
     * the index of the first non-matching tag, or an index at or past limit.
     */
    public static int parsePackedRepeated(int targetTag, byte[] data, int index, int limit, MessageList list, DecodeState result) {
        int nextTag;
        int nextIndex;
        IntList intList = (IntList)list;
        index = readVarint(data, index, result);
        intList.addInt(result.intValue);
        while (index < limit) {
            nextIndex = readVarint(data, index, result);
            nextTag = result.intValue;
            if (targetTag != nextTag) {
                return index;
            }
            index = readVarint(data, nextIndex, result);
            intList.addInt(result.intValue);
        }
        return index;
    }

    /**
     * Uses the same base-128 scheme as readVarint but builds a long with no byte cap: it reads
     * until a byte has its high bit clear. Example: AC 02 gives 0x2C | 2 << 7 = 300.
     */
    public static int readVarint64(byte[] data, int index, DecodeState result) {
        int nextIndex = index + 1;
        long decodedValue = data[index];
        if (decodedValue >= 0) {
            result.longValue = decodedValue;
            return nextIndex;
        } else {
            byte next = data[nextIndex++];
            long value = decodedValue & 0x7FL | (long) (next & 0x7F) << 7;
            int shift = 7;
            while (next < 0) {
                next = data[nextIndex++];
                shift += 7;
                value |= (long) (next & 0x7F) << shift;
            }
            result.longValue = value;
            return nextIndex;
        }
    }

    /**
     * Eight little-endian bytes. The 0xFFL masks widen each byte to a long before shifting, so no
     * sign bits spread into the result.
     */
    public static long readFixed64(byte[] data, int index) {
        return (data[index] & 0xFFL |
                (data[index + 1] & 0xFFL) << 8 |
                (data[index + 2] & 0xFFL) << 16 |
                (data[index + 3] & 0xFFL) << 24 |
                (data[index + 4] & 0xFFL) << 32 |
                (data[index + 5] & 0xFFL) << 40 |
                (data[index + 6] & 0xFFL) << 48 |
                (data[index + 7] & 0xFFL) << 56);
    }
}
