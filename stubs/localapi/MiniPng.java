// Part of the local REST stand-in server: encodes a zxing BitMatrix as a greyscale PNG without
// any imaging library.
package localapi;

import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class MiniPng {

    private MiniPng() {
    }

    static byte[] make(BitMatrix m) {
        try {
            int w = m.getWidth();
            int h = m.getHeight();
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[w + 1];
                for (int y = 0; y < h; y++) {
                    row[0] = 0; // filter: none
                    for (int x = 0; x < w; x++) {
                        row[x + 1] = (byte) (m.get(x, y) ? 0 : 255);
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.writeByte(8); // bit depth
            i.writeByte(0); // greyscale
            i.writeByte(0);
            i.writeByte(0);
            i.writeByte(0);
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
