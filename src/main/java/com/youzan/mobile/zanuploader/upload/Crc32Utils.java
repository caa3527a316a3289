/*
 * Computes the CRC-32 of a byte-array slice with a fresh CRC32 per call, so no state is shared.
 */
package com.youzan.mobile.zanuploader.upload;

import java.util.zip.CRC32;

/**
 * Crc32 计算
 */

final class Crc32Utils {

    static long checksum(byte[] input, int offset, int length) {
        CRC32 crc32 = new CRC32();
        crc32.update(input, offset, length);
        return crc32.getValue();
    }
}
