/*
 * Provides static readers over a segmented buffer: a line reader, and a matcher that walks a flat
 * int trie across segments. HEX_DIGITS holds the sixteen lowercase hex characters as bytes.
 */
package app.io;

import f9.h_2;
import f9.q_2;
import f9.t_2;

public abstract class BufferUtil {
    public static final byte[] HEX_DIGITS;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(o8.a_2.a);
        bytes.getClass();
        HEX_DIGITS = bytes;
    }

    // Reads the bytes before the newline at byteCount, drops a '\r' right before it and skips the line end.
    public static final String readUtf8Line(h_2 buffer, long byteCount) {
        String line;
        if (byteCount > 0) {
            long index = byteCount - 1;
            // For the bytes a, b, \r, \n with byteCount 3, index 2 holds 13, so two bytes are read
            // and two skipped. With byteCount 0, an empty line is read and one byte skipped.
            if (buffer.q(index) == 13) {
                line = buffer.C(index, o8.a_2.a);
                buffer.skip(2);
                return line;
            }
        }
        line = buffer.C(byteCount, o8.a_2.a);
        buffer.skip(1);
        return line;
    }

    // Matches the buffer's bytes against the options trie; returns the matched index or -1,
    // or -2 when the data runs out first and mustMatch is set.
    public static final int select(h_2 buffer, q_2 options, boolean mustMatch) {
        int i;
        options.getClass();
        t_2 head = buffer.b;
        if (head == null) {
            return mustMatch ? -2 : -1;
        }
        byte[] data = head.a;
        int pos = head.b;
        int limit = head.c;
        int[] trie = options.c;
        t_2 segment = head;
        int result = -1;
        int trieIndex = 0;
        l1: while (true) {
            // Each node begins with two ints: its kind, and the option index it completes or -1. A
            // completed index becomes the fallback result when a longer match fails.
            int valueIndex = trieIndex + 1;
            int node = trie[trieIndex];
            trieIndex += 2;
            int value = trie[valueIndex];
            if (value != -1) {
                result = value;
            }
            if (segment == null) {
                break;
            }
            int newPos;
            // A negative node is a scan of -node bytes that must all match in order, followed by
            // one pointer. For example, node -2 with bytes 65, 66 and pointer -10 matches both
            // bytes and then continues at trie index 10.
            if (node < 0) {
                int end = trieIndex + (node * -1);
                while (true) {
                    newPos = pos + 1;
                    int byteValue = data[pos] & 0xff;
                    int nextIndex = trieIndex + 1;
                    if (byteValue != trie[trieIndex]) {
                        return result;
                    }
                    boolean matchedLast = nextIndex == end;
                    if (newPos == limit) {
                        segment.getClass();
                        segment = segment.f;
                        segment.getClass();
                        newPos = segment.b;
                        data = segment.a;
                        limit = segment.c;
                        if (segment == head) {
                            if (!matchedLast) break l1;
                            segment = null;
                        }
                    }
                    if (matchedLast) {
                        i = trie[nextIndex];
                        break;
                    }
                    pos = newPos;
                    trieIndex = nextIndex;
                }
            } else {
                // A non-negative node is a select: node bytes, then node pointers at the same
                // offsets. With node 2, bytes 10, 20 and pointers 5, -8, byte 20 continues at
                // index 8, byte 10 returns option 5, and any other byte returns the fallback.
                newPos = pos + 1;
                int byteValue = data[pos] & 0xff;
                int end = trieIndex + node;
                while (true) {
                    if (trieIndex == end) {
                        return result;
                    }
                    if (byteValue == trie[trieIndex]) {
                        i = trie[trieIndex + node];
                        if (newPos == limit) {
                            segment = segment.f;
                            segment.getClass();
                            newPos = segment.b;
                            data = segment.a;
                            limit = segment.c;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    } else {
                        trieIndex++;
                    }
                }
            }
            // A non-negative pointer is the final option index; a negative one is the negated
            // index of the next node.
            if (i >= 0) {
                return i;
            }
            trieIndex = -i;
            pos = newPos;
        }
        // Reached when the input ran out before the trie did; -2 tells the caller that more data
        // might still match.
        if (mustMatch) {
            return -2;
        }
        return result;
    }
}
