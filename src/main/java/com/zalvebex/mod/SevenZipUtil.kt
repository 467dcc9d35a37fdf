/*
 * Unpacks a whole 7z archive held in memory into a map from entry name to file bytes, skipping
 * directories; if a name repeats, the later entry's bytes win.
 */
package com.zalvebex.mod

import java.io.ByteArrayOutputStream

import org.apache.commons.compress.archivers.sevenz.SevenZFile
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel

object SevenZipUtil {
    fun unpack(bytes: ByteArray): Map<String, ByteArray> {
        val out = mutableMapOf<String, ByteArray>()
        SevenZFile(SeekableInMemoryByteChannel(bytes)).use { sz ->
            var e = sz.nextEntry
            while (e != null) {
                if (!e.isDirectory) {
                    val bos = ByteArrayOutputStream()
                    val buf = ByteArray(65536)
                    var n = sz.read(buf)
                    // Each read returns up to 64 KiB of the current entry, and -1 marks its end.
                    while (n != -1) { bos.write(buf, 0, n); n = sz.read(buf) }
                    out[e.name] = bos.toByteArray()
                }
                e = sz.nextEntry
            }
        }
        return out
    }
}
