/*
 * Lets Fresco's image pipeline run in unit tests by giving it pooled byte buffers backed by plain
 * byte arrays. HeapPoolFactory keeps the library's PoolFactory for everything else and replaces
 * only the byte-buffer factory. HeapFactory builds buffers directly or by draining a stream into a
 * HeapOutputStream. That stream's toByteBuffer snapshots its bytes into a HeapBuffer. A HeapBuffer
 * can be read until close() drops its array; after that, every access throws ClosedException.
 */
package com.cytedex.comic;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.memory.PooledByteBufferOutputStream;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Fresco 1.10 keeps encoded bytes in native memory, which a JVM can't load: these live on the heap. */
public class HeapPoolFactory extends PoolFactory {

    /**
     * One factory serves every call, since it holds no state.
     */
    private final PooledByteBufferFactory heap = new HeapFactory();

    public HeapPoolFactory() {
        // Default pool settings for the pools this class does not replace.
        super(PoolConfig.newBuilder().build());
    }

    @Override
    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return heap;
    }

    static final class HeapBuffer implements PooledByteBuffer {
        /**
         * close() sets this to null, which is how the closed state is recorded.
         */
        private byte[] data;
        /**
         * Number of valid bytes, reported by size() and used to cap bulk reads.
         */
        private final int size;

        HeapBuffer(byte[] data, int size) {
            this.data = data;
            this.size = size;
        }

        /**
         * The methods are synchronized so that close() on one thread cannot null the array in the
         * middle of a read on another.
         */
        @Override public synchronized int size() { check(); return size; }
        @Override public synchronized byte read(int offset) { check(); return data[offset]; }
        @Override public synchronized int read(int offset, byte[] buffer, int bufferOffset, int length) {
            check();
            // Copies what remains after offset, capped at length. For example, size 10, offset 6
            // and length 8 copy 4 bytes.
            int n = Math.min(Math.max(0, size - offset), length);
            System.arraycopy(data, offset, buffer, bufferOffset, n);
            return n;
        }
        /**
         * Heap arrays have no native address to give.
         */
        @Override public long getNativePtr() { throw new UnsupportedOperationException("heap buffer"); }
        @Override public synchronized void close() { data = null; }
        @Override public synchronized boolean isClosed() { return data == null; }

        private void check() {
            if (data == null) {
                throw new PooledByteBuffer.ClosedException();
            }
        }
    }

    static final class HeapOutputStream extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream out;

        /**
         * At least 32 bytes of starting room; ByteArrayOutputStream grows the array as writes
         * need.
         */
        HeapOutputStream(int capacity) { out = new ByteArrayOutputStream(Math.max(capacity, 32)); }
        @Override public void write(int b) { out.write(b); }
        @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); }
        /**
         * toByteArray copies, so later writes to this stream do not change the returned buffer.
         */
        @Override public PooledByteBuffer toByteBuffer() { byte[] a = out.toByteArray(); return new HeapBuffer(a, a.length); }
        @Override public int size() { return out.size(); }
    }

    static final class HeapFactory implements PooledByteBufferFactory {
        /**
         * A zero-filled array of exactly that size.
         */
        @Override public PooledByteBuffer newByteBuffer(int size) { return new HeapBuffer(new byte[size], size); }
        /**
         * 16 KiB is the starting capacity when the caller gives none.
         */
        @Override public PooledByteBuffer newByteBuffer(InputStream in) throws IOException { return newByteBuffer(in, 16 * 1024); }
        /**
         * Copied, so changing the caller's array afterwards does not alter the buffer.
         */
        @Override public PooledByteBuffer newByteBuffer(byte[] b) { return new HeapBuffer(Arrays.copyOf(b, b.length), b.length); }
        @Override public PooledByteBuffer newByteBuffer(InputStream in, int capacity) throws IOException {
            HeapOutputStream os = new HeapOutputStream(capacity);
            byte[] buf = new byte[16 * 1024];
            // Reads 16 KiB chunks until read returns -1. The stream is left open for its owner.
            for (int n; (n = in.read(buf)) != -1; ) {
                os.write(buf, 0, n);
            }
            return os.toByteBuffer();
        }
        @Override public PooledByteBufferOutputStream newOutputStream() { return new HeapOutputStream(16 * 1024); }
        @Override public PooledByteBufferOutputStream newOutputStream(int capacity) { return new HeapOutputStream(capacity); }
    }
}
