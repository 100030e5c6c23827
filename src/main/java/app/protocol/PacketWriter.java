/*
 * Writes output records as bytes into a sink chosen once in the constructor: an alternate sink
 * aimed at the settings' output target, or an in-memory sink that starts at 5 MiB and grows by 1
 * MiB. write turns each record into bytes, puts a four-byte header holding the type code and
 * length in front, and splits bodies longer than 8224 bytes into continuation records. getPosition
 * reports how far the sink has got.
 */
package app.protocol;

import common.ByteUtil;
import common.ExcelWorkbookSettings;
import logging.LogSource;
import records.OutputRecord;
import records.RecordSource;
import records.RecordType;

import java.io.IOException;
import java.io.OutputStream;

public final class PacketWriter {
    public OutputStream outputStream;
    public ExcelWorkbookSettings settings;
    public int initialSize;
    public int growSize;
    public ByteSink sink;

    static {
        LogSource.forClass(PacketWriter.class);
    }

    public PacketWriter(OutputStream outputStream, ExcelWorkbookSettings excelWorkbookSettings) throws IOException {
        this.outputStream = outputStream;
        this.settings = excelWorkbookSettings;
        if (excelWorkbookSettings.alternateOutput) {
            this.sink = new AlternateByteSink(this.settings.outputTarget);
        } else {
            this.initialSize = 5242880;
            this.growSize = 1048576;
            this.sink = new MemoryByteSink(this.initialSize, this.growSize);
        }
    }

    // Records longer than 8224 bytes are split, the remainder following in continuation records.
    public void write(RecordSource recordSource) {
        OutputRecord record = (OutputRecord) recordSource;
        boolean needsSplit = false;
        byte[] bytes = record.toBytes();
        int length = bytes.length;
        if (bytes.length > 8224) {
            needsSplit = true;
            length = 8224;
        }
        if (needsSplit) {
            // Counts the continuation chunks; e.g. a 20000-byte body leaves 11776 bytes after the
            // first 8224, so 11776/8224+1 = 2 chunks, of 8224 and 3552 bytes.
            int length2 = ((bytes.length - length) / 8224) + 1;
            // Each chunk needs four extra bytes for its own header, the continuation code and the
            // chunk length, written just before its data.
            byte[] bArr = new byte[((length2 * 4) + bytes.length)];
            System.arraycopy(bytes, 0, bArr, 0, 8224);
            int i = 8224;
            int i2 = 8224;
            for (int i3 = 0; i3 < length2; i3++) {
                int min = Math.min(bytes.length - i, 8224);
                ByteUtil.writeShort(RecordType.CONTINUATION.code, bArr, i2);
                ByteUtil.writeShort(min, bArr, i2 + 2);
                System.arraycopy(bytes, i, bArr, i2 + 4, min);
                i += min;
                i2 += min + 4;
            }
            length = 8224;
            bytes = bArr;
        }
        byte[] bArr2 = new byte[(bytes.length + 4)];
        // The body starts at offset 4, leaving room for the type code and length written next.
        System.arraycopy(bytes, 0, bArr2, 4, bytes.length);
        ByteUtil.writeShort(record.typeCode, bArr2, 0);
        // When split, the length field covers only the first 8224-byte segment, so the
        // continuation records that follow lie outside it.
        ByteUtil.writeShort(length, bArr2, 2);
        this.sink.write(bArr2);
    }

    public int getPosition() {
        return this.sink.getPosition();
    }
}
