/*
 * Registers a provider named "Crypto" that maps SecureRandom "SHA1PRNG" to the nested Sha1Prng
 * engine, so a SecureRandom taken from this provider gives output that depends only on the seeds
 * fed to it. Every setSeed call is chained into a SHA-1 state. That state is expanded into 20-byte
 * blocks by hashing it with a running 64-bit counter, and bytes are handed out from the current
 * block until it is used up. Seeding before the first nextBytes call is what makes the output
 * repeatable.
 */
package com.cyroza.im.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * 提供确定性的 SecureRandom "SHA1PRNG"：先 setSeed 再取随机数时，相同种子得到相同序列，
 * SecretUtils 用它从密码派生 AES 密钥（新系统已去掉原来的 Crypto provider）。
 */
public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG SecureRandom with a deterministic seed");
        // The value is a class name, so the JCA framework creates Sha1Prng by reflection through
        // its public no-arg constructor.
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }

    /**
     * state = SHA1(state || seed)；输出块 = SHA1(state || counter)
     */
    public static final class Sha1Prng extends SecureRandomSpi {
        private static final int DIGEST_LENGTH = 20;

        private byte[] state = new byte[0];
        private long counter;
        private final byte[] block = new byte[DIGEST_LENGTH];
        /**
         * Starting at DIGEST_LENGTH makes the first read find the block used up, so it generates
         * one.
         */
        private int blockPos = DIGEST_LENGTH;
        private boolean seeded;

        public Sha1Prng() {
        }

        @Override
        protected synchronized void engineSetSeed(byte[] seed) {
            MessageDigest digest = sha1();
            digest.update(state);
            digest.update(seed);
            state = digest.digest();
            // Unread bytes of the old block are dropped, so output after a reseed comes only from
            // the new state; counter is not reset and keeps counting across reseeds.
            blockPos = DIGEST_LENGTH;
            seeded = true;
        }

        @Override
        protected synchronized void engineNextBytes(byte[] bytes) {
            if (!seeded) {
                // 未设置种子时用系统随机数作种子
                engineSetSeed(new java.security.SecureRandom().generateSeed(DIGEST_LENGTH));
            }
            for (int i = 0; i < bytes.length; i++) {
                if (blockPos == DIGEST_LENGTH) {
                    nextBlock();
                }
                bytes[i] = block[blockPos++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new java.security.SecureRandom().generateSeed(numBytes);
        }

        private void nextBlock() {
            MessageDigest digest = sha1();
            digest.update(state);
            // The counter goes in as 8 bytes, most significant first; counter 1 adds seven zero
            // bytes and then 0x01.
            long c = counter++;
            for (int i = 0; i < 8; i++) {
                digest.update((byte) (c >>> (56 - 8 * i)));
            }
            System.arraycopy(digest.digest(), 0, block, 0, DIGEST_LENGTH);
            blockPos = 0;
        }

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
