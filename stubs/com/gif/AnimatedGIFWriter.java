/*
 * Replacement for the outside GIF library that RLTop.encodeGif uses, which no registry serves here.
 * Own code: it writes a GIF89a, looping when animated (NETSCAPE2.0 extension), one frame per call
 * with its delay, each frame's colours reduced to a local table of at most 256 by median cut, and
 * pixels with alpha below 128 written as the transparent index.
 */
package com.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AnimatedGIFWriter {
	private final boolean animated;
	private int width = -1;
	private int height = -1;
	private boolean header_written = false;

	public AnimatedGIFWriter(boolean animated) {
		this.animated = animated;
	}

	/** A width or height of -1 takes the first frame's size. The header goes out with the first frame. */
	public void prepareForWrite(OutputStream os, int width, int height) throws IOException {
		this.width = width;
		this.height = height;
		header_written = false;
	}

	/** Writes the trailer; the stream stays open for its owner to close. */
	public void finishWrite(OutputStream os) throws IOException {
		if (!header_written) {
			throw new IOException("GIF has no frame");
		}
		os.write(0x3B);
		os.flush();
	}

	public void writeFrame(OutputStream os, Bitmap bmp, int delay_ms) throws IOException {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		if (!header_written) {
			if (width <= 0 || height <= 0) {
				width = w;
				height = h;
			}
			writeHeader(os);
		}

		// Distinct opaque colours with their pixel counts
		Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
		boolean has_transparent = false;
		for (int c : argb) {
			if ((c >>> 24) < 128) {
				has_transparent = true;
				continue;
			}
			int[] n = counts.get(c & 0xFFFFFF);
			if (n == null) {
				counts.put(c & 0xFFFFFF, new int[] {1});
			} else {
				n[0]++;
			}
		}
		int[] colours = new int[counts.size()];
		int[] weights = new int[colours.length];
		int k = 0;
		for (Map.Entry<Integer, int[]> e : counts.entrySet()) {
			colours[k] = e.getKey();
			weights[k++] = e.getValue()[0];
		}
		int max_colours = has_transparent ? 255 : 256;
		int[] palette = new int[256];
		Map<Integer, Integer> index_of = new HashMap<Integer, Integer>();
		int used = medianCut(colours, weights, max_colours, palette, index_of);
		int transparent_index = has_transparent ? used++ : 0;

		int bits = 1;
		while ((1 << bits) < used) {
			bits++;
		}
		byte[] indices = new byte[argb.length];
		for (int i = 0; i < argb.length; i++) {
			int c = argb[i];
			indices[i] = (byte) ((c >>> 24) < 128 ? transparent_index : index_of.get(c & 0xFFFFFF));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Graphic control extension: disposal "restore to background" so transparent pixels do
		// not show the frame before, then the delay in hundredths of a second.
		int delay_cs = Math.max(0, Math.min(0xFFFF, (delay_ms + 5) / 10));
		out.write(new byte[] {0x21, (byte) 0xF9, 4, (byte) ((2 << 2) | (has_transparent ? 1 : 0))});
		writeShort(out, delay_cs);
		out.write(transparent_index);
		out.write(0);
		// Image descriptor with a local colour table
		out.write(0x2C);
		writeShort(out, 0);
		writeShort(out, 0);
		writeShort(out, w);
		writeShort(out, h);
		out.write(0x80 | (bits - 1));
		for (int i = 0; i < (1 << bits); i++) {
			out.write(palette[i] >> 16 & 0xFF);
			out.write(palette[i] >> 8 & 0xFF);
			out.write(palette[i] & 0xFF);
		}
		lzw(out, indices, Math.max(2, bits));
		os.write(out.toByteArray());
	}

	private void writeHeader(OutputStream os) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("GIF89a".getBytes("US-ASCII"));
		writeShort(out, width);
		writeShort(out, height);
		// No global colour table, background index 0, no aspect ratio
		out.write(new byte[] {0, 0, 0});
		if (animated) {
			out.write(new byte[] {0x21, (byte) 0xFF, 11});
			out.write("NETSCAPE2.0".getBytes("US-ASCII"));
			// Sub-block: loop count 0 = forever
			out.write(new byte[] {3, 1, 0, 0, 0});
		}
		os.write(out.toByteArray());
		header_written = true;
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write(v >> 8 & 0xFF);
	}

	/**
	 * Splits the colours into at most max boxes, each time halving the box with the widest channel
	 * range at its weighted median along that channel. Each box's weighted mean goes to palette,
	 * and index_of maps every colour to its box. Returns the number of boxes.
	 */
	private static int medianCut(int[] colours, int[] weights, int max, int[] palette, Map<Integer, Integer> index_of) {
		if (colours.length == 0) {
			return 0;
		}
		// A box is {start, end, widest channel shift, range} over colours[start..end)
		int[][] boxes = new int[max][];
		boxes[0] = measure(colours, 0, colours.length);
		int count = 1;
		while (count < max) {
			int best = -1;
			for (int b = 0; b < count; b++) {
				if (boxes[b][3] > 0 && (best < 0 || boxes[b][3] > boxes[best][3])) {
					best = b;
				}
			}
			if (best < 0) {
				break;
			}
			int start = boxes[best][0];
			int end = boxes[best][1];
			int shift = boxes[best][2];
			long[] keys = new long[end - start];
			long total = 0;
			for (int i = start; i < end; i++) {
				keys[i - start] = ((long) (colours[i] >> shift & 0xFF) << 32) | i;
				total += weights[i];
			}
			Arrays.sort(keys);
			int[] sorted_c = new int[keys.length];
			int[] sorted_w = new int[keys.length];
			for (int i = 0; i < keys.length; i++) {
				sorted_c[i] = colours[(int) keys[i]];
				sorted_w[i] = weights[(int) keys[i]];
			}
			System.arraycopy(sorted_c, 0, colours, start, keys.length);
			System.arraycopy(sorted_w, 0, weights, start, keys.length);
			int mid = start + 1;
			long sum = weights[start];
			while (mid < end - 1 && sum * 2 < total) {
				sum += weights[mid++];
			}
			boxes[best] = measure(colours, start, mid);
			boxes[count++] = measure(colours, mid, end);
		}
		for (int b = 0; b < count; b++) {
			long r = 0, g = 0, bl = 0, n = 0;
			for (int i = boxes[b][0]; i < boxes[b][1]; i++) {
				r += (long) (colours[i] >> 16 & 0xFF) * weights[i];
				g += (long) (colours[i] >> 8 & 0xFF) * weights[i];
				bl += (long) (colours[i] & 0xFF) * weights[i];
				n += weights[i];
				index_of.put(colours[i], b);
			}
			palette[b] = (int) ((r + n / 2) / n) << 16 | (int) ((g + n / 2) / n) << 8 | (int) ((bl + n / 2) / n);
		}
		return count;
	}

	private static int[] measure(int[] colours, int start, int end) {
		int best_shift = 0;
		int best_range = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int lo = 255;
			int hi = 0;
			for (int i = start; i < end; i++) {
				int v = colours[i] >> shift & 0xFF;
				lo = Math.min(lo, v);
				hi = Math.max(hi, v);
			}
			if (hi - lo > best_range) {
				best_range = hi - lo;
				best_shift = shift;
			}
		}
		return new int[] {start, end, best_shift, best_range};
	}

	/** GIF LZW: variable code width up to 12 bits, a clear code when the table is full, data in sub-blocks. */
	private static void lzw(ByteArrayOutputStream out, byte[] indices, int min_code_size) {
		out.write(min_code_size);
		BitPacker packer = new BitPacker(out);
		int clear = 1 << min_code_size;
		int eoi = clear + 1;
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int code_size = min_code_size + 1;
		int next = eoi + 1;
		packer.put(clear, code_size);
		int prefix = indices.length > 0 ? indices[0] & 0xFF : 0;
		for (int i = 1; i < indices.length; i++) {
			int c = indices[i] & 0xFF;
			Integer found = table.get(prefix << 8 | c);
			if (found != null) {
				prefix = found;
				continue;
			}
			packer.put(prefix, code_size);
			if (next < 4096) {
				table.put(prefix << 8 | c, next++);
				if (next > (1 << code_size) && code_size < 12) {
					code_size++;
				}
			} else {
				packer.put(clear, code_size);
				table.clear();
				code_size = min_code_size + 1;
				next = eoi + 1;
			}
			prefix = c;
		}
		packer.put(prefix, code_size);
		packer.put(eoi, code_size);
		packer.finish();
	}

	private static class BitPacker {
		private final ByteArrayOutputStream out;
		private final byte[] block = new byte[255];
		private int block_len = 0;
		private int bit_buf = 0;
		private int bit_count = 0;

		BitPacker(ByteArrayOutputStream out) {
			this.out = out;
		}

		void put(int code, int size) {
			bit_buf |= code << bit_count;
			bit_count += size;
			while (bit_count >= 8) {
				putByte(bit_buf & 0xFF);
				bit_buf >>>= 8;
				bit_count -= 8;
			}
		}

		private void putByte(int b) {
			block[block_len++] = (byte) b;
			if (block_len == 255) {
				flushBlock();
			}
		}

		private void flushBlock() {
			if (block_len > 0) {
				out.write(block_len);
				out.write(block, 0, block_len);
				block_len = 0;
			}
		}

		void finish() {
			if (bit_count > 0) {
				putByte(bit_buf & 0xFF);
				bit_count = 0;
			}
			flushBlock();
			out.write(0);
		}
	}
}
