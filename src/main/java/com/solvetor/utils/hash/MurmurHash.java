/*
 * Hashes a byte prefix in four-byte little-endian blocks, then folds in the zero to three leftover
 * bytes and the length. It finishes with shifts and multiplies that spread every input bit across
 * the result. A length of 0 skips both loops and returns 0.
 */
package com.solvetor.utils.hash;

/**
 * MurmurHash3's 32 bit hash, seed 0.
 */
public class MurmurHash {

    /** Hashes the first length bytes of data only. */
    public static int hash32(byte[] data, int length) {
        int h = 0;
        int blocks = length / 4;
        for (int i = 0; i < blocks; i++) {
            int k = (data[i * 4] & 0xff) | (data[i * 4 + 1] & 0xff) << 8
                    | (data[i * 4 + 2] & 0xff) << 16 | (data[i * 4 + 3] & 0xff) << 24;
            h ^= mixK(k);
            h = Integer.rotateLeft(h, 13) * 5 + 0xe6546b64;
        }
        int k = 0;
        int tail = blocks * 4;
        // The cases fall through on purpose, so a length of 7 gathers bytes 6, 5 and 4 into k
        // before one mix.
        switch (length & 3) {
            case 3: k ^= (data[tail + 2] & 0xff) << 16;
            case 2: k ^= (data[tail + 1] & 0xff) << 8;
            case 1: k ^= data[tail] & 0xff;
                h ^= mixK(k);
        }
        h ^= length;
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        return h ^ (h >>> 16);
    }

    private static int mixK(int k) {
        return Integer.rotateLeft(k * 0xcc9e2d51, 15) * 0x1b873593;
    }
}
