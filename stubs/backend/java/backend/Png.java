package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Small PNG pictures without AWT (no fonts or display needed): solid placeholders for the images
 * of the data set, and the login captcha drawn with a 3x5 digit font.
 */
final class Png {

    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Png() {
    }

    /** A w x h picture of one colour ("#rrggbb"). */
    static byte[] solid(int w, int h, String color) {
        int rgb = Integer.parseInt(color.replace("#", ""), 16);
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, rgb);
        return encode(w, h, px);
    }

    /** The digits drawn dark on light, each cell scale x scale pixels. */
    static byte[] digits(String text, int scale) {
        int cellsW = text.length() * 4 + 1;
        int cellsH = 7;
        int w = cellsW * scale;
        int h = cellsH * scale;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xF2F2F2);
        for (int i = 0; i < text.length(); i++) {
            int d = text.charAt(i) - '0';
            if (d < 0 || d > 9) {
                continue;
            }
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 3; c++) {
                    if (DIGITS[d].charAt(r * 3 + c) == '1') {
                        int x0 = (1 + i * 4 + c) * scale;
                        int y0 = (1 + r) * scale;
                        for (int y = y0; y < y0 + scale; y++) {
                            for (int x = x0; x < x0 + scale; x++) {
                                px[y * w + x] = 0x2A4D7A;
                            }
                        }
                    }
                }
            }
        }
        return encode(w, h, px);
    }

    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        z.write((p >> 16) & 0xFF);
                        z.write((p >> 8) & 0xFF);
                        z.write(p & 0xFF);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(w);
            i.writeInt(h);
            i.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
